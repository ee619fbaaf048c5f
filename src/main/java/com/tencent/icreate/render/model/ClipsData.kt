/*
 * Parcels a template clip field by field. createFromParcel reads the fields back in exactly the
 * order they were written, so a new field must be added to both at the same position.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

/** A clip of a template: type 1, 2 or 4 a media file (srcId), 3 a black frame; times in ms. */
data class ClipsData(
    val type: Int = 0,
    val id: String = "",
    var srcId: String = "",
    val duration: Int = 0,
    val srcStart: Int = 0,
    val volume: Float = 1f
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(id)
        parcel.writeString(srcId)
        parcel.writeInt(duration)
        parcel.writeInt(srcStart)
        parcel.writeFloat(volume)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up.
     */
    companion object CREATOR : Parcelable.Creator<ClipsData> {
        /**
         * Null strings read back as empty strings rather than null, so id and srcId are never
         * null.
         */
        override fun createFromParcel(parcel: Parcel) = ClipsData(
            parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readFloat()
        )

        override fun newArray(size: Int): Array<ClipsData?> = arrayOfNulls(size)
    }
}
