/*
 * Has no fields, so the event name given to SquareMapEvent is its whole content.
 */
package com.tencent.filament.zplan.scene.square

class PlayObjectAnimationEvent : SquareMapEvent(NAME) {
    companion object {
        const val NAME: String = "SquareMapScene.EVENT_PLAY_OBJECT_ANIMATION"
    }
}
