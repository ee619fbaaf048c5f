/*
 * Watches for heartbeats and ends its own process once they stop arriving. start runs
 * mainProcessCheck on a single-thread executor at once, then every KEEP_ALIVE_TIME ms after each
 * run ends, while onProcessHeartBeat refreshes lastHeartBeatTime. When a check finds the last beat
 * older than KEEP_ALIVE_TIME_CHECK, it runs the optional callback, shuts the executor down and
 * kills the process.
 */
package com.tencent.mdnf_icreate.recorder

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class RecordAliveCheck {

    companion object {
        private const val TAG = "RecordAliveCheck"
    }

    private var executor: ScheduledExecutorService? = null
    /**
     * Set when the object is built, so the first check, which runs with zero delay, passes before
     * any beat has arrived.
     */
    private var lastHeartBeatTime = System.currentTimeMillis()
    private var checkCnt = 0

    fun start(additionalFunc: (() -> Unit)?) {
        if (executor == null) executor = Executors.newSingleThreadScheduledExecutor()

        executor?.scheduleWithFixedDelay({ mainProcessCheck(additionalFunc) },
            0, RecordHeartBeat.KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS)
    }

    fun onProcessHeartBeat() {
        lastHeartBeatTime = currentTime()
    }

    fun stop() {
        Log.e(TAG, "stop child process(pid:${pid()}) alive check.")
        executor?.shutdownNow()
        executor = null
    }

    private fun mainProcessCheck(additionalFunc: (() -> Unit)?) {
        // 避免每2s都打印日志，稀释频率，每10s里打印一次
        if (checkCnt % 5 == 0) {
            Log.v(TAG, "Current pid:${pid()} cnt:$checkCnt")
        }
        checkCnt++
        if (!isMainProcessRunning()) {
            Log.e(TAG, "Main process is not running, stop screen recorder process, lastHeartBeatTime:$lastHeartBeatTime")

            additionalFunc?.invoke()

            // 进程自身清理
            this.stop()
            this.killProcess()
        }
    }

    /**
     * With the 2500 ms limit, a gap of exactly 2500 ms still counts as running; 2501 ms triggers
     * cleanup.
     */
    private fun isMainProcessRunning() =
        currentTime() - lastHeartBeatTime <= RecordHeartBeat.KEEP_ALIVE_TIME_CHECK

    private fun pid() = android.os.Process.myPid()
    private fun currentTime() = System.currentTimeMillis()

    /**
     * Called on the executor's own thread right after stop; shutdownNow only sets that thread's
     * interrupt flag, so these calls still run.
     */
    private fun killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(1)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

}
