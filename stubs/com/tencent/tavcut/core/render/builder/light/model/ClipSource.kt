// Stand-in for the video edit SDK's clip source (a renderer, not rebuilt). The fields the
// renderer reads default to the ones the creators write: sourceId to uuid, startOffset to
// inPoint, byteArray to photoByte.
package com.tencent.tavcut.core.render.builder.light.model

import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import okio.ByteString

data class ClipSource(
    val uuid: String = "",
    val path: String? = null,
    val type: ClipType? = null,
    val duration: Long = 0,
    val forceRate: Float = 1f,
    val rate: Float = 1f,
    val inPoint: Long = 0,
    val matrix: List<Float> = emptyList(),
    val photoByte: ByteString = ByteString.EMPTY,
    val sourceId: String? = uuid,
    val startOffset: Long? = inPoint,
    val byteArray: ByteString = photoByte,
    val speed: Float? = rate,
    val volume: Float? = 1f,
    val originVolume: Float? = 1f
)
