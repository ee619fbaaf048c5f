/*
 * Render object for an extra actor, exposing its id and at most one animation through
 * ISquareRenderObject.
 */
package com.tencent.filament.zplan.scene.square

import com.tencent.filament.zplan.animation.FilamentAnimation
import com.tencent.filament.zplan.scene.couple.config.Transform

/**
 * 额外的RenderObject数据
 */
data class ExtraRenderObject(
    val objectId: Long,
    val anim: FilamentAnimation?,
    val transform: Transform,
    val extraData: SquareAvatarData.ExtraActorData?
) : ISquareRenderObject {
    /**
     * Delegates to objectId, so both values always match.
     */
    override val renderObjectId: Long by this::objectId
    /**
     * Empty when anim is null, otherwise a one-element list, rebuilt on each read.
     */
    override val animations: List<FilamentAnimation>
        get() = listOfNotNull(anim)
}
