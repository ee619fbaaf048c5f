/*
 * Holds every text style as a nullable value and parcels them as one ordered list. writeToParcel
 * writes values() in order, and createFromParcel reads 23 values back and casts each one by
 * position into the constructor. values(), that count and those casts share a single order, so
 * adding, removing or moving a field means changing all three together.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

/** A text layer's look as the template gives it; a missing value keeps the layer's own. */
data class IcTextLayerData(
    var layerIndex: Int? = null,
    var layerName: String? = null,
    var layerType: Int? = null,
    var defaultText: String? = null,
    var textColor: Int? = null,
    var fontFamily: String? = null,
    var fontStyle: String? = null,
    var applyFill: Boolean? = null,
    var applyStroke: Boolean? = null,
    var baselineShift: Float? = null,
    var boxText: Boolean? = null,
    var firstBaseLine: Float? = null,
    var fauxBold: Boolean? = null,
    var fauxItalic: Boolean? = null,
    var fontSize: Float? = null,
    var strokeColor: Int? = null,
    var strokeOverFill: Boolean? = null,
    var strokeWidth: Float? = null,
    var justification: Int? = null,
    var leading: Float? = null,
    var tracking: Float? = null,
    var backgroundColor: Int? = null,
    var backgroundAlpha: Int? = null
) : Parcelable {
    /**
     * This order is the parcel order; fontSize, for example, is the 15th entry, written at index
     * 14 and read back as v[14] as Float?.
     */
    private fun values() = listOf<Any?>(layerIndex, layerName, layerType, defaultText, textColor, fontFamily, fontStyle,
        applyFill, applyStroke, baselineShift, boxText, firstBaseLine, fauxBold, fauxItalic, fontSize, strokeColor,
        strokeOverFill, strokeWidth, justification, leading, tracking, backgroundColor, backgroundAlpha)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value with its type and writes a null tag for null, so unset styles
        // come back as null.
        values().forEach { parcel.writeValue(it) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IcTextLayerData> {
            override fun createFromParcel(parcel: Parcel): IcTextLayerData {
                // A wrong count or a shifted index throws ClassCastException at the casts below;
                // for example, a Float cast as Int? fails.
                val v = List(23) { parcel.readValue(IcTextLayerData::class.java.classLoader) }
                return IcTextLayerData(v[0] as Int?, v[1] as String?, v[2] as Int?, v[3] as String?, v[4] as Int?,
                    v[5] as String?, v[6] as String?, v[7] as Boolean?, v[8] as Boolean?, v[9] as Float?, v[10] as Boolean?,
                    v[11] as Float?, v[12] as Boolean?, v[13] as Boolean?, v[14] as Float?, v[15] as Int?, v[16] as Boolean?,
                    v[17] as Float?, v[18] as Int?, v[19] as Float?, v[20] as Float?, v[21] as Int?, v[22] as Int?)
            }

            override fun newArray(size: Int): Array<IcTextLayerData?> = arrayOfNulls(size)
        }
    }
}
