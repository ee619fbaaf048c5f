// Stand-in for the native avatar engine's API (a renderer, not rebuilt): made with a surface, it
// has a native viewer (a handle of its own); without one nativeObject stays 0 and each call stops
// at the native boundary. The natives behind it take Robolectric's defaults, but the AI avatar's
// resource load (stubs/shadows, ShadowAIAvatarNativeAPI).
package com.tencent.filament.zplan.view.controller

import android.util.Log
import android.view.Surface
import com.tencent.filament.zplan.data.RenderSize
import kotlin.coroutines.CoroutineContext

open class GYFZPlanNativeAPI(
    val surface: Surface?,
    val renderSize: RenderSize,
    private val threadId: Long,
    val isOffScreen: Boolean,
    val isLogGpuError: Boolean,
    val context: CoroutineContext,
    val allowCameraManipulator: Boolean,
    val bootConfigJson: String
) {
    protected var nativeObject = if (surface != null) handles.incrementAndGet() else 0L

    protected fun checkAndLogRunningThread() {
        if (Thread.currentThread().id != threadId) Log.e("GYFZPlanNativeAPI", "called off its thread: ${Thread.currentThread().name}")
    }

    fun setViewPort(width: Int, height: Int) {}

    fun renderWarmup(force: Boolean) {}

    companion object {
        private val handles = java.util.concurrent.atomic.AtomicLong()
    }
}
