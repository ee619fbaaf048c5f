/*
 * Every level except debug always reaches the system log. Debug lines are dropped before any
 * formatting unless isDebug is set.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import android.util.Log;

/** The crash module's log: messages formatted with their arguments, under one tag. */
public class ELog {
    private static final String TAG = "CrashSight";
    /** Debug lines are logged only in debug mode (CrashReport.setDebug). */
    public static volatile boolean isDebug = false;

    static String format(String msg, Object... args) {
        if (msg == null) return "null";
        // Without arguments the message is used as it is, so a % in it is never read as a format
        // sign. With arguments, a bad pattern makes String.format throw to the caller.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void debug(String msg, Object... args) {
        if (isDebug) Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }
}
