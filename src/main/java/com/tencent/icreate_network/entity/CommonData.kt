/*
 * Generic server reply, with numeric fields defaulting to -1 and data to null.
 */
package com.tencent.icreate_network.entity

data class CommonData(
    val code: Int = -1,
    val status: Int = -1,
    val result: Int = -1,
    val msg: String = "",
    val error_msg: String = "",
    val data: Any? = null
)
