/*
 * Each call writes to logcat first, then forwards the same tag and message to the delegate with no
 * throwable. With no delegate set, only logcat gets the message.
 */
package com.tencent.filament.zplanservice.util.log

import android.util.Log

/** The module's log: Android's log, and the host's delegate when one is set. */
object FLog {
    @JvmStatic
    var logDelegate: ILogDelegate? = null

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
        logDelegate?.printLog(ILogDelegate.Level.INFO, tag, msg, null)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
        logDelegate?.printLog(ILogDelegate.Level.ERROR, tag, msg, null)
    }
}
