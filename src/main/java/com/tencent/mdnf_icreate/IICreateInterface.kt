/*
 * Declares the operations the Unity-facing layer calls: SDK setup, screen recording, highlight
 * checks and video generation, platform authorization, sharing, file upload and cache maintenance.
 * Methods that take an identifier send their outcome back asynchronously under that identifier
 * instead of returning it, and a caller matches replies to requests by that value.
 */
package com.tencent.mdnf_icreate

import android.os.RemoteException

interface IICreateInterface {

    /**
     * 初始化SDK
     * @param appId 应用ID
     * @param callbackInterface app侧实现的回调方法
     */
    fun setupSDK(appId: String?, callbackInterface: IAICreateAppInterface? = null)


    /**
     * 设置录制质量
     */
    fun setVideoQuality(quality: Int)


    /**
     * 启动录屏
     */
    fun startRecorder(videoSavePath: String?, extraParams: String? = null)

    /**
     * 停止录屏
     */
    fun stopRecorder(videoSavePath: String?, extraParams: String? = null)

    /**
     * 检测是否触发事件
     * @param identifier:unity回调标识
     */
    fun checkMomentsResult(request: Int, extraParamsStr: String?, identifier: String)

    /**
     *  生成精彩时刻视频
     *  @param identifier:unity回调标识
     */
    fun generateMomentsVideos(request: Int, extraParamsStr: String?, identifier: String)


    /**
     *  授权平台
     *  @param identifier callback方法名字
     */
    fun authorizePlatform(request: Int, platform: String, paramsJsonString: String?, identifier: String)

    /**
     * shareVideoContent is expected as a JSON string; the implementation reports any failure
     * through identifier rather than throwing.
     */
    fun shareVideo(platform: String, shareVideoContent: String?, identifier: String)

    /**
     * Same contract as shareVideo, but it targets a platform account instead of a platform name.
     */
    fun publishVideo(sharePlatformAccount: String?, shareVideoContent: String?, identifier: String)

    /**
     *  上传文件到cos
     *  @param identifier callback方法名字
     */
    fun uploadFile(videoPath: String, identifier: String)


    /**
     * 展示吐丝
     */
    fun showToast(title: String)

    /**
     * 是否开启sdk
     */
    fun isEnable(): Boolean

    /**
     * 取消视频合成
     * */
    @Throws(RemoteException::class)
    fun cancelCreationRequest()


    /**
     * 清空缓存
     */
    fun cleanCache()


    /**
     * 设置debug模式
     */
    fun setDebugMode(isDebug: String)

    /**
     * 显示授权页面
     */
    fun showAuthorizeDialog()

}
