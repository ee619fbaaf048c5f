package com.tencent.icreate.render.ext

/** Milliseconds as microseconds. */
fun Int.msToUs(): Long = this * 1000L
