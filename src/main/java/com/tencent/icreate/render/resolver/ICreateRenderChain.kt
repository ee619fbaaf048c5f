/*
 * Turns clip and effect data into session content. applyClips maps each clip to a ClipSource and
 * inserts them all into track 0. A clip is either a real media file or a black-frame placeholder,
 * used when the type is 3 or the file is missing. applyEffect runs one assembly per effect in a
 * fixed type order, then optionally lets MediaAssembly adjust clip transforms. Creating a clip
 * also records source-id and duration mappings in TemplateRenderExt.
 */
package com.tencent.icreate.render.resolver

import android.util.Log
import com.tencent.icreate.render.AssemblyFactory
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.assembly.MediaAssembly
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.ClipsData
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderConfig
import com.tencent.icreate.render.utils.MediaUtils
import com.tencent.icreate.render.utils.TemplateRenderExt
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.session.ICutSession
import java.io.File
import java.util.UUID
import org.light.lightAssetKit.components.TimeRange
import org.light.utils.FileUtils

class ICreateRenderChain(
    private val iCutSession: ICutSession,
    private val assemblyFactory: AssemblyFactory?,
    private val renderGlobalConfig: RenderConfig?,
    private val optimizeClipSize: Boolean = true, // 试图将媒体尺寸修改成比例
) {

    companion object {
        const val TAG = "ICreateRenderChain"
        /**
         * Asset file name whose bytes become the image of every placeholder clip.
         */
        const val BLACK_FRAME = "black_frame_500_281.png"
    }

    fun applyClips(clips: List<ClipsData>?, clipVolumeUniform: Boolean) {
        val list = mutableListOf<ClipSource>()
        // 写媒体数据
        clips?.forEach { data ->
            val clip = when (data.type) {
                // Types 1, 2 and 4 load media and type 3 gives a placeholder. Any other type still
                // adds a zero-duration entry, so the list keeps one entry per input clip.
                1, 2, 4 ->
                    createSourceClip(data, clipVolumeUniform)
                3 -> createEmptyClip(data)
                else -> ClipSource(duration = 0L)
            }
            list.add(clip)
        }
        // 插入媒体数据, 当前写死了只有一轨媒体。
        iCutSession.clipSourceOperator.addSource(0, list, true)
    }

    fun applyEffect(effects: List<EffectData>?) {
        val effectList = effectOrdered(effects)
        effectList.forEach { effectData ->
            val assembly = assemblyFactory?.createEffectAssembly(
                effectData.type, iCutSession, effectData, renderGlobalConfig
            )
            assembly?.handleEntity()
        }
        // Runs after all effects, on the unordered input list, only to learn whether a background
        // effect exists.
        optimizeClipSize(effects)
    }

    private fun optimizeClipSize(effectList: List<EffectData>?) {
        if (optimizeClipSize) {
            val optimizeAssembly = MediaAssembly(
                iCutSession, EffectData(),
                effectList?.none { it.type == "background" } ?: true
            )
            optimizeAssembly.handleClipsSourceTransform()
        }
    }

    private fun createSourceClip(data: ClipsData, clipVolumeUniform: Boolean): ClipSource {
        val srcPath = createClipPath(data)
        val file = File(srcPath)
        // A missing file falls back to a black placeholder with the same start and duration
        // instead of failing.
        if (!file.exists()) {
            Log.d(TAG, "Target source:$srcPath is not exists.")
            return createEmptyClip(data)
        }
        val duration = data.duration.msToUs()
        val clipDuration = TimeRange(data.srcStart.msToUs(), duration)
        // The path decides whether a photo or a video source is created.
        val source = if (MediaUtils.checkSourceIsImage(srcPath)) {
            TavCut.getClipSourceCreator().createPhotoClipSource(srcPath, clipDuration)
        } else {
            TavCut.getClipSourceCreator().createVideoClipSource(srcPath, clipDuration)
        }
        // A null sourceId is stored as an empty string.
        TemplateRenderExt.saveSourceIdMapping(data.id, source.sourceId ?: "")
        TemplateRenderExt.saveClipDuration(data.type, duration)
        // Speed is forced to 1 whatever the created source carried.
        return source.copy(
            speed = 1F,
            volume = clipVolume(clipVolumeUniform, data)
        )
    }

    private fun clipVolume(clipVolumeUniform: Boolean, data: ClipsData): Float {
        return if (clipVolumeUniform) {
            // Uniform mode ignores per-clip volume: it uses the global videoVolume, or 1 when
            // there is no config.
            renderGlobalConfig?.videoVolume ?: 1F
        } else {
            data.volume
        }
    }

    private fun createEmptyClip(data: ClipsData): ClipSource {
        val raw = FileUtils.loadAssetsByteArray(ICreateKit.context, BLACK_FRAME)
        // A random UUID serves as the path of each placeholder, so each one is a distinct silent
        // source.
        return TavCut.getClipSourceCreator()
            .createPhotoClipSource(
                UUID.randomUUID().toString(), raw,
                TimeRange(data.srcStart.msToUs(), data.duration.msToUs())
            ).copy(
                volume = 0F
            )
    }

    // 仅有文件名的资源转换为模板资源路径
    private fun createClipPath(data: ClipsData): String {
        // "/sdcard/a.mp4" is used as is, and "a.mp4" becomes a template resource path. "abc",
        // which has no dot, logs an error but is resolved the same way.
        var path = data.srcId
        if (path.contains(".")) {
            if (!path.contains("/")) {
                path = TemplateRenderExt.getSourcePath(path)
            }
        } else {
            Log.e(TAG, "Unknown clip source.")
            path = TemplateRenderExt.getSourcePath(path)
        }
        return path
    }

    private fun effectOrdered(effects: List<EffectData>?): List<EffectData>  {
        val effectList = mutableListOf<EffectData>()
        // Types not listed are dropped, and input order is kept within each type: [sticker, BGM,
        // background, foo] becomes [background, sticker, BGM].
        val orderedTypes = listOf(
            "background",
            "play",
            "transition",
            "lut",
            "pageffect",
            "sticker",
            "bgm",
            "sound"
        )
        orderedTypes.forEach { type ->
            effectList.addAll(getEffectsByType(effects, type))
        }
        return effectList
    }

    private fun getEffectsByType(effectList: List<EffectData>?, type: String): List<EffectData> {
        // Types are lowercased before comparing, so matching ignores case; a null type never
        // matches.
        return effectList?.filter { it.type?.lowercase() == type } ?: emptyList()
    }
}
