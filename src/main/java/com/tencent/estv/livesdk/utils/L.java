/*
 * d and i print only when DEBUG is true, while w and e always print. Every message goes through
 * String.valueOf, so a null message is written as "null".
 */
package com.tencent.estv.livesdk.utils;

import android.util.Log;

/** The module's log; debug and info lines only in debug mode. */
public class L {
    /**
     * Static and mutable; set it before logging starts, because it defaults to false and hides
     * debug and info lines.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
