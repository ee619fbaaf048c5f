/*
 * Copy-on-write helpers for read-only maps and lists: each call copies the receiver into a mutable
 * collection, changes the copy and returns it, leaving the receiver as it was. The Map<K, List<T>>
 * variants treat each value as a list and build on the List helpers at the bottom.
 */
package com.tencent.videocut.utils

// ================================ Map ================================
inline fun <K, V> Map<K, V>.insertOrReplace(key: K, value: V): Map<K, V> =
    toMutableMap().also { it[key] = value }

/**
 * A key that is absent yields an unchanged copy.
 */
inline fun <K, V> Map<K, V>.remove(key: K): Map<K, V> =
    toMutableMap().also { it.remove(key) }

/**
 * An absent key starts from an empty list, so the first value creates the entry.
 */
inline fun <K, T> Map<K, List<T>>.insert(key: K, v: T): Map<K, List<T>> =
    toMutableMap().also { it[key] = it[key].orEmpty().append(v) }

/**
 * The index follows MutableList.add, so a value outside 0..size throws IndexOutOfBoundsException.
 */
inline fun <K, T> Map<K, List<T>>.insert(key: K, v: T, index: Int): Map<K, List<T>> =
    toMutableMap().also { it[key] = it[key].orEmpty().insert(index, v) }

// an emptied list removes its key
inline fun <K, T> Map<K, List<T>>.delete(key: K, v: T): Map<K, List<T>> =
    toMutableMap().also {
        val list = it[key].orEmpty().delete(v)
        if (list.isEmpty()) it.remove(key) else it.put(key, list)
    }


// ================================ List ================================
inline fun <T> List<T>.append(v: T): List<T> =
    toMutableList().also { it.add(v) }

inline fun <T> List<T>.insert(index: Int, v: T): List<T> =
    toMutableList().also { it.add(index, v) }

/**
 * Only the first equal element is removed; a value that is not present yields an unchanged copy.
 */
inline fun <T> List<T>.delete(v: T): List<T> =
    toMutableList().also { it.remove(v) }
