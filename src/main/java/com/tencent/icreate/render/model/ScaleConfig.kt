/*
 * Parcels a single float width share: w = 0.5 makes an effect half the canvas width, and the
 * default 1 spans the whole width.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

/** An effect's width as a share of the canvas width. */
data class ScaleConfig(var w: Float = 1f) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(w)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScaleConfig> {
            override fun createFromParcel(parcel: Parcel) = ScaleConfig(parcel.readFloat())
            override fun newArray(size: Int): Array<ScaleConfig?> = arrayOfNulls(size)
        }
    }
}
