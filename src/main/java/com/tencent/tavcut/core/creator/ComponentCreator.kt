/*
 * Builds lightAssetKit components, each by creating a fresh instance and setting its fields in
 * place, mostly inside apply blocks. Several methods delegate: the two-argument transition
 * supplies layer indexes 0 and 1, and the effect PAG asset chooses a ReplaceType, puts it in one
 * ReplaceItem and hands it to createPAGAsset. Beauty, face tracking and the AI texture component
 * take no parameters and are filled with fixed values. The private adjustItemConvert turns a float
 * into an integer step by scaling it by a unit.
 */
package com.tencent.tavcut.core.creator

import com.google.gson.JsonObject
import kotlin.math.roundToInt
import org.light.lightAssetKit.components.AITextureComponent
import org.light.lightAssetKit.components.AudioEffect
import org.light.lightAssetKit.components.AudioSource
import org.light.lightAssetKit.components.Beauty
import org.light.lightAssetKit.components.Camera
import org.light.lightAssetKit.components.CustomGraph
import org.light.lightAssetKit.components.EntityIdentifier
import org.light.lightAssetKit.components.ExternalRender
import org.light.lightAssetKit.components.FaceTracking
import org.light.lightAssetKit.components.FilterGroup
import org.light.lightAssetKit.components.Image
import org.light.lightAssetKit.components.LUTFilter
import org.light.lightAssetKit.components.PAGAsset
import org.light.lightAssetKit.components.ReplaceItem
import org.light.lightAssetKit.components.Script
import org.light.lightAssetKit.components.Smooth
import org.light.lightAssetKit.components.Stretch
import org.light.lightAssetKit.components.SubAssetComponent
import org.light.lightAssetKit.components.TimeOffset
import org.light.lightAssetKit.components.Transition
import org.light.lightAssetKit.enums.AudioSourceType
import org.light.lightAssetKit.enums.PAGScaleMode
import org.light.lightAssetKit.enums.ReplaceType

object ComponentCreator : IComponentCreator {

    /**
     * Face slots 0 to 4 in the texture; createFaceTracking puts all five into faceIndex in this
     * order.
     */
    private const val FIRST_FACE_IN_TEXTURE = 0

    private const val SECOND_FACE_IN_TEXTURE = 1
    private const val THIRD_FACE_IN_TEXTURE = 2
    private const val FOUR_FACE_IN_TEXTURE = 3
    private const val FIVE_FACE_IN_TEXTURE = 4

    private const val DEFAULT_FACE_POINTS = 64
    /**
     * Units for adjustItemConvert, which returns round((originValue - baseValue) * baseUnit); for
     * example 0.5 with base 0 gives 100 with the 200 unit and 50 with the default 100.
     */
    private const val ADJUST_ITEM_SHARPNESS_CONVERT_UNIT = 200
    private const val ADJUST_ITEM_DEFAULT_CONVERT_UNIT = 100

    /**
     * Sets loopCount to 0 explicitly; the three-argument overload lets the caller choose it
     * instead.
     */
    override fun createTimeOffset(startOffsetUs: Long, durationUs: Long): TimeOffset {
        return TimeOffset().apply {
            startOffset = startOffsetUs
            loopCount = 0
            duration = durationUs
        }
    }


    override fun createTimeOffset(startOffsetUs: Long, durationUs: Long, loopCount: Int): TimeOffset {
        return TimeOffset().apply {
            startOffset = startOffsetUs
            duration = durationUs
            this.loopCount = loopCount
        }
    }

    override fun createPAGAsset(
        resourceId: String,
        replacement: List<ReplaceItem>,
        scaleMode: PAGScaleMode
    ): PAGAsset {
        val pagAsset = PAGAsset()
        pagAsset.src = resourceId
        // Copies the list into a new ArrayList, so later adds or removes on the caller's list do
        // not reach the asset.
        pagAsset.replacement = ArrayList(replacement)
        pagAsset.scaleMode = scaleMode
        return pagAsset
    }

    override fun createEffectPAGAsset(
        resourceId: String,
        scaleMode: PAGScaleMode,
        replaceIndex: Int,
        usage: Int,
        imageLayerSize: Int
    ): PAGAsset {
        val replaceItem = ReplaceItem()
        val replaceType: ReplaceType

        // Choice of ReplaceType from usage and imageLayerSize: usage 1 with size 1 gives
        // FilterReplacement, usage 2 with size 2 gives Image, usage 0 gives Image for any size,
        // and every other pair falls through to FilterReplacement, e.g. usage 2 with size 1 or
        // usage 1 with size 2.
        if (usage == 1 && imageLayerSize == 1) {
            replaceType = ReplaceType.FilterReplacement
        } else if (usage == 2 && imageLayerSize == 2) {
            replaceType = ReplaceType.Image
        } else if (usage == 0){
            replaceType = ReplaceType.Image
        } else {
            replaceType = ReplaceType.FilterReplacement
        }

        replaceItem.index = replaceIndex
        // Only index comes from the caller; sourceIndex is fixed at -1 for this item.
        replaceItem.sourceIndex = -1
        replaceItem.replaceType = replaceType
        replaceItem.src = ""
        // The single item goes through createPAGAsset, which copies it into the asset's
        // replacement list.
        return createPAGAsset(resourceId, listOf(replaceItem), scaleMode)
    }

    override fun createEntityIdentifier(name: String): EntityIdentifier {
        return EntityIdentifier().apply { this.name = name }
    }

    override fun createLutFilter(resourceId: String, intensity: Float): LUTFilter {
        return LUTFilter().apply {
            src = resourceId
            this.intensity = intensity
        }
    }

    override fun createAudioSource(resourceId: String, volume: Float, speed: Float): AudioSource {
        return AudioSource().apply {
            this.src = resourceId
            this.volume = volume
            this.speed = speed
        }
    }

    override fun createAudioSource(resourceId: String, volume: Float, speed: Float, type: AudioSourceType): AudioSource {
        return AudioSource().apply {
            this.src = resourceId
            this.volume = volume
            this.speed = speed
            this.audioSourceType = type
        }
    }

    override fun createTransition(resourceId: String, durationUs: Long): Transition {
        // Uses layer indexes 0 and 1 with the given duration.
        return createTransition(resourceId, durationUs, 0, 1)
    }

    override fun createTransition(
        resourceId: String,
        durationUs: Long,
        firstLayerIndex: Int,
        lastLayerIndex: Int
    ): Transition {
        return Transition().apply {
            src = resourceId
            firstIndex = firstLayerIndex
            lastIndex = lastLayerIndex
            duration = durationUs
        }
    }

    override fun createCustomGraph(resourceId: String): CustomGraph {
        return CustomGraph().apply {
            resourcePath = resourceId
        }
    }

    override fun createScript(resourceId: String): Script {
        return Script().apply {
            scriptPath = resourceId
        }
    }

    override fun createExternalRender(key: String, data: String): ExternalRender {
        return ExternalRender().apply {
            this.key = key
            this.data = data
        }
    }

    /**
     * The index becomes the only element of a new indexes list.
     */
    override fun createSingleMedia(index: Int, resourceId: String): SubAssetComponent {
        return SubAssetComponent().apply {
            indexes = ArrayList<Int>().apply {
                add(index)
            }
        }
    }

    override fun createImage(resourceId: String, durationUs: Long, scaleMode: PAGScaleMode) = Image().apply {
        src = resourceId
        duration = durationUs
        this.scaleMode = scaleMode
    }

    override fun createCamera(key: String): Camera {
        return Camera().apply {
            renderTargetKey = key
        }
    }

    /**
     * 音频特效
     */
    override fun createAudioEffect(preset: String): AudioEffect {
        return AudioEffect().apply {
            this.preset = preset
        }
    }

    /**
     *  美颜
     */
    override fun createBeauty(): Beauty {
        // Most alphas start at 0.5, eye lightening at 1 and the skin colour slider at 0.
        return Beauty().apply {
            this.deepSmoothAlpha = 0.5f
            this.eyeLightenAlpha = 1f
            this.eyePouchAlpha = 0.5f
            this.eyebrowContrastAlpha = 0.5f
            this.faceFeatureBlendFaceAlpha = 0.5f
            this.faceFeatureTeethLutAlpha = 0.5f
            this.imageContrastAlpha = 0.5f
            this.skinColorSlider = 0f
            this.wrinkleAlpha = 0.5f
        }
    }


    /**
     * 人脸识别
     */
    override fun createFaceTracking(): FaceTracking {
        val alignPoint = DEFAULT_FACE_POINTS
        // Tracking follows translation, scale and rotation on both x and y, plus rotation on z.
        // Detection refines results and neither waits for the first frame nor detects on every
        // frame.
        return FaceTracking().apply {
            isEnabled = true
            alignPoints = ArrayList(alignPoint)
            faceIndex = ArrayList<Int>(listOf(
                FIRST_FACE_IN_TEXTURE, SECOND_FACE_IN_TEXTURE, THIRD_FACE_IN_TEXTURE,
                FOUR_FACE_IN_TEXTURE, FIVE_FACE_IN_TEXTURE
            ))
            genderBinding = ""
            isAllFrameDetect = false
            isRefine = true
            isWaitFirstFrameDetect = false
            scalePivotPoint1 = 0
            scalePivotPoint2 = 0
            isXAxisRotateTrack = true  // x 轴跟踪旋转
            isXAxisScale = true
            isXAxisTrack = true
            isYAxisRotateTrack = true
            isYAxisScale = true
            isYAxisTrack = true
            isZAxisRotateTrack = true
        }
    }

    /**
     * 变速
     */
    override fun createStretch(): Stretch {
        return Stretch()
    }

    /**
     * 美颜滤镜
     */
    override fun createSmooth(): Smooth {
        return Smooth()
    }


    /**
     * 滤镜调节
     * 默认以 100 作为调节单位。
     */
    private fun adjustItemConvert(
        originValue: Float,
        baseValue: Float = 0f,
        baseUnit: Int = ADJUST_ITEM_DEFAULT_CONVERT_UNIT
    ) = ((originValue - baseValue) * baseUnit).roundToInt()

    override fun createAITextureComponent(): AITextureComponent {
        // Input parameters for the AI pass: deblur and watermark off, HDR on.
        val jsonObject = JsonObject()
        jsonObject.addProperty("enable_deblur", false)
        jsonObject.addProperty("enable_hdr", true)
        jsonObject.addProperty("enable_watermark", false)
        // Reads camera input, returns results in real time and starts with an empty render target
        // list.
        val component = AITextureComponent().apply {
            aiType = "PIC_ENHANCE_AGENT"
            aiInputType = "camera"
            aiTextureInputParams = jsonObject
            isRealTimeResult = true
            renderTargetList = ArrayList()
        }
        return component
    }

    override fun createAITextureComponent(aiType: String): AITextureComponent {
        TODO("Not yet implemented")
    }
    override fun createFilterGroup() = FilterGroup()
}
