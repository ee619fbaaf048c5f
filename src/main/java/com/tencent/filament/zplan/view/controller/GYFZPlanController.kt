/*
 * Owns one HandlerThread for native work and a main-thread handler for results. postToViewerThread
 * queues a logged block; doTaskOnViewerThread can also hold the caller until that block finishes.
 */
package com.tencent.filament.zplan.view.controller

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import com.tencent.filament.zplan.data.RenderSize
import com.tencent.filament.zplanservice.util.log.FLog
import java.util.concurrent.CountDownLatch

/**
 * An avatar controller over the native API: every native call runs on its own viewer thread;
 * results reach loadAvatarListener on the main thread. The host sets surface, then calls init().
 */
open class GYFZPlanController(
    val renderSize: RenderSize,
    val mBootConfigJson: String,
    val isOffScreen: Boolean,
    val allowCameraManipulator: Boolean
) {
    interface LoadAvatarListener {
        fun onSetAvatarResult(result: Int, requestId: Int)
    }

    var isLogGpuError = false
    var surface: Surface? = null
    var nativeAPI: GYFZPlanNativeAPI? = null
    var uiHandler = Handler(Looper.getMainLooper())
    var loadAvatarListener: LoadAvatarListener? = null

    /**
     * Started at construction, so its looper exists when viewerHandler is built on the next line.
     */
    private val viewerThread = HandlerThread("gyfzplan_viewer_thread").apply { start() }
    private val viewerHandler = Handler(viewerThread.looper)

    open fun init() {}

    fun postToViewerThread(name: String, block: () -> Unit) {
        viewerHandler.post {
            FLog.i(TAG, "run $name")
            block()
        }
    }

    /** Runs block on the viewer thread; with wait, returns only when it has run. */
    fun doTaskOnViewerThread(name: String, wait: Boolean, block: () -> Unit) {
        // On the viewer thread itself the block is only queued, and the call returns before it
        // runs, because awaiting there would stall the looper that must run it.
        if (Looper.myLooper() == viewerThread.looper || !wait) {
            postToViewerThread(name, block)
            return
        }
        val done = CountDownLatch(1)
        postToViewerThread(name) {
            // countDown sits in finally, so a block that throws still releases the waiting caller.
            try {
                block()
            } finally {
                done.countDown()
            }
        }
        // Blocks the caller, with no timeout, until the viewer thread has run the block.
        done.await()
    }

    /** A newer request replaces an older one still in flight. */
    open fun isReentrant(): Boolean = true

    companion object {
        private const val TAG = "GYFZPlanController"
    }
}
