/*
 * Maps IcTextLayerData onto tavcut's TextLayerData for PAG text layers.
 */
package com.tencent.icreate.render.ext

import com.tencent.icreate.render.model.IcTextLayerData
import com.tencent.tavcut.core.render.builder.light.model.pag.TextLayerData

fun IcTextLayerData.toTextLayerData(): TextLayerData {
    // Most fields are copied by the same name; layerIndex goes to index and layerType to type, and
    // transform is always set to an empty list.
    return TextLayerData(
        index = layerIndex,
        layerName = layerName,
        type = layerType,
        defaultText = defaultText,
        textColor = textColor,
        fontFamily = fontFamily,
        fontStyle = fontStyle,
        transform = listOf(),
        applyFill = applyFill,
        applyStroke = applyStroke,
        baselineShift = baselineShift,
        boxText = boxText,
        firstBaseLine = firstBaseLine,
        fauxBold = fauxBold,
        fauxItalic = fauxItalic,
        fontSize = fontSize,
        strokeColor = strokeColor,
        strokeOverFill = strokeOverFill,
        strokeWidth = strokeWidth,
        justification = justification,
        leading = leading,
        tracking = tracking,
        backgroundColor = backgroundColor,
        backgroundAlpha = backgroundAlpha
    )
}
