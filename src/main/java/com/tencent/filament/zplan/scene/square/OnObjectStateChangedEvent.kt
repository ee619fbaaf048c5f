/*
 * Reports an object's id and ObjectState; loadStatistics defaults to null, so callers without load
 * data can leave it out.
 */
package com.tencent.filament.zplan.scene.square

data class OnObjectStateChangedEvent(
    val id: String,
    val state: ObjectState,
    val loadStatistics: SquareLoadObjectStatistics? = null
) : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_ON_OBJECT_STATE_CHANGED"
    }
}
