// Stand-in for the video edit SDK's logger (a renderer's, not rebuilt).
package com.tencent.tavcut.core.render.log

import android.util.Log

object TavLogger {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
