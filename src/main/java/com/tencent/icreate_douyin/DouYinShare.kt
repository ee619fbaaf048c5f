/*
 * Wraps the DouYin open SDK for setup, sharing videos or images, and authorization. douYinInit
 * must run first so that DouYinOpenApiFactory is configured with the key from DouYinConfig.
 * douYinShareVideo stores its listener, copies each existing file on the IO dispatcher, builds a
 * Share.Request from the params map and hands it to the SDK. douYinAuthorize stores its listener
 * and sends an Authorization.Request. Both requests name DouYinCallActivity as the callback entry,
 * and the getters expose the last stored listeners.
 */
package com.tencent.icreate_douyin

import android.app.Activity
import android.app.Application
import android.util.Log

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.tencent.icreate_douyin.douyinapi.DouYinCallActivity
import com.tencent.icreate_douyin.utils.FileUtils
import com.tencent.icreate_douyin.utils.GsonUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DouYinShare {
    /**
     * Values of the mediaType param; any other number leaves the media content without a media
     * object.
     */
    private const val TYPE_VIDEO = 0
    private const val TYPE_IMAGE = 1

    /**
     * Only one listener of each kind is kept, so a later call replaces an earlier one even if that
     * earlier result has not arrived yet.
     */
    private var clientListener: DouYinClientListener? = null
    private var loginListener: DouYinLoginListener? = null

    fun getClientListener() = clientListener
    fun getLoginListener() = loginListener

    fun douYinInit(application: Application) {
        val debug = true
        DouYinOpenApiFactory.setDebuggable(debug)
        // Reads DouYinConfig.clientKey at this moment, so setClientKey has to be called before
        // this method.
        val config = DouYinOpenConfig(DouYinConfig.clientKey)
        DouYinOpenApiFactory.init(config)
    }

    /**
     * Forwards the provider name to FileUtils for its later file handling.
     */
    fun setProviderFileName(providerFileName:String){
        FileUtils.setProviderFileName(providerFileName)
    }

    /**
     * @param params 参数列表，类型为Map<String,Any?>
     *        其中Any为传入的实际类型
     *                  shareId:  String
     *                  mediaType:  用于区分分享的视频和图片
     *                              TYPE_VIDEO 视频
     *                              TYPE_IMAGE 图片
     *
     *                  shortTitle：
     *                  title：
     *                  hashtags： 需要传入列表
     *                  microAppInfo：需要传入字典，包含microAppId microAppUrl microAppTitle microAppDesc
     * @param filePaths 文件路径
     * @param listener 结果回调
     */
    fun douYinShareVideo(
        activity: Activity,
        filePaths: ArrayList<String>,
        params: Map<String, Any?>,
        listener: DouYinClientListener,
    ) {
        // Stored before the coroutine starts, so the listener is in place before the SDK is
        // called.
        clientListener = listener
        // Runs on the main thread in GlobalScope, so the work is not tied to the activity's
        // lifecycle; only the file copies move to IO.
        GlobalScope.launch(Dispatchers.Main) {
            // A missing shareId becomes the text "null", because toString is called on the
            // nullable lookup.
            val request = Share.Request()
            //用于识别请求
            request.mState = params["shareId"].toString()
            //回调地址
            request.callerLocalEntry = DouYinCallActivity::class.java.canonicalName
            //资源
            val mUri = arrayListOf<String>()
            // Paths that do not exist are logged and skipped, so mUri can be shorter than
            // filePaths or empty, and the request is still sent.
            for (filePath in filePaths) {
                val file = File(filePath)
                if (!file.exists()) {
                    Log.e("douYinShareVideo", "$filePath is not exists")
                    continue
                }
                // Each file is copied through FileUtils.copyFile off the main thread, and the
                // returned path, not the original, goes into the request.
                val newPath = withContext(Dispatchers.IO) {
                    FileUtils.copyFile(activity, filePath)
                }
                mUri.add(newPath)
            }

            request.mMediaContent = getMediaObject(params, mUri)

            //微应用
            request.mMicroAppInfo = getMicroAppInfo(params)
            //标签
            request.mHashTagList = getTagList(params) ?: arrayListOf()
            //拉起端外分享
            request.newShare = true

            // shareParam is attached before its title is filled; the request holds the same
            // object, so the later assignments still take effect.
            val shareParam = ShareParam()
            request.shareParam = shareParam
            //标题
            val titleObject = TitleObject()
            shareParam.titleObject = titleObject
            // A missing shortTitle or title becomes the text "null", as with shareId.
            titleObject.shortTitle = params["shortTitle"].toString()
            titleObject.title = params["title"].toString()

            //检查是否支持分享到发布页
            val douYinOpenApi = DouYinOpenApiFactory.create(activity)
            // shareToPublish is set only when the installed app reports support for it; otherwise
            // the flag keeps its default.
            if (douYinOpenApi != null && douYinOpenApi.isAppSupportShareToPublish){
                request.shareToPublish = true
            }

            try {
                // If create returned null, nothing is sent and no listener callback happens; an
                // exception thrown by share is reported with code -1.
                douYinOpenApi?.share(request)
            } catch (e: Exception) {
                listener.onFailed(-1, e.message)
                Log.e("DouYinShare-share-error", e.message ?: "")
            }
        }
    }

    /**
     * Parses mediaType from its string form, so 1 and "1" both give TYPE_IMAGE, while a missing
     * value, or 1.0, falls back to TYPE_VIDEO. For example, mediaType 5 matches no branch and
     * returns a MediaContent with no media object.
     */
    private fun getMediaObject(params: Map<String, Any?>, mUri: ArrayList<String>): MediaContent {
        //分享的资源是图片或者视频
        val mediaType = (params["mediaType"].toString()).toIntOrNull() ?: TYPE_VIDEO

        val mediaContent = MediaContent()
        when (mediaType) {
            TYPE_VIDEO -> {
                val videoObject = VideoObject()
                videoObject.mVideoPaths = mUri
                mediaContent.mMediaObject = videoObject
            }

            TYPE_IMAGE -> {
                val imgObject = ImageObject()
                imgObject.mImagePaths = mUri
                mediaContent.mMediaObject = imgObject
            }
        }
        return mediaContent
    }

    /**
     * Returns null when the key is absent, which the caller turns into an empty list. The value is
     * turned into JSON with GsonUtils and read back as a list of maps, and each map's tag entry
     * becomes one string, so [{tag: "a"}, {name: "b"}] gives ["a", "null"].
     */
    private fun getTagList(params: Map<String, Any?>): ArrayList<String>? {
        if (!params.containsKey("hashtags")) return null
        val tagMaps: List<HashMap<*, *>>? =
            GsonUtils.json2ObjList(
                GsonUtils.obj2Json(params["hashtags"]),
                HashMap::class.java
            ) as List<HashMap<*, *>>?
        val mHashTagList = ArrayList<String>()
        // map is used only for its side effect of filling mHashTagList, and the list it returns is
        // dropped.
        tagMaps?.map {
            mHashTagList.add(it["tag"].toString())
        }

        return mHashTagList
    }

    /**
     * Returns null when microAppInfo is absent, which leaves the request without mini-app data.
     * Otherwise the value goes through JSON into a map, and each of the four keys is copied
     * across; a missing key becomes the text "null".
     */
    private fun getMicroAppInfo(params: Map<String, Any?>): MicroAppInfo? {
        if (!params.containsKey("microAppInfo")) return null
        val microMaps = GsonUtils.json2Map(GsonUtils.obj2Json(params["microAppInfo"]))
        val microAppInfo = MicroAppInfo()
        microAppInfo.setAppId(microMaps["microAppId"].toString())
        microAppInfo.setAppUrl(microMaps["microAppUrl"].toString())
        microAppInfo.setAppTitle(microMaps["microAppTitle"].toString())
        microAppInfo.setDescription(microMaps["microAppDesc"].toString())
        return microAppInfo
    }

    /**
     * 登录授权
     * @param state 唯一id
     * @param permissions 授权列表
     * @param listener
     */
    fun douYinAuthorize(
        activity: Activity,
        state: String,
        permissions: List<String>?,
        listener: DouYinLoginListener,
    ) {
        // Stored before the SDK call, so whatever handles the result can find it through
        // getLoginListener.
        this.loginListener = listener
        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        // A null permissions list leaves scope null, and ["a", "b"] becomes "a,b".
        val request = Authorization.Request()
        // 授权作用域
        request.scope = permissions?.joinToString(",")
        // 自定义状态，由抖音开放平台在请求结尾回传
        request.state = state
        // Names DouYinCallActivity as the entry the SDK returns results to, the same as in the
        // share request.
        request.callerLocalEntry = DouYinCallActivity::class.java.canonicalName
        // This call has no try/catch around it, unlike the share path, so an exception reaches the
        // caller and the listener is not told.
        douYinOpenApi.authorize(request)
    }

}
