/*
 * Routes video sharing, account binding, publishing and authorization queries from the host to
 * per-platform SDK wrappers and to the backend request layer in ShareRequest. initShare must run
 * first: it prepares the Douyin and Kuaishou SDKs, empties the cache share folder and stores the
 * ShareInitInterface that bindAccount later reads for its request data. shareVideo asks the
 * backend for a shareId, then hands off to the platform wrapper and turns each wrapper callback
 * into a CallBackInfo with publishState "1" for success, "2" for failure and "3" for cancel.
 * publishVideo uploads the video and then the cover through CosManger before it sends the publish
 * request. Platforms are chosen by string keys such as "SharePlatformDouyin".
 */
package com.tencent.icreate_unity_share

import android.app.Activity
import android.content.Context
import com.tencent.icreate_bilibili.BilibiliConstant
import com.tencent.icreate_bilibili.BilibiliShare
import com.tencent.icreate_bilibili.BilibiliToken
import com.tencent.icreate_douyin.DouYinClientListener
import com.tencent.icreate_douyin.DouYinConfig
import com.tencent.icreate_douyin.DouYinLoginListener
import com.tencent.icreate_douyin.DouYinShare
import com.tencent.icreate_kuaishou.KSLoginListener
import com.tencent.icreate_kuaishou.KuaiShouShare
import com.tencent.icreate_taptap.TapTapClientListener
import com.tencent.icreate_taptap.TapTapShare
import com.tencent.icreate_unity_share.cos.CosManger
import com.tencent.icreate_unity_share.entity.ShareInfoData
import com.tencent.icreate_unity_share.entity.SharePlatformAccount
import com.tencent.icreate_unity_share.network.ShareRequest
import com.tencent.icreate_unity_share.utils.AppUtils
import com.tencent.icreate_unity_share.utils.DirectoryUtil
import com.tencent.icreate_unity_share.utils.Logger
import com.tencent.icreate_xhs.XhsClientListener
import com.tencent.icreate_xhs.XhsShare
import com.tencent.videocut.utils.GsonUtils
import java.io.File

object ICreateShare {

    /**
     * Stays null until initShare runs; while it is null, bindAccount gets a null shareEntity, so
     * its channelCode and code writes are skipped and requestBindCode receives null.
     */
    var shareInterface: ShareInitInterface? = null

    /**
     * 初始化
     */
    fun initShare(activity: Activity, init: ShareInitInterface) {
        // Both SDKs get the application context rather than the activity, so they do not keep the
        // activity alive through it.
        DouYinShare.douYinInit(activity.application)
        KuaiShouShare.init(activity.application)
        createShareDirs(activity.baseContext)
        // Stored after the folder is reset, and kept for later bindAccount calls.
        shareInterface = init
    }

    /**
     * 初始化输入key
     */
    fun setShareClientKey(bilibiliClientKey: String, douYinClientKey: String) {
        // The Xhs key is left as it was, because only the three-argument overload below sets it.
        BilibiliConstant.setClientKey(bilibiliClientKey)
        DouYinConfig.setClientKey(douYinClientKey)
    }

    /**
     * 初始化输入key
     */
    fun setShareClientKey(
        bilibiliClientKey: String,
        douYinClientKey: String,
        xhsClientKey:String = ""
    ) {
        // A call with two arguments resolves to the overload above, since Kotlin prefers the
        // candidate that needs no default values; this body runs only when an Xhs key is passed.
        BilibiliConstant.setClientKey(bilibiliClientKey)
        DouYinConfig.setClientKey(douYinClientKey)
        XhsShare.setXhsAppKey(xhsClientKey)
    }

    private fun createShareDirs(context: Context){
        // File(parent, child) joins the parts with a separator, so the leading separator in the
        // child still gives cacheDir/iCreateShare.
        val shareDir = File(context.cacheDir.absolutePath, File.separator + "iCreateShare")
        // Files left over from an earlier session are deleted on every init, so the folder always
        // starts empty.
        if (shareDir.exists()){
            DirectoryUtil.deleteDirectory(shareDir)
        }
        // mkdir creates only the last level, which is enough here because the app cache folder
        // already exists.
        shareDir.mkdir()
    }

    /**
     * 分享视频
     *
     * @param activity 宿主
     * @param sharePlatform 分享平台
     * @param videoPaths 视频本地路径
     * @param params 视频配置
     * @param listener 监听
     */
    fun shareVideo(
        activity: Activity,
        sharePlatform: String,
        videoPaths: ArrayList<String>,
        params: MutableMap<String, Any>,
        listener: ClientListener
    ) {
        // Both a video path and extra params are required; if either is empty the call fails with
        // -204 before any install check or network request.
        if (videoPaths.isEmpty() || params.isEmpty()) {
            listener.onFailed(-204, "shareVideoContent data error, videoPath or extraParams mast")
            return
        }

        //检查是否安装
        if (!AppUtils.checkInstall(activity, sharePlatform)) {
            listener.onFailed(-206, "not install share app")
            return
        }

        val providerName = params["androidProviderName"].toString()
        Logger.d("androidProviderName is $providerName")
        // The provider name is set on the Douyin wrapper before a platform is chosen, so this
        // happens for every platform.
        DouYinShare.setProviderFileName(providerName)

        // The hashtags value is serialized and parsed back to turn whatever structure the caller
        // passed into a list of maps; the value is null when the key is absent.
        val hashtags: ArrayList<HashMap<String, Any>>? =
            if (params["hashtags"] != null) {
                GsonUtils.json2ObjList(
                    GsonUtils.obj2Json(params["hashtags"]),
                    HashMap::class.java
                )
            } else {
                null
            }
        //先请求ShareId
        ShareRequest.requestShareId(
            sharePlatform, params, hashtags,
            { shareId ->
                params["shareId"] = shareId
                // On success the shareId is written into params, so innerShareVideo can copy it
                // into the callback info.
                innerShareVideo(activity, sharePlatform, videoPaths, params, listener)
            },
            { errorCode, errorMsg ->
                Logger.e("request share id error, code=$errorCode, msg=$errorMsg")
                // A failed shareId request does not stop the share: it goes ahead without a
                // shareId entry in params.
                innerShareVideo(activity, sharePlatform, videoPaths, params, listener)
            })
    }

    /**
     * 具体分享视频方法
     */
    private fun innerShareVideo(
        activity: Activity,
        sharePlatform: String,
        videoPaths: ArrayList<String>,
        params: MutableMap<String, Any>,
        listener: ClientListener
    ) {
        // One CallBackInfo is made per share and filled in by whichever wrapper callback fires.
        val info = CallBackInfo()
        info.sharePlatform = sharePlatform
        info.shareId = params["shareId"].toString()
        // A missing or non-numeric mediaType becomes 0; for example "1" gives 1 and "abc" gives 0.
        info.mediaType = params["mediaType"].toString().toIntOrNull() ?: 0
        when (sharePlatform) {
            "SharePlatformDouyin" -> {
                //抖音
                DouYinShare.douYinShareVideo(activity, videoPaths, params, object : DouYinClientListener{
                    override fun onSuccess() {
                        // The state codes are the same in all three platform branches: "1"
                        // success, "2" failure, "3" cancel.
                        info.publishState = "1"
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onFailed(errCode: Int, errMsg: String?) {
                        info.publishState = "2"
                        // Only the failure path sets errCode; a cancel sets errMsg alone.
                        info.errCode = errCode
                        info.errMsg = errMsg
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onCancel(msg: String?) {
                        info.publishState = "3"
                        info.errMsg = msg
                        ShareHelper.callListener(listener,info)
                    }
                })
            }
            "SharePlatformXhs" ->{
                XhsShare.shareVideo(activity, videoPaths, params, object : XhsClientListener{
                    // The session id supplied by the Xhs wrapper is not added to the callback
                    // info.
                    override fun onSuccess(sessionId: String) {
                        info.publishState = "1"
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        info.publishState = "2"
                        info.errCode = errCode
                        info.errMsg = errMsg
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onCancel(msg: String) {
                        info.publishState = "3"
                        info.errMsg = msg
                        ShareHelper.callListener(listener,info)
                    }
                })
            }
            "SharePlatformTapTap" ->{
                //TapTap 通过 shareImage 分享
                TapTapShare.shareImage(activity, videoPaths, params, object : TapTapClientListener{
                    override fun onSuccess() {
                        info.publishState = "1"
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        info.publishState = "2"
                        info.errCode = errCode
                        info.errMsg = errMsg
                        ShareHelper.callListener(listener,info)
                    }

                    override fun onCancel(msg: String) {
                        info.publishState = "3"
                        info.errMsg = msg
                        ShareHelper.callListener(listener,info)
                    }
                })
            }
            else -> {
                // An unknown platform gets -201 straight from the listener, with no CallBackInfo
                // built.
                listener.onFailed(-201, "not support platform")
            }
        }
    }

    /**
     * 绑定账号
     *  1.请求账号授权信息
     */
    fun bindAccount(
        activity: Activity?,
        bindPlatform: String,
        permissions: List<String>?,
        onSuccess: (HashMap<String, Any>?) -> Unit,
        onFail: (errorCode: Int, errorInfo: String?) -> Unit,
    ) {
        // A null activity is rejected with -200 before any install check.
        if (activity == null){
            onFail(-200, "activity is null")
            return
        }

        //检查是否安装
        if (!AppUtils.checkInstall(activity, bindPlatform)) {
            onFail(-206, "not install share app")
            return
        }

        // The share info is fetched again on every bind, and each platform branch sets its
        // channelCode and auth code on that object.
        val shareEntity = shareInterface?.shareInfo()
        when (bindPlatform) {
            "SharePlatformBilibili" -> {
                // The channel code is set before authorization starts, so the later
                // requestBindCode call sends both the channel and the code returned by the
                // platform.
                shareEntity?.channelCode = "bilibili"
                BilibiliShare.authBilibili(
                    activity,
                    object : BilibiliToken.BilibiliCodeUpdateListener {
                        override fun onCodeUpdate(authCode: String) {
                            shareEntity?.code = authCode
                            // The bind request goes out only after the platform returns an auth
                            // code, and its result reaches the caller through the same onSuccess
                            // and onFail.
                            ShareRequest.requestBindCode(shareEntity, onSuccess, onFail)
                        }

                        override fun onFailed(code: Int, msg: String) {
                            Logger.e("bind account error code=$code,msg=$msg")
                            onFail(code, msg)
                        }
                    })
            }

            "SharePlatformDouyin" -> {
                shareEntity?.channelCode = "douyin"
                DouYinShare.douYinAuthorize(
                    activity,
                    shareEntity?.account?:"",
                    permissions,
                    object : DouYinLoginListener {

                        override fun onSuccess(code: String) {
                            shareEntity?.code = code
                            ShareRequest.requestBindCode(shareEntity, onSuccess, onFail)
                        }

                        override fun onFailed(state: String?, errCode: Int, errMsg: String?) {
                            Logger.e("bind account error state=$state,errCode=$errCode,errMsg=$errMsg")
                            onFail(errCode, errMsg)
                        }

                        override fun onCancel() {
                            // Cancelling the Douyin authorization is reported as error -202, so
                            // the caller cannot tell it from a failure except by that code.
                            onFail(-202, "bind account cancel")
                        }
                    })
            }

            "SharePlatformKuaishou" -> {
                shareEntity?.channelCode = "kuaishou"
                KuaiShouShare.kuaiShouLogin(
                    activity,
                    shareEntity?.account?:"",
                    permissions,
                    object : KSLoginListener {
                        override fun onSuccess(code: String) {
                            shareEntity?.code = code
                            ShareRequest.requestBindCode(shareEntity, onSuccess, onFail)
                        }

                        override fun onFailed(state: String?, errCode: Int, errMsg: String?) {
                            Logger.e("bind account error code=$errCode,msg=$errMsg")
                            onFail(errCode, errMsg)
                        }

                        override fun onCancel() {
                            // Kuaishou uses the same -202 code for a cancel, with its own message.
                            onFail(-202, "bind account cancel kuaishou")
                        }
                    })
            }

            else -> {
                // An unsupported bind platform gets -201, the same code shareVideo uses for an
                // unsupported share platform.
                onFail(-201, "BindPlatform not support")
                Logger.e("ICreateShare", "BindPlatform not support")
            }
        }
    }

    /**
     * 发布视频
     */
    fun publishVideo(
        context: Context,
        platforms: ArrayList<SharePlatformAccount>,
        publishTitle: String,
        extraInfo: String,
        videoPath: String,
        params: Map<String, Any>,
        onSuccess: () -> Unit,
        onFail: (errorCode: Int, errorInfo: String?) -> Unit,
    ) {
        //封面需要上传图片服务器
        val coverPath = params["coverPath"].toString()
        val contentId = params["contentId"].toString()
        // If shareInfos cannot be parsed into a list, an empty list is used, so publishing still
        // goes ahead.
        val shareInfoData = GsonUtils.json2ObjList(
            params["shareInfos"].toString(),
            ShareInfoData::class.java
        )?: ArrayList()
        // mediaType is parsed as in innerShareVideo, so a missing or invalid value becomes 0.
        val mediaType = params["mediaType"].toString().toIntOrNull() ?: 0
        // Only mediaType 1 publishes as "image", and any other value, including the fallback 0,
        // publishes as "video". The cover is uploaded only after the video upload succeeds, and a
        // failure in either upload goes straight to onFail, so no publish request is sent.
        val type = if (mediaType == 1) "image" else "video"

        //先上传视频，再上传封面
        CosManger.cosUpload(context, videoPath,  { cosVideoPath ->
            CosManger.cosUpload(context, coverPath, { coverUrl ->
                ShareRequest.requestPublish(
                    platforms,
                    publishTitle,
                    contentId,
                    extraInfo,
                    shareInfoData,
                    cosVideoPath,
                    coverUrl,
                    type,
                    onSuccess, onFail
                )
            },onFail)
        },onFail)
    }

    /**
     * 授权账号查询
     */
    fun authorizeQuery(
        platform: String, state: String,
        onSuccess: (List<HashMap<String, Any>>?) -> Unit,
        onFail: (errorCode: Int, errorInfo: String) -> Unit
    ) {
        // Passes the call straight to ShareRequest with no checks of its own.
        ShareRequest.authorizeQuery(platform,state,onSuccess,onFail)
    }

    /**
     * 解绑账号
     */
    fun authorizeUnbind(
        platform: String, accountId: String,
        onSuccess: () -> Unit,
        onFail: (errorCode: Int, errorInfo: String) -> Unit
    ){
        // Passes the unbind straight to ShareRequest; nothing is cleared on this side.
        ShareRequest.authorizeUnbind(platform,accountId,onSuccess,onFail)
    }
}
