package com.tencent.videocut.utils

import java.io.File

object FileUtils {
    /** Deletes the file or folder, with everything in it; true if nothing is left there. */
    fun delete(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return delete(File(path))
    }

    fun delete(file: File): Boolean {
        return !file.exists() || file.deleteRecursively()
    }
}
