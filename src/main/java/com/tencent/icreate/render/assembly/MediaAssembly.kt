/*
 * Builds one render entity for each video or photo clip in the session's render model and sizes it
 * on screen relative to the render size. handleClipsSourceTransform walks the clip assets and
 * skips audio and directory paths. For each remaining clip it wraps a single-media component and
 * an identifier in an entity, attaches a ScreenTransform from createScreenTransform, and adds the
 * entity to the session as a clip effect. createScreenTransform reads the source dimensions, and
 * calScaleRation compares the source and render aspect ratios to pick which axis to stretch and by
 * how much.
 */
package com.tencent.icreate.render.assembly

import android.util.Log

import com.tencent.icreate.render.ext.createScreenTransform
import com.tencent.icreate.render.ext.updateScreenTransform
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.utils.MediaUtils
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.VideoUtils

import java.io.File

import okio.ByteString

import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.ScreenTransform

class MediaAssembly(iCutSession: ICutSession, effectData: EffectData, val noBackground: Boolean = true) :
    EffectAssembly(iCutSession, effectData) {

    companion object {
        /**
         * Width and height used instead of the file's own dimensions when createScreenTransform is
         * told the clip is empty.
         */
        val BLACK_FRAME_SIZE = Pair(500, 281)
    }

    override fun createEntity(): Entity {
        return Entity()
    }

    override fun handleEntity() {
    }

    fun handleClipsSourceTransform() {
        // With no render model or clip list nothing is added; the filter keeps only VIDEO or PHOTO
        // clips whose path is not an existing directory.
        iCutSession.renderModel?.clipsAssets?.filter { isMedia(it) && !isDirectory(it) }
            ?.forEach { clipSource ->
                val index = iCutSession.renderModel?.clipsAssets?.indexOf(clipSource) ?: return
                val component = TavCut.getComponentCreator().createSingleMedia(index, clipSource.sourceId ?: "")
                val sourceId = clipSource.sourceId ?: ""
                val entityIdentifier = TavCut.getComponentCreator().createEntityIdentifier(sourceId)
                val entity =
                    TavCut.getEntityCreator().createEntity(entityIdentifier.name, listOf(component, entityIdentifier))
                // The transform is set on the entity before addClipEffect hands the entity to the
                // session.
                entity.updateScreenTransform(
                    createScreenTransform(
                        clipSource.path ?: "",
                        clipSource.type ?: ClipType.VIDEO,
                        isEmptyClip(clipSource)
                    )
                )
                iCutSession.addClipEffect(entity)
            }
    }

    /**
     * True when the clip's byteArray differs from ByteString.EMPTY; createScreenTransform then
     * uses BLACK_FRAME_SIZE instead of reading the file.
     */
    private fun isEmptyClip(clip: ClipSource) = clip.byteArray != ByteString.EMPTY

    private fun isDirectory(clip: ClipSource) = File(clip.path ?: "").isDirectory

    /**
     * 这里只处理视频和图片，音频不处理。
     */
    private fun isMedia(clip: ClipSource) = clip.type == ClipType.VIDEO || clip.type == ClipType.PHOTO

    private fun createScreenTransform(path: String, clipType: ClipType, isEmptyClip: Boolean): ScreenTransform {
        // 如果不需要处理背景，直接return
        if (!noBackground) {
            return ScreenTransform()
        }

        val (sourceWidth, sourceHeight) = if (isEmptyClip) {
            BLACK_FRAME_SIZE
        } else if (clipType == ClipType.PHOTO) {
            MediaUtils.getImageSize(path)
        } else {
            VideoUtils.getWidthAndHeight(path)
        }
        // A zero or negative dimension from the size lookup leaves the clip with a default
        // ScreenTransform and logs the bad values.
        if (sourceHeight <= 0 || sourceWidth <= 0) {
            Log.e("EffectAssembly", "path:$path error sourceWidth=$sourceWidth sourceHeight=$sourceHeight")
            return ScreenTransform()
        }
        val baseSize = renderSize
        val baseScreenWidth = 1280f
        // The box is 1280 by 1280·renderWidth/renderHeight; for example, a 720x1280 render gives
        // 720, so width below is 720 and height is 1280.
        val baseScreenHeight = baseScreenWidth * baseSize.width / baseSize.height
        val x = 0f
        val y = 0f
        // 设置素材的屏幕宽度
        val width = baseScreenHeight
        val height = baseScreenWidth
        // 是否素材的宽度变化大于高度变化
        val (isChangeWidth, scale) = calScaleRation(sourceWidth.toFloat(), sourceHeight.toFloat())
        val scaleX = if (isChangeWidth) scale else 1f
        val scaleY = if (isChangeWidth) 1f else scale
        return TavCut.getComponentCreator().createScreenTransform(
            x,
            y,
            width,
            height,
            scaleX,
            scaleY,
            0f
        )
    }

    /**
     * Returns whether the source is relatively wider than the render, and the ratio of the two
     * aspect ratios; for example, a 720x1280 render (0.5625) and a 1920x1080 source (1.778) give
     * (true, 3.16), so scaleX becomes 3.16 and scaleY stays 1.
     */
    private fun calScaleRation(sourceWidth: Float, sourceHeight: Float): Pair<Boolean, Float> {
        val baseSize = renderSize
        val baseRatio = baseSize.width * 1.0f / baseSize.height
        val sourceRatio = sourceWidth / sourceHeight
        val isChangeWidth = baseRatio < sourceRatio
        val scale = if (isChangeWidth) {
            sourceRatio / baseRatio
        } else {
            baseRatio / sourceRatio
        }
        return Pair(isChangeWidth, scale)
    }
}
