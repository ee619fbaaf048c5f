/*
 * Holds the inputs for each creation kind: a single video with its event file, a script-type
 * collection, or a list of image paths.
 */
package com.tencent.mdnf_icreate.highlight

import com.tencent.mdnf_icreate.event.ScriptType

/**
 * 创建相关信息
 */
sealed class CreationInfo {
    // 单视频
    data class SingleVideo(
        // 视频地址
        val videoPath: String?,
        // 事件地址
        val eventPath: String?
    )

    // 多个视频（合集）
    data class MultiVideos(val type: ScriptType = ScriptType.UNKNOWN)


    data class MultiImages(val imagePath: List<String>?)

}
