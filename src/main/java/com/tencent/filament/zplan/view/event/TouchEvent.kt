/*
 * Copies a MotionEvent's values at construction, so they stay valid after the platform reuses the
 * event.
 */
package com.tencent.filament.zplan.view.event

import android.view.MotionEvent

/** A touch as the engine takes it: the action, each pointer's id and position, and the time. */
class TouchEvent(event: MotionEvent) {
    val action: Int = event.actionMasked
    /**
     * The id, x and y arrays share pointer-index order, so index 1 in each belongs to the same
     * pointer.
     */
    val pointerIds: IntArray = IntArray(event.pointerCount) { event.getPointerId(it) }
    val xs: FloatArray = FloatArray(event.pointerCount) { event.getX(it) }
    val ys: FloatArray = FloatArray(event.pointerCount) { event.getY(it) }
    val eventTime: Long = event.eventTime
}
