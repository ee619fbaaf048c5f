/*
 * readJsonFile turns every failure, whether a missing file or bad JSON, into null. pathAppend
 * delegates to the String extension of the same name.
 */
package com.tencent.filament.zplan.engine.js

import com.tencent.filament.zplanservice.util.pathAppend
import org.json.JSONObject
import java.io.File

object FilamentFileUtil {
    /** The file's JSON, or null when it can't be read or parsed. */
    fun readJsonFile(path: String): JSONObject? = try {
        JSONObject(File(path).readText())
    } catch (e: Exception) {
        null
    }

    fun pathAppend(path: String, name: String): String = path.pathAppend(name)
}
