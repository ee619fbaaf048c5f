package com.tencent.wx.gamelive.awesome.bean

/**
 * The defaults give a 10-second window from -5 to +5, and events start disabled.
 */
data class EventMeta(
    val eventId: String = "", // 事件ID
    val eventDesc: String? = null, // 事件说明
    val recordPreOffsetSecond: Int = -5, // 取事件前的时间，默认-5秒
    val recordPostOffsetSecond: Int = 5, // 取事件后的时间，默认+5秒
    val enable: Boolean = false, // 是否开启此事件 true|false
)
