package com.tencent.videocut.utils.anim

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object ButtonAnimUtils {
    private const val PRESS_DURATION_MS = 150L

    /**
     * A short press: the view shrinks a little and springs back. An animator already made for
     * this view is reused.
     */
    fun getAnimator(view: View, old: ObjectAnimator?): ObjectAnimator? {
        if (old != null && old.target === view) return old
        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f)
        ).setDuration(PRESS_DURATION_MS)
    }
}
