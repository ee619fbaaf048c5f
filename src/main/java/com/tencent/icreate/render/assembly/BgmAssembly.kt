/*
 * Lays background music onto the timeline by splitting it into back-to-back audio clips that loop
 * the track until the effect's requested duration is filled, with that duration clamped to the
 * project's total length. handleEntity, or a later setBgmData call with replacement data, first
 * removes every input source and entity made by the previous build. It then computes a fractional
 * cycle count and adds one entity per whole or partial cycle. Each entity bundles an audio source,
 * an identifier and a time offset, and a final partial cycle gets a tail volume fade when trailoff
 * is set. Pieces shorter than one second are dropped.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderConfig
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.TimeUtils
import com.tencent.videocut.utils.VideoUtils
import kotlin.math.floor
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.TimeRange
import org.light.lightAssetKit.components.VolumeEffect
import org.light.lightAssetKit.enums.AudioSourceType

/**
 * description: BGM组装类
 */
class BgmAssembly(
    iCutSession: ICutSession,
    effectData: EffectData,
    private val renderGlobalConfig: RenderConfig?
) : EffectAssembly(iCutSession, effectData) {

    // 精度控制
    companion object {
        /**
         * Microseconds; addOneBgm skips any piece shorter than this, which also stops a
         * zero-length piece from being added when cycles is zero or a whole number.
         */
        const val MINI_CYCLE_DURATION_US = 1000 * 1000 // 小于一秒的小尾巴不要
    }

    // 记录替换后的bgm数据
    private var modifiedEffectData = effectData

    /**
     * Keys of the audio input sources added by the last build, kept so resetSaveData can remove
     * them from the session before a rebuild.
     */
    private val bgmKeyList = mutableListOf<String>()
    /**
     * Entities added by the last build; cleared and refilled on every setBgmData call.
     */
    val bgmEntityList = mutableListOf<Entity>()

    override fun createEntity(): Entity {
        return Entity()
    }

    override fun handleEntity() {
        setBgmData(effectData)
    }

    fun currentEffectData() = modifiedEffectData

    /**
     * Only id, url and assetStart come from the new data; start, duration, speed and trailoff
     * settings stay those of the constructor's effectData, which the build below also reads.
     */
    fun setBgmData(newBgmEffectData: EffectData): EffectData {
        val finalData = effectData.copy(
            id = newBgmEffectData.id,
            url = newBgmEffectData.url,
            assetStart = newBgmEffectData.assetStart
        )
        // assetStart is in milliseconds and becomes the offset into the audio file where every
        // loop piece starts.
        setBgmData(getSourcePath(finalData.id), TimeUtils.msToUs(finalData.assetStart))
        modifiedEffectData = finalData
        return finalData
    }

    /**
     * @param startUs 素材原始起点偏移，单位是微秒
     */
    private fun setBgmData(bgm: String, startUs: Long = 0) {
        // Removing the old pieces first makes repeated calls replace the music instead of stacking
        // tracks.
        resetSaveData()
        // 素材实际截取长度 （比方说bgm原始长度是10s ，从1s开始取，那么最大实际长度只可能是9s）
        var bgmRealDuration = VideoUtils.getDurationUs(bgm) - startUs
        // 但是用户期望的循环长度，比方用户期望长15s
        var userExpectLoopDuration = msToUs(effectData.duration)
        // 但是这个userExpectLoopDuration有可能超过最大时长，比方说全长是20s,起始点是10s，那么最大只能支持10s
        if (msToUs(effectData.start) + userExpectLoopDuration > totalDurationUs) {
            // Example: a total of 20s, a start of 10s and a requested 15s give 10s, so the music
            // never runs past the last clip.
            userExpectLoopDuration = totalDurationUs - msToUs(effectData.start)
        }
        // 循环播放数 （bgm产品层循环使用，比方5.2 循环结束后的.2只取0.2的长度） 如果bgmRealDuration > userExpectLoopDuration 只播放0.9999  （不为了播放.0001）
        var cycles = if (bgmRealDuration < userExpectLoopDuration) {
            // Example: a 10s file read from 1s gives 9s of audio, and a 15s request gives cycles
            // 15/9 ≈ 1.667, which yields pieces of 9s and 6s.
            userExpectLoopDuration.toDouble() / bgmRealDuration
        } else {
            bgmRealDuration = userExpectLoopDuration
            // When the audio already covers the request, it is cut to the request and a single
            // piece at 0.9999 of it is played; keeping the value under 1 makes that piece count as
            // partial, so it can get the trailoff fade.
            0.9999.toDouble()
        }
        // 会出现除以0的情况，但是实际上如果为0，cycles一定是0
        cycles = if (cycles == Double.POSITIVE_INFINITY) {
            // A zero audio length with a positive request divides to infinity; using 0 leaves one
            // zero-length piece, which addOneBgm then drops.
            0.0
        } else {
            cycles
        }
        // Runs floor(cycles)+1 times, for example indices 0 and 1 for 1.667; the last index
        // carries the fractional remainder.
        for (index in 0..floor(cycles).toInt()) {
            addOneBgm(index, cycles, effectData, bgm, startUs, bgmRealDuration)
        }
    }

    /**
     * 重置已有数据，表现为清空老数据，从0重新构建
     */
    private fun resetSaveData() {
        bgmKeyList.forEach {
            iCutSession.removeInputSource(it)
        }
        bgmEntityList.forEach {
            iCutSession.removeEntity(it)
        }
        bgmEntityList.clear()
        bgmKeyList.clear()
    }

    /**
     * 添加bgm单元
     */
    private fun addOneBgm(index: Int, cycles: Double, data: EffectData, bgm: String, startUs: Long = 0, bgmRealDuration: Long) {
        // Cycles remaining from this index on: above 1 gives a full-length piece, otherwise the
        // piece is that fraction of the audio length, e.g. 0.667 × 9s = 6s.
        val needCreateClipDuration = cycles - index
        val currentBgmClipDuration = if (needCreateClipDuration > 1) bgmRealDuration else (bgmRealDuration * needCreateClipDuration).toLong()
        // 精度过小的小片段不要了
        if (currentBgmClipDuration < MINI_CYCLE_DURATION_US) {
            return
        }
        // inputSourceManager注入音频资源
        val bgmInputSource = TavCut.getInputSourceCreator().createAudioClipData(bgm, TimeRange(startUs, bgmRealDuration))
        // The input source always spans the full readable length from startUs; the shorter length
        // of a partial piece is applied only through the time offset below.
        bgmKeyList.add(bgmInputSource.key)
        // 当需要bgm尾部音量渐变的时候，需要进行darts处理下
        val currentSource = if (data.trailoff && needCreateClipDuration < 1) {
            // 创建音量darts
            val dartsVolumeEffect = VolumeEffect().apply {
                // The fade lasts trailoffDuration, capped at the piece length, and sits at the
                // piece's end: a 6s piece with a 2s trailoff fades from 4s to 6s, going from the
                // configured bgm volume (1.0 without a config) to trailoffEndVolume.
                duration =
                    if (currentBgmClipDuration > msToUs(data.trailoffDuration)) msToUs(data.trailoffDuration) else currentBgmClipDuration // 不能超过bgm总时长
                start = renderGlobalConfig?.bgmVolume ?: 1.0f
                end = data.trailoffEndVolume // 尾部大小
                startOffset = if (currentBgmClipDuration > msToUs(data.trailoffDuration)) {
                    currentBgmClipDuration - msToUs(data.trailoffDuration)
                } else {
                    0L
                }
            }
            TavCut.getComponentCreator()
                .createAudioSource(bgmInputSource.key, renderGlobalConfig?.bgmVolume ?: 1.0f, data.speed)
                .apply { setVolumeEffects(arrayListOf(dartsVolumeEffect)) }
        } else {
            TavCut.getComponentCreator().createAudioSource(bgmInputSource.key, renderGlobalConfig?.bgmVolume ?: 1.0f, data.speed)
        }.apply {
            // 设置bgm
            this.setAudioSourceType(AudioSourceType.BGM)
        }

        // Pieces start at the effect start plus index times the full audio length, so they play
        // back to back; the identifier comes from the constructor's data id.
        val entityIdentifier = TavCut.getComponentCreator().createEntityIdentifier(data.id.toString())
        // 创建时间实体
        val timeOffset = TavCut.getComponentCreator().createTimeOffset(msToUs(data.start) + (index * bgmRealDuration), currentBgmClipDuration)
        val entity = TavCut.getEntityCreator().createEntity(entityIdentifier.name, listOf(currentSource, entityIdentifier, timeOffset))
        // Every piece is recorded in EntityRecorder under the same audioId key.
        onEntityCreated(effectData.ext.audioId, entity)
        // 注入数据
        iCutSession.addInputSource(bgmInputSource)
        // The input source and the entity are added together, and both are remembered so
        // resetSaveData can remove them.
        iCutSession.addBgm(entity)
        // 标记有bgm在使用
        bgmEntityList.add(entity)
    }

}
