/*
 * Wraps an OkHttp response body so that reading it reports download progress. Content type and
 * length pass straight through to the wrapped body. The source is wrapped once, lazily, in a
 * forwarding source that counts bytes. On every read that is not end of stream, it looks up the
 * handler registered under the request tag and sends the fraction read so far.
 */
package com.tencent.icreate_network.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 *  数据流下载响应
 **/
class DownloadResponseBody(
    private val responseBody: ResponseBody,
    private val tag: Any?
) :
    ResponseBody() {
    private var downloadBytesRead = 0L

    /**
     * Lazy, so the counting wrapper is built only once and every caller of source() shares the
     * same byte count.
     */
    private val bufferedSource: BufferedSource by lazy {
        Okio.buffer(source(responseBody.source()))
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        return bufferedSource
    }

    private fun source(source: Source): Source {
        // The counter is reset only here, when the lazy property builds the wrapper.
        downloadBytesRead = 0L
        return object : ForwardingSource(source) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) {
                    downloadBytesRead += bytesRead
                    val listener = DownloadListenerManager.getDownloadHandler(tag)
                    // Progress is sent only when the length is known and positive; 512 of 2048
                    // bytes read gives 0.25.
                    if (contentLength() > 0) listener?.sendProgressMessage(downloadBytesRead * 1.0f / contentLength())
                }
                return bytesRead
            }
        }
    }
}
