/*
 * Converts event-to-time pairs, taken from a map or from a list of entries, into a JSONArray of
 * objects that each hold event_uuid and relative_time.
 */
package com.tencent.wx.gamelive.awesome

import org.json.JSONArray
import org.json.JSONObject

object AwesomeUtil {

    @JvmStatic
    fun transToEventJsonArray(map: Map<String, Long>?): JSONArray? {
        // Null or empty input returns null rather than an empty array.
        if (map == null || map.isEmpty()) {
            return null
        }
        val jsonArray = JSONArray()
        for (entry in map.entries) {
            val eventId = entry.key
            val time = entry.value
            val jsonObject = JSONObject()
            jsonObject.put("event_uuid", eventId)
            jsonObject.put("relative_time", time)
            jsonArray.put(jsonObject)
        }
        return jsonArray
    }

    @JvmStatic
    fun transToEventJsonArray(entryList: List<MutableMap.MutableEntry<String, Long>>?): JSONArray? {
        if (entryList == null || entryList.isEmpty()) {
            return null
        }
        val jsonArray = JSONArray()
        // List order is kept, and a repeated key gives each occurrence its own object, which a map
        // input cannot do.
        for (entry in entryList) {
            val eventId = entry.key
            val time = entry.value
            val jsonObject = JSONObject()
            jsonObject.put("event_uuid", eventId)
            jsonObject.put("relative_time", time)
            jsonArray.put(jsonObject)
        }
        return jsonArray
    }
}
