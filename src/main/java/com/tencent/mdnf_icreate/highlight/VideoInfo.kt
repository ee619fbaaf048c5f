/*
 * Holds the paths and share text of a finished video, all as non-null strings.
 */
package com.tencent.mdnf_icreate.highlight

data class VideoInfo(
    val title: String,
    val videoPath: String,
    val coverPath: String,
    val shareContentId: String,
    val shareTitle: String,
    val shareDesc: String,
    val shareInfos: String
)
