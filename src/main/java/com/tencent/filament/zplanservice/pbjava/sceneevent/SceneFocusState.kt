/*
 * Protobuf messages for entering and leaving focus. The enter request carries room_host_uin and
 * scene_address, and the exit request carries only scene_address. Of the two event messages, one
 * carries room_host_uin and the other nothing.
 */
package com.tencent.filament.zplanservice.pbjava.sceneevent

import com.tencent.mobileqq.pb.MessageMicro
import com.tencent.mobileqq.pb.PBUInt64Field

/** A scene's focus state: entering it for a room's host, and leaving it. */
class SceneFocusState {
    class EnterFocusStateRequest : MessageMicro<EnterFocusStateRequest>() {
        val room_host_uin = PBUInt64Field(1)
        val scene_address = PBUInt64Field(2)
    }

    class ExitFocusStateRequest : MessageMicro<ExitFocusStateRequest>() {
        val scene_address = PBUInt64Field(1)
    }

    class OnFocusStateEvent : MessageMicro<OnFocusStateEvent>() {
        val room_host_uin = PBUInt64Field(1)
    }

    class OnExitFocusStateEvent : MessageMicro<OnExitFocusStateEvent>()
}
