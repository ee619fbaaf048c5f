/*
 * Keeps process-wide render bookkeeping in one object: a map from clip id to source id, a running
 * total of added clip durations, and the end times of type-1 clips. reset clears all of it
 * together, gives the session a new empty render model and clears the assembly factory, so callers
 * must record clips only after the reset that starts a render.
 */
package com.tencent.icreate.render.utils

import com.tencent.icreate.render.AssemblyFactory
import com.tencent.icreate.render.ICreateKit
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.session.ICutSession

internal object TemplateRenderExt {

    private var lastRenderTime: Long = 0L   // 上一次重置渲染的时间

    fun reset(iCutSession: ICutSession, assemblyFactory: AssemblyFactory?) {
        val now = System.currentTimeMillis()
        // If the previous reset ended 300 ms ago or less, the calling thread sleeps a full 300 ms,
        // not just the remaining gap, before any state is cleared.
        if (now - lastRenderTime <= MIN_RENDER_INTERVAL) {
            Thread.sleep(MIN_RENDER_INTERVAL) // 阻塞后方渲染操作
        }
        transitionMap.clear()
        sourcePlayTimeList.clear()
        addedClipTotalDuration = 0
        resetRenderModel(iCutSession)
        assemblyFactory?.clear()

        lastRenderTime = System.currentTimeMillis()
    }

    fun lastRenderTime(): Long = lastRenderTime

    fun saveSourceIdMapping(clipId: String, sourceId: String) {
        transitionMap[clipId] = sourceId
    }

    /**
     * Every clip adds to the total, but only type 1 records a cut-off point; e.g. type 0 of
     * 1000000 us then type 1 of 2000000 us appends 3000000.
     */
    fun saveClipDuration(clipType: Int, durationUs: Long) {
        addedClipTotalDuration += durationUs
        if (clipType == 1) {
            sourcePlayTimeList.add(addedClipTotalDuration)
        }
    }

    fun getSourceIdFromMapping(clipId: String?): String? {
        return transitionMap[clipId]
    }

    fun getSourcePath(resId: String?): String {
        return ICreateKit.templateResDir + "/" + resId
    }

    private fun resetRenderModel(iCutSession: ICutSession) {
        iCutSession.renderModel = TavCut.loadOrCreateTemplate(emptyList())
    }

    /**
     * Holds only the latest source id for each clip id; saving the same clip id again replaces it.
     */
    private val transitionMap = HashMap<String, String>()
    private const val MIN_RENDER_INTERVAL = 300L
    private var addedClipTotalDuration: Long = 0L       // 已添加的素材累计总时长
    var sourcePlayTimeList: MutableList<Long> = arrayListOf()   // 素材播放时间段的截止点

}
