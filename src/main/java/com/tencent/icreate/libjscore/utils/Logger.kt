/*
 * Writes error messages to logcat under one fixed tag.
 */
package com.tencent.icreate.libjscore.utils

import android.util.Log

object Logger {
    private const val TAG = "JSCore"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
