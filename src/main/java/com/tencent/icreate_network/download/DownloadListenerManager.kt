/*
 * Keeps one process-wide map from a request tag to its download handler, which
 * DownloadResponseBody reads on each chunk to report progress. Adding fails for a tag already
 * present; removal and lookup ignore null tags.
 */
package com.tencent.icreate_network.download

import java.util.concurrent.ConcurrentHashMap

object DownloadListenerManager {

    private val listeners = ConcurrentHashMap<Any, DownLoadHandler?>()

    /**
     * 移除
     */
    fun removeListener(tag: Any?) {
        if (null == tag) return
        if (!listeners.containsKey(tag)) return
        listeners.remove(tag)
    }

    /**
     * 添加
     */
    fun addListener(tag: Any, listener: DownLoadHandler? = null): Boolean {
        if (listeners.containsKey(tag)) {
            return false
        }
        // A null listener is not stored, yet the call still returns true.
        if (listener != null) listeners[tag] = listener
        return true
    }

    /**
     * 获取
     */
    fun getDownloadHandler(tag: Any?): DownLoadHandler? {
        return if (listeners.isEmpty() || tag == null) {
            null
        } else listeners[tag]
    }
}
