/*
 * Prepares the light SDK's native libraries. It first initialises TavCut with the licence's file,
 * app id and entry. It then tries to load the libraries from app-private storage, and if they are
 * absent or fail to load it downloads them and tries once more. Success is cached in a flag, so
 * repeated calls finish at once.
 */
package com.tencent.icreate.render_register

import android.content.Context
import android.util.Log
import com.tencent.icreate.render_register.lightsdk.LightDownloader
import com.tencent.icreate.render_register.lightsdk.LightRegConfig
import com.tencent.icreate.render_register.lightsdk.LightSDKSoLoader
import com.tencent.icreate.render_register.lightsdk.TavCutInitHelper

object ICreateRegister {

    /**
     * Becomes true only when the libraries pass the check and load, and a failed load sets it back
     * to false.
     */
    private var hasRegister = false
    private const val LIGHT_ASSET_DIR = "iCreate-lib"

    fun register(
        context: Context,
        regConfig: LightRegConfig,
        onFailed: ((String?) -> Unit)?,
        onFinish: (Boolean) -> Unit
    ) {
        if (hasRegister) {
            onFinish(true)
            return
        }
        initTavCut(context, regConfig)
        if (checkAndLoad(context)) {
            onFinish(true)
            return
        }
        Log.d("ICreate-Register", "Missing local lightAssets, go to download.")
        LightDownloader()
            .download(context, regConfig, { onFailed?.invoke(it) }, {
                // After the download, the result of a second check-and-load is passed on, so a
                // download that completes but leaves unusable files reports false.
                onFinish(checkAndLoad(context))
            })
    }

    private fun checkAndLoad(context: Context): Boolean {
        val loader = LightSDKSoLoader()
        val lightAssetsPath = getLightAssetsDir(context)
        if (loader.checkLightSDKSo(context, lightAssetsPath)) {
            hasRegister = loader.loadLightAssetAndSo(lightAssetsPath)
            Log.d("ICreate-Register", "Load .so file " + (if (hasRegister) "success" else "failed.") + ".")
            return hasRegister
        }
        return false
    }

    private fun initTavCut(context: Context, config: LightRegConfig) {
        val licence = config.licence
        TavCutInitHelper.initTavCut(context, licence.lightLicenceFile,
            licence.lightAppId, licence.lightAppEntry)
    }

    fun getLightAssetsDir(context: Context): String {
        return context.applicationContext.filesDir.toString() + "/" + LIGHT_ASSET_DIR + "/42610"
    }
}
