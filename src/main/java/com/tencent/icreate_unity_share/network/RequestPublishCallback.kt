/*
 * Maps the publish request's outcome onto two lambdas. The response is typed as CosSecretModel,
 * but the success path drops it and signals only completion when CommonData is present with status
 * 0.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_unity_share.cos.CosSecretModel
import com.tencent.videocut.utils.GsonUtils

class RequestPublishCallback(
    private val onSuccess: () -> Unit,
    private val onFail: (code: Int, msg: String) -> Unit
): OnRequestListener<CosSecretModel> {

    override fun onSuccess(commonData: CommonData?, data: CosSecretModel?) {
        if (commonData != null && commonData.status == 0) {
            onSuccess.invoke()
            return
        }
        onFail.invoke(-207, GsonUtils.obj2Json(commonData))
    }

    /**
     * Both failure paths share code -207, so callers tell them apart only by the message.
     */
    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onFail.invoke(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
    }
}
