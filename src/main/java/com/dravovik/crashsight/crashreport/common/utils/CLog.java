/*
 * Writes developer-facing console lines under their own tag: info is formatted by ELog's rules,
 * and error text is written as given.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import android.util.Log;

/** The log for the app developer's eyes (the module's console output). */
public class CLog {
    private static final String TAG = "CrashSightConsole";

    public static void info(String msg, Object... args) {
        Log.i(TAG, ELog.format(msg, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
