/*
 * Event announcing a new map object with its placement, size and depth; the avatar and image
 * resources are mutable and may be set after construction.
 */
package com.tencent.filament.zplan.scene.square

data class AddObjectEvent(
    /** 对象 ID 唯一对象的标识 */
    val id: String,
    /** 对象类型 */
    val type: ObjectType,
    /** 位置信息 */
    val location: Location,
    /** 大小信息 */
    val size: Size,
    /** 前后信息 */
    val depth: Float,

    /** avatar资源信息 */
    var avatarResource: SquareAvatarData? = null,
    /** image资源信息 */
    var imageResource: SquareImageData? = null
) : SquareMapEvent(NAME) {
    companion object {
        /**
         * Passed to SquareMapEvent as this event's name.
         */
        const val NAME = "SquareMapScene.EVENT_ON_ADD_OBJECT"
    }
}
