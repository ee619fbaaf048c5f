package com.tencent.icreate.download

/**
 * Download callbacks with empty default bodies, so implementers override only what they need.
 */
interface IDownloadListener {

    fun onSuccess(status: Boolean, fileLength: Long?, fileName: String?) {

    }

    fun onProgress(progress: Float) {

    }

    fun onFinish() {

    }

    fun onFailure(responseBody: String?, error: Throwable?) {

    }
}
