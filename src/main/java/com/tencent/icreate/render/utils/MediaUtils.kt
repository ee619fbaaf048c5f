/*
 * Reports whether an existing file is an image, judged only by the MIME type guessed from its
 * name, and reads an image's width and height from its header without decoding its pixels.
 */
package com.tencent.icreate.render.utils

import android.graphics.BitmapFactory
import com.tencent.videocut.utils.FileUtils
import java.net.URLConnection

object MediaUtils {

    fun checkSourceIsImage(filePath: String): Boolean {
        if (!FileUtils.exist(filePath)) {
            return false
        }

        val path = filePath.replace("#", "", true)
        // The guess looks only at the name's extension; an unknown extension gives null, which
        // counts as not an image.
        val type = URLConnection.guessContentTypeFromName(path) ?: return false
        return type.startsWith("image")
    }

    fun getImageSize(imagePath: String?): Pair<Int, Int> {
        if (imagePath.isNullOrEmpty()) {
            return Pair(0, 0)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so no bitmap
        // memory is used.
        BitmapFactory.decodeFile(imagePath, options)
        return Pair(options.outWidth, options.outHeight)
    }
}
