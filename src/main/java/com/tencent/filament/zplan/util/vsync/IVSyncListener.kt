/*
 * The callback a VSyncScheduler invokes on every tick.
 */
package com.tencent.filament.zplan.util.vsync

interface IVSyncListener {
    /** totalTime: nanoseconds since the schedule started; frameTime: this frame's System.nanoTime(). */
    fun onVSync(totalTime: Long, frameTime: Long)
}
