/*
 * Declares avatar render operations on top of IRender, with no flag to pick among avatars. Callers
 * can load avatar resources, makeup slots, pinch-face configuration, animation, physics, light and
 * LUT files, then reload or clear the avatar. A frame can also be captured as pixel bytes through
 * IRecordFrame. Reload and capture report back through listener interfaces instead of return
 * values.
 */
package com.tencent.filament.zplan

import com.tencent.filament.zplan.data.ZPlanPinchFaceModel
import com.tencent.filament.zplan.render.api.IRender

interface IFilamentNativeRender : IRender {
    fun updateAvatar(
        resourcePathMap: HashMap<String, String>
    )

    fun applyPinchFace()

    /**
     * delayFrame defaults to 3 when omitted.
     */
    fun reloadAvatar(
        listener: ReloadAvatarListener,
        delayFrame: Int = 3
    )

    fun updateMakeupSlotColor(slotName: String, r: Int, g: Int, b: Int, a: Int)

    fun updateMakeupSlotTexture(
        slotName: String,
        textureAbsPath: String,
        jsonAbsPath: String
    )

    fun updateMakeupSlotTextureWithOffset(
        slotName: String,
        textureAbsPath: String,
        offset: FloatArray
    )

    fun loadLut(lutPath: String)

    fun cleanAvatar()

    fun setAnimationListener(listener: IAnimationListener)

    fun loadAnimation(
        animationGltfPath: String,
        animationID: Int,
        isFemale: Boolean,
    )

    fun loadPinchFaceConfig(
        pinchFaceConfigPath: String,
        pinchFaceModels: Array<ZPlanPinchFaceModel>,
        itemIdArray: Array<String>,
        isFemale: Boolean
    )

    fun loadPhysic(physicPath: String)

    fun loadLight(iblPath: String)

    fun recordFrame(listener: IRecordFrame)
}
