// Stand-in for the video edit SDK's PAG file description (a renderer, not rebuilt): the layers
// that a PAG file offers for replacement.
package com.tencent.tavcut.core.render.builder.light.model.pag

data class PagEffectData(
    val width: Int = 0,
    val height: Int = 0,
    val imageLayerList: List<ImageLayerData> = emptyList(),
    val textLayerList: List<TextLayerData> = emptyList()
)

data class LayerMark(val desc: String? = null)

data class ImageLayerData(val layerIndex: Int = 0, val layerMarkList: List<LayerMark> = emptyList())

/** A text layer. index and layerIndex, strokeWidth and stokeWidth are one value each. */
data class TextLayerData(
    val index: Int? = null,
    val layerName: String? = null,
    val type: Int? = null,
    val defaultText: String? = null,
    val textColor: Int? = null,
    val fontFamily: String? = null,
    val fontStyle: String? = null,
    val transform: List<Any> = emptyList(),
    val applyFill: Boolean? = null,
    val applyStroke: Boolean? = null,
    val baselineShift: Float? = null,
    val boxText: Boolean? = null,
    val firstBaseLine: Float? = null,
    val fauxBold: Boolean? = null,
    val fauxItalic: Boolean? = null,
    val fontSize: Float? = null,
    val strokeColor: Int? = null,
    val strokeOverFill: Boolean? = null,
    val strokeWidth: Float? = null,
    val justification: Int? = null,
    val leading: Float? = null,
    val tracking: Float? = null,
    val backgroundColor: Int? = null,
    val backgroundAlpha: Int? = null
) {
    val layerIndex: Int? get() = index
    val stokeWidth: Float? get() = strokeWidth
}
