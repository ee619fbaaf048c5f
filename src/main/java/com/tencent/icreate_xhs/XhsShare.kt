/*
 * Shares a video note through XhsShareSdk and reports the outcome to an XhsClientListener.
 * shareVideo resolves a file provider name from params, then xhsInit registers the app with the
 * key stored by setXhsAppKey and installs a share callback. Only when registration succeeds does
 * the success lambda check the first file path, build the note text from hashtags and call
 * shareNote. Each call re-registers and installs a new callback, so the callback from the latest
 * call receives results. Registration failures and missing files go straight to onFailed.
 */
package com.tencent.icreate_xhs

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tencent.icreate_xhs.utils.GsonUtils
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResource
import java.io.File

object XhsShare {
    /**
     * Stays at its initial value until setXhsAppKey runs, so it must be set before shareVideo.
     */
    private var appKey: String = ""
    private const val TYPE_VIDEO = 0
    private const val TYPE_IMAGE = 1

    fun setXhsAppKey(appKey: String) {
        this.appKey = appKey
    }

    private fun xhsInit(
        context: Context,
        providerFileName: String,
        shareListener: XhsClientListener,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // The cache folder is a fixed subfolder of the app cache and is cleared after a share
        // completes. The provider authority is the app package plus providerFileName, e.g.
        // com.example.app.tmsdk_wifi_file_provider. On the registration callback, onSuccess
        // continues the share and onError forwards the code and message to onFail.
        XhsShareSdk.registerApp(
            context,
            appKey,
            XhsShareGlobalConfig()
                .setEnableLog(true)
                .setClearCacheWhenShareComplete(true)
                .setCacheDirPath(context.cacheDir.absolutePath + File.separator + "iCreateShare")
                .setFileProviderAuthority(context.packageName + "." + providerFileName),
            object : XhsShareRegisterCallback {
                override fun onSuccess() {
                    Log.i("xhs", "onSuccess: 注册成功！")
                    onSuccess.invoke()
                }

                override fun onError(errorCode: Int, errorMessage: String, exception: Exception?) {
                    Log.i(
                        "xhs",
                        "onError: 注册失败！errorCode: $errorCode errorMessage: $errorMessage exception: $exception"
                    )
                    onFail.invoke(errorCode, errorMessage)
                }
            })


        // Installed right after registerApp returns, without waiting for the registration
        // callback. onSuccess and onError2 both clear the callback afterwards, so it reports one
        // share; onError only logs.
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            override fun onSuccess(sessionId: String) {
                Log.i("xhs", "onSuccess: 分享成功！！！")
                shareListener.onSuccess(sessionId)
                XhsShareSdk.setShareCallback(null)
            }

            override fun onError(
                sessionId: String,
                errorCode: Int,
                errorMessage: String,
                throwable: Throwable?
            ) {
                Log.i("xhs", "onError: 分享失败!! $sessionId $errorCode $errorMessage $throwable")
            }

            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                oldErrorCode: Int,
                errorMessage: String,
                throwable: Throwable?
            ) {
                Log.i(
                    "xhs",
                    "onError2: 分享失败!! $sessionId $newErrorCode $oldErrorCode $errorMessage $throwable"
                )
                // -20400003: 用户取消分享
                if (newErrorCode == -20400003) {
                    shareListener.onCancel(errorMessage)
                } else {
                    // Any other new error code is treated as a failure and passed on with the SDK
                    // message.
                    shareListener.onFailed(newErrorCode, errorMessage)
                }
                XhsShareSdk.setShareCallback(null)
            }

        })


    }

    fun shareVideo(
        activity: Activity,
        filePaths: ArrayList<String>,
        params: Map<String, Any?>,
        listener: XhsClientListener
    ) {
        // Uses a default provider name when the key is absent. A present key is converted with
        // toString, so a null value becomes the text "null".
        val providerName = if (params.containsKey("androidProviderName")) params["androidProviderName"].toString() else "tmsdk_wifi_file_provider"
        xhsInit(
            activity,
            providerName,
            listener,
            {
                // 注册成功后分享视频笔记
                val videoFile = File(filePaths.firstOrNull() ?: "")
                // checkExists returns true when the file is missing and has already reported the
                // failure, so the note is built and shared only for an existing file.
                if (!checkExists(videoFile, listener)) {
                    // Each tag gets a leading hash and tags are space separated: tags game and art
                    // give "#game #art".
                    val content = getTagList(params).joinToString(" ") { "#$it" }
                    val note = XhsNote()
                        .setContent(content)
                        .setVideoInfo(XhsVideoInfo(XhsVideoResource.fromFile(videoFile)))
                    XhsShareSdk.shareNote(activity, note)
                }
            },
            onFail = { errCode: Int, errMsg: String ->
                listener.onFailed(errCode, errMsg)
            })

    }

    /**
     * When the file is missing, reports the failure to the listener with code -20100004 and the
     * path, then returns true. When the file exists, returns false without side effects.
     */
    fun checkExists(videoFile: File, listener: XhsClientListener): Boolean {
        if (!videoFile.exists()) {
            Log.e("xhsShareVideo", "${videoFile.absolutePath} is not exists")
            listener.onFailed(
                -20100004,
                "${videoFile.absolutePath} is not exists"
            )
            return true
        }
        return false
    }


    fun getTagList(params: Map<String, Any?>): ArrayList<String> {
        val tagList: ArrayList<String>
        if (!params.containsKey("hashtags")) {
            tagList = arrayListOf()
        } else {
            // Round-trips the hashtags value through JSON, so whatever collection the caller
            // passed is read back as a list of maps.
            val jsonList = GsonUtils.obj2Json(params["hashtags"])
            val tagMapList =
                GsonUtils.json2ObjList(jsonList, java.util.HashMap::class.java) as List<HashMap<String, Any?>>?
            tagList =
                tagMapList?.map { map -> map.get("tag").toString() }?.toCollection(ArrayList())
                    ?: arrayListOf()

        }
        return tagList
    }


}
