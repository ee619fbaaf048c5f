/*
 * The report request message is declared here with no fields.
 */
package com.tencent.filament.zplanservice.pbjava

import com.tencent.mobileqq.pb.MessageMicro

/** The engine's report request. */
class QQReport {
    class QQReportRequest : MessageMicro<QQReportRequest>()
}
