/*
 * Small helpers that read a UTF-8 file, turn a JSON object string into a string map, and check
 * whether a string parses as JSON, each using a fresh Gson instance.
 */
package com.tencent.mdnf_icreate.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.nio.charset.Charset

object DataUtils {

    /**
     * 从文件路径读取为文本
     */
    fun readTextFromFile(filePath: String): String {
        // A missing file yields an empty string rather than an exception.
        return if (!File(filePath).exists()) {
            ""
        } else {
            File(filePath).readText(Charset.forName("UTF-8"))
        }
    }

    /**
     * extra参数字符串转Map
     * example:{"rate_info":"{\"pvp_kill_streak_cnt\":7,\"pvp_vertigo_cnt\":3, ...
     * @return
     * {
     *     "rate_info": "{\"pvp_kill_streak_cnt\":7,\"pvp_vertigo_cnt\":3,...}",
     * }
     */
    fun extra2Map(extraParamsStr: String?): Map<String, String>? {
        // A null input returns null; otherwise Gson parses the text, and malformed JSON throws
        // instead of returning null.
        extraParamsStr?.apply {
            return Gson().fromJson<Map<String, String>>(this, object :
                TypeToken<Map<String, String>>() {}.type)
        } ?: return null
    }

    /**
     * 判断JSON格式
     */
    fun isValidJSON(json: String): Boolean {
        // An empty string is rejected before Gson is asked; any other text counts as valid unless
        // Gson throws JsonSyntaxException.
        if (json.isEmpty()) return false
        return try {
            Gson().fromJson(json, Any::class.java)
            true
        } catch (e: JsonSyntaxException) {
            false
        }
    }
}
