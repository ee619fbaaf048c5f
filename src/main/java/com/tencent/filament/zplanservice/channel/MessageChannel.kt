/*
 * registerHandler instantiates a class and maps each annotated method's event name to that
 * instance and method. onEvent looks the name up and invokes the method reflectively. callN2C is
 * synchronous: it posts to the native side and hands the parsed response to the callback before it
 * returns.
 */
package com.tencent.filament.zplanservice.channel

import com.tencent.filament.zplanservice.channel.handler.annotation.EventName
import com.tencent.filament.zplanservice.channel.handler.invokeFail
import com.tencent.filament.zplanservice.pbjava.MessageChannelErrorCode
import com.tencent.filament.zplanservice.util.ReflectionUtil
import com.tencent.filament.zplanservice.util.log.FLog
import com.tencent.filament.zplanservice.util.newInstanceOrNull
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * Messages between the engine and Java. Handler classes are registered once; each of their
 * `@EventName` methods (name, data, callback) takes the engine's events of that name. callN2C sends
 * a message to the engine and hands its answer back.
 */
object MessageChannel {
    private const val TAG = "MessageChannel"
    /**
     * Shared across threads; registering the same event name again replaces the earlier instance
     * and method.
     */
    private val handlers = ConcurrentHashMap<String, Pair<Any, Method>>()

    fun registerHandler(handlerClass: Class<out Any>) {
        // When newInstanceOrNull gives null, the whole class is skipped without any log.
        val handler = handlerClass.newInstanceOrNull() ?: return
        for (method in handlerClass.methods) {
            val name = method.getAnnotation(EventName::class.java)?.name ?: continue
            // A method is registered only when getCallbackMethod finds one of this name with the
            // (String, ByteArray, CallbackN2C) parameters.
            ReflectionUtil.getCallbackMethod(
                handlerClass, method.name, String::class.java, ByteArray::class.java, CallbackN2C::class.java
            )?.let { handlers[name] = Pair(handler, it) }
        }
    }

    /** An event from the engine; one no handler takes fails. */
    fun onEvent(eventName: String, eventData: ByteArray?, callback: CallbackN2C) {
        // An unknown name is logged and answered at once with -1 and no data through invokeFail.
        val (handler, method) = handlers[eventName] ?: run {
            FLog.e(TAG, "no handler for $eventName")
            invokeFail(callback)
            return
        }
        // The handler receives the callback and must answer it. An exception thrown by the method
        // propagates to the caller, wrapped by reflection.
        method.invoke(handler, eventName, eventData, callback)
    }

    fun callN2C(eventName: String, data: ByteArray, callback: (MessageChannelErrorCode.MessageResponse) -> Unit) {
        val answer = NativeMessageChannel.postMessage(eventName, data)
        callback(MessageChannelErrorCode.MessageResponse().mergeFrom(answer))
    }
}
