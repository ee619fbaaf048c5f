/*
 * Each implementer exposes a numeric render object id and a read-only list of its animations.
 */
package com.tencent.filament.zplan.scene.square

import com.tencent.filament.zplan.animation.FilamentAnimation

/** An object the square scene renders, with its animations. */
interface ISquareRenderObject {
    val renderObjectId: Long
    val animations: List<FilamentAnimation>
}
