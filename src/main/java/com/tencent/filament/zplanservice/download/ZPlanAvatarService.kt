/*
 * fetchAction joins the base and the relative path into a URL, returns the cached local path if
 * that file still exists, and otherwise suspends on downloadThroughProxy. That function bridges
 * the proxy's listener into a coroutine. Successful downloads are recorded in an in-memory map
 * shared by all callers of one instance. Failures are not recorded, so a later call tries again.
 */
package com.tencent.filament.zplanservice.download

import com.tencent.filament.zplanservice.proxy.api.IFilamentDownloadProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.proxy.listener.IDownloadListener
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Fetches action animations through the host's download proxy from the action server at baseUrl:
 * `face/<id>_<gender>.gltf`, `body/<id>_<gender>.gltf`, or a path under it. A file already
 * fetched is not downloaded again.
 */
class ZPlanAvatarService(private val baseUrl: String) {
    class FileInfo(val url: String?)

    /** result: the local path, "" when the fetch failed. */
    class ActionInfo(val result: String, val allFiles: List<FileInfo>, val isDownload: Boolean)

    /**
     * Maps each URL to its local path; every access locks the map.
     */
    private val fetched = HashMap<String, String>()

    suspend fun fetchFaceAction(actionId: Long, gender: Int) = fetchAction("face/${actionId}_$gender.gltf")

    suspend fun fetchBodyAction(actionId: Long, gender: Int) = fetchAction("body/${actionId}_$gender.gltf")

    suspend fun fetchAction(path: String): ActionInfo {
        /**
         * Exactly one slash joins the parts: base "base/" and path "/face/7_1.gltf" give
         * "base/face/7_1.gltf".
         */
        val url = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        /**
         * A cached path whose file was deleted is ignored and fetched again; a cache hit reports
         * isDownload as false.
         */
        synchronized(fetched) { fetched[url] }?.takeIf { File(it).exists() }?.let {
            return ActionInfo(it, listOf(FileInfo(url)), false)
        }
        /**
         * Only an IOException maps to an empty result; cancellation and other exceptions
         * propagate.
         */
        val local = try {
            downloadThroughProxy(url)
        } catch (e: IOException) {
            return ActionInfo("", listOf(FileInfo(url)), false)
        }
        synchronized(fetched) { fetched[url] = local }
        return ActionInfo(local, listOf(FileInfo(url)), true)
    }
}

/** The file at url, downloaded through the host's proxy; its local path. Fails without a proxy, on an error or a status outside 2xx. */
suspend fun downloadThroughProxy(url: String): String = suspendCancellableCoroutine { cont ->
    val proxy = ProxyManager.get(IFilamentDownloadProxy::class.java)
    // Without a registered proxy the call fails at once with an IOException, which fetchAction
    // turns into an empty result.
    if (proxy == null) {
        cont.resumeWithException(IOException("no download proxy"))
        return@suspendCancellableCoroutine
    }
    proxy.download(url, emptyMap(), object : IDownloadListener {
        override fun onDownloadSuccess(filePath: String?, statusCode: Int, rspHeader: Map<String, List<String>>?) {
            // A null path, or a status outside 200..299 such as 404, fails the call even though
            // the proxy reported success.
            if (filePath != null && statusCode in 200..299) cont.resume(filePath)
            else cont.resumeWithException(IOException("download $url: $statusCode"))
        }

        override fun onDownloadFail(errorMsg: String) {
            cont.resumeWithException(IOException("download $url: $errorMsg"))
        }
    })
}
