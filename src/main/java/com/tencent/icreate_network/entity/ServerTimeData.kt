/*
 * Server time reply with its timestamp t, which defaults to 0.
 */
package com.tencent.icreate_network.entity

data class ServerTimeData(
    val t: Long = 0L
)
