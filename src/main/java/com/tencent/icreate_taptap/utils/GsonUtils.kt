/*
 * Forwards JSON conversions to the shared helpers of the same name. The list form takes Class<in
 * T>, so the class of one of T's supertypes is also accepted.
 */
package com.tencent.icreate_taptap.utils

/** The module's JSON helpers: the shared ones. */
object GsonUtils {
    fun obj2Json(obj: Any?): String = com.tencent.videocut.utils.GsonUtils.obj2Json(obj)

    fun <T> json2ObjList(json: String?, cls: Class<in T>): ArrayList<T>? = com.tencent.videocut.utils.GsonUtils.json2ObjList(json, cls)
}
