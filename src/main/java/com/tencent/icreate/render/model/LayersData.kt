/*
 * Bundles two optional lists of LayerModel, images then texts, for passing through a Parcel. Each
 * list is written as a presence marker, then its size, then its items in order. createFromParcel
 * reverses this exactly, so an empty list comes back empty and a null list stays null. Lists are
 * always rebuilt as ArrayList, whatever List type was written.
 */
package com.tencent.icreate.render.model

import android.os.Parcel
import android.os.Parcelable

data class LayersData(
    var images: List<LayerModel>? = null,
    var texts: List<LayerModel>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val realImages = this.images
        if (realImages != null) {
            parcel.writeInt(1)
            // The count comes before the items so the reader knows how many LayerModel records to
            // consume. For example, two images are written as 1, 2, then two item bodies.
            parcel.writeInt(realImages.size)
            for (item in realImages) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val realTexts = this.texts
        if (realTexts != null) {
            parcel.writeInt(1)
            parcel.writeInt(realTexts.size)
            for (item in realTexts) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LayersData> {
            override fun createFromParcel(parcel: Parcel): LayersData {
                var images: ArrayList<LayerModel>? = null
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    images = ArrayList(count)
                    for (index in 0 until count) {
                        images.add(LayerModel.CREATOR.createFromParcel(parcel))
                    }
                }
                // Texts are read only after every image item, matching the write order.
                var texts: ArrayList<LayerModel>? = null
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    texts = ArrayList(count)
                    for (index in 0 until count) {
                        texts.add(LayerModel.CREATOR.createFromParcel(parcel))
                    }
                }
                return LayersData(images, texts)
            }

            override fun newArray(size: Int): Array<LayersData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
