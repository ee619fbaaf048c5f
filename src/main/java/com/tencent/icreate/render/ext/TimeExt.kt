package com.tencent.icreate.render.ext

/** Milliseconds as microseconds. */
fun msToUs(ms: Int): Long = ms * 1000L
