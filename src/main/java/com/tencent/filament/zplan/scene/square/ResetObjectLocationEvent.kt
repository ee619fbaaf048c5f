/*
 * Field-less event identified only by its reset-object-location name constant.
 */
package com.tencent.filament.zplan.scene.square

class ResetObjectLocationEvent : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_RESET_OBJECT_LOCATION_EVENT"
    }
}
