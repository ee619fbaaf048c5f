/*
 * Downloads template resources over OkHttp into a save folder, either one entry at a time or as a
 * batch whose per-entry callbacks are folded into one averaged progress value and one success
 * count. Each entry is registered with DownloadListenerManager under its full path, which is also
 * the request tag, so a repeat request for that path can be answered without a network call and
 * the cancel methods can map a call back to its files. The response body is streamed into a
 * sibling .tmp file and renamed only after the copy completes. The shared client field is set by
 * the first single download, so cancelling before then does nothing.
 */
package com.tencent.mdnf_icreate.net.download

import android.webkit.URLUtil
import com.tencent.icreate_network.download.DownLoadHandler
import com.tencent.icreate_network.download.DownloadListenerManager
import com.tencent.icreate_network.download.IMultiDownloadListener
import com.tencent.icreate_network.download.RequestClient
import com.tencent.mdnf_icreate.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * DownloadService for download template's resources
 */
object DownloadManager {

    /**
     * Tag for download log.
     */
    const val DOWN_RESPONSE_RESULT = "gtdown"

    /**
     * Tag for download Http result.
     */
    const val HTTP_RESPONSE_RESULT = "gthttp"

    /**
     * Tag for add and remove download listener.
     */
    const val DOWNLOAD_REQUEST_TAG = "download_request"

    /**
     * Assigned from RequestClient.client by every single download; cancelByTag and cancelAll check
     * isInitialized because it stays unset until the first request.
     */
    lateinit var client : OkHttpClient

    /**
     * Starts every entry at once and reports through one listener: onProgress gets the mean of the
     * per-URL values, and onFinish gets the number of entries whose onSuccess carried true, sent
     * only after every entry has finished. An empty list finishes at once with 0.
     */
    fun downloadRes(downloadInfoList: List<DownloadEntity>, listener: IMultiDownloadListener?) {
        if (downloadInfoList.isEmpty()) {
            listener?.onFinish(0)
            return
        }
        val progressMap = kotlin.collections.LinkedHashMap<String, Float>()
        val taskCounter = MultiTaskCounter(downloadInfoList.size)
        downloadInfoList.forEach { downloadInfo ->
            val resUrl = downloadInfo.resUrl
            // Keyed by URL, so entries sharing a URL share one slot: the average runs over
            // distinct URLs while the counter still waits for every entry.
            progressMap[resUrl] = 0F
            downloadRes(downloadInfo, object : DownLoadHandler() {
                override fun onProgress(progress: Float) {
                    progressMap[resUrl] = progress
                    listener?.onProgress(calProgress(progressMap))
                }

                // Written by onSuccess and read by onFinish of the same handler; an entry that
                // fails or never reaches onSuccess counts as not succeeded.
                private var succeeded = false

                override fun onSuccess(status: Boolean, fileLength: Long?, fileName: String) {
                    super.onSuccess(status, fileLength, fileName)
                    succeeded = status
                }

                // Every entry ends here once, whether it was downloaded, refused or failed.
                override fun onFinish() {
                    super.onFinish()
                    // Counted even without a listener so the totals stay right; with 3 entries of
                    // which 2 succeed, the third finish makes hasFinishAllTask true and onFinish
                    // gets 2.
                    taskCounter.finishTask(succeeded)
                    if (listener == null) return
                    if (taskCounter.hasFinishAllTask()) {
                        listener.onFinish(taskCounter.getSuccessCount())
                        progressMap.clear()
                    }
                }
            })
        }
    }

    /**
     * calculate progress by per progress item.
     */
    internal fun calProgress(progressMap: Map<String, Float>): Float {
        // Mean of the stored values: for values 1, 0.5 and 0 the sum 1.5 divided by 3 gives 0.5.
        var progress = 0F;
        progressMap.forEach {
            progress += it.value
        }
        return progress / progressMap.size
    }

    /**
     * Counts finished and succeeded entries with atomic increments, so increments from concurrent
     * callbacks are not lost.
     */
    internal class MultiTaskCounter(val totalTask: Int) {

        private val completeCount = java.util.concurrent.atomic.AtomicInteger(0)
        private val successCount = java.util.concurrent.atomic.AtomicInteger(0)

        fun hasFinishAllTask(): Boolean {
            return completeCount.get() == totalTask
        }

        fun finishTask(success: Boolean) {
            // Success is counted before completion, so once the complete count reaches totalTask
            // the success count already includes that entry.
            if (success) successCount.addAndGet(1)
            completeCount.addAndGet(1)
        }

        fun getSuccessCount(): Int = successCount.get()

        fun getCompleteCount(): Int = completeCount.get()
    }

    /**
     * Every early return ends with a finish call on the handler, which the batch version relies on
     * to count the entry.
     */
    fun downloadRes(downloadInfo: DownloadEntity, listener: DownLoadHandler) {
        val resUrl = downloadInfo.resUrl
        var fileName = downloadInfo.fileName
        val savePath = downloadInfo.savePath
        if (fileName.isEmpty()) {
            // An empty name is replaced by one guessed from the URL, so the checks below see the
            // final name.
            fileName = URLUtil.guessFileName(resUrl, null, null)
        }

        // A missing folder is created; if that fails, the entry finishes with no success or
        // failure, which the batch counts as not succeeded.
        if (!checkSaveFolder(savePath)) {
            listener.onFinish()
            return
        }

        // Rejects names that resolve outside the folder, such as ones containing .., before any
        // file or request is made.
        if (!isInsideFolder(savePath, fileName)) {
            Logger.e(DOWNLOAD_REQUEST_TAG, "Invalid file name:$fileName of url:$resUrl")
            listener.onFinish()
            return
        }

        val fullPath = savePath + fileName
        // The full path is both the listener key and the request tag, and every later completion
        // path removes this key. When addListener returns false, this call reports success with a
        // length of -1 and finishes without a network call.
        val hasListener = DownloadListenerManager.addListener(fullPath, listener)
        if (!hasListener) {
            Logger.e(DOWNLOAD_REQUEST_TAG, "Already request of url:$resUrl")
            listener.sendSuccessMessage(true, -1, fileName)
            listener.sendFinishMessage()
            return
        }

        // Replaced by RequestClient.client on every call, so the cancel methods act on the client
        // last used here.
        client = RequestClient.client;
        val request: Request = Request.Builder().get().tag(fullPath).url(resUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(DOWN_RESPONSE_RESULT,
                    "\n\n============== onFailure Failure==============" +
                        "\nresUrl:$resUrl" +
                        "\nfileName:$savePath" +
                        "\nFailure:${e.message}" +
                        "\n============== DownloadRes ==============\n"
                )
                // Network failures remove the key registered above before sending finish.
                listener.sendFailureMessage("", e)
                DownloadListenerManager.removeListener(fullPath)
                listener.sendFinishMessage()
            }

            override fun onResponse(call: Call, response: Response) {
                handleResponse(resUrl, savePath, fileName, listener, response)
            }
        })
    }

    /**
     * Check save folder, if it not exists, create it.
     * @return return whether it exist if save folder.
     */
    private fun checkSaveFolder(saveDir: String): Boolean {
        val saveFolder = File(saveDir)
        if (!saveFolder.exists()) {
            return saveFolder.mkdirs()
        }
        return true
    }

    /**
     * Check that the file and its temp file resolve to a location inside the save folder.
     */
    private fun isInsideFolder(saveDir: String, fileName: String): Boolean {
        // Compares canonical paths, which resolve .. and links, for the target joined both ways
        // and for its .tmp sibling. Example: saveDir /d/ and fileName ../x give /x, which lacks
        // the prefix /d/, so the result is false. Errors while resolving also give false.
        return try {
            val base = File(saveDir).canonicalFile
            val target = File(saveDir, fileName).canonicalFile
            val fullTarget = File(saveDir + fileName).canonicalFile
            val tempTarget = File(saveDir, "${fileName}.tmp").canonicalFile
            // A trailing separator is forced so that a target under /d/ab does not pass as inside
            // /d/a.
            val basePath = base.path.trimEnd(File.separatorChar) + File.separator
            target.path.startsWith(basePath) && fullTarget.path.startsWith(basePath) &&
                tempTarget.path.startsWith(basePath)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Called from the OkHttp callback; it reports through the handler and sends one finish message
     * on each path: the two early returns send their own, and the finally block covers the copy.
     */
    @Throws(IOException::class)
    internal fun handleResponse(resUrl: String, savePath: String, fileName: String, listener: DownLoadHandler, response: Response) {
        Logger.e(DOWN_RESPONSE_RESULT,
            "\n\n=========================== onResponse success ============================" +
                "\nresUrl:$resUrl" +
                "\nfileName:${fileName}" +
                "\nmessage:${response.message()}" +
                "\n============================ DownloadRes ============================\n"
        )

        // Only codes 200 to 299 count as success; for example 404 or 304 removes the key and
        // reports failure with a NullPointerException carrying the code.
        if (response.code() < HttpURLConnection.HTTP_OK || response.code() > 299) {
            DownloadListenerManager.removeListener(savePath + fileName)
            listener.sendFailureMessage(
                response.body().toString(),
                NullPointerException("response code error ${response.code()}")
            )
            listener.sendFinishMessage()
            return
        }

        val file = File(savePath, fileName)
        // An existing file whose length equals the body's declared length counts as already
        // downloaded: progress 1 and success are sent without reading the body.
        if (file.exists() && response.body() != null && file.length() == response.body()!!.contentLength()) {
            Logger.e(DOWN_RESPONSE_RESULT,
                "\n\n=========================== onResponse FileExits ============================" +
                    "\nresUrl:$resUrl" +
                    "\nmessage: file ${file.absolutePath} exits." +
                    "\n============================ DownloadRes ============================\n"
            )
            listener.sendProgressMessage(1F)
            listener.sendSuccessMessage(true, response.body()?.contentLength(), fileName)
            DownloadListenerManager.removeListener(savePath + fileName)
            listener.sendFinishMessage()
            return
        }

        // The body goes to a .tmp sibling first so a partial copy never takes the final name; it
        // is renamed only after the whole stream is written and flushed.
        val tempFile = File(savePath, "${fileName}.tmp")
        var file2: FileOutputStream? = null
        try {
            file2 = FileOutputStream(tempFile)
            val inputStream = response.body()?.byteStream()
            // Copies in 2048-byte chunks until read returns -1.
            val bytes = ByteArray(2048)
            var length = inputStream?.read(bytes)
            while (length != -1) {
                file2.write(bytes, 0, length!!)
                length = inputStream?.read(bytes)
            }

            file2.flush()
            tempFile.renameTo(File(savePath, if (fileName == null) "unknown.file" else fileName))
            listener.sendSuccessMessage(true, response.body()?.contentLength(), fileName)
        } catch (e: Exception) {
            Logger.e(
                DOWN_RESPONSE_RESULT,
                "\n============================ onResponse Exception ============================" +
                    "\nresUrl:$resUrl" +
                    "\nfileName:${savePath}" +
                    "\nFailure${e.message}" +
                    "\n============================ DownloadRes ============================"
            )
            // Any failure during the copy deletes the partial temp file before reporting.
            tempFile.delete()
            listener.sendFailureMessage(response.body().toString(), e)
        } finally {
            // Runs after success or failure: closes the stream, drops the key and sends the single
            // finish message for the copy path.
            file2?.close()
            DownloadListenerManager.removeListener(savePath + fileName)
            listener.sendFinishMessage()
        }
    }

    /**
     * 根据Tag取消请求
     */
    fun cancelByTag(tag: Any?) {
        // Matches calls whose request tag equals the given tag, in both the queue and the running
        // set; for each match the tag is taken as a file path and its files are deleted.
        if (tag == null) return
        if (!this::client.isInitialized) return;
        for (call in client.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
                deleteTempFile(call.request().tag())
            }

        }
        for (call in client.dispatcher().runningCalls()) {
            Logger.e("========", call.request().tag().toString())
            if (tag == call.request().tag()) {
                call.cancel()
                deleteTempFile(call.request().tag())
            }
        }
    }

    /**
     * 取消所有请求
     */
    fun cancelAll() {
        // Cancels every queued and running call of the shared client, including ones started by
        // other callers, and deletes the files named by their tags.
        if (!this::client.isInitialized) return;
        for (call in client.dispatcher().queuedCalls()) {
            call.cancel()
            deleteTempFile(call.request().tag())
        }
        for (call in client.dispatcher().runningCalls()) {
            call.cancel()
            deleteTempFile(call.request().tag())
        }
    }

    /**
     * Treats the tag as the full path set in downloadRes and deletes both the .tmp file and the
     * final file; null or empty tags are ignored.
     */
    private fun deleteTempFile(tag: Any?) {
        if (tag != null && tag.toString().length > 0) {
            File("${tag.toString()}.tmp").delete()
            File(tag.toString()).delete()
        }
    }

}
