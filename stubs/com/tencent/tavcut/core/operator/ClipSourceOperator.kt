// Stand-in for the video edit SDK's clip operator (a renderer, not rebuilt): edits the model's clip
// list in place.
package com.tencent.tavcut.core.operator

import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.render.builder.light.model.RenderModel

/** How copied sources are inserted; the default keeps them as given. */
open class DefaultCopiedSourceInsertedStrategy

class ClipSourceOperator(private val model: () -> RenderModel?) {
    var strategy: DefaultCopiedSourceInsertedStrategy? = null
        private set

    private val clips get() = model()?.clipsAssets

    fun registerClipSourceOperationStrategy(strategy: DefaultCopiedSourceInsertedStrategy) {
        this.strategy = strategy
    }

    fun addSource(index: Int, sources: List<ClipSource>, isInit: Boolean = false) {
        clips?.addAll(index.coerceIn(0, clips?.size ?: 0), sources)
    }

    /**
     * Cuts the clip at index where its source time reaches offsetUs: the first part keeps the
     * index, the rest follows it. Returns the clip as it was, or null when nothing is cut.
     */
    fun splitSource(index: Int, offsetUs: Long): ClipSource? {
        val list = clips ?: return null
        val clip = list.getOrNull(index) ?: return null
        val start = clip.startOffset ?: 0
        if (offsetUs <= start || offsetUs >= start + clip.duration) return null
        list[index] = clip.copy(duration = offsetUs - start)
        list.add(index + 1, clip.copy(uuid = clip.uuid, startOffset = offsetUs, duration = start + clip.duration - offsetUs))
        return clip
    }

    fun adjustSourceSpeed(index: Int, speed: Float) = update(index) { it.copy(speed = speed) }

    fun setOriginVolumeForClip(index: Int, volume: Float) = update(index) { it.copy(originVolume = volume) }

    fun replaceSource(index: Int, source: ClipSource) = update(index) { source }

    fun updateSource(index: Int, source: ClipSource) = update(index) { source }

    private fun update(index: Int, change: (ClipSource) -> ClipSource) {
        val list = clips ?: return
        if (index in list.indices) list[index] = change(list[index])
    }
}
