/*
 * Pulls the share id out of the short-id response map and hands it to onSuccess as text. A missing
 * CommonData or nonzero status goes to onFail with -207.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.videocut.utils.GsonUtils

class RequestShareIdCallback(
    private val onSuccess: (uniqueId: String) -> Unit,
    private val onFail: (Int, String) -> Unit
) : OnRequestListener<HashMap<String, Any>> {

    override fun onSuccess(commonData: CommonData?, data: HashMap<String, Any>?) {
        if (commonData != null && commonData.status == 0) {
            // If data is null or has no shareId entry, toString on null yields the string "null",
            // which is what onSuccess receives.
            onSuccess(data?.get("shareId").toString())
            return
        }
        onFail.invoke(-207, GsonUtils.obj2Json(commonData))
    }

    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onFail.invoke(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
    }
}
