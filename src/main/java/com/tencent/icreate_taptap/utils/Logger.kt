/*
 * Writes error logs to Logcat under the caller's tag.
 */
package com.tencent.icreate_taptap.utils

import android.util.Log

object Logger {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
