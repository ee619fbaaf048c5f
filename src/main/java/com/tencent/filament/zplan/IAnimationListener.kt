/*
 * Called with a frame time in nanoseconds and returns an Int, Double and Boolean triple.
 */
package com.tencent.filament.zplan

interface IAnimationListener {
    fun playAnimation(frameTimeNanos: Long): Triple<Int, Double, Boolean>
}
