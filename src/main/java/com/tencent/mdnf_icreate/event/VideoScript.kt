/*
 * Highlight script that parseResult builds from the JS result JSON. Every field is nullable with a
 * default, and scene defaults to "6".
 */
package com.tencent.mdnf_icreate.event

data class VideoScript(
    val label: String? = "",
    val name: String? = "",
    val score: Int? = 0,
    val top: Int? = 0,
    val scene: String? = "6",
    val type: String? = "",
    var videos: List<Video>? = emptyList()
) {
    fun toRequestStr(): String {
        return ""
    }
}
