/*
 * Holds three floats that can be parcelled, written as a three-element JSON array, or copied into
 * a FloatArray. All three forms keep the order f0, f1, f2.
 */
package com.tencent.filament.zplan.avatar.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray

data class Float3(
    val f0: Float,
    val f1: Float,
    val f2: Float
) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The Creator reads the floats back positionally, so adding or reordering fields must
            // change both sides together.
            dest.writeFloat(f0)
            dest.writeFloat(f1)
            dest.writeFloat(f2)
        }

        fun toJSON() : JSONArray = JSONArray().apply {
            put(f0)
            put(f1)
            put(f2)
        }

        fun toFloatArray(): FloatArray {
            // Each call returns a new array, so changing it does not affect this Float3.
            return floatArrayOf(f0, f1, f2)
        }

        class Creator : Parcelable.Creator<Float3> {
            override fun createFromParcel(parcel: Parcel): Float3 {
                return Float3(
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<Float3?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Float3> = Creator()
        }
    }
