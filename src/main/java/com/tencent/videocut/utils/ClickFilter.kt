/*
 * Wraps a click listener so that clicks arriving within intervalMs of the last accepted click are
 * dropped. Accepted clicks can also play a button animation. lastClickTime is stamped only when a
 * click passes the check, and clearAnimation ends the animator if it is running.
 */
package com.tencent.videocut.utils

import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.View
import com.tencent.videocut.utils.anim.ButtonAnimUtils

/**
 * 点击事件频率控制
 */
class ClickFilter(
    private val intervalMs: Long = 500,
    private val hasAnim: Boolean = false,
    private val listener: (View?) -> Unit
) : View.OnClickListener {
    private var lastClickTime = 0L
    private var objectAnimator: ObjectAnimator? = null
    override fun onClick(v: View?) {
        // elapsedRealtime is monotonic, so wall-clock changes cannot block clicks; with
        // lastClickTime at 0 the first click passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMs) return
        if (hasAnim && v != null) {
            objectAnimator?.target
            // The previous animator is passed back to getAnimator, which returns the one to start.
            objectAnimator = ButtonAnimUtils.getAnimator(v, objectAnimator)
            objectAnimator?.start()
        }
        lastClickTime = SystemClock.elapsedRealtime()
        listener(v)
    }

    fun clearAnimation() {
        objectAnimator?.run {
            if (this.isRunning)
                this.end()
        }
    }

}
