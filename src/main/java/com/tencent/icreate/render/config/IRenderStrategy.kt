/*
 * Render settings an app can swap in; the canvas colour comes as a string, not as a packed int.
 */
package com.tencent.icreate.render.config

/** Render choices an app may change: the replay volume and the canvas colour. */
interface IRenderStrategy {
    fun playEffectVolume(): Float
    fun backgroundColor(): String
    fun needAdjustPlayEffectVolume(): Boolean
}
