/*
 * Applies template edits to an ICutSession: adding, updating and deleting sticker effects,
 * retiming clips and setting volumes. Effect entities are found through EntityRecorder by session
 * plus entity id or biz string, and updates change the entity already held rather than swapping in
 * a new one. Adds and deletes end with flush(), while clip and volume changes call the session's
 * own flush methods.
 */
package com.tencent.icreate.render.edit

import android.util.Log

import com.tencent.icreate.render.IEditor
import com.tencent.icreate.render.assembly.StickerAssembly
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.ClipsData
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.utils.TemplateRenderExt
import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import com.tencent.tavcut.core.session.ICutSession

import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.PAGAsset
import org.light.lightAssetKit.components.Size
import org.light.lightAssetKit.components.TimeOffset
import org.light.lightAssetKit.enums.AudioSourceType

class TemplateEditor(val iCutSession: ICutSession) : IEditor {
    override fun addEffect(effectData: EffectData): Entity {
        // Only the "sticker" type builds a real entity; any other type gets a new empty Entity
        // that is never handed to the session.
        return when(effectData.type) {
            "sticker" -> {
                addSticker(effectData)
            }
            else -> {
                Entity()
            }
        }
    }

    override fun updateEffect(originalEntityId: Int, oldData: EffectData, newData: EffectData): Entity {
        val entity = EntityRecorder.findEntity(iCutSession= iCutSession, targetEntityId = originalEntityId)
        // An unknown id is logged and answered with an empty Entity, so callers get no null here.
        if (entity == null) {
            Log.e(TAG, "[updateEffect] couldn't found the entity with id:${originalEntityId}")
            return Entity()
        }

        // A changed data id means a different resource, so the asset source is swapped; an equal
        // id only refreshes text, duration and placement.
        if (oldData.id != newData.id) {
            return updateEffectByResChange(
                oldEntity = entity,
                oldData = oldData,
                newData = newData
            )
        }

        val pagReplacement = StickerOperator.textReplaceItemList(newData)
        entity.components.forEach {
            if (it is PAGAsset) {
                // Each PAGAsset gets its own ArrayList copy of the replacement list.
                it.replacement = ArrayList(pagReplacement)
            }

            if (it is TimeOffset) {
                it.duration = newData.duration.msToUs()
            }
        }
        // Falls back to 1280x720 when the session has no render size yet.
        var renderSize = getRenderSizeInternal()
        val renderSizeFitTemplate = Size(newData.ext.stickerWidth, newData.ext.stickerHeight)
        //对特效的贴纸互动框进行位置变更
        StickerOperator.updateSticker(newData, entity, renderSize, renderSizeFitTemplate)
        return entity
    }

    private fun updateEffectByResChange(oldEntity: Entity, oldData: EffectData, newData: EffectData): Entity {
        val newEntity = StickerAssembly(
            iCutSession = iCutSession,
            effectData = newData
        ).createEntity(newData)
        // The record for the old entity is re-keyed under the new sticker id before the old entity
        // is patched.
        EntityRecorder.updateKey(iCutSession, newData.ext.stickerId ,oldEntity)

        val oldDataComponents = oldEntity.components
        for (component in oldDataComponents) {
            if (component is PAGAsset) {
                // Only the new PAGAsset's src is copied over, so the old entity keeps its id,
                // transform and other components.
                val newPagAsset = newEntity.getComponent(PAGAsset::class.java) as PAGAsset
                component.src = newPagAsset.src
            }

            if (component is TimeOffset) {
                component.duration = newData.duration.msToUs()
            }
        }
        return oldEntity
    }

    override fun deleteEffect(entityId: Int) {
        val entity = EntityRecorder.findEntity(iCutSession= iCutSession, targetEntityId = entityId)
        // Nothing is removed when the id is unknown, but the session is still flushed.
        entity?.let {
            iCutSession.removeEntity(it)
            EntityRecorder.remove(iCutSession, entityId)
        }
        flush()
    }

    override fun findEntity(entityId: Int): Entity? {
        return EntityRecorder.findEntity(iCutSession= iCutSession, targetEntityId = entityId)
    }

    override fun findEntity(biz: String): Entity? {
        return EntityRecorder.findEntity(iCutSession= iCutSession, targetBiz = biz)
    }

    override fun changeClipData(clips: List<ClipsData>?) {
        clips?.forEach { newClipData ->
            val sourceId = TemplateRenderExt.getSourceIdFromMapping(newClipData.id)
            // A missing render model skips only the current clip data; the loop moves on to the
            // next entry.
            val clipAssets = iCutSession.renderModel?.clipsAssets ?: return@forEach
            clipAssets.forEachIndexed { clipIndex, clip ->
                if (clip.sourceId == sourceId) {
                    val curClip = clip.copy(
                        duration = newClipData.duration.msToUs(),
                        startOffset = newClipData.srcStart.msToUs()
                    )
                    // The copy is compared with the original, so updateSource runs only when
                    // duration or start offset actually changed.
                    if (curClip != clip) {
                        iCutSession.clipSourceOperator.updateSource(clipIndex, curClip)
                    }
                }
            }
        }
        iCutSession.flush()
    }

    override fun changeVolume(videoVolume: Float, bgmVolume: Float) {
        //修改视频音量
        val clipAssets = iCutSession.renderModel?.clipsAssets
        // Video volume is set per index and only on VIDEO clips; other clip types keep their
        // volume.
        clipAssets?.forEachIndexed { index, clipSource ->
            if (clipSource.type == ClipType.VIDEO) {
                iCutSession.clipSourceOperator.setOriginVolumeForClip(index, videoVolume)
            }
        }

        iCutSession.updateVolume(bgmVolume, AudioSourceType.BGM)
        iCutSession.flushWithoutDelay()
    }

    private fun addSticker(effectData: EffectData): Entity {
        val stickerAssembly = StickerAssembly(
            iCutSession = iCutSession,
            effectData = effectData
        )
        val entity = stickerAssembly.addEntity(effectData)
        flush()
        return entity
    }

    private fun flush() {
        // Shared by addSticker and deleteEffect.
        iCutSession.flushWithoutDelay(true)
    }

    private fun getRenderSizeInternal(): Size {
        val renderSize = iCutSession.renderModel?.painting?.renderSize
        return if (renderSize != null) {
            renderSize
        } else Size(1280, 720)
    }


    companion object {
        private const val TAG = "ICreate-TemplateEditor"
    }

}
