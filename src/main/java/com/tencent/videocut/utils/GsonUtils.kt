package com.tencent.videocut.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/** JSON helpers; whole numbers in untyped JSON stay Long, text that doesn't parse gives null or empty. */
object GsonUtils {
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    fun obj2Json(obj: Any?): String = gson.toJson(obj)

    @Suppress("UNCHECKED_CAST")
    fun <T> json2ObjList(json: String?, cls: Class<in T>): ArrayList<T>? {
        if (json.isNullOrEmpty()) return null
        return try {
            ArrayList<T>().apply { JsonParser.parseString(json).asJsonArray.forEach { add(gson.fromJson(it, cls) as T) } }
        } catch (e: RuntimeException) {
            null
        }
    }

    fun json2Map(json: String?): Map<String, Any> {
        if (json.isNullOrEmpty()) return emptyMap()
        return try {
            gson.fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
        } catch (e: RuntimeException) {
            emptyMap()
        }
    }
}
