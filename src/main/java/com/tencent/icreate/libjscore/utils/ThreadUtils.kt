/*
 * Posts tasks to the main looper, even from the main thread, so they never run inline.
 */
package com.tencent.icreate.libjscore.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun runInMainThread(task: () -> Unit) {
        mainHandler.post(task)
    }
}
