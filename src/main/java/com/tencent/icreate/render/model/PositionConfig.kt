/*
 * Holds an x,y float pair and flattens it to a Parcel as two floats, x first. createFromParcel
 * reads them back by position, so the two reads must stay in the same order as the writes.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

data class PositionConfig (
    var x: Float = 0f,
    var y: Float = 0f
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PositionConfig> {
            override fun createFromParcel(parcel: Parcel): PositionConfig {
                return PositionConfig(
                    parcel.readFloat(),
                    parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<PositionConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
