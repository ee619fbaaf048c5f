/*
 * Builds PAG ReplaceItem lists from an EffectData's text layers and places a sticker Entity on
 * screen from the EffectData's normalized position and scale. replaceItem picks helper functions
 * by ReplaceType: for Text it looks up each layer's text value and a styled TextReplaceItem from
 * effectData.layers.texts, and for other types it leaves src null and uses a default
 * TextReplaceItem. updateSticker converts the position with covertCoordinateSystem, sizes the
 * sticker against a 1280-high basis, then hands both to updateScreenTransform.
 */
package com.tencent.icreate.render.edit

import com.tencent.icreate.render.ext.parseColorTo32Str
import com.tencent.icreate.render.ext.toTextLayerData
import com.tencent.icreate.render.ext.updateScreenTransform
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.LayerModel
import com.tencent.tavcut.core.render.builder.light.model.pag.TextLayerData
import com.tencent.videocut.utils.ColorUtils
import java.util.UUID
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.ReplaceItem
import org.light.lightAssetKit.components.Size
import org.light.lightAssetKit.components.TextReplaceItem
import org.light.lightAssetKit.enums.BackgroundFillMode
import org.light.lightAssetKit.enums.ReplaceType
import org.light.lightAssetKit.enums.ScaleMode

object StickerOperator {
    fun textReplaceItemList(effectData: EffectData): List<ReplaceItem> {
        return replaceItem(effectData, effectData.layers?.texts, ReplaceType.Text)
    }

    fun replaceItem(
        effectData: EffectData, layers: List<LayerModel>?, replaceType: ReplaceType
    ): List<ReplaceItem> {
        // Function references stand in for the type-specific lookups, so the mapping below stays
        // the same for every ReplaceType.
        val sourceResBlock: ((Int, EffectData) -> String?)?
        val replaceItemBlock: ((TextLayerData, EffectData) -> TextReplaceItem?)?
        when (replaceType) {
            ReplaceType.Text -> {
                sourceResBlock = ::findTextValueByIndex
                replaceItemBlock = ::generateTextReplaceItem
            }

            else -> {
                sourceResBlock = null
                replaceItemBlock = null
            }
        }
        // The list position index picks the source text from effectData.layers.texts, while the
        // item's own index comes from layerModel.index; a null layers list gives an empty result.
        return layers?.mapIndexed { index, layerModel ->
            ReplaceItem().apply {
                this.index = layerModel.index
                interactive = true
                this.replaceType = replaceType
                this.scaleMode = ScaleMode.LetterBox
                this.backgroundColor = ColorUtils.parseColorTo32Str(textLayerData(layerModel).backgroundColor ?: 0)
                this.backgroundFillMode = BackgroundFillMode.SolidColorFill
                this.src = sourceResBlock?.invoke(index, effectData)
                // A null block or a null result from it both fall back to an empty
                // TextReplaceItem.
                this.textReplaceItem = replaceItemBlock?.invoke(textLayerData(layerModel), effectData) ?: TextReplaceItem()
            }
        } ?: emptyList()
    }

    private fun textLayerData(layerModel: LayerModel) =
        layerModel.layerExt?.textLayersData?.toTextLayerData() ?: TextLayerData()

    private fun findTextValueByIndex(index: Int, effectData: EffectData): String? {
        val textLayer = findTextLayer(index, effectData)
        return textLayer?.value
    }

    private fun findTextLayer(index: Int, effectData: EffectData): LayerModel? {
        val texts: List<LayerModel>? = effectData.layers?.texts
        if (texts.isNullOrEmpty()) return null
        // Guards the lookup: any index at or past the end of texts yields null instead of
        // throwing.
        if (texts.size <= index) return null
        return texts[index]
    }

    private fun generateTextReplaceItem(
        textData: TextLayerData,
        effectData: EffectData
    ): TextReplaceItem? {
        // The layer is chosen by the text data's layerIndex (0 if absent), not by the position
        // passed to replaceItem.
        val index: Int = textData.layerIndex ?: 0
        val layer = findTextLayer(index, effectData)
        if (layer != null) {
            val key = layer.key ?: UUID.randomUUID().toString()
            // fontStyle gets a fresh random UUID on every call, and fontFamily uses one too when
            // the layer has no key.
            val tempKey = UUID.randomUUID().toString()

            return TextReplaceItem().apply {
                this.fontFamily = key
                this.fontStyle = tempKey
                this.fauxItalic = textData.fauxItalic ?: false
                this.justification = textData.justification ?: 0
                this.applyStroke = textData.applyStroke ?: false
                this.textColor = ColorUtils.parseColorTo32Str(textData.textColor ?: -1)
                this.tracking = textData.tracking ?: 40.0f
                this.backgroundAlpha = textData.backgroundAlpha ?: 0
                this.backgroundColor = ColorUtils.parseColorTo32Str(textData.backgroundColor ?: -1)
                this.fauxBold = textData.fauxBold ?: false
                this.leading = textData.leading ?: 81.0f
                this.strokeColor = ColorUtils.parseColorTo32Str(textData.strokeColor ?: -16777216)
                this.strokeWidth = textData.stokeWidth ?: 0.01f
                this.strokeOverFill = textData.strokeOverFill ?: false
            }
        }

        // No text layer at that index gives null, which replaceItem turns into a default
        // TextReplaceItem.
        return null
    }


    fun updateSticker(
        effectData: EffectData, entity: Entity, renderSize: Size, stickerSize: Size
    ) {
        // Rescales the render size so its height counts as 1280: a 720x1280 render gives ratio 1
        // and width 720; with scale.w 0.5 the sticker is 360 wide, and a 200x100 sticker (ratio
        // 0.5) becomes 180 high.
        val renderRatio = 1280f / renderSize.height
        val stickerRatio = stickerSize.height.toFloat() / stickerSize.width
        val renderStickerSize: () -> Pair<Float, Float> = {
            val coordinateWidth = renderSize.width * renderRatio
            val width = coordinateWidth * (effectData.scale?.w ?: 1.0f)
            val height = stickerRatio * width
            width to height
        }
        // A missing position defaults to (0, 0), which the conversion maps to (-1, 1).
        val (px, py) = (effectData.position?.x ?: 0f) to (effectData.position?.y ?: 0f)

        val (pagX, pagY) = covertCoordinateSystem(px, py)

        val (stickerWidth, stickerHeight) = renderStickerSize()
        entity.updateScreenTransform(
            pagX, pagY, stickerWidth, stickerHeight, effectData.ext.rotate
        )
    }

    // pag的坐标系是中心点为原点，x, y ∈ [-1, 1]，左下角是[-1, -1]
    // 转换为默认坐标系后x, y ∈ [0, 1]，左下角是[0, 1]
    // 这里的x, y是贴纸中心点在默认坐标系的比例
    fun covertCoordinateSystem(x: Float, y: Float): Pair<Float, Float> {

        // Worked example: x 0.25 becomes -0.5, and y 0.25 becomes 0.5, since y is negated to flip
        // the vertical axis.
        val pagX = x * 2 - 1
        val pagY = -(y * 2 - 1)
        return pagX to pagY
    }
}
