/*
 * createV8Params and push turn Java values into a V8Array, recursing through toJs for lists,
 * arrays and maps. jsParametersToList goes the other way, dropping nulls and serialising objects.
 */
package com.tencent.icreate.libjscore.utils

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

/**
 * Java values to JS arguments and JS callback arguments back: primitives as they are, lists as
 * arrays, maps as objects; JS objects and arrays come back as JSON text.
 */
object V8Utils {
    /**
     * The caller owns the returned array and must close it when done.
     */
    fun createV8Params(v8: V8, args: List<Any>): V8Array {
        val params = V8Array(v8)
        args.forEach { push(v8, params, it) }
        return params
    }

    private fun push(v8: V8, array: V8Array, value: Any?) {
        when (value) {
            null -> array.pushNull()
            is String -> array.push(value)
            is Boolean -> array.push(value)
            is Int, is Short, is Byte -> array.push((value as Number).toInt())
            is Number -> array.push(value.toDouble())
            is V8Object -> array.push(value)
            else -> array.push(toJs(v8, value))
        }
    }

    private fun toJs(v8: V8, value: Any): V8Object {
        return when (value) {
            is List<*> -> V8Array(v8).also { array -> value.forEach { push(v8, array, it) } }
            is Array<*> -> toJs(v8, value.toList())
            is Map<*, *> -> {
                val objectGlobal = v8.getObject("Object")!!
                val createArgs = V8Array(v8).pushNull()
                // Object.create(null) makes an object with no prototype; its keys come from each
                // map key's toString.
                val obj = objectGlobal.executeFunction("create", createArgs) as V8Object
                createArgs.close()
                objectGlobal.close()
                value.forEach { (k, v) ->
                    obj.add(k.toString(), if (v is List<*> || v is Map<*, *> || v is Array<*>) toJs(v8, v) else v)
                }
                obj
            }
            else -> throw IllegalArgumentException("no JS form for ${value.javaClass}")
        }
    }

    fun jsParametersToList(parameters: V8Array): List<Any> {
        val list = mutableListOf<Any>()
        for (i in 0 until parameters.length()) {
            when (val value = parameters.get(i)) {
                // Null entries are skipped, so (1, null, "a") yields [1, "a"] and the later
                // indices shift.
                null -> {}
                is V8Object -> {
                    // Objects and arrays come back as JSON.stringify text; the temporary handles
                    // and the object itself are closed here.
                    val v8 = value.runtime
                    val json = v8.getObject("JSON")!!
                    val args = V8Array(v8).push(value)
                    list.add(json.executeFunction("stringify", args).toString())
                    args.close()
                    json.close()
                    value.close()
                }
                else -> list.add(value)
            }
        }
        return list
    }
}
