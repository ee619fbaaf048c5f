package com.tencent.mdnf_icreate.highlight

/**
 * 每一个模板视频的接口出参
 */
data class MomentsVideos(
    val momentsVideos: List<VideoInfo>
)
