/*
 * Decodes image files into bitmaps shrunk toward a target size, applies EXIF rotation and
 * mirroring, reports displayed dimensions and writes bitmaps as PNG. compressBitmap decodes twice:
 * first for bounds only, then for pixels with a power-of-two sample size. getImageOrientationInfo
 * reads the EXIF orientation tag and maps it to a degree and flip pair. getBitmapWithMaxEdge and
 * getBitmapWidthAndHeight both use that pair.
 */
package com.tencent.videocut.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.tencent.screenrecorder.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

object BitmapUtil {

    private const val TAG = "BitmapUtils"

    private const val CENTER_X = 0.5f
    private const val CENTER_Y = 0.5f

    private const val SCALE_FLIP = -1.0f
    private const val SCALE_DEFAULT = 1.0f

    /**
     * PNG is lossless, so this quality value does not change the saved pixels.
     */
    private const val ENCODE_QUALITY = 100

    private const val ROTATE_0 = 0
    private const val ROTATE_90 = 90
    private const val ROTATE_180 = 180
    private const val ROTATE_270 = 270

    /**
     * 按size对bitmap进行采样压缩
     * @param path 文件路径
     * @param size 目标size
     */
    fun compressBitmap(path: String, size: Size): Bitmap? {
        val file = File(path)
        if (!file.exists()) {
            Logger.e(TAG, "target file not exit")
            return null
        } else {
            val options = BitmapFactory.Options()
            // bounds为true仅解码bitmap的尺寸
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this call decodes no pixels; it only fills outWidth and
            // outHeight.
            BitmapFactory.decodeFile(path, options)

            //取得压缩比率
            options.inSampleSize = calculateInSampleSize(options, size.width, size.height)
            options.inJustDecodeBounds = false

            // A file that exists but cannot be decoded still returns null here.
            return BitmapFactory.decodeFile(path, options)
        }
    }

    /**
     * 依据宽高计算压缩比率(向下采样)
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // 不断增大采样率，直到一半的宽或高按采样率缩小后小于所需宽高
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun getBitmapWithMaxEdge(maxLength: Int, path: String): Bitmap? {
        val orientationInfo = getImageOrientationInfo(path)
        // The sampled bitmap can still be larger than maxLength, so the matrix below applies the
        // final fit.
        val bitmap = compressBitmap(path, Size(maxLength, maxLength))
        return if (bitmap == null) {
            Logger.e(TAG, "invalid file can't be decoded")
            null
        } else if (bitmap.height <= maxLength && bitmap.width <= maxLength &&
            orientationInfo.degree == ROTATE_0 && orientationInfo.flip == FlipType.NONE
        ) {
            // The decoded bitmap is returned as is only when it already fits and the EXIF tag asks
            // for no rotation or flip.
            bitmap
        } else {
            val matrix = Matrix()
            val widthRatio = maxLength.toFloat() / bitmap.width
            val heightRatio = maxLength.toFloat() / bitmap.height
            // The ratio is capped at 1, so small images are never enlarged; a 2000x1500 decode
            // with maxLength 1000 gives min(0.5, 0.667, 1) = 0.5, so the result is 1000x750.
            val ratio = min(min(widthRatio, heightRatio), SCALE_DEFAULT)
            // Each post call appends to the matrix, so rotation is applied first, then mirroring,
            // then the fit scale.
            matrix.postRotate(orientationInfo.degree.toFloat(), CENTER_X, CENTER_Y)
            if (orientationInfo.flip != FlipType.NONE) {
                matrix.postScale(
                    if (orientationInfo.flip == FlipType.HORIZONTAL) SCALE_FLIP else SCALE_DEFAULT,
                    if (orientationInfo.flip == FlipType.VERTICAL) SCALE_FLIP else SCALE_DEFAULT,
                    CENTER_X, CENTER_Y
                )
            }
            matrix.postScale(ratio, ratio)
            val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // new bitmap was made.
            if (result != bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            result
        }
    }

    fun saveBitmap(path: String, bitmap: Bitmap): File? {
        // An empty path gives null and writes nothing.
        if (path.isEmpty()) {
            return null
        }
        val file = File(path)
        // Any existing file at the path is deleted first, so the PNG is written into a newly
        // created file.
        if (file.exists()) {
            file.delete()
        }
        val parentFile = file.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        try {
            file.createNewFile()
            FileOutputStream(file).run {
                use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, ENCODE_QUALITY, it)
                    it.flush()
                }
            }
            return file
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
        }
        // After a write failure, any partly written file is deleted and null is returned.
        file.delete()
        return null
    }

    fun getBitmapWidthAndHeight(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // bounds为true仅解码bitmap的尺寸
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val orientationInfo = getImageOrientationInfo(path)
        // For 90 and 270 degrees the edges are swapped so the pair matches the displayed image: a
        // 4000x3000 file tagged ROTATE_90 returns 3000 to 4000.
        return if (orientationInfo.degree % 180 != 0) {
            options.outHeight to options.outWidth
        } else {
            options.outWidth to options.outHeight
        }
    }

    private fun getBitmapOrientation(path: String): Int {
        return try {
            val exifInterface = ExifInterface(path)
            // A missing tag reads as ORIENTATION_NORMAL, and a read failure falls back to the same
            // value.
            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            ExifInterface.ORIENTATION_NORMAL
        }
    }

    fun getImageOrientationInfo(path: String): ImageOrientationInfo = decodeExifOrientationTag(getBitmapOrientation(path))

    /**
     * Transpose and transverse both mean a 90-degree turn plus a mirror, horizontal and vertical
     * respectively; unknown tags are treated as upright.
     */
    private fun decodeExifOrientationTag(tag: Int): ImageOrientationInfo {
        return when (tag) {
            ExifInterface.ORIENTATION_TRANSPOSE -> ImageOrientationInfo(ROTATE_90, FlipType.HORIZONTAL)
            ExifInterface.ORIENTATION_ROTATE_90 -> ImageOrientationInfo(ROTATE_90, FlipType.NONE)
            ExifInterface.ORIENTATION_TRANSVERSE -> ImageOrientationInfo(ROTATE_90, FlipType.VERTICAL)
            ExifInterface.ORIENTATION_ROTATE_180 -> ImageOrientationInfo(ROTATE_180, FlipType.NONE)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> ImageOrientationInfo(ROTATE_0, FlipType.VERTICAL)
            ExifInterface.ORIENTATION_ROTATE_270 -> ImageOrientationInfo(ROTATE_270, FlipType.NONE)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> ImageOrientationInfo(ROTATE_0, FlipType.HORIZONTAL)
            ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_NORMAL -> ImageOrientationInfo(ROTATE_0, FlipType.NONE)
            else -> ImageOrientationInfo(ROTATE_0, FlipType.NONE)
        }
    }

    /**
     * degree is a clockwise turn of 0, 90, 180 or 270, and flip is the mirror applied after that
     * turn.
     */
    data class ImageOrientationInfo(
        val degree: Int,
        val flip: FlipType
    )

    enum class FlipType {
        NONE,
        HORIZONTAL,
        VERTICAL
    }
}
