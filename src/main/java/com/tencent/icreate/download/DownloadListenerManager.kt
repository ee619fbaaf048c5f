/*
 * Keeps a concurrent map from caller-chosen tags to DownLoadHandler instances, which callers add,
 * look up and remove by tag.
 */
package com.tencent.icreate.download

import java.util.concurrent.ConcurrentHashMap

object DownloadListenerManager {
    private val listeners = ConcurrentHashMap<Any, DownLoadHandler?>()

    /**
     * 移除监听
     *
     * @param tag 唯一tag
     */
    fun removeListener(tag: Any?) {
        if (tag == null) {
            return
        }
        if (!listeners.containsKey(tag)) {
            return
        }
        listeners.remove(tag)
    }

    /**
     * 添加监听
     *
     * @param tag      唯一tag
     * @param listener 进度监听
     */
    fun addListener(tag: Any, listener: DownLoadHandler? = null): Boolean {
        // A duplicate tag is rejected with false, and the existing handler is kept.
        if (listeners.containsKey(tag)) {
            return false
        }
        // A null listener stores nothing but still returns true, so the same tag can be added
        // again later.
        if (listener != null) listeners[tag] = listener
        return true
    }

    /**
     * 获取进度监听
     *
     * @param tag 唯一tag
     * @return 对应的进度监听，没有监听时返回 null
     */
    fun getDownloadHandler(tag: Any?): DownLoadHandler? {
        if (listeners.isEmpty()) {
            return null
        }
        return listeners[tag]
    }
}
