/*
 * Wraps an object id and an optional animation as a square render object; a null animation yields
 * an empty list.
 */
package com.tencent.filament.zplan.scene.square

import com.tencent.filament.zplan.animation.FilamentAnimation

data class SquareExtraObject(
    val objectId: Long,
    val anim: FilamentAnimation?,
) : ISquareRenderObject {
    override val renderObjectId: Long
        get() = objectId
    override val animations: List<FilamentAnimation>
        get() = listOfNotNull(anim)
}
