/*
 * Listener for the report request that only logs, the server message on success and the error code
 * and message on failure. No result reaches any caller.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_unity_share.utils.Logger

class ReportRequestCallback : OnRequestListener<String> {

    override fun onSuccess(commonData: CommonData?, data: String?) {
        Logger.d("report commonData is ${commonData?.msg}")
    }

    override fun onFailure(errorCode: Int, errorMessage: String?) {
        Logger.e("errorCode is $errorCode, errorMessage is $errorMessage")
    }

}
