/*
 * Copies each MotionEvent into a TouchEvent and passes it to the receiver on the calling thread.
 */
package com.tencent.filament.zplan.view.controller

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.tencent.filament.zplan.view.event.TouchEvent

/** Hands a view's touches to the receiver as engine touch events. */
class FilamentTouchController(context: Context, private val receiver: ITouchReceiver) {
    interface ITouchReceiver {
        fun doReceiveTouchEvent(event: TouchEvent)
    }

    fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event returns false, so the view does not treat it as consumed.
        event ?: return false
        receiver.doReceiveTouchEvent(TouchEvent(event))
        return true
    }
}
