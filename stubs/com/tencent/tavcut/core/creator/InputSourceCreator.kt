// Stand-in for the video edit SDK's input sources (a renderer, not rebuilt): each names a file the
// render reads, under a key that components refer to.
package com.tencent.tavcut.core.creator

import org.light.lightAssetKit.components.Rect
import org.light.lightAssetKit.components.TimeRange
import java.util.UUID

data class InputSource(val key: String, val type: String, val path: String, val timeRange: TimeRange? = null)

object InputSourceCreator {
    private fun key() = UUID.randomUUID().toString()

    fun createAudioClipData(path: String, timeRange: TimeRange) = InputSource(key(), "audio", path, timeRange)
    fun createPagAsset(path: String, key: String = key()) = InputSource(key, "pag", path)
    fun createLutFilterData(path: String) = InputSource(key(), "lut", path)
    fun createShaderData(path: String) = InputSource(key(), "shader", path)
    fun createJsData(path: String) = InputSource(key(), "js", path)
    fun createImageData(key: String, path: String) = InputSource(key, "image", path)
    fun createVideoClipData(id: String, path: String, timeRange: TimeRange, frame: Rect) = InputSource(id, "video", path, timeRange)
}
