/*
 * Contract for objects on the square map covering lookup by render object id, movement, paired
 * interaction animations, frame updates, resources, visibility and teardown.
 */
package com.tencent.filament.zplan.scene.square

/**
 * 地图物体接口
 */
interface ISquareMapObject {

    /**
     * 判断是否拥有这个RenderObject
     */
    fun hasRenderObject(renderObjectId: Long): Boolean

    /**
     * 移动到指定位置
     */
    fun moveTo(location: Location, durationMs: Long)

    /**
     * 交互
     */
    fun interaction(
        hostAnim: SquareAvatarData.AvatarAnim?,
        guestAnim: SquareAvatarData.AvatarAnim?,
        extraAnimGltf: String,
    )

    /**
     * 帧更新
     */
    fun animate(nowTime: Long) {}
    /**
     * play, stop, reset and animate default to no-ops, while the others must be implemented.
     */
    fun play() {}
    fun stop() {}
    fun onFrameRenderEnd(frameId: Long)

    /** 更新资源信息 */
    fun updateResource(resource: Any)

    fun reset() {}

    fun setVisibility(visible: Boolean)

    /** 恢复默认位置 */
    fun resetLocation()

    fun destroy()
}
