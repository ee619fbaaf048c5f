/*
 * Test game event with a global time in milliseconds and default offsets of -2 and +2 seconds.
 */
package com.tencent.wx.gamelive.awesome.bean

data class GameEventTestBean(
    val eventType: Int = 1,
    val eventGlobalTimeMs: Long = 0, // 事件全局时间，毫秒
    val extInfo: String? = "testEvent",
    val preSec: Int = -2,
    val postSec: Int = 2
)
