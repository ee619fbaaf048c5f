/*
 * Forwards tagged report events to the report channel proxy as decoded QQReportRequest messages.
 * Nothing is sent back through callbackN2C.
 */
package com.tencent.filament.zplanservice.channel.handler

import com.tencent.filament.zplanservice.channel.CallbackN2C
import com.tencent.filament.zplanservice.channel.handler.annotation.EventName
import com.tencent.filament.zplanservice.pbjava.QQReport
import com.tencent.filament.zplanservice.proxy.api.channel.IQQReportChannelProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.util.mergeTo

class QQReportHandler {
    companion object {
        const val TAG = "QQReportHandler"
    }

    @EventName(name = "qqreport.reportEvent")
    fun qqReport(eventName: String, eventData: ByteArray?, callbackN2C: CallbackN2C) {
        // Null data is dropped silently and no failure is reported.
        eventData ?: return
        val request = eventData.mergeTo(QQReport.QQReportRequest()) as QQReport.QQReportRequest
        // Skipped when no IQQReportChannelProxy is registered.
        ProxyManager.get(IQQReportChannelProxy::class.java)?.daTongReport(request)
    }
}
