/*
 * Writes debug and error logs to Logcat, under the fixed module tag unless the caller passes its
 * own tag.
 */
package com.tencent.icreate_unity_share.utils

import android.util.Log

object Logger {
    private const val TAG = "ICreateShare"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
