/*
 * Error report of identifier, code and message; toJson gives an empty string when serialization
 * returns null.
 */
package com.tencent.mdnf_icreate.highlight

import com.tencent.videocut.utils.GsonUtils

data class UErrorPayload(
    val identifier: String,
    val code: Int,
    val errorString: String
) {
    fun toJson(): String {
        return GsonUtils.obj2Json(this) ?: ""
    }
}
