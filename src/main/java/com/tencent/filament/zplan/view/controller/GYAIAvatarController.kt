/*
 * Drives an AI avatar renderer by posting each request to the viewer thread, where a native API
 * object created in init does the work. Loading takes two steps: the native loader reports through
 * a callback when resources are ready, and that callback posts a second viewer-thread task to
 * apply the avatar and warm up rendering. The outcome goes to the load listener on the main
 * thread. A request id stored on each load call lets a superseded completion be reported and
 * dropped. Every other method forwards through a null-safe call, so calls made before init do
 * nothing.
 */
package com.tencent.filament.zplan.view.controller

import com.tencent.filament.zplan.data.AIBinary
import com.tencent.filament.zplan.data.RenderSize
import com.tencent.filament.zplan.listener.IAnimationNativeCallback
import com.tencent.filament.zplan.listener.LoadAvatarCallback
import java.util.HashMap

/**
 * 渲染AIAvatar
 */
class GYAIAvatarController(
    size: RenderSize,
    isOffScreen_: Boolean = false,
    openCameraManipulator: Boolean = false,
    bootConfigJson : String = ""
) : GYFZPlanController(size, bootConfigJson, isOffScreen_, openCameraManipulator) {
    /**
     * Null until init runs on the viewer thread, so calls posted earlier are silently skipped by
     * the safe calls.
     */
    var nativeAIAvatarNativeAPI: AIAvatarNativeAPI? = null

    private val aiAvatarInfoCacheMap: HashMap<String, Int> = HashMap()

    /** 最后一次调用的requestId **/
    private var aiAvatarCurrentRequestId: Int = -1

    fun setAvatarWithResourceDirectory(path: String, requestId: Int) {
        // Set on the calling thread before posting, so it always holds the newest load's id; after
        // loads with ids 1 then 2 it holds 2, and the callback for 1 sees a mismatch.
        aiAvatarCurrentRequestId = requestId
        postToViewerThread("loadAvatarByResourceDirectory") {
            nativeAIAvatarNativeAPI?.loadAIAvatarResource(
                path,
                requestId,
                object : LoadAvatarCallback {
                    override fun getTaskId(): Int {
                        return requestId
                    }

                    // Called once resources are ready; a result of 0 means success, and any other
                    // value is passed to the listener unchanged.
                    override fun onResourcePrepare(result: Int) {
                        // 已有更新的请求时，放弃本次结果
                        if (aiAvatarCurrentRequestId != requestId && isReentrant()) {
                            // A stale request reports -200 with its own id, so the caller can
                            // match it to the load it made.
                            uiHandler.post {
                                loadAvatarListener?.onSetAvatarResult(
                                    -200,
                                    requestId
                                )
                            }

                            return
                        }

                        // Applying the avatar runs as a separate viewer-thread task rather than
                        // directly inside this callback.
                        postToViewerThread("applyAvatarInfo") {
                            // Only a zero result applies the avatar info and warms up rendering,
                            // but the listener is notified in both cases.
                            if (result == 0) {
                                nativeAIAvatarNativeAPI?.applyAIAvatarInfo(requestId)
                                nativeAIAvatarNativeAPI?.renderWarmup(false)
                            }

                            // Results are posted through uiHandler, so the listener always runs on
                            // the main thread.
                            uiHandler.post {
                                loadAvatarListener?.onSetAvatarResult(result, requestId)
                            }
                        }
                    }
                })
        }
    }

    /**
     * 设置动画搜索路径
     */
    public fun setAnimSearchPaths(paths: Array<String>) {
        postToViewerThread("setAnimSearchPaths") {
            nativeAIAvatarNativeAPI?.setAnimSearchPaths(paths)
        }
    }

    /**
     * 使用json数据播放口型
     */
    @Deprecated("aiJson String is slow to parse. Use function with binaries parameters")
    public fun playSpeak(aiData: String, startTimePercent: Float, callback: IAnimationNativeCallback?) {
        postToViewerThread("playSpeak") {
            nativeAIAvatarNativeAPI?.playSpeak(aiData, startTimePercent, callback)
        }
    }

    /**
     * 使用binaries数据播放口型
     */
    public fun playSpeak(aiData: AIBinary, startTimePercent: Float, callback: IAnimationNativeCallback?) {
        postToViewerThread("playSpeak") {
            nativeAIAvatarNativeAPI?.playSpeak(aiData, startTimePercent, callback)
        }
    }

    /**
     * 播放表情序列
     */
    public fun playEmotion(dataSource: String, loopCount: Int, callback: IAnimationNativeCallback?) {
        postToViewerThread("playEmotion") {
            nativeAIAvatarNativeAPI?.playEmotion(dataSource, loopCount, callback)
        }
    }

    /**
     * 播放肢体动作
     */
    public fun playBodyMotion(dataSource: String, loopCount: Int, callback: IAnimationNativeCallback?) {
        postToViewerThread("playBodyMotion") {
            nativeAIAvatarNativeAPI?.playBodyMotion(dataSource, loopCount, callback)
        }
    }

    /**
     * 播放表符
     */
    public fun playSticker(dataSource: String, duration: Float, callback: IAnimationNativeCallback?) {
        postToViewerThread("playSticker") {
            nativeAIAvatarNativeAPI?.playSticker(dataSource, duration, callback)
        }
    }

    /**
     * 停止播放口型
     */
    public fun stopSpeak() {
        postToViewerThread("stopSpeak") {
            nativeAIAvatarNativeAPI?.stopSpeak()
        }
    }

    override fun init() {
        // 保证初始化时一定在渲染线程
        doTaskOnViewerThread("init", true) {
            // Passes the id of the current thread, which inside this task is the viewer thread.
            nativeAIAvatarNativeAPI = AIAvatarNativeAPI(
                surface,
                renderSize,
                Thread.currentThread().id,
                isOffScreen,
                isLogGpuError,
                allowCameraManipulator = allowCameraManipulator,
                bootConfigJson = mBootConfigJson
            )
            // The double-bang operator on renderSize throws if no size was set.
            nativeAIAvatarNativeAPI?.setViewPort(renderSize!!.width, renderSize!!.height)
            // Sharing the same object through the base class's nativeAPI lets inherited controller
            // logic drive this avatar renderer.
            nativeAPI = nativeAIAvatarNativeAPI
            // Bound to the main looper so that the posted load results reach the listener on the
            // UI thread.
            uiHandler = android.os.Handler(android.os.Looper.getMainLooper())
        }
    }

}
