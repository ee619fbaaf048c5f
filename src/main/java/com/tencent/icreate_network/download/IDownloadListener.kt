/*
 * Download callbacks for success, progress, failure and finish, each with an empty default body.
 */
package com.tencent.icreate_network.download

/**
 * 下载进度
 */
interface IDownloadListener {
    fun onSuccess(
        status: Boolean,
        fileLength: Long?,
        fileName: String
    ) {
    }

    fun onProgress(progress: Float) {}

    fun onFailure(responseBody: String, throwable: Throwable) {}

    fun onFinish() {}
}
