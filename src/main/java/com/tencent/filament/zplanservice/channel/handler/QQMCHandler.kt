/*
 * Routes the events tagged qqmc.switch and qqmc.rawData to the QQMC channel proxy. Each handler
 * decodes the event bytes into its request message and passes it to the IQQMCChannelProxy
 * registered with ProxyManager. The proxy's reply comes back through a lambda and is returned via
 * callbackN2C. Missing event data is reported as a failure at once.
 */
package com.tencent.filament.zplanservice.channel.handler

import com.tencent.filament.zplanservice.channel.CallbackN2C
import com.tencent.filament.zplanservice.channel.handler.annotation.EventName
import com.tencent.filament.zplanservice.pbjava.QQMCChannel
import com.tencent.filament.zplanservice.proxy.api.channel.IQQMCChannelProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.util.log.FLog
import com.tencent.filament.zplanservice.util.mergeTo

class QQMCHandler {
    companion object {
        const val TAG = "MsfHandler"
    }

    @EventName(name = "qqmc.switch")
    fun isSwitchOnWithKey(eventName: String, eventData: ByteArray?, callbackN2C: CallbackN2C) {
        FLog.i(TAG, "isSwitchOnWithKey $eventName, ${eventData?.size}, $callbackN2C")
        // With null data there is nothing to decode, so the caller is told of the failure rather
        // than left waiting.
        if (eventData == null) {
            invokeFail(callbackN2C)
            return
        }

        val request = eventData.mergeTo(QQMCChannel.QQMCSwitchRequest()) as QQMCChannel.QQMCSwitchRequest
        FLog.i(TAG, "isSwitchOnWithKey key: ${request.key.get()}")

        // If no IQQMCChannelProxy is registered, the safe call skips the request and callbackN2C
        // is answered with neither success nor failure.
        ProxyManager.get(IQQMCChannelProxy::class.java)?.isSwitchOn(request) { rsp ->
            invokeSuccess(callbackN2C, rsp)
        }
    }

    @EventName(name = "qqmc.rawData")
    fun loadJsonConfigWithKey(eventName: String, eventData: ByteArray?, callbackN2C: CallbackN2C) {
        FLog.i(TAG, "loadJsonConfigWithKey $eventName, ${eventData?.size}, $callbackN2C")
        if (eventData == null) {
            invokeFail(callbackN2C)
            return
        }

        val request = eventData.mergeTo(QQMCChannel.QQMCRawDataRequest()) as QQMCChannel.QQMCRawDataRequest
        FLog.i(TAG, "loadJsonConfigWithKey key: ${request.key.get()}")
        ProxyManager.get(IQQMCChannelProxy::class.java)?.getJsonConfig(request) { rsp ->
            invokeSuccess(callbackN2C, rsp)
        }
    }
}
