/*
 * Adds and removes JS event listeners by event type; a removal names either one listener or only
 * the type.
 */
package com.tencent.filament.zplan.render

import com.tencent.filament.zplan.listener.IJsEventListener

interface IEventListenable {
    fun addEventListener(type: String, listener: IJsEventListener)

    fun removeEventListener(type: String, listener: IJsEventListener)

    fun removeEventListener(type: String)
}
