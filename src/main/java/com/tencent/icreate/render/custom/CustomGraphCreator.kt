/*
 * Builds a custom-render JSON from an asset template and packs it with a LUT image into a zip. The
 * first LUT_ID placeholder gets the render id and the first LUT_PIC_NAME placeholder gets the lut
 * value. The JSON is written into parentPath, then zipped together with the PNG at pngPath. The
 * public method blocks its caller with runBlocking while the save and zip run on the IO
 * dispatcher, so both files exist when it returns.
 */
package com.tencent.icreate.render.custom

import android.text.TextUtils
import com.tencent.icreate.render.ICreateKit
import com.tencent.videocut.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Lut json配置文件生成
 */
class CustomGraphCreator {

    fun createCustomJsonFile(parentPath: String, renderId: String, lut: String?, pngPath: String, zipName: String) {
        // An empty parent path or a null or empty lut returns without writing anything, and this
        // check is what keeps the lut!! below from throwing.
        if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(lut)) {
            return
        }
        var newJsonStr = FileUtils.loadAssetsString(ICreateKit.context, JSON_TEMPLATE_PATH)
        // Only the first occurrence of each placeholder is replaced, so any later copies in the
        // template stay as they are.
        newJsonStr = newJsonStr.replaceFirst(LUT_ID, renderId)
        newJsonStr = newJsonStr.replaceFirst(LUT_PIC_NAME, lut!!)
        runBlocking {
            val customJson = "${parentPath}${File.separator}$JSON_FILE_NAME"
            writeContentFile(parentPath, customJson, newJsonStr, pngPath, zipName)
        }
    }

    private suspend fun writeContentFile(parentPath: String, graphAbsolutePath: String, data: String, pngPath: String, zipName: String) {
        if (graphAbsolutePath.isEmpty()) {
            return
        }
        withContext(Dispatchers.IO) {
            FileUtils.saveFile(graphAbsolutePath, data.encodeToByteArray())
            // The zip comes after the save so that the JSON it packs already holds the new
            // content.
            zipJsonAndLut(parentPath, graphAbsolutePath, pngPath, zipName)
        }
    }

    private fun zipJsonAndLut(parentPath: String, graphAbsolutePath: String, pngPath: String, zipName: String) {
        // The zip goes one directory above parentPath, so parentPath "/a/b" with zipName "x.zip"
        // gives "/a/x.zip".
        val result = File(parentPath).parentFile.absolutePath + File.separator + zipName
        val listFile = mutableListOf(File(graphAbsolutePath), File(pngPath)).toTypedArray()
        FileUtils.zip(listFile, File(result))
    }

    companion object {
        private const val JSON_TEMPLATE_PATH = "lut/CustomRender.json"
        private const val LUT_ID = "LUT_ID"
        private const val LUT_PIC_NAME = "LUT_PIC_NAME"
        private const val JSON_FILE_NAME = "CustomRender.json"
    }
}
