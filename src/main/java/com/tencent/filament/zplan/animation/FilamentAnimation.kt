/*
 * toJSON gives {"path":…, "duration":…}; a null path leaves its key out, because put with null
 * removes it.
 */
package com.tencent.filament.zplan.animation

import org.json.JSONObject

/** An animation clip the viewer loaded: its glTF path and duration in seconds. */
class FilamentAnimation(val path: String?, val duration: Double) {
    fun toJSON(): JSONObject = JSONObject().put("path", path).put("duration", duration)
}
