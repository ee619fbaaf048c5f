/*
 * Douyin permission strings. When they are null, parseConfig clears GlobalConfig's list.
 */
package com.tencent.mdnf_icreate.config

data class SharePermissions(
    // 抖音的分享权限
    val permissions: List<String>? = mutableListOf()
)
