/*
 * Forwards object-to-JSON, JSON-to-list and JSON-to-map conversions unchanged to the shared
 * helpers of the same name.
 */
package com.tencent.icreate_douyin.utils

/** The module's JSON helpers: the shared ones. */
object GsonUtils {
    fun obj2Json(obj: Any?): String = com.tencent.videocut.utils.GsonUtils.obj2Json(obj)

    fun <T> json2ObjList(json: String?, cls: Class<T>): ArrayList<T>? = com.tencent.videocut.utils.GsonUtils.json2ObjList(json, cls)

    fun json2Map(json: String?): Map<String, Any> = com.tencent.videocut.utils.GsonUtils.json2Map(json)
}
