/*
 * Prepares test data from a test.zip in the app's external files directory. copyAssets copies that
 * zip out of the APK assets and unzips it once per installed APK update. debugData unzips a
 * test.zip already placed there. Both then delete the zip and run their callback on a background
 * IO thread, and debugData's callback rebuilds the mock database.
 */
package com.tencent.mdnf_icreate.utils

import android.content.Context
import android.util.Log
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.thread.ThreadUtils
import com.tencent.videocut.utils.unzip
import java.io.File

object DebugUtils {

    private const val TEST_RES = "test.zip"
    private const val TAG = "DebugUtils"
    private const val ZIP_SUFFIX = ".zip"
    private const val LAST_APK_UPDATE_TIME = "last_apk_update_time"
    private const val LAST_UPDATE_DATA = "last_update_data"

    /**
     * 获取Debug文件
     */
    fun debugData(context: Context) {
        unzipLocalDebugData(context) {
            MockUtils(context).updateDatabase()
            ToastUtils.show(context, "Copy debug data success.")
        }
    }

    /**
     * Debug文件解压
     * @param callback Function0<Unit>
     */
    private fun unzipLocalDebugData(context: Context, callback: () -> Unit) {
        val path = debugFilePath(context)
        val file = File(path)
        ThreadUtils.runInBackgroundForIO {
            // Only an existing .zip is extracted beside itself and then deleted; if it is absent,
            // the error is logged and the callback still runs.
            if (path.endsWith(ZIP_SUFFIX) && file.exists()) {
                unzip(file, file.parentFile)
                FileUtils.delete(file)
            } else {
                Log.e(TAG, "Debug file isn't exist:$file")
            }
            // Invoked on the background thread in both branches.
            callback.invoke()
        }
    }

    /**
     * @param context Context
     * @param copyCallback Function0<Unit>
     */
    fun copyAssets(context: Context, copyCallback: () -> Unit) {
        val sp = context.getSharedPreferences(LAST_UPDATE_DATA, Context.MODE_PRIVATE)
        val lastUpdateTime = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        val lastUpdatedTime = sp.getLong(LAST_APK_UPDATE_TIME, 0L)
        // The APK's lastUpdateTime acts as a version stamp. When it equals the stored value, this
        // install was already handled, so the copy is skipped and the callback fires at once on
        // the calling thread.
        if (lastUpdatedTime == lastUpdateTime) {
            Log.e(TAG, "already copied assets.")
            copyCallback()
            return
        }
        // The stamp is saved before the background copy starts, so a second call made while the
        // copy is running also skips it.
        sp.edit().putLong(LAST_APK_UPDATE_TIME, lastUpdateTime).apply()

        val unzipAssetsDir = context.getExternalFilesDir(null)?.absolutePath ?: ""
        if (!File(unzipAssetsDir).exists()) {
            File(unzipAssetsDir).mkdirs()
        }
        Log.e(TAG, "copy assets and unzip.")
        copyAssetAndUnzip(context, copyCallback, TEST_RES, unzipAssetsDir)
    }

    /**
     * 获取debug文件路径
     * @param context Context
     * @return String
     */
    fun debugFilePath(context: Context): String {
        return debugFileDir(context) + TEST_RES
    }

    /**
     * 获取debug Files目录
     * @param context Context
     * @return String
     */
    fun debugFileDir(context: Context): String {
        return context.getExternalFilesDir(null)?.absolutePath + '/'
    }

    /**
     *
     * @param activity Activity
     * @param copyCallback Function0<Unit>
     * @param srcFile String
     * @param destDir String
     */
    private fun copyAssetAndUnzip(activity: Context, copyCallback: () -> Unit, srcFile: String, destDir: String) {
        val destFile = destDir + File.separator + srcFile
        ThreadUtils.runInBackgroundForIO {
            FileUtils.copyAssetFile(activity, srcFile, destFile)
            // Only zip assets are extracted into destDir and then removed, which leaves just the
            // unpacked files.
            if (srcFile.endsWith(ZIP_SUFFIX)) {
                val destZipFile = File(destFile)
                unzip(destZipFile, destZipFile.parentFile)
                FileUtils.delete(destFile)
            }
            copyCallback()
        }
    }

    /**
     * 读取测试数据
     */
    fun readEvents(filePath: String): String {
        return FileUtils.readString(filePath)
    }
}
