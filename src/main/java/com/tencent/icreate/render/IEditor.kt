/*
 * The editing surface over a rendered template. Effects are added, replaced and deleted as
 * entities with int ids, and are looked up by id or by a biz string. Clip lists and the two
 * volumes are replaced as a whole.
 */
package com.tencent.icreate.render

import com.tencent.icreate.render.model.ClipsData
import com.tencent.icreate.render.model.EffectData
import org.light.lightAssetKit.Entity

/** Edits of a rendered template: stickers, clips and volume. */
interface IEditor {
    fun addEffect(effectData: EffectData): Entity
    fun updateEffect(originalEntityId: Int, oldData: EffectData, newData: EffectData): Entity
    fun deleteEffect(entityId: Int)
    fun findEntity(entityId: Int): Entity?
    fun findEntity(biz: String): Entity?
    fun changeClipData(clips: List<ClipsData>?)
    fun changeVolume(videoVolume: Float, bgmVolume: Float)
}
