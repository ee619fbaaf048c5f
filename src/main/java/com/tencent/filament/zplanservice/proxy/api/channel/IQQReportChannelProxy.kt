/*
 * The host implements this to receive report requests; nothing is returned.
 */
package com.tencent.filament.zplanservice.proxy.api.channel

import com.tencent.filament.zplanservice.pbjava.QQReport

/** The host's reporting, asked by the engine. */
interface IQQReportChannelProxy {
    fun daTongReport(req: QQReport.QQReportRequest)
}
