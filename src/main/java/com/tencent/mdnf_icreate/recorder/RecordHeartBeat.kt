/*
 * Runs a caller-supplied task on a single-thread executor at once, then every KEEP_ALIVE_TIME ms
 * after each run finishes. Its public constants also set RecordAliveCheck's timing: a check every
 * 2000 ms, which fails once beats are more than 2500 ms apart.
 */
package com.tencent.mdnf_icreate.recorder

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class RecordHeartBeat {

    companion object {
        private const val TAG = "RecordHeartBeat"

        const val KEEP_ALIVE_TIME = 2000L
        private const val KEEP_ALIVE_TIME_FIX = 500L // 心跳机制误差
        const val KEEP_ALIVE_TIME_CHECK = KEEP_ALIVE_TIME + KEEP_ALIVE_TIME_FIX
    }

    private var hasStart = false
    private var executor: ScheduledExecutorService? = null

    fun start(loopFuc: () -> Unit) {
        // Guards against scheduling a second repeating task while one is already running.
        if (hasStart) {
            Log.d(TAG, "Already start main process heart beat.")
            return
        }

        if (executor == null) executor = Executors.newSingleThreadScheduledExecutor()

        executor?.scheduleWithFixedDelay({
            loopFuc.invoke()
        }, 0, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS)
        hasStart = true
    }

    fun stop() {
        executor?.shutdownNow()
        executor = null
    }

}
