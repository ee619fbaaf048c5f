/*
 * One video within a script, with clips, game info, id and url.
 */
package com.tencent.mdnf_icreate.event

data class Video(
    val assetSource: Int?,
    val assetType: Int?,
    val clips: List<Clip>?,
    val gameInfo: GameInfo?,
    val id: String?,
    val url: String?
)
