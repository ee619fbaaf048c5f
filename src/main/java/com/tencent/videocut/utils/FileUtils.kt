/*
 * File and asset helpers. Where one catches IOException it reports failure by return value, either
 * false or an empty string; saveFile and zip let their exceptions reach the caller. Where a path
 * may be null, a null or empty path counts as nonexistent.
 */
package com.tencent.videocut.utils

import android.content.Context
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {
    fun exist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Copies an asset to a file; false when the asset is missing or the copy fails. */
    fun copyAssetFile(context: Context, assetName: String, targetPath: String): Boolean {
        return try {
            val target = File(targetPath)
            target.parentFile?.mkdirs()
            // use closes both streams even when the copy throws, and an existing target file is
            // overwritten.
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
        // A missing file counts as deleted. deleteRecursively returns true only if everything
        // under the file was removed.
        return !file.exists() || file.deleteRecursively()
    }

    /** The asset's text; empty when it is missing. */
    fun loadAssetsString(context: Context, assetName: String): String =
        try {
            context.assets.open(assetName).use { it.readBytes().decodeToString() }
        } catch (e: java.io.IOException) {
            ""
        }

    /** The file's text; empty when it can't be read. */
    fun readString(path: String): String =
        try {
            // readText decodes the file as UTF-8.
            File(path).readText()
        } catch (e: java.io.IOException) {
            ""
        }

    /** Writes the bytes to the file, making its folder first. */
    fun saveFile(path: String, data: ByteArray) {
        File(path).apply { parentFile?.mkdirs() }.writeBytes(data)
    }

    /** Zips the files, each under its own name, into target. */
    fun zip(files: Array<File>, target: File) {
        // Only regular files are added, each under its bare name, so folders and their contents
        // are skipped and the archive is flat.
        ZipOutputStream(target.outputStream()).use { zip ->
            files.filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
            }
        }
    }

    /** Moves the file; false when it isn't there or can't be moved. */
    fun moveFile(src: String, dest: String): Boolean {
        val from = File(src)
        // Tries a rename first. If that fails, for example across file systems, it copies over the
        // destination and then deletes the source, and returns true only if both steps succeed.
        return from.exists() && (from.renameTo(File(dest)) || (from.copyRecursively(File(dest), true) && from.deleteRecursively()))
    }
}
