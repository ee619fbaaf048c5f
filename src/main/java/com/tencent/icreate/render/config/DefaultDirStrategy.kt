/*
 * Places the SDK directory under the app's external files directory when external storage is
 * mounted, and under internal files otherwise. It puts the template, export and cover folders
 * inside it, creating each one on request.
 */
package com.tencent.icreate.render.config

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * 默认的文件存储策略代理实现
 * 可以重写本类，并且继承自AbstractDirStrategy，并且用配置路径
 */
open class DefaultDirStrategy : AbstractDirStrategy() {

    override fun templateDir(): String {
        return safeDir(DIR_TEMPLATE_RES)
    }

    override fun exportDir(): String {
        return safeDir(DIR_EXPORT)
    }

    override fun coverDir(): String {
        return safeDir(DIR_COVER)
    }

    override fun sdkDir(context: Context): String {
        val externalFilesDir = context.getExternalFilesDir(null)
        // The external path is used only when storage is mounted and getExternalFilesDir returned
        // non-null.
        val filesDir = if (isSDExists() && externalFilesDir != null) {
            externalFilesDir.toString()
        } else {
            context.filesDir.toString()
        }
        // sdkDir is cached here; templateDir, exportDir and coverDir build on it, so
        // sdkDir(context) must run first, as init does.
        sdkDir = dirPlus(filesDir, DIR_SDK)
        return sdkDir
    }

    private fun isSDExists(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    protected fun safeDir(dirName: String): String {
        val destDir = dirPlus(sdkDir, dirName)
        if (!File(destDir).exists()) {
            createDir(destDir)
        }
        return destDir
    }



    companion object {
        private const val DIR_TEMPLATE_RES = "templateRes"
        private const val DIR_EXPORT = "export"
        private const val DIR_COVER = "cover"
        private const val DIR_SDK = "gameCut"
    }
}
