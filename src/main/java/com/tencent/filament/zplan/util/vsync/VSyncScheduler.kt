/*
 * A single runnable reposts itself on the main looper; start arms it once, and stop clears the
 * flag and removes any pending post.
 */
package com.tencent.filament.zplan.util.vsync

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Ticks fps times a second on the main looper while scheduled, handing each tick to the listener
 * through the executor.
 */
class VSyncScheduler(private val listener: IVSyncListener, fps: Float, private val executor: Executor) {
    constructor(listener: IVSyncListener, fps: Int, executor: Executor) : this(listener, fps.toFloat(), executor)

    /**
     * Truncated to whole milliseconds: 60 fps gives 16 ms, about 62 ticks a second. Above 1000 fps
     * it would be 0, so it is raised to 1.
     */
    private val periodMs = (1000f / fps).toLong().coerceAtLeast(1)
    private val handler = Handler(Looper.getMainLooper())
    private var startTime = 0L
    @Volatile
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // Guards a run that was already dequeued when stop was called, which removeCallbacks
            // cannot recall.
            if (!running) return
            val now = System.nanoTime()
            // now is taken here, so the listener gets the tick time rather than the time the
            // executor gets to it.
            executor.execute { listener.onVSync(now - startTime, now) }
            handler.postDelayed(this, periodMs)
        }
    }

    fun startScheduleVSync() {
        // A second start while running is ignored, so only one tick chain exists.
        if (running) return
        running = true
        startTime = System.nanoTime()
        handler.post(tick)
    }

    fun stopScheduleVSync() {
        running = false
        handler.removeCallbacks(tick)
    }
}
