/*
 * Unity-facing implementation that routes each call to a helper for recording, event checks,
 * highlight creation, sharing or COS upload. Asynchronous results go back to Unity through
 * CallbackPayload, keyed by the caller's identifier. Recording and highlight calls run only while
 * GlobalConfig reports the SDK enabled. The working activity is the one given to setMainActivity,
 * or UnityPlayer.currentActivity when none was set. The last video creator is kept so that
 * cancelCreationRequest can reach it.
 */
package com.tencent.mdnf_icreate

import android.app.Activity
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate_unity_share.cos.CosManger
import com.tencent.mdnf_icreate.config.GlobalConfig
import com.tencent.mdnf_icreate.config.SetupSDK
import com.tencent.mdnf_icreate.event.EventSolver
import com.tencent.mdnf_icreate.event.RecorderCheck
import com.tencent.mdnf_icreate.highlight.VideoCreatorFactory
import com.tencent.mdnf_icreate.highlight.api.IVideoCreator
import com.tencent.mdnf_icreate.highlight.toCreationRequest
import com.tencent.mdnf_icreate.recorder.RecordingHelper
import com.tencent.mdnf_icreate.share.ShareHelper
import com.tencent.mdnf_icreate.unity.CallbackPayload
import com.tencent.mdnf_icreate.utils.MockUtils
import com.tencent.mdnf_icreate.utils.ToastUtils
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.GsonUtils
import com.tencent.videocut.utils.thread.ThreadUtils
import com.unity3d.player.UnityPlayer
import java.io.File

class MdnfICreateKit : IICreateInterface {
    /**
     * Set by setMainActivity; while null, getActivity falls back to Unity's current activity.
     */
    private var mActivity: Activity? = null
    /**
     * Holds the creator from the latest generateMomentsVideos call. Each call replaces it, so
     * cancelCreationRequest only reaches the most recent one.
     */
    private var videoCreator: IVideoCreator? = null

    companion object {
        const val TAG: String = "ICreateSdk"
    }

    override fun setupSDK(appId: String?, callbackInterface: IAICreateAppInterface?) {
        log("call setupSDK")
        // Not wrapped in checkSDKEnable, so setup runs whether or not the SDK is enabled.
        SetupSDK.init(getActivity(), appId, callbackInterface)
    }

    override fun setVideoQuality(quality: Int) {
        log("call setVideoQuality")
        RecordingHelper.setVideoQuality(quality)
    }

    override fun startRecorder(videoSavePath: String?, extraParams: String?) {
        log("call startRecorder")
        checkSDKEnable { RecordingHelper.startRecording(getActivity(), videoSavePath) }
    }

    override fun stopRecorder(videoSavePath: String?, extraParams: String?) {
        log("call stopRecorder")
        checkSDKEnable {
            // Recording is paused, not released, before RecorderCheck receives the save path and
            // extras.
            RecordingHelper.pauseRecording()
            RecorderCheck.check(videoSavePath, extraParams)
        }
    }

    override fun checkMomentsResult(request: Int, extraParamsStr: String?, identifier: String) {
        log("call checkMomentsResult")
        // No identifier is passed to checkSDKEnable here, so a disabled SDK only logs and sends
        // Unity no error callback.
        checkSDKEnable { EventSolver.checkMomentsResult(request, extraParamsStr, identifier) }
    }

    override fun generateMomentsVideos(request: Int, extraParamsStr: String?, identifier: String) {
        log("call generateMomentsVideos")
        // Passing identifier makes a disabled SDK report error -409 to Unity for this request.
        checkSDKEnable(identifier) {
            // The int request is converted by toCreationRequest and the factory picks the matching
            // creator. It is stored before execute so that it can be cancelled later.
            videoCreator = VideoCreatorFactory.factory(request.toCreationRequest())
            videoCreator?.execute(getActivity(), identifier, extraParamsStr)
        }
    }

    @Throws(RemoteException::class)
    override fun cancelCreationRequest() {
        log("call cancelCreationRequest")
        // Does nothing when no creation has been started in this instance.
        videoCreator?.cancelCreation()
    }

    override fun shareVideo(platform: String, shareVideoContent: String?, identifier: String) {
        // Any exception from ShareHelper, whatever its cause, is reported as error -205 with a
        // message about invalid JSON.
        try {
            ShareHelper.shareVideo(getActivity(), platform, shareVideoContent, identifier)
        } catch (e: Exception) {
            CallbackPayload.sendMessageError(
                identifier,
                -205,
                "shareVideoContent is not json"
            )
        }
    }

    override fun publishVideo(
        sharePlatformAccount: String?,
        shareVideoContent: String?,
        identifier: String
    ) {
        try {
            // Receives the activity's baseContext rather than the activity itself.
            ShareHelper.publishVideo(
                getActivity().baseContext,
                sharePlatformAccount,
                shareVideoContent,
                identifier
            )
        } catch (e: Exception) {
            CallbackPayload.sendMessageError(
                identifier,
                -205,
                "shareVideoContent is not json"
            )
        }
    }

    override fun authorizePlatform(
        request: Int,
        platform: String,
        paramsJsonString: String?,
        identifier: String
    ) {
        try {
            ShareHelper.authorizePlatform(
                getActivity(),request,
                platform, paramsJsonString, identifier
            )
        } catch (e: Exception) {
            CallbackPayload.sendMessageError(
                identifier,
                -205,
                "shareVideoContent is not json"
            )
        }
    }

    override fun uploadFile(videoPath: String, identifier: String) {
        // The success callback sends JSON of the form {"cosPath": path}. The failure callback
        // forwards the COS error code and message, with a null message sent as an empty string.
        CosManger.cosUpload(getActivity().baseContext, videoPath, { cosPath ->
            CallbackPayload.sendMessageOk(
                identifier,
                GsonUtils.obj2Json(mapOf("cosPath" to cosPath)).toString()
            )
        }, { code, msg ->
            CallbackPayload.sendMessageError(identifier, code, msg.orEmpty())
        })
    }

    override fun showToast(title: String) {
        ToastUtils.show(getActivity(), title)
    }

    override fun isEnable(): Boolean {
        return GlobalConfig.isEnableSDK()
    }

    override fun cleanCache() {
        log("call cleanCache")
        // Deletion runs on a background thread, so this returns before the export, template and
        // cover directories are removed.
        ThreadUtils.runInBackground {
            listOf(ICreateKit.getExportDir(), ICreateKit.getTemplateResDir(), ICreateKit.getCoverDir()).forEach {
                FileUtils.delete(File(it))
            }
        }
    }

    override fun setDebugMode(isDebug: String) {
        log("call setDebugMode param:$isDebug")
        GlobalConfig.setDebugMode(isDebug)
    }

    override fun showAuthorizeDialog() {
        log("call showAuthorizeDialog()")
    }

    fun showAlert(title: String, message: String) {
        // Title and message share one toast, while only the message is logged.
        ToastUtils.show(getActivity(), "title:$title msg:$message")
        log("msg:$message")
    }

    fun setMainActivity(activity: Activity) {
        mActivity = activity
    }

    /**
     * Runs isWorking only when GlobalConfig reports the SDK enabled. Otherwise it logs, and when
     * an identifier is given it also sends error -409 to that Unity callback.
     */
    private fun checkSDKEnable(identifier: String? = null, isWorking: () -> Unit) {
        if (GlobalConfig.isEnableSDK()) {
            isWorking()
        } else {
            if (identifier != null) {
                CallbackPayload.sendMessageError(
                    identifier,
                    -409,
                    "ICreate highlight SDK is disable."
                )
            }
            log("ICreate highlight SDK is disable.")
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun mock() {
        MockUtils(getActivity()).mock()
    }

    /**
     * Every message carries the ICreateSdk tag, a "Unity:" prefix and the SDK version string.
     */
    private fun log(msg: String) = Log.d(TAG, "Unity: $msg, icreate sdk version 2.12.20")

    private fun getActivity(): Activity = mActivity ?: UnityPlayer.currentActivity
}
