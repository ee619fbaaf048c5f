/*
 * Test command for a round: id, duration, status, score, next-round gap and test events.
 */
package com.tencent.wx.gamelive.awesome.bean

data class AwesomeTestBean(
    val cmd: String,
    val roundId: String? = null,
    val durationSeconds: Int = 0,
    val roundStatus: Int = 0,
    val score: Int = 0,
    val nextGapTimeSeconds: Int = 0,
    val eventList: List<GameEventTestBean>? = null
)
