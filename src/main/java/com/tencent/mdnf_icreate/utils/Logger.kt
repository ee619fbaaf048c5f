/*
 * Thin wrappers over android.util.Log; the one-argument calls log under the fixed tag MdnfICreate,
 * the two-argument ones under the caller's tag.
 */
package com.tencent.mdnf_icreate.utils

import android.util.Log

object Logger {
    private const val TAG = "MdnfICreate"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
