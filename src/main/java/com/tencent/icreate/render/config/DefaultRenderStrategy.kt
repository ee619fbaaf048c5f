/*
 * Default render settings: a placeholder effect volume that means no adjustment, and a fixed
 * background colour string.
 */
package com.tencent.icreate.render.config

open class DefaultRenderStrategy : IRenderStrategy {

    /**
     * 等于UNABLE_PLAY_EFFECT_VOLUME，则不调整；
     * 否则调节为对应的值
     */
    override fun playEffectVolume(): Float {
        return UNABLE_PLAY_EFFECT_VOLUME
    }

    override fun backgroundColor(): String {
        return DEFAULT_BACKGROUND_COLOR
    }

    /**
     * Stays false unless a subclass returns a volume other than -1.
     */
    override fun needAdjustPlayEffectVolume(): Boolean = playEffectVolume() != UNABLE_PLAY_EFFECT_VOLUME

    companion object {
        const val DEFAULT_BACKGROUND_COLOR = "#00000000"
        const val UNABLE_PLAY_EFFECT_VOLUME = -1f
    }
}
