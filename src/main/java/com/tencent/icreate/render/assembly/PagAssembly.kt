/*
 * Base class for PAG-file effects that turns the effect's text and image layer models into
 * ReplaceItem lists for a PAG component that subclasses create. replaceItem chooses three things
 * by replace type: the PAG layer list, a lookup for each item's src, and, for text only, a
 * TextReplaceItem builder. It then maps each layer model to an interactive LetterBox item. The
 * lookups change the shared session: image keys add an input source, and text layers with a url
 * register a font. findTextLayer and findImageLayer return null for a missing, empty or too-short
 * list.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.ext.parseColorTo32Str
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.LayerModel
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.pag.PagEffectData
import com.tencent.tavcut.core.render.builder.light.model.pag.TextLayerData
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.ColorUtils

import java.util.UUID

import org.light.lightAssetKit.components.Component
import org.light.lightAssetKit.components.ReplaceItem
import org.light.lightAssetKit.components.TextReplaceItem
import org.light.lightAssetKit.enums.ReplaceType
import org.light.lightAssetKit.enums.ScaleMode

abstract class PagAssembly(iCutSession: ICutSession, effectData: EffectData) :
    EffectAssembly(iCutSession, effectData) {

    /**
     * Subclasses build the component for the PAG file at pagPath and may return null.
     */
    protected abstract fun createPAGComponent(pagPath: String, id: String): Component?

    protected fun textReplaceItemList(pagData: PagEffectData): List<ReplaceItem> {
        return replaceItem(effectData.layers?.texts, pagData, ReplaceType.Text)
    }

    protected fun imageReplaceItemList(pagData: PagEffectData): List<ReplaceItem> {
        return replaceItem(effectData.layers?.images, pagData, ReplaceType.Image)
    }

    /**
     * The when branches produce Triples of different element types, so the destructured values get
     * a widened common type.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun replaceItem(
        layers: List<LayerModel>?,
        pagData: PagEffectData,
        replaceType: ReplaceType
    ): List<ReplaceItem> {
        // Text pairs the PAG text layers with a value lookup and the text builder; Image pairs the
        // image layers with a key lookup and no builder; any other type gets an empty list and no
        // lookups.
        val (layerList, findValueByIndex, generateTextData) = when (replaceType) {
            ReplaceType.Text -> {
                Triple(pagData.textLayerList, ::findTextValueByIndex, ::generateTextReplaceItem)
            }
            ReplaceType.Image -> {
                Triple(pagData.imageLayerList, ::findImageKeyByIndex, null)
            }
            else -> Triple(emptyList<Any>(), null, null)
        }
        return layers?.mapIndexed { index, layer ->
            val layerIndex = layer.index
            ReplaceItem().apply {
                // A layer whose index is outside the PAG layer list still yields an item, with all
                // properties left at their defaults; for example, two PAG layers and layer.index 2
                // give a bare item.
                if (layerList.size <= layerIndex) {
                    return@apply
                }
                this.interactive = true
                this.replaceType = replaceType
                this.scaleMode = ScaleMode.LetterBox
                this.index = layerIndex
                // src is looked up by the layer's position in the layers list, while the PAG layer
                // is chosen by layer.index; for images this lookup also registers an input source.
                this.src = findValueByIndex?.invoke(index, effectData)
                // Image items have no builder and get a default TextReplaceItem; a text builder
                // returning null, when no text layer model matches, falls back to the same
                // default.
                this.textReplaceItem =
                    generateTextData?.invoke(pagData.textLayerList[layerIndex], effectData) ?: TextReplaceItem()
            }
        } ?: emptyList()
    }

    private fun generateTextReplaceItem(textData: TextLayerData, effectData: EffectData): TextReplaceItem? {
        // The PAG layer's own index, or 0 if absent, selects the text layer model by position.
        val layerModel = findTextLayer(textData.layerIndex ?: 0, effectData) ?: return null
        val fontFamily = layerModel.key ?: UUID.randomUUID().toString()
        // A new random UUID is used as the style on every call, and as the family when the layer
        // has no key, so each registration uses a distinct family and style pair.
        val fontStyle = UUID.randomUUID().toString()
        val fontPath = getSourcePath(layerModel.key)
        // The font is registered only when the layer has a url; without one, the names are still
        // set on the item but no font is registered.
        if (layerModel.url != null) {
            iCutSession.registerFont(fontFamily, fontStyle, fontPath)
        }
        return TextReplaceItem().apply {
            this.fontFamily = fontFamily
            this.fontStyle = fontStyle
            this.fauxItalic = textData.fauxItalic ?: false
            this.justification = textData.justification ?: 0
            this.applyStroke = textData.applyStroke ?: false
            // Missing colors default to 0 before parseColorTo32Str converts them to a string.
            this.textColor = ColorUtils.parseColorTo32Str(textData.textColor ?: 0)
            this.tracking = textData.tracking ?: 0f
            this.backgroundAlpha = textData.backgroundAlpha ?: 0
            this.backgroundColor = ColorUtils.parseColorTo32Str(textData.backgroundColor ?: 0)
            this.fauxBold = textData.fauxBold ?: false
            this.leading = textData.leading ?: 0f
            this.strokeColor = ColorUtils.parseColorTo32Str(textData.strokeColor ?: 0)
            // Stroke width defaults to 1.0, while the other numeric fields default to 0.
            this.strokeWidth = textData.stokeWidth ?: 1.0f
            this.strokeOverFill = textData.strokeOverFill ?: false
        }
    }

    private fun findTextValueByIndex(index: Int, effectData: EffectData): String? {
        return findTextLayer(index, effectData)?.value
    }

    /**
     * Returns the image layer's key, or an empty string when there is no layer at index or its key
     * is null; on success it also adds the image at getSourcePath(key) to the session as input
     * data.
     */
    private fun findImageKeyByIndex(index: Int, effectData: EffectData): String {
        return findImageLayer(index, effectData)?.let {
            val key = it.key ?: return@let null
            val sourcePath = getSourcePath(key)
            val imageData = TavCut.getInputSourceCreator().createImageData(key, sourcePath)
            iCutSession.addInputSource(imageData)
            key
        } ?: ""
    }

    /**
     * Guards by list size; for example, with two text layers, index 2 returns null.
     */
    private fun findTextLayer(index: Int, effectData: EffectData): LayerModel? {
        val list = effectData.layers?.texts
        if (list.isNullOrEmpty()) {
            return null
        }
        if (list.size <= index) {
            return null
        }
        return list[index]
    }

    private fun findImageLayer(index: Int, effectData: EffectData): LayerModel? {
        val list = effectData.layers?.images
        if (list.isNullOrEmpty()) {
            return null
        }
        if (list.size <= index) {
            return null
        }
        return list[index]
    }
}
