/*
 * Exposes avatar loading and animation playback on top of GYFZPlanNativeAPI by forwarding each
 * call to a JNI function. Every public method runs the same sequence: it calls
 * checkAndLogRunningThread, returns early when the inherited nativeObject handle is 0, writes an
 * info log under the "GYFZPlanNativeAPI" tag, then passes that handle as nativeViewer along with
 * its own arguments. No state is kept here; everything lives behind nativeObject, so a call made
 * while the handle is 0 is silently dropped. Callbacks are handed to native code, which decides
 * when they fire.
 */
package com.tencent.filament.zplan.view.controller

import android.view.Surface
import com.tencent.filament.zplan.data.AIBinary
import com.tencent.filament.zplan.data.RenderSize
import com.tencent.filament.zplan.listener.IAnimationNativeCallback
import com.tencent.filament.zplan.listener.LoadAvatarCallback
import com.tencent.filament.zplanservice.util.log.FLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Declares no parameters of its own; every constructor argument, including the defaults for
 * isOffScreen, isLogGpuError, context and allowCameraManipulator, is passed unchanged to the base
 * class.
 */
class AIAvatarNativeAPI(
    surface: Surface?,
    size: RenderSize,
    threadId: Long,
    isOffScreen: Boolean = false,
    isLogGpuError: Boolean = false,
    context: CoroutineContext = Dispatchers.Default,
    allowCameraManipulator: Boolean = false,
    bootConfigJson: String
) : GYFZPlanNativeAPI(
    surface,
    size,
    threadId,
    isOffScreen,
    isLogGpuError,
    context,
    allowCameraManipulator,
    bootConfigJson
) {
    fun loadAIAvatarResource(path: String, requestId: Int, callback: LoadAvatarCallback) {
        checkAndLogRunningThread()
        // This guard is repeated in every method: a zero handle means the call returns before
        // logging, so the callback is never passed to native code or invoked.
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "setAvatarWithUinAndFaceJson called")
        nLoadAIAvatarResource(nativeObject, path, requestId, callback)
    }

    private external fun nLoadAIAvatarResource(
        nativeViewer: Long,
        path: String,
        requestId: Int,
        callback: LoadAvatarCallback
    )

    /**
     * requestId is passed through unchanged, and any matching with an earlier loadAIAvatarResource
     * request happens in native code.
     */
    fun applyAIAvatarInfo(requestId: Int) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "applyAvatarInfo called")
        nApplyAIAvatarInfo(nativeObject, requestId)
    }

    private external fun nApplyAIAvatarInfo(nativeViewer: Long, requestId: Int)

    /**
     * The whole array is handed over in a single call, and its entries are not checked or filtered
     * on the Kotlin side.
     */
    fun setAnimSearchPaths(paths: Array<String>) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "setAnimSearchPaths called")
        nSetAnimSearchPaths(nativeObject, paths)
    }

    private external fun nSetAnimSearchPaths(nativeViewer: Long, paths: Array<String>)

    /**
     * This overload sends the raw JSON string to native code to be parsed on each call, while the
     * AIBinary overload below carries the data already encoded.
     */
    @Deprecated("aiJson String is slow to parse. Use function with binaries parameters")
    fun playSpeak(aiData: String, startTimePercent: Float, callback: IAnimationNativeCallback?) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "playSpeak called")
        nPlaySpeakAIJson(nativeObject, aiData, startTimePercent, callback)
    }

    private external fun nPlaySpeakAIJson(
        nativeViewer: Long,
        aiData: String,
        startTimePercent: Float,
        callback: IAnimationNativeCallback?
    )

    /**
     * Unpacks AIBinary into its byte array, fps and oneFrameBytes so that native code receives
     * them as separate primitive arguments alongside startTimePercent.
     */
    fun playSpeak(aiData: AIBinary, startTimePercent: Float, callback: IAnimationNativeCallback?) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "playSpeak called")
        nPlaySpeakAIBinary(
            nativeObject,
            aiData.aiData,
            aiData.fps,
            aiData.oneFrameBytes,
            startTimePercent,
            callback
        )
    }

    private external fun nPlaySpeakAIBinary(
        nativeViewer: Long,
        aiData: ByteArray,
        fps: Int,
        oneFrameBytes: Int,
        startTimePercent: Float,
        callback: IAnimationNativeCallback?
    )

    /**
     * loopCount goes to native code as given, so native code decides what zero or negative values
     * mean.
     */
    fun playEmotion(dataSource: String, loopCount: Int, callback: IAnimationNativeCallback?) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "playEmote called")
        nPlayEmotion(nativeObject, dataSource, loopCount, callback)
    }

    private external fun nPlayEmotion(
        nativeViewer: Long,
        dataSource: String,
        loopCount: Int,
        callback: IAnimationNativeCallback?
    )

    fun playBodyMotion(dataSource: String, loopCount: Int, callback: IAnimationNativeCallback?) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "playBodyMotion called")
        nPlayBodyMotion(nativeObject, dataSource, loopCount, callback)
    }

    private external fun nPlayBodyMotion(
        nativeViewer: Long,
        dataSource: String,
        loopCount: Int,
        callback: IAnimationNativeCallback?
    )

    /**
     * duration is a Float passed straight through, in place of the Int loopCount that playEmotion
     * and playBodyMotion take.
     */
    fun playSticker(dataSource: String, duration: Float, callback: IAnimationNativeCallback?) {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "playSticker called")
        nPlaySticker(nativeObject, dataSource, duration, callback)
    }

    private external fun nPlaySticker(
        nativeViewer: Long,
        dataSource: String,
        duration: Float,
        callback: IAnimationNativeCallback?
    )

    /**
     * Takes only the handle, with no callback or request id, unlike the play methods.
     */
    fun stopSpeak() {
        checkAndLogRunningThread()
        nativeObject.takeIf { it != 0L } ?: return
        FLog.i("GYFZPlanNativeAPI", "stopSpeak called")
        nStopSpeak(nativeObject)
    }

    private external fun nStopSpeak(nativeViewer: Long)
}
