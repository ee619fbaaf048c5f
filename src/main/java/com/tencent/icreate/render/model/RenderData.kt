/*
 * Parcels a template and its share texts. Plain fields are written directly and booleans as 1 or
 * 0. The nullable clip list, effect list, clip mode and share block go through writeValue, which
 * keeps null. createFromParcel reads them in the same order and needs the class loader to rebuild
 * the Parcelable items inside.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

/** A server template: its canvas, clips, effects, cover time and share texts. */
data class RenderData(
    val id: String = "",
    var name: String? = null,
    val renderWidth: Int = 0,
    val renderHeight: Int = 0,
    val clips: List<ClipsData>? = null,
    val clipVolumeUniform: Boolean = false,
    var effects: List<EffectData>? = null,
    val clipMode: Int? = null,
    val coverTime: Float = 0f,
    val useBase: Boolean = false,
    val channelShare: ChannelShare? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(renderWidth)
        parcel.writeInt(renderHeight)
        // writeValue stores a list item by item, each ClipsData as a Parcelable tagged with its
        // class name.
        parcel.writeValue(clips)
        // On reading, any non-zero int counts as true.
        parcel.writeInt(if (clipVolumeUniform) 1 else 0)
        parcel.writeValue(effects)
        parcel.writeValue(clipMode)
        parcel.writeFloat(coverTime)
        parcel.writeInt(if (useBase) 1 else 0)
        parcel.writeValue(channelShare)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RenderData> {
        /**
         * readValue uses this loader to find the classes named in the parcel when it rebuilds list
         * items and the share block.
         */
        private val loader = RenderData::class.java.classLoader

        /**
         * readValue returns Any?, so the element types of the list casts are not checked. A null
         * id reads back as an empty string.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = RenderData(
            parcel.readString() ?: "", parcel.readString(), parcel.readInt(), parcel.readInt(),
            parcel.readValue(loader) as List<ClipsData>?, parcel.readInt() != 0, parcel.readValue(loader) as List<EffectData>?,
            parcel.readValue(loader) as Int?, parcel.readFloat(), parcel.readInt() != 0, parcel.readValue(loader) as ChannelShare?
        )

        override fun newArray(size: Int): Array<RenderData?> = arrayOfNulls(size)
    }
}

/** The texts a template's video is shared with. */
data class ChannelShare(
    val contentId: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val shareInfos: String? = null
) : Parcelable {
    /**
     * Null strings are written, and read back, as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(shareInfos)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChannelShare> {
        override fun createFromParcel(parcel: Parcel) =
            ChannelShare(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ChannelShare?> = arrayOfNulls(size)
    }
}
