/*
 * Carries the three licence values as a Parcelable; writeToParcel and createFromParcel must keep
 * the same field order, or values land in the wrong properties.
 */
package com.tencent.icreate.render_register.entity

import android.os.Parcel
import android.os.Parcelable

data class Licence(
    val lightLicenceFile: String,
    val lightAppId: String,
    val lightAppEntry: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lightLicenceFile)
        parcel.writeString(lightAppId)
        parcel.writeString(lightAppEntry)
    }

    companion object CREATOR : Parcelable.Creator<Licence> {
        /**
         * Reads the strings in the order writeToParcel wrote them; a null string in the parcel
         * throws through !!.
         */
        override fun createFromParcel(parcel: Parcel): Licence {
            return Licence(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Licence?> {
            return arrayOfNulls(size)
        }
    }
}
