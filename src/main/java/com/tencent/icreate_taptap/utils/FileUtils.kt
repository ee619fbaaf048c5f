/*
 * Copies a file into a temporary file in the app cache's iCreateShare folder, keeping its
 * extension, and returns a FileProvider content URI readable by the com.taptap package. The
 * authority is the app package name plus providerFileName, which setProviderFileName can replace
 * and which has to match a provider declared in the manifest.
 */
package com.tencent.icreate_taptap.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    private const val TAG = "TapTap"
    private var providerFileName = "tmsdk_wifi_file_provider"


    /**
     * 创建临时文件，将资源文件的内容拷贝到临时文件中
     * 使用FileProvider分享文件
     */
    fun copyFile(context: Context, path: String): Uri? {
        //文件拓展名
        val split = path.split('.')

        if (split.isEmpty()) {
            Logger.e(TAG, "读取拓展名错误")
            return null
        }
        // The last dot-separated piece is the extension: "/a/b.png" gives png, while "/a/b." gives
        // an empty one and returns null.
        var type = split.last().trim()
        if (type.isEmpty()) {
            Logger.e(TAG, "无效的拓展名$type")
            return null
        }

        //分享文件夹
        val shareFile = File(context.cacheDir.absolutePath, "${File.separator}iCreateShare")
        if (!shareFile.exists()) {
            shareFile.mkdir()
        }

        //创建临时文件
        val tempFile = File.createTempFile("share_demo_", ".$type", shareFile)
        //程序退出时删除该文件
        tempFile.deleteOnExit()


        //拷贝至临时文件
        FileInputStream(File(path)).use { fileInputStream ->
            FileOutputStream(tempFile).use { fo ->
                fileInputStream.copyTo(fo)
            }
        }

        return shareWithProvider(context, tempFile)
    }

    /**
     * FileProvider 分享文件
     */
    private fun shareWithProvider(context: Context?, file: File): Uri? {
        if (context != null) {
            // For package com.app and the default name this gives
            // com.app.tmsdk_wifi_file_provider; getUriForFile throws if no such provider covers
            // the cache folder.
            val authority = context.packageName + "." + providerFileName
            val uri = FileProvider.getUriForFile(
                context, authority, file
            )
            // Only read access is granted, and only to com.taptap, so the TapTap app can open the
            // content URI.
            context.grantUriPermission("com.taptap", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return uri
        }

        return null
    }

    /**
     * AudroidManifest文件中对应的相对地址
     */
    fun setProviderFileName(name: String) {
        providerFileName = name
    }
}
