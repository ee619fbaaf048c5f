/*
 * Wraps the engine's response message; its code is a protobuf uint64 at field 1.
 */
package com.tencent.filament.zplanservice.pbjava

import com.tencent.mobileqq.pb.MessageMicro
import com.tencent.mobileqq.pb.PBUInt64Field

/** The engine's answer to a message: 0 when it was handled. */
class MessageChannelErrorCode {
    class MessageResponse : MessageMicro<MessageResponse>() {
        val code = PBUInt64Field(1)
    }
}
