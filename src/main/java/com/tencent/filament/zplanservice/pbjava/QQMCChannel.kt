/*
 * Both requests carry a single string key at field 1, so their wire forms have the same shape and
 * only the class tells them apart.
 */
package com.tencent.filament.zplanservice.pbjava

import com.tencent.mobileqq.pb.MessageMicro
import com.tencent.mobileqq.pb.PBStringField

/** The engine's config requests: a switch or a raw JSON config, by key. */
class QQMCChannel {
    class QQMCSwitchRequest : MessageMicro<QQMCSwitchRequest>() {
        val key = PBStringField(1)
    }

    class QQMCRawDataRequest : MessageMicro<QQMCRawDataRequest>() {
        val key = PBStringField(1)
    }
}
