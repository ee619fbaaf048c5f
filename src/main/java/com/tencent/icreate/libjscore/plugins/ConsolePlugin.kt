/*
 * register builds a console object, attaches four functions that each log at a fixed priority, and
 * installs the object as a global. Every handle it creates is kept so that release can close them.
 */
package com.tencent.icreate.libjscore.plugins

import android.util.Log
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

/**
 * A JS `console` whose log, info, warn and error lines go to the Android log.
 */
class ConsolePlugin : JsPlugin {
    private val objects = mutableListOf<V8Object>()

    override fun register(v8: V8) {
        val objectGlobal = v8.getObject("Object")
        val args = V8Array(v8).pushNull()
        // Object.create(null) gives console no prototype. The argument array and the Object handle
        // are closed in finally, even if the call throws.
        val consoleObj = try {
            objectGlobal?.executeFunction("create", args) as V8Object
        } finally {
            args.close()
            objectGlobal?.close()
        }
        for ((name, priority) in listOf("log" to Log.DEBUG, "info" to Log.INFO, "warn" to Log.WARN, "error" to Log.ERROR)) {
            val function = V8Function(v8) { _, parameters ->
                val parts = (0 until parameters.length()).map { parameters.get(it).toString() }
                Log.println(priority, TAG, parts.joinToString(" "))
                null
            }
            consoleObj.add(name, function)
            objects.add(function)
        }
        v8.add("console", consoleObj)
        objects.add(consoleObj)
    }

    override fun release() {
        objects.forEach { it.close() }
        objects.clear()
    }

    companion object {
        private const val TAG = "JSConsole"
    }
}
