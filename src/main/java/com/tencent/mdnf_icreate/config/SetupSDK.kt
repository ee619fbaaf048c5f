/*
 * Starts the SDK from an Activity by wiring the host callback, directories, render kit, network
 * layer and sharing. It then requests the remote config and applies the result to GlobalConfig.
 * The config request relies on RequestHelper having been set up by Network.init. Network.init
 * takes the login user id queried from ICreatorCallback, which is given appInterface first, so the
 * steps in init are ordered to match.
 */
package com.tencent.mdnf_icreate.config

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.CommonData
import com.tencent.mdnf_icreate.IAICreateAppInterface
import com.tencent.mdnf_icreate.ICreatorCallback
import com.tencent.mdnf_icreate.share.ShareHelper
import com.tencent.mdnf_icreate.utils.DebugUtils
import com.tencent.mdnf_icreate.utils.SDKDirManager
import com.tencent.videocut.utils.thread.ThreadUtils
import java.io.File
import java.util.UUID

object SetupSDK {
    private const val TAG = "ICreateSDK"

    // 平台id
    const val BIZ = 360
    const val APP_ID = "89"

    /**
     * 对SDK的一系列初始化操作
     *
     * @param activity 进入SDK上下文
     * @param appId 鹅平台的应用id
     * @param appInterface 平台相关信息提供
     */
    fun init(
        activity: Activity,
        appId: String?,
        appInterface: IAICreateAppInterface?,
    ) {
        ICreatorCallback.init(appInterface)

        SDKDirManager.init(activity)

        // 鹅SDK初始化
        ICreateKit.init(activity)
        // loginUserId is evaluated once here, so a random fallback id stays the same for every
        // request this setup makes.
        Network.init(activity, loginUserId())
        requestConfig(activity)

        ShareHelper.initShare(activity)
    }

    private fun requestConfig(context: Context) {
        RequestHelper.post<ConfigModel>(
            "iproxy/api/get_config",
            mutableMapOf(),
            mutableMapOf(),
            object : OnRequestListener<ConfigModel> {
                override fun onSuccess(
                    commonData: CommonData?,
                    data: ConfigModel?
                ) {

                    parseConfig(context, data)
                }

                // On failure GlobalConfig is left unchanged, so the defaults (SDK enabled, debug
                // off, no share permissions) or earlier values stay in effect.
                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    Log.e(TAG, "No iCreate configuration has been fetched, err:$errorMessage")
                }
            }
        )
    }


    fun parseConfig(context: Context, data: ConfigModel?) { // enableSDK
        if (data == null) {
            Log.e(TAG, "No iCreate configuration has been fetched.")
            return
        }
        GlobalConfig.setEnableSDK(data.enableSDK)
        GlobalConfig.setDouYinSharePermissions(data.shareModule?.douyin?.permissions)

        // debugMode
        if (!GlobalConfig.isDebug()) {
            GlobalConfig.setDebugMode(data.debugMode)
        }

        // Checks the config's own flag, so debugSwizzle runs only when the fetched config asks for
        // debug, not when debug was switched on locally.
        if (data.debugMode) {
            debugSwizzle(context)
        }
    }

    /**
     * debug配置
     */
    private fun debugSwizzle(context: Context) {
        // The file check runs on the caller's thread, and only the DebugUtils.debugData work moves
        // to the background.
        if (!File(DebugUtils.debugFilePath(context)).exists()) {
            return
        }
        ThreadUtils.runInBackground {
            DebugUtils.debugData(context)
        }
    }

    fun loginUserId(): String {
        var userId = ICreatorCallback.loginUserID()
        // Each call without a user id makes a new UUID, so two calls do not return the same
        // fallback.
        if (userId.isNullOrEmpty()) {
            userId = UUID.randomUUID().toString()
            Log.e("ICreateSdk", "login user id is null or empty, use random id:$userId")
        } else {
            Log.i("ICreateSdk", "Got login user id:$userId.")
        }
        return userId
    }
}
