/*
 * Routes the bind request's result to caller lambdas. With CommonData present and status 0, the
 * response map, possibly null, goes to onSuccess unchanged. Otherwise, and on transport failure,
 * onFail gets -207 with a text describing the problem.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.videocut.utils.GsonUtils

class RequestBindCodeCallback(
    private val onSuccess: (data: HashMap<String, Any>?) -> Unit,
    private val onFail: (Int, String) -> Unit
) : OnRequestListener<HashMap<String, Any>> {

    override fun onSuccess(commonData: CommonData?, data: HashMap<String, Any>?) {
        if (commonData != null && commonData.status == 0) {
            onSuccess(data)
            return
        }
        onFail.invoke(-207, GsonUtils.obj2Json(commonData))
    }

    override fun onFailure(errorCode: Int, errorMessage: String?) {
        onFail.invoke(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
    }
}
