/*
 * Declares render operations on top of IRender for two avatars, where most members take isLocal to
 * choose which one they act on. Setup starts from initTextureView and createAvatarView, and
 * isAvatarViewCreated reports the result per side. Resource, makeup, pinch-face, animation,
 * physics and AI-data calls then shape each avatar. Layout calls switch the view mode and size the
 * small view.
 */
package com.tencent.filament.zplan

import com.tencent.filament.zplan.data.AvatarAIInfo
import com.tencent.filament.zplan.data.ZPlanPinchFaceModel
import com.tencent.filament.zplan.listener.IAVChatRenderEventsCallback
import com.tencent.filament.zplan.render.api.IRender
import com.tencent.filament.zplan.view.AVFilamentTextureView

interface IZplanAVChatRender : IRender {
    fun updateMaterialRootPath(path: String)

    fun update3DMMPath(path: String)

    fun loadLut(isLocal: Boolean, lutPath: String)

    fun loadAnimation(
        isLocal: Boolean,
        animationGltfPath: String,
        animationID: Int,
        isFemale: Boolean,
    )

    /**
     * delayFrame defaults to 3, and the listener's success call repeats the isLocal flag so one
     * listener can tell the two avatars apart.
     */
    fun reloadAvatar(
        isLocal: Boolean,
        isMale: Boolean,
        listener: AVChatReloadAvatarListener,
        delayFrame: Int = 3
    )

    fun removeAvatarView(isLocal: Boolean)

    fun updateAvatarResource(
        isLocal: Boolean, resourcePathMap: HashMap<String, String>
    )

    fun updateMakeupSlotColor(
        isLocal: Boolean, slotName: String, r: Int, g: Int, b: Int, a: Int
    )

    fun updateMakeupSlotTexture(
        isLocal: Boolean,
        slotName: String,
        textureAbsPath: String,
        jsonAbsPath: String
    )

    fun applyPinchFace(isLocal: Boolean)

    /**
     * Unlike most members, this call and loadLight take no isLocal flag.
     */
    fun setAnimationListener(listener: IAnimationListener)

    fun loadPhysic(
        isLocal: Boolean,
        physicPath: String
    )

    fun loadLight(iblPath: String)

    /**
     * Capture here hands back a texture id through IRecordTextureFrame, not pixel bytes.
     */
    fun recordFrame(listener: IRecordTextureFrame)

    fun changeViewMode(isDoubleHorizontal: Boolean)

    fun switchToBigView(isLocal: Boolean)

    fun setRenderEventsListener(listener: IAVChatRenderEventsCallback)

    fun applyAIDataToAvatar(isLocal: Boolean, avatarAIInfo: AvatarAIInfo)

    fun updateAvatarViewBg(isLocal: Boolean, gltfPath: String, imageName: String)

    fun updateSmallViewLayoutParams(width: Int, height: Int, left: Int, bottom: Int)

    fun loadPinchFaceConfig(
        isLocal: Boolean,
        pinchFaceConfigPath: String,
        pinchFaceModels: Array<ZPlanPinchFaceModel>,
        itemIdArray: Array<String>,
        isFemale: Boolean
    )

    fun initTextureView(filamentTextureView: AVFilamentTextureView)

    fun createAvatarView(isLocal: Boolean): Boolean

    fun isAvatarViewCreated(isLocal: Boolean): Boolean

    /**
     * Avatars are selected here by an integer index instead of the isLocal flag.
     */
    fun cleanAvatar(index: Int)

    fun mirrorAvatar(isLocal: Boolean)
}
