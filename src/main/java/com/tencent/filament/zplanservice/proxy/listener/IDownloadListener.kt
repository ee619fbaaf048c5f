/*
 * Download result callback: success passes a path, status code and headers and may throw
 * JSONException.
 */
package com.tencent.filament.zplanservice.proxy.listener

import org.json.JSONException

interface IDownloadListener {
    @Throws(JSONException::class)
    fun onDownloadSuccess(filePath: String?, statusCode: Int, rspHeader: Map<String, List<String>>?)

    fun onDownloadFail(errorMsg: String)
}
