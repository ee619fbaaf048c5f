/*
 * Starts Beacon reporting, then initializes TavCut with a licence file kept in the app's files
 * directory. If the file is already there, TavCut.init runs synchronously on the caller's thread.
 * Otherwise an IO coroutine copies the file from assets and initializes afterwards, so the caller
 * may return before TavCut is ready.
 */
package com.tencent.icreate.render_register.lightsdk

import android.content.Context
import android.util.Log
import com.tencent.beacon.event.open.BeaconConfig
import com.tencent.beacon.event.open.BeaconReport
import com.tencent.tavcut.core.TavCut
import com.tencent.videocut.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TavCutInitHelper {

    private const val TAG = "ICreateTavCut"

    fun initTavCut(
        context: Context,
        lightLicenceFile: String,
        lightAppId: String,
        lightAppEntry: String
    ) {
        initReport(context)
        // The same name serves as the asset source and the target file name, e.g. "a.lic" gives
        // "<filesDir>/a.lic".
        val endPointFile = context.filesDir.path + File.separator + lightLicenceFile
        var hasEndPoint = false
        if (FileUtils.exist(endPointFile)) {
            TavCut.init(
                context,
                endPointFile,
                lightAppId,
                lightAppEntry
            )
            hasEndPoint = true
        }

        // 许可证文件不存在时从assets拷贝，并在未初始化时补做初始化
        GlobalScope.launch(Dispatchers.IO) {
            if (!FileUtils.exist(endPointFile)) {
                if (!FileUtils.copyAssetFile(context, lightLicenceFile, endPointFile)) {
                    Log.e(TAG, "Copy lightsdk licence error.")
                    // A failed copy skips initialization entirely, and TavCut stays uninitialized
                    // for this call.
                    return@launch
                }
            }
            // hasEndPoint is set before the launch, so init runs here only when the file was
            // missing at call time, never twice.
            if (!hasEndPoint) {
                TavCut.init(
                    context,
                    endPointFile,
                    lightAppId,
                    lightAppEntry
                )
            }
        }
    }

    private fun initReport(context: Context) {
        // Any exception from Beacon setup is logged and swallowed so that TavCut initialization
        // still goes ahead.
        try {
            // 配置描述初始化信息
            val beaconConfig = BeaconConfig.builder().build()

            // 渠道ID
            BeaconReport.getInstance().setChannelID("10000000")

            // 启动信标上报平台
            BeaconReport.getInstance()
                .start(context, "YOUR_BEACON_APP_KEY", beaconConfig)
        } catch (e: Exception) {
            Log.e(TAG, "Init data report error,e:$e.")
        }
    }
}
