package com.tencent.mdnf_icreate.database

import com.tencent.videocut.utils.GsonUtils

/**
 * Description: 数据库视频记录类
 *
 * @property video 视频文件名称
 * @property event 事件文件名称
 * @property id 主键id
 * @property type 事件类型
 * @property score 评分
 * @property status 状态，1 为有效，0 为已删除
 */
data class AICVideoRecord(
    val type: FType,
    val score: Int,
    val video: String,
    val event: String,
    val id: Int = 0,
    val status: Int = 1,
    val startTime: Long = 0,
) {
    /**
     * Falls back to an empty string when serialization yields null, so callers always get a
     * non-null String.
     */
    fun toJson(): String = GsonUtils.obj2Json(this) ?: ""
}
