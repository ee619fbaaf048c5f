package com.tencent.mdnf_icreate.highlight

/**
 * 错误提示
 */
data class ErrorForUnity(
    // 错误码
    val code: Int,
    // 错误信息
    val message: String
)
