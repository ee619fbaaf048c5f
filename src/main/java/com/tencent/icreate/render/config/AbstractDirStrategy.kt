/*
 * Base for strategies that name and create the SDK, template, export and cover directories; init
 * creates all four, asking for the SDK directory first.
 */
package com.tencent.icreate.render.config

import android.content.Context
import android.util.Log
import java.io.File

abstract class AbstractDirStrategy {

    protected var sdkDir = ""
    abstract fun templateDir(): String
    abstract fun exportDir(): String
    abstract fun coverDir(): String
    abstract fun sdkDir(context: Context): String

    internal fun init(context: Context) {
        createDir(sdkDir(context))
        createDir(templateDir())
        createDir(exportDir())
        createDir(coverDir())
    }

    /**
     * An existing path counts as success; otherwise mkdirs creates the directory together with any
     * missing parents.
     */
    protected fun createDir(targetDir: String): Boolean {
        val file = File(targetDir)
        if (file.exists()) {
            return true
        }
        return try {
            Log.d(TAG, "Created target directory:${targetDir}")
            file.mkdirs()
        } catch (e: Exception) {
            Log.e(TAG, "Create target directory failed, e:$e")
            true
        }
    }

    /**
     * 将targetDir拼接到base之后，返回拼接后的路径（不创建目录）
     */
    protected fun dirPlus(base: String, targetDir: String): String {
        // A separator is inserted only when base lacks a trailing one, so "/data" and "/data/"
        // joined with "cover" both give "/data/cover".
        val dir = if (base.endsWith(File.separator)) {
            "$base$targetDir"
        } else {
            "$base${File.separator}$targetDir"
        }
        return dir
    }


    companion object {
        private const val TAG = "DefaultDirStrategy"
    }
}
