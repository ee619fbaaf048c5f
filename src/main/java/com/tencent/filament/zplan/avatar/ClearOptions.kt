package com.tencent.filament.zplan.avatar

/**
 * Determines what the SwapChain should clear to start off.
 */
class ClearOptions(
    /**
     * If the SwapChain clears at the beginning of each frame, determines what the color will
     * be. Default is `[0, 0, 0, 0]`.
     */
    var clearColor: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f),

    /**
     * Whether the colour buffer should be cleared at the beginning of a frame.
     */
    var clear: Boolean = true,

    /**
     * Whether the SwapChain's buffer should be discarded.
     */
    var discard: Boolean = true
)
