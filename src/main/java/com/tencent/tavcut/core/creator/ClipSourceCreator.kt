/*
 * Builds ClipSource records for video and photo clips, each tagged with a fresh random UUID string
 * and an identity Matrix converted to list form by MatrixTransform. Duration and in-point come
 * straight from the given TimeRange's duration and startTime. Only the video variant also sets
 * forceRate and rate to 1. The byte-array photo variant stores the key in the path field and
 * passes the image bytes along as an okio ByteString.
 */
package com.tencent.tavcut.core.creator

import android.graphics.Matrix
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import com.tencent.tavcut.core.render.util.MatrixTransform
import okio.ByteString
import org.light.lightAssetKit.components.TimeRange
import java.util.UUID

object ClipSourceCreator : IClipSourceCreator {

    override fun createVideoClipSource(path: String, timeRange: TimeRange): ClipSource {
        // A newly constructed Android Matrix is the identity, so the clip starts with no scale,
        // rotation or offset.
        val matrix = Matrix()
        return ClipSource(
            uuid = UUID.randomUUID().toString(),
            path = path,
            type = ClipType.VIDEO,
            duration = timeRange.duration,
            forceRate = 1f,
            rate = 1f,
            inPoint = timeRange.startTime,
            matrix = MatrixTransform.transMatrixToListMatrix(matrix)
        )
    }

    override fun createPhotoClipSource(path: String, timeRange: TimeRange): ClipSource {
        return ClipSource(
            uuid = UUID.randomUUID().toString(),
            path = path,
            type = ClipType.PHOTO,
            duration = timeRange.duration,
            inPoint = timeRange.startTime,
            matrix = MatrixTransform.transMatrixToListMatrix(Matrix())
        )
    }

    /**
     * Same fields as the path-based photo variant, except that key fills path and the bytes ride
     * along with the clip.
     */
    override fun createPhotoClipSource(
        key: String,
        byteArray: ByteArray,
        timeRange: TimeRange
    ): ClipSource {
        // ByteString.of is given offset 0 and the full array size, so every byte of the input goes
        // into photoByte.
        return ClipSource(
            uuid = UUID.randomUUID().toString(),
            path = key,
            type = ClipType.PHOTO,
            duration = timeRange.duration,
            inPoint = timeRange.startTime,
            matrix = MatrixTransform.transMatrixToListMatrix(Matrix()),
            photoByte = ByteString.of(byteArray, 0, byteArray.size)
        )
    }
}
