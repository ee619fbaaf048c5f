/*
 * Answers an engine callback: success sends code 0 with the serialised message, and failure sends
 * -1 with null. Java calls them as ChannelReply.invokeSuccess and ChannelReply.invokeFail.
 */
@file:JvmName("ChannelReply")

package com.tencent.filament.zplanservice.channel.handler

import com.tencent.filament.zplanservice.channel.CallbackN2C
import com.tencent.mobileqq.pb.MessageMicro

fun invokeSuccess(callback: CallbackN2C, msg: MessageMicro<*>) {
    callback.onResult(0, msg.toByteArray())
}

fun invokeFail(callback: CallbackN2C) {
    callback.onResult(-1, null)
}
