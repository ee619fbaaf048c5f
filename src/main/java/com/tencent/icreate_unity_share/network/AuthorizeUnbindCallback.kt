/*
 * Turns the unbind request's listener calls into a success lambda with no arguments or a failure
 * lambda. The response body is ignored, and success needs CommonData present with status 0.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.videocut.utils.GsonUtils

/**
 *  授权账号解绑回调
 */
class AuthorizeUnbindCallback(
    private val onSuccess: () -> Unit,
    private val onFail: (code: Int, msg: String) -> Unit
) : OnRequestListener<String> {

    override fun onSuccess(commonData: CommonData?, data: String?) {
        if (commonData != null && commonData.status == 0 ) {
            onSuccess.invoke()
            return
        }
        onFail.invoke(-207, GsonUtils.obj2Json(commonData))
    }

    /**
     * Transport failures also use -207, with the original code folded into the message text.
     */
    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onFail.invoke(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
    }
}
