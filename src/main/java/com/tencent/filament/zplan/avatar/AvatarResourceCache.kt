/*
 * Caches avatar resources by avatar string and counts how often each is read. getCache raises the
 * count on a hit, addCache stores an entry with count 1, and trim evicts the least-read entry once
 * the cache is at or above the limit.
 */
package com.tencent.filament.zplan.avatar

import java.util.concurrent.ConcurrentHashMap

internal class AvatarResourceCache<T> {
    companion object {
        private const val RESOURCE_CACHE_LIMIT = 5
    }

    private val avatarInfoToResourceMap = ConcurrentHashMap<String, CachePair<T>>()

    fun getCache(avatarString: String): T? {
        val pair = avatarInfoToResourceMap[avatarString]
        if (pair != null) {
            pair.useCount++
            return pair.data
        }
        return null
    }

    fun addCache(avatarString: String, data: T) {
        // Re-adding an existing key replaces its data and resets its count to 1.
        avatarInfoToResourceMap[avatarString] = CachePair(1, data)
    }

    fun trim() {
        // Each call removes at most one entry, so a cache of 5 drops to 4, and one of 4 is left
        // alone.
        if (avatarInfoToResourceMap.size < RESOURCE_CACHE_LIMIT) {
            return
        }
        var mini = Int.MAX_VALUE
        var key: String? = null
        avatarInfoToResourceMap.forEach { (avatarKey, data) ->
            if (data.useCount < mini) {
                mini = data.useCount
                key = avatarKey
            }
        }
        key?.let {
            avatarInfoToResourceMap.remove(it)
        }
    }

    fun clear() {
        avatarInfoToResourceMap.clear()
    }

    override fun toString(): String {
        return "size:${avatarInfoToResourceMap.size}"
    }

    data class CachePair<T>(var useCount: Int, val data: T)
}
