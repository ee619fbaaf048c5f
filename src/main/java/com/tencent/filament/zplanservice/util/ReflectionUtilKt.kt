/*
 * Creates an instance through the no-argument constructor, logging any Throwable and returning
 * null instead.
 */
@file:JvmName("ReflectionUtilKt")

package com.tencent.filament.zplanservice.util

import android.util.Log

private const val TAG : String = "ReflectionUtil"

fun <T : Any> Class<T>.newInstanceOrNull() : T?  = try {
    newInstance()
} catch (t: Throwable) {
    Log.e(TAG, "newInstance for class: $this, exception:", t)
    null
}
