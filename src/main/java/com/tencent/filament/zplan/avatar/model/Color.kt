/*
 * Pairs a Float4 color value with its ColorType so the pair can cross process boundaries through a
 * Parcel or be exported as a JSON object. In a parcel, the Float4's four floats come first and the
 * type's enum name follows, so the Creator must read them back in that order.
 */
package com.tencent.filament.zplan.avatar.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class Color(val value: Float4, val type: ColorType) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            value.writeToParcel(dest, 0)
            dest.writeString(type.name)
        }

        fun toJSON() : JSONObject {
            return JSONObject().apply {
                // JSON stores the type through ColorType's conversion of its value, while the
                // parcel stores the enum name.
                put("type", ColorType.toColorTypeString(type.value))
                put("value", value.toJSON())
            }
        }

        class Creator : Parcelable.Creator<Color> {
            override fun createFromParcel(parcel: Parcel): Color {
                // A null string fails at the not-null assertion, and a name that matches no
                // constant makes valueOf throw.
                return Color(
                    Float4.CREATOR.createFromParcel(parcel),
                    ColorType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<Color?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Color> = Creator()
        }
    }
