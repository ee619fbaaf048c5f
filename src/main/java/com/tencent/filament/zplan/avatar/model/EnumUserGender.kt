/*
 * Models user gender as an enum with integer codes 0, 1 and 2. It is parcelled by constant name,
 * and its companion helpers map raw integers back to a constant or to a label.
 */
package com.tencent.filament.zplan.avatar.model

import android.os.Parcel
import android.os.Parcelable

enum class EnumUserGender(val value: Int) : Parcelable {
        GENDER_UNINIT(0),
        GENDER_MALE(1),
        GENDER_FEMALE(2);

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Because the name is written instead of the code, renaming a constant breaks parcels
            // written before the rename.
            dest.writeString(name)
        }

        class Creator : Parcelable.Creator<EnumUserGender> {
            override fun createFromParcel(parcel: Parcel): EnumUserGender {
                // A name that matches no constant makes valueOf throw IllegalArgumentException.
                return EnumUserGender.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<EnumUserGender?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EnumUserGender> = Creator()

            /**
             * Any code other than 1 or 2, such as 0, 7 or -1, returns GENDER_UNINIT, so an
             * uninitialised value and an unknown code look the same afterwards.
             */
            fun toGender(genderValue: Int): EnumUserGender {
                return when (genderValue) {
                    GENDER_MALE.value -> GENDER_MALE
                    GENDER_FEMALE.value -> GENDER_FEMALE
                    else -> GENDER_UNINIT
                }
            }

            /**
             * Uses the same matching as toGender, so code 0 also yields "unknown".
             */
            fun toGenderString(genderValue: Int): String {
                return when (genderValue) {
                    GENDER_MALE.value -> "male"
                    GENDER_FEMALE.value -> "female"
                    else -> "unknown"
                }
            }
        }
    }
