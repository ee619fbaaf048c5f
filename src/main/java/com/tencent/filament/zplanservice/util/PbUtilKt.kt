/*
 * Byte-array helpers that wrap bytes as a ByteStringMicro or merge them into a protobuf micro
 * message.
 */
@file:JvmName("PbUtilKt")

package com.tencent.filament.zplanservice.util

import com.tencent.mobileqq.pb.ByteStringMicro
import com.tencent.mobileqq.pb.MessageMicro

fun ByteArray.toByteStringMacro() : ByteStringMicro = ByteStringMicro.copyFrom(this)

/**
 * Returns the same msg it was given, after mergeFrom, so the call can be chained.
 */
fun <T : MessageMicro<T>> ByteArray.mergeTo(msg : T) : T {
    msg.mergeFrom(this)
    return msg
}
