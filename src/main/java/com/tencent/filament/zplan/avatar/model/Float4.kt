/*
 * Holds four floats that are parcelled or written as a JSON array in the order f0 to f3. Color
 * embeds one as its value.
 */
package com.tencent.filament.zplan.avatar.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray

data class Float4(
    val f0: Float,
    val f1: Float,
    val f2: Float,
    val f3: Float
) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The floats are written with no count or tag, so the reader must take exactly four,
            // in this order.
            dest.writeFloat(f0)
            dest.writeFloat(f1)
            dest.writeFloat(f2)
            dest.writeFloat(f3)
        }

        fun toJSON() : JSONArray = JSONArray().apply {
            put(f0)
            put(f1)
            put(f2)
            put(f3)
        }

        class Creator : Parcelable.Creator<Float4> {
            /**
             * This reads exactly four floats, which leaves the Parcel positioned at whatever the
             * enclosing writer put next, such as Color's type name.
             */
            override fun createFromParcel(parcel: Parcel): Float4 {
                return Float4(
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<Float4?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Float4> = Creator()
        }
    }
