package com.tencent.tavcut.core.creator

import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import org.light.lightAssetKit.components.TimeRange

/**
 * 素材创建的包装类
 */
interface IClipSourceCreator {
    /**
     * 创建一个视频素材
     * @param path 素材路径
     * @param timeRange 素材时间裁剪
     */
    fun createVideoClipSource(path: String, timeRange: TimeRange): ClipSource

    /**
     * 创建一个图片素材
     * @param path 素材路径
     * @param timeRange 素材时间裁剪
     */
    fun createPhotoClipSource(path: String, timeRange: TimeRange): ClipSource

    /**
     * Builds a photo clip from in-memory bytes; key is stored in the clip's path field.
     */
    fun createPhotoClipSource(key: String, byteArray: ByteArray, timeRange: TimeRange): ClipSource
}
