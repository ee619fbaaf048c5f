/*
 * Bridges a native download request to a downloader supplied by the proxy manager and reports the
 * outcome back through a native function. download parses the JSON header string into a map and
 * passes it to the download proxy, whose listener does the reporting. On success, the response
 * headers are reduced to one value each and re-serialized to JSON. Both outcomes call
 * onDownloadResponse from an IO job on the thread-pool proxy. If either proxy lookup returns null,
 * that step is skipped.
 */
package com.tencent.filament.zplanservice.cpp

import com.google.gson.Gson
import com.tencent.filament.zplanservice.proxy.api.IFilamentThreadPoolProxy
import com.tencent.filament.zplanservice.proxy.api.IZplanFilamentDownloadProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.proxy.listener.IDownloadListener
import com.tencent.filament.zplanservice.util.log.FLog
import com.google.gson.reflect.TypeToken

object ZPlanFilamentDownloader {
    const val TAG: String = "ZPlanFilamentDownloader"

    @JvmStatic
    fun download(url: String, saveDirectoryPath: String, header: String, callback: Long) {
        FLog.i(TAG, "download: url: $url, saveDirectoryPath: $saveDirectoryPath, header: $header")
        // The callback pointer is never used on the Kotlin side; it is only carried into the
        // listener closures and returned to native code.
        ProxyManager.get(IZplanFilamentDownloadProxy::class.java)?.download(url, saveDirectoryPath, toMap(header),
            object : IDownloadListener {
                override fun onDownloadSuccess(
                    filePath: String?,
                    statusCode: Int,
                    rspHeader: Map<String, List<String>>?,
                ) {
                    // Keep only the first value of each response header
                    val map: Map<String, String>? = rspHeader?.mapValues { it.value.firstOrNull() ?: "" }
                    FLog.i(
                        TAG,
                        "onDownloadSuccess url:$url" +
                            " filePath: $filePath, statusCode: $statusCode, header: ${Gson().toJson(map)}"
                    )
                    ProxyManager.get(IFilamentThreadPoolProxy::class.java)?.let {
                        it.executeIOJob(Runnable {
                            // Headers reach native code as JSON text, e.g. {"ETag":"abc"}. A null
                            // map becomes the text "null" through Gson.
                            onDownloadResponse(
                                callback,
                                filePath,
                                statusCode,
                                Gson().toJson(map)
                            )
                        })
                    }
                }

                override fun onDownloadFail(errorMsg: String) {
                    FLog.i(TAG, "onDownloadFail url:$url, errorMsg:$errorMsg")
                    ProxyManager.get(IFilamentThreadPoolProxy::class.java)?.let {
                        it.executeIOJob(Runnable {
                            // Failure reports a null path, status -1 and a null header, and
                            // errorMsg is only logged.
                            onDownloadResponse(callback, null, -1, null)
                        })
                    }
                }
            })
    }

    /**
     * Turns a JSON object such as {"Range":"bytes=0-"} into a map that maps header names to
     * values.
     */
    private fun toMap(json: String): Map<String, String> {
        val type = object : TypeToken<Map<String?, String?>?>() {}.type
        return Gson().fromJson(json, type)
    }

    // Hands the download result back to the native callback
    private external fun onDownloadResponse(callbackPtr: Long, savePath: String?, httpCode: Int, header: String?)
}
