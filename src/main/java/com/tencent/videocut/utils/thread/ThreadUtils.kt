package com.tencent.videocut.utils.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background = Executors.newCachedThreadPool()

    fun runInMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    fun runInBackground(runnable: Runnable) {
        background.execute(runnable)
    }

    fun runInBackgroundForIO(runnable: Runnable) {
        background.execute(runnable)
    }
}
