/*
 * Data event carrying a tapped object's id and its ObjectTapType, keyed by the object-tapped event
 * name.
 */
package com.tencent.filament.zplan.scene.square

data class OnObjectTappedEvent(val id: String, val type: ObjectTapType) : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_ON_OBJECT_TAPPED"
    }
}
