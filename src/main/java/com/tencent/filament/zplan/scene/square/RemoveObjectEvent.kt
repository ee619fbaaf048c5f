/*
 * Data event naming the id of the object to remove, under the remove-object event name.
 */
package com.tencent.filament.zplan.scene.square

data class RemoveObjectEvent(val id: String) : SquareMapEvent(NAME) {
    companion object {
        const val NAME: String = "SquareMapScene.EVENT_ON_REMOVE_OBJECT"
    }
}
