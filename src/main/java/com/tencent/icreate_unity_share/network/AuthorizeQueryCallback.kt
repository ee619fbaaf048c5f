/*
 * Adapts the account-list request listener into two caller lambdas. The list of account maps,
 * possibly null, is passed on only when CommonData is present with status 0.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.videocut.utils.GsonUtils

/**
 *  授权账号查询回调
 */
class AuthorizeQueryCallback(
    private val onSuccess: (response: List<HashMap<String, Any>>?) -> Unit,
    private val onFail: (code: Int, msg: String) -> Unit
) : OnRequestListener<List<HashMap<String, Any>>> {

    override fun onSuccess(commonData: CommonData?, data: List<HashMap<String, Any>>?) {
        if (commonData != null && commonData.status == 0) {
            onSuccess.invoke(data)
            return
        }
        // A missing CommonData or any nonzero status becomes a failure carrying -207 and the
        // envelope serialized to JSON.
        onFail.invoke(-207, GsonUtils.obj2Json(commonData))
    }

    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onFail.invoke(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
    }

}
