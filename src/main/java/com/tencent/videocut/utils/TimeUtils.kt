package com.tencent.videocut.utils

object TimeUtils {
    fun msToUs(ms: Int): Long = ms * 1000L

    fun sToMs(seconds: Float): Long = (seconds * 1000).toLong()

    fun usToMs(us: Long): Long = us / 1000
}
