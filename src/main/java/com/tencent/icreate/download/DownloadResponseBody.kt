/*
 * Wraps a response body so that reading it reports progress. Each chunk read through the wrapped
 * source adds to a byte count, and the handler registered for the request's tag receives that
 * count divided by the content length. Length and type pass straight through to the wrapped body.
 */
package com.tencent.icreate.download

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

internal class DownloadResponseBody(
    private val responseBody: ResponseBody,
    private val tag: Any?
) : ResponseBody() {

    private var downloadBytesRead: Long = 0
    /**
     * Lazy, so the counting source is built on the first source() call, and later calls share it
     * and its count.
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
        downloadBytesRead = 0
        return object : ForwardingSource(source) {
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) {
                    downloadBytesRead += bytesRead
                    val handler = DownloadListenerManager.getDownloadHandler(tag)
                    // Sent only when the length is positive; 512 of 2048 bytes gives 0.25. The
                    // handler is looked up on every read, so nothing is sent once the key has been
                    // removed.
                    if (contentLength() > 0) handler?.sendProgressMessage(downloadBytesRead * 1f / contentLength())
                }
                return bytesRead
            }
        }
    }
}
