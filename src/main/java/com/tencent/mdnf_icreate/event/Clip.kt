/*
 * Describes a clip by id, start, duration and a nullable event list.
 */
package com.tencent.mdnf_icreate.event

data class Clip(
    val duration: Int?,
    val events: List<Event?>?,
    val id: String?,
    val start: Int?
)
