/*
 * Holds recording settings: a GOP cache cap, default offsets before and after an event (-2 and +2
 * seconds), and optional metadata for each event.
 */
package com.tencent.wx.gamelive.awesome.bean

data class AwesomeEventConfig(
    val maxGopCache: Int = 10, // 缓存最大GOP数，默认10
    var defaultRecordPreOffsetSec: Int = DEFAULT_PRE_OFFSET,  // 默认从事件发生前 * 秒 开始记录
    var defaultRecordPostOffsetSec: Int = DEFAULT_POST_OFFSET, // 默认记录到事件发生后 * 秒
    var eventMap: Map<String, EventMeta>? = null,
) {
    companion object {
        const val DEFAULT_PRE_OFFSET = -2
        const val DEFAULT_POST_OFFSET = 2
    }
}
