/*
 * Numbers each creation request kind; UNKNOWN is the fallback.
 */
package com.tencent.mdnf_icreate.highlight

/**
 * 创建请求
 */
enum class CreationRequest(val value: Int) {
    UNKNOWN(-999),

    // 单个视频
    SINGLE_VIDEO(1),

    // 多个视频（合集）
    MULTI_VIDEO(2),

    // 多个图片（合集）
    MULTI_IMAGES(3)
}
