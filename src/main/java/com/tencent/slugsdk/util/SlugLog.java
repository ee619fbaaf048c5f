/*
 * Forwards to Android's log. String.valueOf turns a null message or throwable into the text null
 * before it reaches Log.
 */
package com.tencent.slugsdk.util;

import android.util.Log;

/** The web-component SDK's log. */
public class SlugLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
