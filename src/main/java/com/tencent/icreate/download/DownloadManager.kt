/*
 * Downloads files with OkHttp into a save folder, either one entity at a time or as a batch whose
 * results are merged into one progress value and one success count. Each single download is keyed
 * by save path plus file name. That key is registered with DownloadListenerManager, used as the
 * request tag, and removed once the response or failure is handled, so a repeat request for a
 * registered key is answered without a new call. Response data is written to a .tmp file and
 * renamed when complete, and every handled response or failure ends with a finish message. The
 * shared client is set only by the single-file download, and both cancel methods need it to have
 * been set.
 */
package com.tencent.icreate.download

import android.util.Log
import android.webkit.URLUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 下载类
 */
object DownloadManager {
    const val DEFAULT_TEMPLATE_RES_SAVE_PATH = "/sdcard/download"
    const val DOWNLOAD_REQUEST_TAG = "download_request"
    const val DOWN_RESPONSE_RESULT = "gtdown"
    const val HTTP_RESPONSE_RESULT = "gthttp"

    lateinit var client: OkHttpClient

    /**
     * Averages every entry in the map, so prefilled finished slots count as whole files: two slots
     * at 1 plus one URL at 0.5 gives 2.5 / 3 ≈ 0.83. An empty map divides by zero and gives NaN.
     */
    private fun calProgress(progressMap: Map<String, Float>): Float {
        var totalProgress = 0f
        progressMap.forEach {
            totalProgress += it.value
        }
        return totalProgress / progressMap.size
    }


    /**
     * 下载多个文件
     * @param downloadInfoList 下载的队列
     * @param alreadyProgress 已经下载完成的资源比例
     * @param listener 下载结果回调
     */
    fun downloadRes(
        downloadInfoList: List<DownloadEntity>,
        alreadyProgress: Int,
        listener: IMultiDownloadListener?
    ) {
        // An empty list reports zero successes at once and starts no download.
        if (downloadInfoList.isEmpty()) {
            listener?.onFinish(0)
            return
        }
        // Keyed by resUrl, so entities sharing a URL share one progress entry, while the counter
        // still expects one completion per list entry.
        val progressMap = mutableMapOf<String, Float>()
        val totalCount = downloadInfoList.size
        // The batch counts as done when completions reach the list size, whether each task
        // succeeded or failed.
        val multiTaskCounter = MultiTaskCounter(totalCount)
        // alreadyProgress = 2 adds two finished slots: "0" and "1".
        for (i in 0 until alreadyProgress) {
            progressMap[i.toString()] = 1f
        }
        downloadInfoList.forEach { download ->
            progressMap[download.resUrl] = 0f
            val handler = object : DownLoadHandler() {
                override fun onProgress(progress: Float) {
                    progressMap[download.resUrl] = progress
                    listener?.onProgress(calProgress(progressMap))
                }

                override fun onSuccess(status: Boolean, fileLength: Long?, fileName: String?) {
                    super.onSuccess(status, fileLength, fileName)
                    // A success callback with status false still completes the task but is not
                    // counted as a success.
                    multiTaskCounter.finishTask(status)
                    // Only a callback that finds every task complete reports the success count and
                    // clears the map.
                    if (listener != null && multiTaskCounter.hasFinishAllTask()) {
                        listener.onFinish(multiTaskCounter.getSuccessCount())
                        progressMap.clear()
                    }
                }

                override fun onFailure(responseBody: String?, error: Throwable?) {
                    super.onFailure(responseBody, error)
                    // The per-entity failure goes out before the task is counted, so it reaches
                    // the listener before any onFinish that this callback triggers.
                    listener?.onFailure(download, responseBody, error)
                    // A failure finishes its task too, so the last one still reports the count.
                    multiTaskCounter.finishTask(false)
                    if (listener != null && multiTaskCounter.hasFinishAllTask()) {
                        listener.onFinish(multiTaskCounter.getSuccessCount())
                        progressMap.clear()
                    }
                }
            }
            downloadRes(download, handler)
        }

    }

    /**
     * Both counters rise only in finishTask, and the success count rises only together with the
     * completion count, so it never exceeds completions.
     */
    private class MultiTaskCounter(val totalTask: Int) {
        private val completeAtomic = AtomicInteger(0)
        private val successAtomic = AtomicInteger(0)

        fun getSuccessCount(): Int {
            return successAtomic.get()
        }

        fun getCompleteCount(): Int {
            return completeAtomic.get()
        }

        fun hasFinishAllTask(): Boolean {
            // Compares for equality, so this is true only while completions equal totalTask
            // exactly.
            return completeAtomic.get() == totalTask
        }

        fun finishTask(success: Boolean) {
            if (success) {
                successAtomic.addAndGet(1)
            }
            completeAtomic.addAndGet(1)
        }
    }

    /**
     * 下载单个文件
     */
    fun downloadRes(
        downloadInfo: DownloadEntity,
        listener: DownLoadHandler
    ) {
        val resUrl = downloadInfo.resUrl
        // An empty fileName falls back to a name that URLUtil derives from the URL.
        val fileName = downloadInfo.fileName.ifEmpty {
            URLUtil.guessFileName(resUrl, null, null)
        }
        val savePath = downloadInfo.savePath
        // If the folder is missing and cannot be created, the listener is called directly rather
        // than through its send methods, finish before failure, and nothing is registered or
        // requested.
        if (!checkSaveFolder(savePath)) {
            listener.onFinish()
            listener.onFailure("", Throwable())
            return
        }
        // Path and name are joined with no separator, so this key equals the file's path only when
        // savePath ends with '/'. It serves as both the listener key and the request tag, which
        // deleteTempFile later treats as a path.
        val cacheKey = savePath + fileName
        val needDown = DownloadListenerManager.addListener(cacheKey, listener)
        // A false result is answered at once with success, length -1 and finish, so this caller
        // gets no progress and no file check.
        if (!needDown) {
            Log.e(DOWNLOAD_REQUEST_TAG, "Already request of url:" + resUrl)
            listener.sendSuccessMessage(true, -1L, fileName)
            listener.sendFinishMessage()
            return
        }
        // Assigned here, so cancelByTag and cancelAll do nothing until a download has started.
        client = DownloadClient.getClient()
        // The tag lets DownloadResponseBody find this key's handler for progress and lets
        // cancelByTag match the call.
        val request = Request.Builder().get().tag(cacheKey).url(resUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(DOWN_RESPONSE_RESULT, "\n" + "\n" + "============== onFailure Failure==============" + "\n" + "resUrl:" + resUrl + "\n" + "fileName:" + savePath + "\n" + "Failure:" + e.message + "\n" + "============== DownloadRes ==============" + "\n")
                listener.sendFailureMessage("", e)
                // The key is released before the finish message, the same order used on every exit
                // in handleResponse.
                DownloadListenerManager.removeListener(cacheKey)
                listener.sendFinishMessage()
            }

            override fun onResponse(call: Call, response: Response) {
                handleResponse(resUrl, savePath, fileName, listener, response)
            }
        })
    }

    private fun checkSaveFolder(saveDir: String): Boolean {
        val saveFolder = File(saveDir)
        if (!saveFolder.exists()) {
            return saveFolder.mkdirs()
        }
        return true
    }


    /**
     * 处理应答的数据，存储下载的资源
     */
    private fun handleResponse(
        resUrl: String,
        savePath: String?,
        fileName: String?,
        handler: DownLoadHandler,
        response: Response

    ) {
        Log.e(
            DOWN_RESPONSE_RESULT, "\n" + "\n" + "=========================== onResponse success ============================" + "\n" + "resUrl:" + resUrl + "\n" + "fileName:" + fileName + "\n" + "message:" + response.message() + "\n" + "============================ DownloadRes ============================" + "\n"
        )
        // Any 2xx code goes on to the file check and write; every other code goes to the failure
        // branch.
        if (response.code() in 200..299) {

            val file = File(savePath, fileName)
            // 判断文件是否存在
            if (file.exists()) {
                val fileLength = file.length()
                val responseBody = response.body()
                responseBody?.let {
                    val webLength = responseBody.contentLength()
                    // An existing file is kept only when its size equals the body's contentLength.
                    // An unknown length is -1, which never matches, so that file is downloaded
                    // again.
                    if (fileLength == webLength) {
                        Log.d(
                            DOWN_RESPONSE_RESULT, "\n" + "\n" + "=========================== onResponse FileExits ============================" + "\n" + "resUrl:" + resUrl + "\n" + "message: " + "file " + file.absolutePath + " exits." + "\n" + "============================ DownloadRes ============================" + "\n"
                        )
                        // The body is not read on this path, so progress jumps straight to 1.
                        handler.sendProgressMessage(1f)
                        handler.sendSuccessMessage(true, responseBody.contentLength(), fileName)
                        DownloadListenerManager.removeListener(savePath + fileName)
                        handler.sendFinishMessage()
                        return
                    }
                }
            }
            // Data goes to name.tmp and is renamed only after the whole body is written and
            // flushed, so an interrupted write stays under the .tmp name.
            val tempFile = File(savePath, "$fileName.tmp")
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(tempFile)
                val ins = response.body()?.byteStream()
                val buffer = ByteArray(2048)
                // A missing body makes this throw, and the catch below turns that into a failure
                // report.
                var len = ins?.read(buffer)!!
                while (len != -1) {
                    fos.write(buffer, 0, len)
                    len = ins.read(buffer)
                }
                fos.flush()
                tempFile.renameTo(File(savePath, fileName ?: "unknown.file"))
                handler.sendSuccessMessage(true, response.body()?.contentLength(), fileName)
            } catch (e: Exception) {
                Log.e(
                    DOWN_RESPONSE_RESULT, "\n" + "============================ onResponse Exception ============================" + "\n" + "resUrl:" + resUrl + "\n" + "fileName:" + savePath + "\n" + "Failure" + e.message + "\n" + "============================ DownloadRes ============================"
                )
                // Only the partial .tmp is deleted; an existing file under the final name is left
                // alone.
                tempFile.delete()
                // The failure text is the body object's toString, not the body content.
                handler.sendFailureMessage(response.body()?.toString() ?: "null", e)
            } finally {
                // The finally block runs after both success and failure, so the key is released
                // and finish follows the result message either way.
                fos?.close()
                DownloadListenerManager.removeListener(savePath + fileName)
                handler.sendFinishMessage()
            }

        } else {
            // Non-2xx codes are reported as a NullPointerException carrying the code, for example
            // "response code error 404".
            DownloadListenerManager.removeListener(savePath + fileName)
            handler.sendFailureMessage(
                response.body()?.toString() ?: "null",
                NullPointerException("response code error " + response.code())
            )
            handler.sendFinishMessage()

        }
    }

    /**
     * Checks queued calls first, then running ones, matching by equality with the request tag, and
     * for each match deletes both tag.tmp and the file at the tag path.
     */
    fun cancelByTag(tag: Any?) {
        if (tag == null) return
        if (!this::client.isInitialized) return
        for (call in client.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
                deleteTempFile(call.request().tag())
            }
        }
        for (call in client.dispatcher().runningCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
                deleteTempFile(call.request().tag())
            }
        }
    }

    /**
     * Cancels every queued and running call on the client, then removes the files named by each
     * call's tag.
     */
    fun cancelAll() {
        if (!this::client.isInitialized) {
            return
        }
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
     * Uses the tag's string form as a path, so the finished file is deleted as well as the .tmp. A
     * null tag or an empty string deletes nothing.
     */
    private fun deleteTempFile(fileName: Any?) {
        if (fileName != null && fileName.toString().isNotEmpty()) {
            File("$fileName.tmp").delete()
            File(fileName.toString()).delete()
        }
    }
}
