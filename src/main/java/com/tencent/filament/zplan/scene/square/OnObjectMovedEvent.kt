/*
 * Data event pairing an object id with a Location under the object-moved event name.
 */
package com.tencent.filament.zplan.scene.square

data class OnObjectMovedEvent(val id: String, val location: Location) :
    SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_ON_OBJECT_MOVED"
    }
}
