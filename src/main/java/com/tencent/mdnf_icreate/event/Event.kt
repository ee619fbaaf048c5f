/*
 * Describes an event: id, hero, begin and end times, anchors and untyped extra data.
 */
package com.tencent.mdnf_icreate.event

data class Event(
    val anchors: List<Anchor?>?,
    val beginTime: Int?,
    val endTime: Int?,
    val ext: Any?,
    val hero: String?,
    val id: String?
)
