// Stand-in for the video edit SDK's template model (a renderer, not rebuilt): the clips in play
// order, the canvas, and the asset JSON an export is made from.
package com.tencent.tavcut.core.render.builder.light.model

import org.light.lightAssetKit.components.Size

data class Painting(val renderSize: Size? = null)

data class RenderModel(
    @get:JvmName("clipsAssetsProp") val clipsAssets: MutableList<ClipSource> = mutableListOf(),
    val painting: Painting? = Painting(),
    var exportMode: Boolean = false,
    val assetJson: String = ""
) {
    fun getClipsAssets(): MutableList<ClipSource> = clipsAssets
}
