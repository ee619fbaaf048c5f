/*
 * Keeps one background-music track in the cut session and the last render data in step. changeBgm
 * builds a new BGM assembly when the factory has none; otherwise it swaps the old BGM entity for
 * the new data. Both paths flush the session and seek to 0 after the edit. They then assign a
 * copied effects list back to lastRenderData. The read-only queries use whichever BGM assembly the
 * factory finds.
 */
package com.tencent.icreate.render.resolver

import com.tencent.icreate.render.AssemblyFactory
import com.tencent.icreate.render.assembly.BgmAssembly
import com.tencent.icreate.render.edit.EntityRecorder
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderData
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.TimeUtils

class BGMResolver(
    private val iCutSession: ICutSession,
    private val assemblyFactory: AssemblyFactory?
) {
    fun changeBgm(effectData: EffectData, lastRenderData: RenderData?) {
        val bgmAssembly = assemblyFactory?.findSingleBgmAssembly()
        if (bgmAssembly == null) {
            addNewBgm(effectData, lastRenderData)
        } else {
            updateBgm(effectData, lastRenderData, bgmAssembly)
        }
    }

    private fun addNewBgm(bgmEffectData: EffectData, lastRenderData: RenderData?) {
        assemblyFactory?.createEffectAssembly(bgmEffectData.type, iCutSession, bgmEffectData, null)
            ?.handleEntity()
        iCutSession.flush()
        iCutSession.seek(0)
        // The effects list is copied, appended to and assigned back; if lastRenderData or its
        // effects are null, nothing is recorded.
        val list: MutableList<EffectData>? = lastRenderData?.effects?.toMutableList()
        list?.add(bgmEffectData.copy())
        lastRenderData?.effects = list
    }

    private fun updateBgm(
        bgmEffectData: EffectData,
        lastRenderData: RenderData?,
        bgmAssembly: BgmAssembly
    ) {
        val list: MutableList<EffectData>? = lastRenderData?.effects?.toMutableList()
        // Only the first effect whose type is exactly "bgm" is treated as the old one.
        val oldBgm = list?.find { it.type == "bgm" }

        // 删除目前的bgm
        if (oldBgm != null) {
            list.remove(oldBgm)
            val oldEntity = EntityRecorder.findEntity(iCutSession, oldBgm.ext.audioId)
            if (oldEntity != null) {
                iCutSession.removeEntity(oldEntity)
            }
        }
        // The entry stored in the list is the value returned by setBgmData, renamed to the
        // incoming name.
        val newBgm = bgmAssembly.setBgmData(bgmEffectData)
        iCutSession.flush()
        iCutSession.seek(0)
        newBgm.name = bgmEffectData.name
        if (list != null) {
            oldBgm?.let { list.remove(it) }
            list.add(newBgm)
        }
        lastRenderData?.effects = list
    }

    fun currentBGM(): EffectData? = assemblyFactory?.findSingleBgmAssembly()?.currentEffectData()

    fun isBgmExist() = assemblyFactory?.findSingleBgmAssembly() != null

    /**
     * Returns the smaller of the converted BGM duration and the video duration: a converted
     * 30,000,000 against a video of 15,000,000 gives 15,000,000. With no BGM assembly the BGM side
     * is 0.
     */
    fun getBgmDurationUs(getVideoDuration: () -> Long) : Long {
        val bgmDurationUs = TimeUtils.msToUs(assemblyFactory?.findSingleBgmAssembly()?.effectData?.duration ?: 0)
        val videoDuration = getVideoDuration()
        return if (bgmDurationUs > videoDuration) {
            videoDuration
        } else bgmDurationUs
    }
}
