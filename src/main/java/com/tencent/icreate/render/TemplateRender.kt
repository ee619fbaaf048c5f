/*
 * Turns RenderData into a rendered image or video template on one shared cut session, and passes
 * playback, BGM, volume, editing and export calls to helper objects built on that same session.
 * Construction applies a default config and loads an empty template. Each render resets the
 * session, reapplies size, background, volume and clip mode, then runs clips and effects through a
 * fresh render chain and flushes. The timed overload keeps re-rendering until the session reports
 * its render chain ready, and release tears down the timer, player binding and session.
 */
package com.tencent.icreate.render

import android.graphics.Bitmap

import com.tencent.icreate.render.edit.EntityRecorder
import com.tencent.icreate.render.edit.TemplateEditor
import com.tencent.icreate.render.model.ClipsData
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderConfig
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate.render.resolver.BGMResolver
import com.tencent.icreate.render.resolver.ExportResolver
import com.tencent.icreate.render.resolver.ICreateRenderChain
import com.tencent.icreate.render.utils.TemplateRenderExt
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.operator.DefaultCopiedSourceInsertedStrategy
import com.tencent.tavcut.core.render.exporter.IExporter
import com.tencent.tavcut.core.render.player.IPlayer
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.tavcut.core.session.ICutStatusCallback
import com.tencent.tavcut.core.session.LAKCutSession

import java.util.Timer
import java.util.TimerTask

import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Size
import org.light.lightAssetKit.enums.BackgroundFillMode

/**
 * 渲染器，支持图片或者视频模板, 负责解析数据渲染模板, 提供播放控制
 */
class TemplateRender(
    val iCutSession: ICutSession = LAKCutSession.createLAKCutSession(),
) : IRender {
    companion object {
        const val TAG = "TemplateRender"

        const val DEFAULT_VOLUME = 1f
        const val BASE_MO = 1280
        const val DEFAULT_WIDTH = 1280
        const val DEFAULT_HEIGHT = 720
    }

    /**
     * Set only after a render finishes its flush; reRender and changeBgm reuse it, and it stays
     * null until the first non-null render.
     */
    private var lastRenderData: RenderData? = null

    /**
     * Holds only the newest retry timer, so release cancels that one alone.
     */
    private var retryTimer: Timer? = null

    private var player: IPlayer? = null
    private var optimizeClipSize: Boolean =
        true // 是否需要优化视频宽高

    private var assemblyFactory: AssemblyFactory = AssemblyFactory()
    private var exportResolver: ExportResolver = ExportResolver(iCutSession)
    private var templateEditor: TemplateEditor = TemplateEditor(iCutSession)
    private var bgmResolver: BGMResolver? = BGMResolver(iCutSession, assemblyFactory)


    /**
     * Starts at 1280x720 and changes only when render data gives both dimensions as non-zero, or
     * when updateRenderSize is called.
     */
    private var renderConfig: RenderConfig = RenderConfig(
        renderSize = Size(DEFAULT_WIDTH, DEFAULT_HEIGHT)
    )

    /**
     * With null data this sets the background, default volumes of 1f and CROP mode, but leaves
     * isUpdated false so the first real render still reads its volumes.
     */
    init {
        updateRenderConfig(null)
        initTavCut()
    }

    private fun updateRenderConfig(renderData: RenderData?) {
        // 配置渲染尺寸
        renderData?.let {
            // A zero in either dimension keeps the current size; for example 1080x0 leaves
            // 1280x720 in place.
            if (it.renderWidth != 0 && it.renderHeight != 0)
                Size(it.renderWidth, it.renderHeight)
            else null
        }?.run {
            updateRenderSize(this)
        }

        // 配置背景色
        iCutSession.updateBackground(
            BackgroundFillMode.SolidColorFill.ordinal,
            ICreateKit.renderStrategy().backgroundColor(),
            ""
        )

        // 首次渲染更新音量配置
        if (!renderConfig.isUpdated) {
            // Volumes come from data only until the first non-null render. After that, only
            // changeVolume alters them, so a later render cannot overwrite what the user set.
            updateVolumeConfig(renderData)
            renderConfig.isUpdated = renderData != null
        }

        // 配置裁剪模式
        renderConfig.clipMode = renderData?.clipMode ?: ClipMode.CROP.target
        setNeedOptimizeClipSize(renderConfig.clipModeObj() == ClipMode.CROP)
    }

    private fun updateVolumeConfig(renderData: RenderData?) {
        // 配置视频音量
        var videoVolume = DEFAULT_VOLUME
        // Only the first clip with type 1 is used. With no such clip, the volume stays at 1f.
        renderData?.clips?.find { it.type == 1 }?.let {
            videoVolume = it.volume
        }

        // 配置音乐音量
        var bgmVolume = DEFAULT_VOLUME
        renderData?.effects?.find { it.type == "bgm" }?.let {
            bgmVolume = it.volume
        }

        // The config object is replaced rather than changed in place, so earlier results of
        // getRenderConfig keep the old volumes.
        renderConfig = renderConfig.copy(videoVolume, bgmVolume)

    }

    private fun initTavCut() {
        TavCut.loadOrCreateTemplate(emptyList()).also {
            val dirPath = ICreateKit.getTemplateResDir()
            iCutSession.renderModel = it
            iCutSession.templateDir = dirPath
            iCutSession.mediasTotalDurationLimitationFlag = true
        }
        iCutSession.clipSourceOperator.registerClipSourceOperationStrategy(
            object : DefaultCopiedSourceInsertedStrategy() {}
        )
    }

    /**
     * Null data returns before any reset, so the previous output stays on screen.
     */
    override fun render(data: RenderData?) {
        val renderData = data ?: return
        // The reset must run before the chain applies clips and effects, or content from the
        // previous render would remain in the session.
        TemplateRenderExt.reset(iCutSession, assemblyFactory)
        ICreateKit.checkTemplateJson()
        updateRenderConfig(renderData)
        ICreateRenderChain(
            iCutSession,
            assemblyFactory,
            renderConfig,
            optimizeClipSize
        ).apply {
            applyClips(renderData.clips, renderData.clipVolumeUniform)
            applyEffect(renderData.effects)
        }.run {
            iCutSession.flushWithoutDelay(flushInGLThread = true)
        }
        lastRenderData = renderData
    }

    /**
     * A timeoutMs of 0 or less renders once with no retry. The ready callback fires every time the
     * chain reports ready.
     */
    fun render(data: RenderData?, timeoutMs: Long = 0, alreadyPrepared: () -> Unit) {
        var timer: Timer? = null
        var timerTask: TimerTask? = null
        if (timeoutMs > 0) {
            // 超时未就绪时重新渲染
            timerTask = object : TimerTask() {
                // This runs on the Timer thread. It cancels itself and calls this overload again
                // with the same arguments, which schedules a new timer. With 3000 ms, a render is
                // retried every 3 s until the chain is ready.
                override fun run() {
                    timer?.cancel()
                    timerTask?.cancel()
                    this@TemplateRender.render(data, timeoutMs, alreadyPrepared)
                }
            }
            timer = Timer().apply {
                schedule(timerTask, timeoutMs)
            }
            retryTimer = timer
        }

        render(data)
        // Each call replaces the session listener, so only the latest call's timer and callback
        // are acted on.
        iCutSession.setCutStatusListener(object : ICutStatusCallback {
            override fun onLightEntityReload(rootEntity: Entity) {
            }

            override fun onRenderChainReady() {
                timer?.cancel()
                timerTask?.cancel()
                alreadyPrepared()
            }
        })
    }

    fun reRender() {
        render(lastRenderData)
    }

    override fun changeBgm(bgmEffectData: EffectData) =
        bgmResolver?.changeBgm(bgmEffectData, lastRenderData)

    fun changeClipData(clips: List<ClipsData>?) {
        templateEditor.changeClipData(clips)
    }

    override fun currentBGM(): EffectData? {
        return bgmResolver?.currentBGM()
    }

    override fun isBgmExist(): Boolean {
        return bgmResolver?.isBgmExist() ?: false
    }

    /**
     * The total-duration function is passed rather than a value, so the resolver reads the current
     * duration. It returns 0 when there is no resolver.
     */
    override fun getBgmDurationUs(): Long {
        return bgmResolver?.getBgmDurationUs(::getTotalDurationUs) ?: 0
    }

    override fun getRenderConfig(): RenderConfig {
        return renderConfig
    }

    override fun getTotalDurationUs(): Long {
        return iCutSession.totalDurationUs
    }

    override fun getRenderSize(): Size {
        return renderConfig.renderSize
    }


    override fun getCutSession(): ICutSession {
        return iCutSession
    }

    override fun getEditor(): TemplateEditor {
        return templateEditor
    }

    override fun bindPlayer(player: IPlayer) {
        this.player = player
        iCutSession.bindPlayer(player)
    }

    override fun setNeedOptimizeClipSize(optimizeClipSize: Boolean) {
        this.optimizeClipSize = optimizeClipSize
    }

    /**
     * Stores the size for covers and later renders, and also pushes it to the session right away.
     */
    override fun updateRenderSize(size: Size) {
        renderConfig.renderSize = size
        iCutSession.updateRenderSize(size)
    }

    override fun changeVolume(videoVolume: Float, bgmVolume: Float) {
        // Equal volumes return early, so the editor is not called again.
        if (renderConfig.isVolumeEquals(bgmVolume, videoVolume)) return

        renderConfig = renderConfig.copy(videoVolume, bgmVolume)
        templateEditor.changeVolume(videoVolume, bgmVolume)
    }

    override fun exportCover(
        outPutPath: String,
        atTimeMs: Long,
        saveFile: Boolean,
        quality: Int,
        callback: ((Bitmap) -> Unit)?
    ) {
        // The cover uses the configured render size, not the size of the template.
        exportResolver.exportCover(
            outPutPath,
            iCutSession,
            renderConfig.renderSize,
            atTimeMs,
            saveFile,
            quality,
            callback
        )
    }

    override fun createExporter(): IExporter? {
        return exportResolver.createExporter()
    }

    override fun createExporter(renderData: RenderData?, onReady: (IExporter?) -> Unit) {
        exportResolver.createExporter(renderData, this, onReady)
    }

    /**
     * Cancels a pending retry first, so it cannot re-render on a released session.
     */
    override fun release() {
        retryTimer?.cancel()
        iCutSession.unbindPlayer(player)
        iCutSession.release()
        EntityRecorder.clear()
    }
}
