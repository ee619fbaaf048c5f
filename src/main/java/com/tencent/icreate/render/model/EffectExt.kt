/*
 * Carries an effect's extra settings: the source audio id, the sticker id, the sticker's width and
 * height, and its rotation. It is flattened as two strings, two ints and a float, in that order,
 * and the private constructor reads them back in the same order. EffectData writes and reads it
 * inline as its last block.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

data class EffectExt (
    val audioId: String = "", // 音频变声的来源audioId
    var stickerId: String = "", // 贴纸ID
    var stickerWidth: Int = 0,  // 贴纸区域的宽度
    var stickerHeight: Int = 0, // 贴纸区域的高度
    var rotate: Float = 0f, // 贴纸的旋转角度
) : Parcelable {
    /**
     * Both string reads are asserted non-null. writeToParcel only writes the non-null String
     * properties, so its own output meets this, but a parcel holding a null string at either
     * position throws here.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioId)
        parcel.writeString(stickerId)
        parcel.writeInt(stickerWidth)
        parcel.writeInt(stickerHeight)
        parcel.writeFloat(rotate)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EffectExt> =
            object : Parcelable.Creator<EffectExt> {
                override fun createFromParcel(parcel: Parcel) = EffectExt(parcel)

                override fun newArray(size: Int) = arrayOfNulls<EffectExt>(size)
            }
    }
}
