package com.tencent.videocut.utils

import android.content.Context
import java.io.File

object FileUtils {
    fun exist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Copies an asset to a file; false when the asset is missing or the copy fails. */
    fun copyAssetFile(context: Context, assetName: String, targetPath: String): Boolean {
        return try {
            val target = File(targetPath)
            target.parentFile?.mkdirs()
            context.assets.open(assetName).use { input -> target.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: java.io.IOException) {
            false
        }
    }

    /** Deletes the file or folder, with everything in it; true if nothing is left there. */
    fun delete(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return delete(File(path))
    }

    fun delete(file: File): Boolean {
        return !file.exists() || file.deleteRecursively()
    }
}
