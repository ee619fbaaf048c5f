/*
 * The engine supplies this; Java handlers report their result through it.
 */
package com.tencent.filament.zplanservice.channel

/** The engine's callback for an event it sent to a handler: answered once, 0 with data or -1. */
interface CallbackN2C {
    fun onResult(code: Int, data: ByteArray?)
}
