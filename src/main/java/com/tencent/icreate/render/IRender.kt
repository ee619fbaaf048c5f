/*
 * Drives one template render: render loads RenderData into a cut session, and the other methods
 * then read its config, size and durations, bind a player, and swap the BGM, size or volumes. They
 * also export a cover or the video through an exporter.
 */
package com.tencent.icreate.render

import android.graphics.Bitmap
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderConfig
import com.tencent.icreate.render.model.RenderData
import com.tencent.tavcut.core.render.exporter.IExporter
import com.tencent.tavcut.core.render.player.IPlayer
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.components.Size

/** A render of a template into a cut session. */
interface IRender {
    fun render(data: RenderData?)
    fun changeBgm(bgmEffectData: EffectData): Unit?
    fun currentBGM(): EffectData?
    fun isBgmExist(): Boolean
    fun getBgmDurationUs(): Long
    fun getRenderConfig(): RenderConfig
    fun getTotalDurationUs(): Long
    fun getRenderSize(): Size
    fun getCutSession(): ICutSession
    fun getEditor(): IEditor
    fun bindPlayer(player: IPlayer)
    fun setNeedOptimizeClipSize(optimizeClipSize: Boolean)
    fun updateRenderSize(size: Size)
    fun changeVolume(videoVolume: Float, bgmVolume: Float)
    fun exportCover(outPutPath: String, atTimeMs: Long, saveFile: Boolean, quality: Int, callback: ((Bitmap) -> Unit)?)
    /**
     * There are two exporter forms: this one answers directly and may give null; the other hands
     * its possibly null exporter to onReady.
     */
    fun createExporter(): IExporter?
    fun createExporter(renderData: RenderData?, onReady: (IExporter?) -> Unit)
    fun release()
}
