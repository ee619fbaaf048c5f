/*
 * Holds one timeline effect's timing, placement, clip-audio, transition and voice-change settings,
 * and converts it to and from an Android Parcel. writeToParcel writes every field in a fixed
 * order, and the private Parcel constructor reads them back in that same order, so a field added
 * to one must be added at the same position in the other. The nullable position, scale and layers
 * objects are each preceded by a 1 or 0 presence flag. ext is always written inline, with no flag,
 * by EffectExt itself. The CREATOR companion sends Parcel reads to the private constructor.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 特效数据
 */
data class EffectData(
    var type: String? = null,
    var id: String? = null,
    var name: String? = null,
    var url: String? = null,
    var start: Int = 0,
    var duration: Int = 0,
    var position: PositionConfig? = null,
    var scale: ScaleConfig? = null,
    var layers: LayersData? = null,

    var replayStart: Int = 0, //裁剪片段开始时间
    var speed: Float = 1.0f, //裁剪片段速度
    var volume: Float = 1.0f, //裁剪片段音量
    var trailoff: Boolean = false, //尾部是否淡出
    var trailoffDuration: Int = 0, //尾部淡出时长
    var trailoffEndVolume: Float = 0f, //尾部淡出目标音量
    var transitionClipId: String? = "", //转场当前子片段ID
    var intensity: Float = 1.0f, //转场效果强度
    var startValue: Float = 0f, //变声效果起始值
    var endValue: Float = 1.0f, //变声效果结束值
    var fadeIn: Boolean = false, //变声渐变效果
    var fadeInDuration: Int = 0, //变声渐变效果时长
    var assetStart: Int = 0,

    val ext: EffectExt = EffectExt()
) : Parcelable {
    /**
     * Values are read strictly in the order writeToParcel writes them, and one misplaced read
     * shifts every later value. Booleans come in as ints, where any nonzero value means true. For
     * position, scale and layers the flag int is read first; a 0 gives null and no further data is
     * read for that object.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) PositionConfig.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ScaleConfig.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) LayersData.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        EffectExt.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeInt(start)
        parcel.writeInt(duration)
        // Nullable parcelables are written as a presence flag followed by the content
        val position = this.position
        if (position != null) {
            parcel.writeInt(1)
            position.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val scale = this.scale
        if (scale != null) {
            parcel.writeInt(1)
            scale.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val layers = this.layers
        if (layers != null) {
            parcel.writeInt(1)
            layers.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(replayStart)
        parcel.writeFloat(speed)
        parcel.writeFloat(volume)
        // The boolean is stored as 1 or 0, and the constructor maps any nonzero value back to
        // true.
        parcel.writeInt(if (trailoff) 1 else 0)
        parcel.writeInt(trailoffDuration)
        parcel.writeFloat(trailoffEndVolume)
        // writeString and readString both carry null, so a null transitionClipId comes back as
        // null and not as the "" default.
        parcel.writeString(transitionClipId)
        parcel.writeFloat(intensity)
        parcel.writeFloat(startValue)
        parcel.writeFloat(endValue)
        parcel.writeInt(if (fadeIn) 1 else 0)
        parcel.writeInt(fadeInDuration)
        parcel.writeInt(assetStart)
        // ext cannot be null, so it needs no presence flag. The constructor's last read hands the
        // parcel to EffectExt's creator at this same point in the stream.
        ext.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<EffectData> {
        override fun createFromParcel(parcel: Parcel): EffectData {
            return EffectData(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<EffectData?> {
            return arrayOfNulls(size)
        }
    }
}
