/*
 * Checks that the light SDK native libraries are on disk and loads them. checkLightSDKSo succeeds
 * when every essential .so exists in the assets directory; otherwise it unpacks a leftover archive
 * there and checks again. loadLightAssetAndSo then installs the assets and loads the same library
 * list through TavCut.
 */
package com.tencent.icreate.render_register.lightsdk

import android.content.Context
import android.util.Log
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.config.DynamicSoConfig
import com.tencent.videocut.utils.FileUtils
import com.tencent.icreate.render_register.utils.unzip
import java.io.File

class LightSDKSoLoader {
    /**
     * This list drives both the presence check and the load, so adding a library here makes it
     * required as well as loaded.
     */
    private val essentialSoList = listOf(
        "libc++_shared.so",
        "libv8jni.so",
        "libace_zplan.so",
        "liblight-sdk.so"
    )

    fun checkLightSDKSo(context: Context, lightAssetsDir: String): Boolean {
        if (checkEssentialSo(lightAssetsDir)) {
            return true
        }

        // A downloaded archive is still present: extract it, remove it and check again
        val path =
            lightAssetsDir + File.separatorChar + ProcessBitCheck.getLightResName(context)
        val target = File(path)
        if (target.exists()) {
            target.unzip(File(lightAssetsDir))
            FileUtils.delete(target)
            Log.d(TAG, "Local already has lightAssets, go to register.")
            // The recursion stops because the archive was just deleted; if the extracted files are
            // still incomplete, the second call returns false.
            return checkLightSDKSo(context, lightAssetsDir)
        }
        return false
    }

    private fun checkEssentialSo(lightAssetsDir: String): Boolean {
        for (so in essentialSoList) {
            val soPath = lightAssetsDir + File.separatorChar + so
            if (!File(soPath).exists()) {
                return false
            }
        }
        return true
    }

    fun loadLightAssetAndSo(resPath: String): Boolean {
        TavCut.installLightAssets(resPath)
        val dynamicList = essentialSoList.map {
            DynamicSoConfig(resPath, it)
        }
        return TavCut.loadSo(dynamicList)
    }

    companion object {
        private const val TAG = "ICreate-Register"
    }
}
