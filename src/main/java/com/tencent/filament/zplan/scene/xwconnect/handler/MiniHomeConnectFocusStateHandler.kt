/*
 * Relays scene focus-state messages for one scene between the app's event bus and the native
 * message channel. onCreate registers one action for enter and exit request events on the app, and
 * onDestroy removes the same registrations. Each request that action receives is stamped with this
 * handler's scene id, serialized and sent over the channel. Focus notifications go the other way:
 * onFocusState and onExitFocusState wrap the message in an event and dispatch it on the app. The
 * app is held weakly, so every app call is skipped once it has been collected.
 */
package com.tencent.filament.zplan.scene.xwconnect.handler

import com.tencent.filament.zplan.app.impl.FilamentNativeAppV2305
import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessAction
import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessEvent
import com.tencent.filament.zplan.app.impl.event.ZPlanEventUtil
import com.tencent.filament.zplanservice.channel.MessageChannel
import com.tencent.filament.zplanservice.pbjava.MessageChannelErrorCode
import com.tencent.filament.zplanservice.pbjava.sceneevent.SceneFocusState
import com.tencent.filament.zplanservice.util.log.FLog
import java.lang.ref.WeakReference

class MiniHomeConnectFocusStateHandler(
    val nativeApp: WeakReference<FilamentNativeAppV2305>,
    val sceneId: Long
) :
    IMiniHomeConnectBaseHandler {
    companion object {
        const val TAG = "ConnectHandler_MiniHomeConnectFocusStateHandler"
    }

    /**
     * Each event class only carries its protobuf message; only the enter and exit request classes
     * are registered for handling here.
     */
    open class EnterFocusStateEvent(val req: SceneFocusState.EnterFocusStateRequest) : IZPlanBusinessEvent

    open class ExitFocusStateEvent(val req: SceneFocusState.ExitFocusStateRequest) : IZPlanBusinessEvent

    /**
     * These two are dispatched outward by onFocusState and onExitFocusState and are never handled
     * by this class.
     */
    open class OnFocusStateEvent(val req: SceneFocusState.OnFocusStateEvent) : IZPlanBusinessEvent
    open class OnExitFocusStateEvent(val req: SceneFocusState.OnExitFocusStateEvent) : IZPlanBusinessEvent

    // Forwards enter/exit focus requests raised on the app side to the native channel.
    private val action = object : IZPlanBusinessAction {
        // Events of any other type are ignored, and one action object serves both registrations.
        override fun call(event: IZPlanBusinessEvent) {
            if (event is EnterFocusStateEvent) {
                enterFocusState(event.req)
            } else if (event is ExitFocusStateEvent) {
                exitFocusState(event.req)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        nativeApp.get()?.register(ZPlanEventUtil.get(EnterFocusStateEvent::class), action)
        nativeApp.get()?.register(ZPlanEventUtil.get(ExitFocusStateEvent::class), action)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the same action instance that onCreate registered.
        nativeApp.get()?.unregister(ZPlanEventUtil.get(EnterFocusStateEvent::class), action)
        nativeApp.get()?.unregister(ZPlanEventUtil.get(ExitFocusStateEvent::class), action)
    }

    fun onFocusState(req: SceneFocusState.OnFocusStateEvent) {
        FLog.i(TAG, "OnFocusState, ${req.room_host_uin.get()}")
        nativeApp.get()?.dispatchEvent(OnFocusStateEvent(req))
    }

    fun onExitFocusState(req: SceneFocusState.OnExitFocusStateEvent) {
        FLog.i(TAG, "onExitFocusState")
        nativeApp.get()?.dispatchEvent(OnExitFocusStateEvent(req))
    }

    private fun enterFocusState(req: SceneFocusState.EnterFocusStateRequest) {
        FLog.i(TAG, "enterFocusState, ${req.room_host_uin.get()}")
        val event = N2CEvent.EnterFocusState.getEventName()
        // Overwrites any scene_address the caller set, so the request always targets this
        // handler's scene.
        req.scene_address.set(sceneId)
        // The empty callback leaves the reply to the logging in callN2C.
        callN2C(event, req.toByteArray()) {}
    }

    private fun exitFocusState(req: SceneFocusState.ExitFocusStateRequest) {
        FLog.i(TAG, "exitFocusState, ${req.get()}")
        val event = N2CEvent.ExitFocusState.getEventName()
        req.scene_address.set(sceneId)
        callN2C(event, req.toByteArray()) {}
    }

    private fun callN2C(
        eventName: String,
        reqData: ByteArray,
        callbackC2N: (MessageChannelErrorCode.MessageResponse) -> Unit
    ) {
        // The result is logged before the caller's callback is invoked with it.
        MessageChannel.callN2C(eventName, reqData) { result ->
            FLog.i(TAG, "postMessage event:$eventName result: $result")
            callbackC2N.invoke(result)
        }
    }

    /**
     * Each constant returns the channel event name sent with its request.
     */
    enum class N2CEvent {
        EnterFocusState {
            override fun getEventName(): String {
                return "focusState.EnterFocusState"
            }
        },
        ExitFocusState {
            override fun getEventName(): String {
                return "focusState.ExitFocusState"
            }
        };

        abstract fun getEventName(): String
    }
}
