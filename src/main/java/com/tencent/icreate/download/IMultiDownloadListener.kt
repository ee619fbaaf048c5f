package com.tencent.icreate.download

/**
 * Batch callbacks: averaged progress, per-entity failures, and the final success count.
 */
interface IMultiDownloadListener {

    fun onProgress(progress: Float)

    fun onFinish(successCount: Int)

    fun onCancel()

    fun onFailure(downloadEntity: DownloadEntity, responseBody: String?, error: Throwable?)
}
