/*
 * Runs the module's background work on one daemon thread, in the order the tasks become due. It
 * refuses new tasks once too many are waiting. postANormalTask is postANormalTaskDelay with a
 * delay of 0.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** The module's task thread: tasks run in turn, the waiting ones bounded. */
public class AsyncTaskHandler {
    private static AsyncTaskHandler instance;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CrashSightTask");
            // The thread is a daemon, so queued tasks never keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile int maxNumInWaitList = 1000;

    public static synchronized AsyncTaskHandler getInstance() {
        if (instance == null) {
            instance = new AsyncTaskHandler();
        }
        return instance;
    }

    public boolean postANormalTask(Runnable task) {
        return postANormalTaskDelay(task, 0);
    }

    /** False when the wait list is full and the task is dropped. */
    public boolean postANormalTaskDelay(Runnable task, long delayMs) {
        // The queue counts delayed tasks that are not yet due but not the task now running. With
        // the default of 1000, once 1000 tasks wait the next post returns false.
        if (executor.getQueue().size() >= maxNumInWaitList) {
            ELog.warn("task dropped: %d tasks waiting", maxNumInWaitList);
            return false;
        }
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
        return true;
    }

    public void setMaxNumInWaitList(int max) {
        maxNumInWaitList = max;
    }
}
