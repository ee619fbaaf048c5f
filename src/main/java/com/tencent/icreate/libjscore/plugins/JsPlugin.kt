/*
 * register installs a plugin's functions on a runtime; release frees what it created.
 */
package com.tencent.icreate.libjscore.plugins

import com.eclipsesource.v8.V8

/**
 * Native functions that a JS runtime gets before its script runs.
 */
interface JsPlugin {
    fun register(v8: V8)

    fun release()
}
