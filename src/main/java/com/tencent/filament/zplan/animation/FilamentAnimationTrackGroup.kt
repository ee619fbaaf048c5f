/*
 * Groups tracks that play side by side. The group duration is the longest track's, and toJSON
 * nests each track's JSON under "tracks" in insertion order.
 */
package com.tencent.filament.zplan.animation

import org.json.JSONArray
import org.json.JSONObject

class FilamentAnimationTrackGroup() {
    private val trackList = arrayListOf<FilamentAnimationTrack>()

    fun add(track: FilamentAnimationTrack) {
        trackList.add(track)
    }

    fun getTracks(): Array<FilamentAnimationTrack> {
        return trackList.toTypedArray()
    }

    /**
     * Tracks play in parallel, so the group lasts as long as its longest track; face 4 and body 6
     * give 6, and an empty group gives 0.
     */
    fun getDuration(): Double {
        var duration = 0.0
        getTracks().forEach { track ->
            duration = maxOf(duration, track.getDuration())
        }
        return duration
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        val tracks = JSONArray()
        this.trackList.forEach { track ->
            tracks.put(track.toJSON())
        }
        json.put("tracks", tracks)
        return json
    }
}
