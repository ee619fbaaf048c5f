/*
 * The host side of the engine's config lookups: each request carries a key, and the answer is a
 * protobuf message passed to the callback rather than returned.
 */
package com.tencent.filament.zplanservice.proxy.api.channel

import com.tencent.filament.zplanservice.pbjava.QQMCChannel
import com.tencent.mobileqq.pb.MessageMicro

/** The host's remote config, asked by the engine: each answer goes to the callback. */
interface IQQMCChannelProxy {
    fun isSwitchOn(req: QQMCChannel.QQMCSwitchRequest, callback: (MessageMicro<*>) -> Unit)

    fun getJsonConfig(req: QQMCChannel.QQMCRawDataRequest, callback: (MessageMicro<*>) -> Unit)
}
