/*
 * Carries one layer's index, key, value, url and optional extension across a Parcel. writeToParcel
 * and createFromParcel must handle fields in the same order: index, three strings, then a presence
 * marker followed by the LayerExt body. A Parcel has no field names, so any mismatch shifts every
 * later read.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

data class LayerModel(
    var index: Int = 0,
    var key: String? = null,
    var value: String? = null,
    var url: String? = null,
    var layerExt: LayerExt? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeString(url)
        // Copied to a local so the smart cast to non-null holds for the mutable property.
        val realLayerExt = this.layerExt
        if (realLayerExt != null) {
            parcel.writeInt(1)
            realLayerExt.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LayerModel> {
            override fun createFromParcel(parcel: Parcel): LayerModel {
                return LayerModel(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) LayerExt.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<LayerModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
