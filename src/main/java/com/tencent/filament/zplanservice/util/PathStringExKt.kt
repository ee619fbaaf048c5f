/*
 * String path helpers that split and join text on the platform File.separator without touching the
 * file system.
 */
@file:JvmName("PathStringExKt")

package com.tencent.filament.zplanservice.util

import java.io.File

fun String.basename(): String {
    return substringAfterLast(File.separator)
}

/**
 * A trailing separator is dropped first, so "a/b/c/" and "a/b/c" both give "a/b".
 */
fun String.dirname(): String {
    return if (endsWith(File.separator)) {
        substringBeforeLast(File.separator).substringBeforeLast(File.separator)
    } else {
        substringBeforeLast(File.separator)
    }
}

/**
 * "dir/x.tar.gz" gives "x.tar", and a name with no dot comes back whole.
 */
fun String.filename(): String {
    return this.basename().substringBeforeLast(".")
}

fun String.pathAppend(path: String): String {
    return if (endsWith(File.separatorChar)) {
        this + path
    } else {
        this + File.separatorChar + path
    }
}
