/*
 * Event holding one object's id, tagged with the animation-last-frame name passed to
 * SquareMapEvent.
 */
package com.tencent.filament.zplan.scene.square

class OnObjectAnimationLastFrameEvent(val id: String) : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_ON_OBJECT_ANIMATION_LAST_FRAME"
    }
}
