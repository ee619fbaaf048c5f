/*
 * Share record of plain strings that default to empty; only channelCode, state and code can change
 * after creation.
 */
package com.tencent.icreate_unity_share.entity

data class ShareEntity(
    val platSource: String = "",
    val biz: String = "",
    val account: String = "",
    val platform: String = "",
    var channelCode: String = "",
    var state: String = "",
    var code:String = ""
)
