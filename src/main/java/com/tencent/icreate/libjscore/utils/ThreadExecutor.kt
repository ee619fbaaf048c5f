/*
 * Wraps a single-thread executor whose thread factory names the thread.
 */
package com.tencent.icreate.libjscore.utils

import java.util.concurrent.Executors

/**
 * One worker thread of the given priority; tasks run in the order given.
 */
class ThreadExecutor(name: String, priority: Int) {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread({
            // Set inside the new thread, because setThreadPriority with one argument affects the
            // calling thread.
            android.os.Process.setThreadPriority(priority)
            runnable.run()
        }, name)
    }

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }
}
