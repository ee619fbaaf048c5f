/*
 * Share content whose fields are all nullable, including the tag and topic lists.
 */
package com.tencent.icreate_unity_share.entity

data class ShareInfoData(
    val channel: String?,
    val desc: String?,
    val tags: List<String>?,
    val title: String?,
    val topics: List<String>?
)
