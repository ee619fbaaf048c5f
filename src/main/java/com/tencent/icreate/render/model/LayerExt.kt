/*
 * Makes an optional text-layer payload parcelable: a 1 or 0 marker int is written first, then the
 * payload only when present, and createFromParcel reads that marker to choose between rebuilding
 * it and returning null.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

data class LayerExt(var textLayersData: IcTextLayerData? = null): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val realData = this.textLayersData
        if (realData != null) {
            // The marker is how the reader tells null from data, so it must match the check in
            // createFromParcel.
            parcel.writeInt(1)
            realData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LayerExt> {
        override fun createFromParcel(parcel: Parcel): LayerExt {
            return LayerExt(
                if (parcel.readInt() != 0) {
                    IcTextLayerData.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<LayerExt?> {
            return arrayOfNulls(size)
        }
    }
}
