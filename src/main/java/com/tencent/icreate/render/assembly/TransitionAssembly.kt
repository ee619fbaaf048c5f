/*
 * Builds a transition entity from a PAG file and installs it on the session at the clip position
 * matched by the effect's transitionClipId. The position comes from mapping that id to a source id
 * and searching the render model's clip assets; without a match nothing is installed. The
 * transition component is told which two PAG layers carry the video tracks, taken from layers
 * whose first mark description contains the videoTrack text.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.utils.TemplateRenderExt
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.pag.ImageLayerData
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.FileUtils
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component
import java.util.UUID

/**
 * 转场
 */
class TransitionAssembly(
    iCutSession: ICutSession,
    effectData: EffectData
) : PagAssembly(iCutSession, effectData) {

    companion object {
        private const val TRANSITION_LAYER_COUNT = 2
        private const val INVALID_INDEX = -1
        private const val PAG_VIDEO_TRACK = "videoTrack"
    }

    override fun handleEntity() {
        val index = findIndexById(effectData.transitionClipId)
        if (index == INVALID_INDEX) {
            return
        }

        iCutSession.setTransition(createEntity(), index)
    }

    override fun createEntity(): Entity {
        val srcPath = getSourcePath(effectData.id)
        // A fresh random key on each call keeps every transition's input source distinct, even
        // when the same PAG path is reused.
        val imageSourceInfo = TavCut.getInputSourceCreator()
            .createPagAsset(srcPath, UUID.randomUUID().toString())
        val pag = createPAGComponent(srcPath, imageSourceInfo.key) ?: return Entity()
        val transition = TavCut.getEntityCreator().createEntity("Transition", listOf(pag))
        iCutSession.addInputSource(imageSourceInfo)
        return transition
    }

    override fun createPAGComponent(pagPath: String, id: String): Component? {
        val trackIndex = getTransitionTrackIndex(pagPath)
        return TavCut.getComponentCreator()
            .createTransition(id, 0L, trackIndex.first, trackIndex.second)
    }

    private fun findIndexById(transitionClipId: String?): Int {
        val sourceMask = iCutSession.getRenderModel()
        if (sourceMask == null) {
            return INVALID_INDEX
        }

        val sourceId = TemplateRenderExt.getSourceIdFromMapping(transitionClipId)
        if (sourceId.isNullOrEmpty()) {
            return INVALID_INDEX
        }

        // The first clip asset whose sourceId matches wins, and its list position is the index
        // handed to setTransition.
        sourceMask.getClipsAssets().forEachIndexed { index, imageSource ->
            if (imageSource.sourceId == sourceId) {
                return index
            }
        }
        return INVALID_INDEX
    }

    private fun getTransitionTrackIndex(path: String): Pair<Int, Int> {
        val ret = Pair(0, 1)
        val layers = findVideoTrackLayer(path)
        // Exactly two marked layers give their layer indexes in list order; zero, one, or three or
        // more marked layers fall back to layers 0 and 1.
        return if (layers.size == TRANSITION_LAYER_COUNT) {
            Pair(layers[0].layerIndex, layers[1].layerIndex)
        } else {
            ret
        }
    }

    private fun findVideoTrackLayer(pagFilePath: String): List<ImageLayerData> {
        if (!FileUtils.exist(pagFilePath)) {
            return emptyList()
        }
        return TavCut.parsePAGFile(pagFilePath)
            ?.imageLayerList
            ?.filter {
                // Only the first mark is checked and the match ignores case, so a description such
                // as "VideoTrack_A" also counts.
                it.layerMarkList.firstOrNull()?.desc?.contains(PAG_VIDEO_TRACK, true) == true
            } ?: emptyList()
    }
}
