// Stand-in for the video edit SDK's component creator type (a renderer's, not rebuilt): the
// factories that the project's ComponentCreator provides.
package com.tencent.tavcut.core.creator

import org.light.lightAssetKit.components.*
import org.light.lightAssetKit.enums.AudioSourceType
import org.light.lightAssetKit.enums.PAGScaleMode

interface IComponentCreator {
    fun createTimeOffset(startOffsetUs: Long, durationUs: Long): TimeOffset
    fun createTimeOffset(startOffsetUs: Long, durationUs: Long, loopCount: Int): TimeOffset
    fun createPAGAsset(resourceId: String, replacement: List<ReplaceItem>, scaleMode: PAGScaleMode): PAGAsset
    fun createEffectPAGAsset(resourceId: String, scaleMode: PAGScaleMode, replaceIndex: Int, usage: Int, imageLayerSize: Int): PAGAsset
    fun createEntityIdentifier(name: String): EntityIdentifier
    fun createLutFilter(resourceId: String, intensity: Float): LUTFilter
    fun createAudioSource(resourceId: String, volume: Float, speed: Float): AudioSource
    fun createAudioSource(resourceId: String, volume: Float, speed: Float, type: AudioSourceType): AudioSource
    fun createTransition(resourceId: String, durationUs: Long): Transition
    fun createTransition(resourceId: String, durationUs: Long, firstLayerIndex: Int, lastLayerIndex: Int): Transition
    fun createCustomGraph(resourceId: String): CustomGraph
    fun createScript(resourceId: String): Script
    fun createExternalRender(key: String, data: String): ExternalRender
    fun createSingleMedia(index: Int, resourceId: String): SubAssetComponent
    fun createImage(resourceId: String, durationUs: Long, scaleMode: PAGScaleMode): Image
    fun createCamera(key: String): Camera
    fun createAudioEffect(preset: String): AudioEffect
    fun createBeauty(): Beauty
    fun createFaceTracking(): FaceTracking
    fun createStretch(): Stretch
    fun createSmooth(): Smooth
    fun createAITextureComponent(): AITextureComponent
    fun createAITextureComponent(aiType: String): AITextureComponent
    fun createFilterGroup(): FilterGroup
}
