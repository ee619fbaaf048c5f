/*
 * Base for assemblies that turn one EffectData into render entities on an ICutSession: subclasses
 * build entities in createEntity and put them into the session in handleEntity. It also offers
 * timing helpers that read the session's render model, covering total project length with clip
 * speed applied, clamping an effect's duration to that length, and mapping a time to a clip.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.edit.EntityRecorder
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.utils.TemplateRenderExt
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Size

/**
 * description: 特效组装基类
 */
abstract class EffectAssembly(val iCutSession: ICutSession, val effectData: EffectData) {

    /**
     * Read once at construction from the render model's painting; 1280×720 is used when the model
     * or its size is missing.
     */
    protected var renderSize = getRenderSizeInternal()

    // 总时长
    protected val totalDurationUs: Long by lazy { initTotalDurationUs() }

    protected fun onEntityCreated(key: String, entity: Entity) {
        EntityRecorder.addEntity(iCutSession, key, entity)
    }

    protected abstract fun createEntity(): Entity

    abstract fun handleEntity()

    /**
     * @param targetTimeUs 要计算的目标时间
     * @return 第一个index 指的是资源处于第几段素材，第2个index指的是在这段素材到目标时间的偏移量
     */
    protected fun findSourceIndexByTime(targetTimeUs: Long): Pair<Int, Long>? {
        // Walks the clips, summing each duration divided by its speed (1 when unset) into an Int,
        // and returns the first clip whose running end passes targetTimeUs; returns null when
        // there is no model or the target is at or beyond the end.
        var everyClipStartTime = 0
        iCutSession.getRenderModel()?.let { model ->
            model.clipsAssets.forEachIndexed { index, source ->
                everyClipStartTime = (everyClipStartTime + source.duration / (source.speed ?: 1.0f)).toInt()
                val everyClipEndTime = everyClipStartTime.toLong()
                if (everyClipEndTime > targetTimeUs) {
                    return index to source.duration + targetTimeUs - everyClipEndTime + source.startOffset!!
                }
            }
        }
        return null
    }

    /**
     * 获取用于工程内部的资源文件
     *
     * @param resId 传入的资源id
     */
    open fun getSourcePath(resId: String?): String {
        return TemplateRenderExt.getSourcePath(resId)
    }

    /**
     * Runs on first use of totalDurationUs and is then cached, so later clip changes are not seen;
     * each clip adds duration ÷ speed, e.g. 4s at speed 2 adds 2s.
     */
    private fun initTotalDurationUs(): Long {
        var totalUs = 0L
        iCutSession.getRenderModel()?.let {
            it.clipsAssets?.forEach { source ->
                totalUs = (totalUs + source.duration / (source.speed ?: 1.0f)).toLong()
            }
        }
        return totalUs
    }

    private fun getRenderSizeInternal(): Size {
        return iCutSession.getRenderModel()?.painting?.renderSize ?: Size(1280, 720)
    }

    // 拿到对应资源
    protected fun getTargetClip(index: Int): ClipSource? {
        iCutSession.getRenderModel()?.let { model ->
            if (index < model.clipsAssets.size) {
                return model.clipsAssets[index]
            }
        }
        return null
    }

    /**
     * 获取实际的特效执行时长
     */
    protected fun getEffectRealDurationUs(): Long {
        val startUs = msToUs(effectData.start)
        val durationUs = msToUs(effectData.duration)
        val maxAllDuraiton = totalDurationUs - startUs // 开始点到最终尾部的实际距离
        if (maxAllDuraiton < 0) {
            return 0
        }
        // Example: with a 20s total and a 15s start, a 10s duration runs past the end and yields
        // 5s, while a 3s duration stays 3s; a start past the end yields 0.
        return maxAllDuraiton.takeIf { startUs + durationUs > totalDurationUs } ?: durationUs // 如果当前起点+特效时常 小于最大长度 还是用原始时长
    }

}
