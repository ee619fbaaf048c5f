/*
 * Stores the last OS trim level in a volatile static, so a write from one thread is seen by
 * readers on other threads.
 */
package com.dravovik.crashsight.crashreport.common.utils;

/** The memory state the OS last reported. */
public class MemStatMgr {
    private static volatile int osTrimLevel;

    public static void setOsTrimLevel(int level) {
        osTrimLevel = level;
    }

    /** A memory snapshot. */
    public static class MemStat {
    }
}
