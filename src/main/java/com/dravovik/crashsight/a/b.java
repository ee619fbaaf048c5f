/*
 * Starts a daemon thread that polls the native open-fd count every intervalInSec seconds, logging
 * an error at or past the hard limit and a warning at or past the soft one; a zero or negative
 * interval starts nothing.
 */
package com.dravovik.crashsight.a;

import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.jni.NativeBridge;

/** The fd-count monitor: polls the process's open file descriptors and warns past the limits. */
public class b {
    public static void a(final int monitorFdSoftCount, final int monitorFdMaxCount, final int intervalInSec) {
        if (intervalInSec <= 0) {
            return;
        }
        Thread monitor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    int count = NativeBridge.getInstance().getFdCount();
                    // The hard limit is checked first, so with soft 800 and max 1000, a count of
                    // 900 warns and a count of 1000 logs only the error.
                    if (count >= monitorFdMaxCount) {
                        ELog.error("fd count %d reached the limit %d", count, monitorFdMaxCount);
                    } else if (count >= monitorFdSoftCount) {
                        ELog.warn("fd count %d passed %d", count, monitorFdSoftCount);
                    }
                    try {
                        Thread.sleep(intervalInSec * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CrashSightFdMonitor");
        monitor.setDaemon(true);
        monitor.start();
    }
}
