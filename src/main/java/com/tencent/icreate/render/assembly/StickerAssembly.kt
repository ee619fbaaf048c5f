/*
 * Builds sticker entities from PAG files and registers them with a cut session. handleEntity runs
 * addEntity on the assembly's own effectData. createEntity parses the PAG at the source path and
 * builds a PAG asset component from its image and text replacement items. It wraps that component
 * with an identifier and a time offset, registers the input source, then positions the sticker
 * through StickerOperator using the PAG's own width and height.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.edit.StickerOperator
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component
import org.light.lightAssetKit.components.Size
import org.light.lightAssetKit.enums.PAGScaleMode

class StickerAssembly(
    iCutSession: ICutSession,
    effectData: EffectData
) : PagAssembly(iCutSession, effectData) {

    override fun handleEntity() {
        addEntity(effectData)
    }

    override fun createEntity(): Entity = createEntity(effectData)

    fun addEntity(data: EffectData): Entity {
        return createEntity(data).also {
            // The entity is still built, registered as an input source and reported to
            // onEntityCreated; only adding it to the session is skipped when its start lies past
            // totalDurationUs.
            if (data.start.msToUs() > totalDurationUs) {
                return@also
            }
            iCutSession.addVideoSourceEntity(it)
        }
    }

    fun createEntity(data: EffectData): Entity {
        val srcPath = getSourcePath(data.id)
        val imageSourceInfo = TavCut.getInputSourceCreator().createPagAsset(srcPath)
        // If the PAG file can't be parsed, an empty Entity is returned and no input source is
        // registered.
        val newPAG = createPAGComponent(srcPath, imageSourceInfo.key) ?: return Entity()
        val identifier = TavCut.getComponentCreator().createEntityIdentifier(data.id.toString())
        val timeOffsetComponent = TavCut.getComponentCreator().createTimeOffset(data.start.msToUs(), getEffectRealDurationUs())
        val entity = TavCut.getEntityCreator().createEntity(
            identifier.name,
            listOf(identifier, newPAG, timeOffsetComponent)
        )
        iCutSession.addInputSource(imageSourceInfo)
        update(entity, srcPath, data)
        onEntityCreated(data.ext.stickerId, entity)
        return entity
    }

    override fun createPAGComponent(pagPath: String, id: String): Component? {
        val mPagFile = TavCut.parsePAGFile(pagPath) ?: return null
        val replaceItemList = imageReplaceItemList(mPagFile).toMutableList()
        replaceItemList.addAll(textReplaceItemList(mPagFile))
        return TavCut.getComponentCreator().createPAGAsset(id, replaceItemList, PAGScaleMode.Stretch)
    }

    private fun update(entity: Entity, pagPath: String, effect: EffectData) {
        val data = TavCut.parsePAGFile(pagPath) ?: return
        val size = Size(data.width, data.height)
        StickerOperator.updateSticker(effect, entity, renderSize, size)
    }
}
