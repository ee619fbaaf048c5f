/*
 * Carries a rendered frame's pixels handle, its size, and the frame's width and height under the
 * frame-ready event name.
 */
package com.tencent.filament.zplan.scene.square

data class OnFrameReadyEvent(
    val pixels: Long,
    val pixelsSize: Long,
    val width: Int,
    val height: Int,
) : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_FRAME_READY"
    }
}
