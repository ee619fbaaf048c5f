/*
 * Three callbacks for a batch: a running progress value, one final count, or a cancel.
 */
package com.tencent.icreate_network.download

/** A batch of downloads: overall progress, and the number that succeeded once every one has ended. */
interface IMultiDownloadListener {
    fun onProgress(progress: Float)
    fun onFinish(successCount: Int)
    fun onCancel()
}
