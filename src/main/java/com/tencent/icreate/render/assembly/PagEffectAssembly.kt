/*
 * Turns a PAG effect into a timed render entity and adds it to the cut session, optionally feeding
 * the current video clip into the PAG's video-track layers. handleEntity drops effects that start
 * after the total duration and otherwise calls createEntity. createEntity registers the PAG file
 * as an input source, builds the PAG asset component, a screen transform, an identifier and a time
 * offset, and wraps them in one entity. Replacing the video layers reads the session's clip list
 * to find the clip under the effect start, and in ORIGIN mode registers that clip as an extra
 * input source.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.ClipMode
import com.tencent.icreate.render.ext.createScreenTransform
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.render.builder.light.model.pag.ImageLayerData
import com.tencent.tavcut.core.render.builder.light.model.pag.PagEffectData
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.TimeUtils
import java.util.UUID
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component
import org.light.lightAssetKit.components.Rect
import org.light.lightAssetKit.components.ReplaceItem
import org.light.lightAssetKit.components.TimeRange
import org.light.lightAssetKit.enums.PAGScaleMode
import org.light.lightAssetKit.enums.ReplaceType
import org.light.lightAssetKit.enums.ScaleMode

class PagEffectAssembly(
    iCutSession: ICutSession,
    effectData: EffectData,
    private val clipMode: ClipMode
) : PagAssembly(iCutSession, effectData) {

    companion object {
        private const val PAG_VIDEO_TRACK = "videoTrack"
        private const val VIDEO_CLIP_INVALID = ""
    }

    /**
     * Returns null when the PAG file cannot be parsed, and createEntity then falls back to a bare
     * Entity. Replace items are listed in this order: video-track frames, then text layers, then
     * image layers.
     */
    override fun createPAGComponent(pagPath: String, id: String): Component? {
        val pagEffectData = TavCut.parsePAGFile(pagPath) ?: return null
        val componentList = mutableListOf<ReplaceItem>().apply {
            addAll(frameReplaceItem(pagEffectData))
            addAll(textReplaceItemList(pagEffectData))
            addAll(imageReplaceItemList(pagEffectData))
        }
        return TavCut.componentCreator.createPAGAsset(id, componentList, PAGScaleMode.Zoom)
    }

    override fun createEntity(): Entity {
        val effectPagPath = getSourcePath(effectData.id)
        val pagInputSource = TavCut.inputSourceCreator.createPagAsset(effectPagPath)
        // When no component can be built, the PAG input source is never added to the session.
        val pagComponent = createPAGComponent(effectPagPath, pagInputSource.key) ?: return Entity()
        // For example, a 1920x1080 render gives a ratio of about 1.778, so the view is about
        // 2275.6 by 1280.
        val ratio = renderSize.width / (renderSize.height * 1.0)
        // Fixed view height of 1280, width follows the render aspect ratio
        val screenTransform = TavCut.componentCreator
            .createScreenTransform(
                0f,
                0f,
                (1280 * ratio).toFloat(),
                1280f
            )
        // The entity starts at the effect start in microseconds and lasts
        // getEffectRealDurationUs(), not the raw effect duration.
        val timeOffset = TavCut.componentCreator.createTimeOffset(effectData.start.msToUs(), getEffectRealDurationUs())
        val entityIdentifier =
            TavCut.componentCreator.createEntityIdentifier(effectData.id.toString())
        val entity =
            TavCut.entityCreator.createEntity(
                entityIdentifier.name,
                listOf(pagComponent, screenTransform, entityIdentifier, timeOffset)
            )
        iCutSession.addInputSource(pagInputSource)
        return entity
    }

    override fun handleEntity() {
        // A start exactly equal to totalDurationUs is still added; only a later start is skipped.
        if (effectData.start.msToUs() > totalDurationUs) {
            return
        }
        val pagEntity = createEntity()
        iCutSession.addVideoSourceEntity(pagEntity)
    }

    private fun frameReplaceItem(pagData: PagEffectData): List<ReplaceItem> {
        val replaceIndex = findTrackLayer(pagData.imageLayerList, true)
        // At most one video clip input source is created per call, and every video-track layer
        // shares its key.
        val videoClip = if (keepVideoOriginal()) createVideoClip() else VIDEO_CLIP_INVALID
        // A PAG with no marked video-track layer still gets a single replace item at layer index
        // 0.
        return if (replaceIndex.isEmpty()) {
            listOf(createReplaceItem(0, videoClip))
        } else {
            replaceIndex.map { createReplaceItem(it.layerIndex, videoClip) }.toList()
        }
    }

    private fun createReplaceItem(replaceIndex: Int, videoKey: String): ReplaceItem {
        return ReplaceItem().apply {
            index = replaceIndex
            interactive = true
            scaleMode = ScaleMode.LetterBox
            // An Image replacement needs both ORIGIN mode and a real clip key; if the clip lookup
            // fails, the item falls back to FilterReplacement.
            if (keepVideoOriginal() && videoKey != VIDEO_CLIP_INVALID) {
                replaceType = ReplaceType.Image
                src = videoKey
            } else {
                replaceType = ReplaceType.FilterReplacement
                // 不设置videoClip的ReplaceItem
            }
        }
    }

    private fun createVideoClip(): String {
        // With no render model, or no clip covering the effect start, no input source is added and
        // the empty key is returned.
        val (clipSource, preDurationUs) = findClipsAsset() ?: return VIDEO_CLIP_INVALID
        val clipData = TavCut.inputSourceCreator.createVideoClipData(
            id = UUID.randomUUID().toString(),
            path = clipSource.path ?: "",
            timeRange = calReplaceClipTimeRange(clipSource, preDurationUs),
            frame = Rect(0f, 0f, 0f, 0f)
        )
        iCutSession.addInputSource(clipData)
        return clipData.key
    }

    private fun calReplaceClipTimeRange(clip: ClipSource, preDurationUs: Long): TimeRange {
        // This converts the effect start into a position inside the source file. With clips of
        // 3,000,000 and 5,000,000 us, a start of 4000 ms and a startOffset of 500,000, the result
        // is 4,000,000 - 3,000,000 + 500,000 = 1,500,000.
        return TimeRange(
            TimeUtils.msToUs(effectData.start) - preDurationUs + (clip.startOffset ?: 0),
            0
        )
    }

    private fun keepVideoOriginal(): Boolean {
        return clipMode == ClipMode.ORIGIN
    }

    private fun findTrackLayer(
        imageLayerList: List<ImageLayerData>,
        isVideoTrack: Boolean
    ): List<ImageLayerData> {
        return if (isVideoTrack) {
            imageLayerList.filter { it.findVideoTrack() }
        } else {
            imageLayerList.filter { !it.findVideoTrack() }
        }
    }

    private fun findClipsAsset(): Pair<ClipSource, Long>? {
        var sumDuration = 0L
        iCutSession.renderModel?.clipsAssets?.forEach {
            // Durations are summed and compared against the start in microseconds. Because the
            // test is strict, a start exactly on a clip boundary picks the next clip. The returned
            // pair holds the matching clip and the total duration of all clips before it.
            if (sumDuration + it.duration > TimeUtils.msToUs(effectData.start)) {
                return Pair(it, sumDuration)
            }
            sumDuration += it.duration
        }
        return null
    }

    private fun ImageLayerData.findVideoTrack(): Boolean {
        // Only the first layer mark is checked, matching "videoTrack" case-insensitively; a layer
        // with no marks is not a video track.
        val firstMark = this.layerMarkList.firstOrNull()
        return firstMark?.desc?.contains(PAG_VIDEO_TRACK, ignoreCase = true) ?: false
    }

}
