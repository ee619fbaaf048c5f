/*
 * Holds the 32-bit and 64-bit download URLs for the light assets archive and parcels them as two
 * strings, bit32Url first.
 */
package com.tencent.icreate.render_register.entity

import android.os.Parcel
import android.os.Parcelable

data class LightURLConfig(val bit32Url: String, val bit64Url: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bit32Url)
        parcel.writeString(bit64Url)
    }

    companion object CREATOR : Parcelable.Creator<LightURLConfig> {
        /**
         * Reads bit32Url then bit64Url to match writeToParcel; a null string throws through !!.
         */
        override fun createFromParcel(parcel: Parcel): LightURLConfig {
            return LightURLConfig(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LightURLConfig?> {
            return arrayOfNulls(size)
        }
    }
}
