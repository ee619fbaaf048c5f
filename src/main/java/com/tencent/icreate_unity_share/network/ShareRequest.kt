/*
 * Builds the parameter map for each share-account operation and posts it with RequestHelper.post,
 * pairing it with a listener class that reduces the response to success or failure. Every map
 * starts from setCommParams, which copies platsource, biz, account and platform from a ShareEntity
 * and adds channel_code only when that entity has one. Most operations fetch the entity from
 * ICreateShare.shareInterface and set its channelCode from the platform name before building the
 * map, so that order decides whether channel_code is sent. Five operations hand caller lambdas to
 * their listener, while the report request only logs.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_unity_share.CallBackInfo
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.ShareHelper
import com.tencent.icreate_unity_share.entity.ShareEntity
import com.tencent.icreate_unity_share.entity.ShareInfoData
import com.tencent.icreate_unity_share.entity.SharePlatformAccount
import com.tencent.videocut.utils.GsonUtils

/**
 * Holds no fields, and each call builds a fresh map.
 */
object ShareRequest {

    /**
     * 请求发布短id
     */
    fun requestShareId(
        platform: String,
        params: Map<String, Any>,
        tagList: List<HashMap<*, *>>?,
        onSuccess: (uniqueId: String) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // Each tag map contributes its "tag" value as text. A null tagList gives an empty tag
        // string, and a map without "tag" contributes "null".
        val tags: MutableList<String> = arrayListOf()
        tagList?.forEach {
            tags.add(it["tag"].toString())
        }

        val shareInfo = ICreateShare.shareInterface?.shareInfo()
        // Set before setCommParams so the request includes channel_code. When shareInterface is
        // null this is skipped and only empty base fields are sent.
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)
        val shortTitle = params["shortTitle"].toString()
        val contentId = params["contentId"].toString()
        // A missing or non-numeric mediaType falls back to 2, and only the value 1 selects image:
        // "1" gives image, "3" or absent gives video.
        val isImage = (params["mediaType"].toString().toIntOrNull() ?: 2) == 1
        val contentType = if (isImage) "image" else "video"

        val requestParams = setCommParams(shareInfo)
        requestParams["title"] = shortTitle
        requestParams["originalId"] = contentId
        requestParams["content_type"] = contentType     // 发布的稿件类型
        // settings holds exactly one entry for the single target channel, repeating the title and
        // joining tags with commas, so [a, b] becomes "a,b".
        requestParams["settings"] = listOf(
            mapOf(
                "source" to ShareHelper.getChannelCode(platform),                // 渠道 source
                "title" to shortTitle,                          // 视频标题
                "tags" to tags.joinToString(",")                       // 视频标签，多个以逗号分隔
            )
        )

        // The listener passes only the shareId field of the response to onSuccess.
        RequestHelper.post(
            path = "iproxy/api/account/distribution_douyin_mobile_update",
            paramMap = requestParams,
            requestListener = RequestShareIdCallback(onSuccess, onFail)
        )
    }

    /**
     * Binds an account with the authorization code carried by the given entity. It neither fetches
     * the entity nor sets channelCode, so channel_code is sent only if the caller already filled
     * it.
     */
    fun requestBindCode(
        shareInfo: ShareEntity?,
        onSuccess: (data: HashMap<String, Any>?) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val requestParams = setCommParams(shareInfo)
        // A null entity or code sends an empty code rather than omitting the key.
        requestParams["code"] = shareInfo?.code ?: ""

        RequestHelper.post(
            path = "iproxy/api/account/bind",
            paramMap = requestParams,
            requestListener = RequestBindCodeCallback(onSuccess, onFail)
        )
    }

   /**
  * 请求发布
    */
    fun requestPublish(
        platforms: ArrayList<SharePlatformAccount>,
        publishTitle: String,
        contentId: String,
        extraInfo: String,
        shareInfos: List<ShareInfoData>,
        cosVideoPath: String,
        cosCoverPath: String,
        contentType: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // Fetched without setting channelCode, so channel_code depends on what the entity already
        // holds; the target accounts are listed in distributions instead.
        val shareInfo = ICreateShare.shareInterface?.shareInfo()
        val settings: MutableList<Map<String, Any?>> = mutableListOf()
        // One settings entry per ShareInfoData, with null fields replaced by empty strings or an
        // empty topic list. The same extraInfo is copied into every entry.
        shareInfos.forEach {
            settings.add(mapOf(
                "source" to (it.channel ?: ""),                // 渠道 source
                "title" to (it.title ?: ""),                   // 视频标题
                "tags" to (it.tags?.joinToString(",") ?: ""),         // 视频标签，多个以逗号分隔
                "topics" to (it.topics ?: emptyList()),        // 话题
                "extra_info" to extraInfo
            ))
        }

        // Paths not starting with http get a cos: prefix, while values starting with http are sent
        // as is; "v/a.mp4" becomes "cos:v/a.mp4".
        val videoPath = if (!cosVideoPath.startsWith("http")) {
            "cos:$cosVideoPath"
        } else {
            cosVideoPath
        }
        // Same prefix rule for the cover path.
        val coverPath = if (!cosCoverPath.startsWith("http")) {
            "cos:$cosCoverPath"
        } else {
           cosCoverPath
        }
        val requestParams = setCommParams(shareInfo)
        requestParams["url"] = videoPath
        requestParams["cover"] = coverPath
        requestParams["originalId"] = contentId
        requestParams["type"] = "2"    // 稿件类型
        requestParams["title"] = publishTitle
        requestParams["publishType"] = "1"   // 发布类型
        // Seconds as an Int, milliseconds divided by 1000 with the remainder dropped, so 12345 ms
        // becomes 12.
        requestParams["publishTime"] = (System.currentTimeMillis() / 1000).toInt()   // 发布时间的时间戳
        // Each selected account becomes a source/accountid pair, the source resolved from its
        // platform name by ShareHelper.getChannelCode.
        requestParams["distributions"] = platforms.map {
            mapOf(
                "source" to ShareHelper.getChannelCode(it.platform),   // 渠道
                "accountid" to it.accountId              // 账号id
            )
        }
        requestParams["settings"] = settings
        requestParams["content_type"] = contentType   // 发布的稿件类型

        RequestHelper.post(
            path = "iproxy/api/account/distribution_update",
            paramMap = requestParams,
            requestListener = RequestPublishCallback(onSuccess, onFail)
        )
    }

    /**
     * 查询账号列表
     */
    fun authorizeQuery(
        platform: String,
        state: String,
        onSuccess: (response: List<HashMap<String, Any>>?) -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        // channelCode is set from the platform before the common fields are built, so the request
        // carries that channel's code.
        val shareInfo = ICreateShare.shareInterface?.shareInfo()
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)
        val requestParams = setCommParams(shareInfo)
        // An empty state leaves the key out entirely instead of sending an empty value.
        if (state.isNotEmpty()) {
            requestParams["state"] = state
        }

        RequestHelper.post(
            path = "iproxy/api/account/list",
            paramMap = requestParams,
            requestListener = AuthorizeQueryCallback(onSuccess, onFail)
        )
    }

    /**
     * 解绑
     */
    fun authorizeUnbind(
        platform: String,
        accountId: String,
        onSuccess: () -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        val shareInfo = ICreateShare.shareInterface?.shareInfo()
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)

        val requestParams = setCommParams(shareInfo)
        // The account id is sent under the openid key.
        requestParams["openid"] = accountId

        RequestHelper.post(
            path = "iproxy/api/account/unbind",
            paramMap = requestParams,
            requestListener = AuthorizeUnbindCallback(onSuccess, onFail)
        )
    }

    /**
     * Reports a publish result to the server. Nothing comes back to the caller, and the listener
     * only logs the outcome.
     */
    fun reportRequest(callBackInfo: CallBackInfo) {
        val shareInfo = ICreateShare.shareInterface?.shareInfo()
        shareInfo?.channelCode = ShareHelper.getChannelCode(callBackInfo.sharePlatform)
        val requestParams = setCommParams(shareInfo)
        requestParams["shareId"] = callBackInfo.shareId ?: ""
        // Only mediaType 1 maps to image, and any other value reports video.
        requestParams["content_type"] = if (callBackInfo.mediaType == 1) "image" else "video" // 发布的稿件类型
        // A null publishState defaults to "2".
        requestParams["publishState"] = callBackInfo.publishState ?: "2"  // 发布状态
        val map = mapOf(
            "errCode" to callBackInfo.errCode.toString(),
            "errMsg" to callBackInfo.errMsg.toString()
        )
        // errCode and errMsg are turned into strings and embedded as one JSON string inside
        // extra_info rather than as separate fields.
        requestParams["extra_info"] = GsonUtils.obj2Json(map).toString()

        RequestHelper.post(
            path = "iproxy/api/account/distribution_data_report",
            paramMap = requestParams,
            requestListener = ReportRequestCallback()
        )
    }

    /**
     * The four base keys are always present, holding empty strings when the entity or a field is
     * null.
     */
    private fun setCommParams(
        shareInfo: ShareEntity?
    ): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
            "platsource" to (shareInfo?.platSource ?: ""),
            "biz" to (shareInfo?.biz ?: ""),
            "account" to (shareInfo?.account ?: ""),
            "platform" to (shareInfo?.platform ?: "")
        ).apply {
            // channel_code is added only when non-null and non-empty. A null entity also leaves it
            // out, since the safe call yields null.
            if (!shareInfo?.channelCode.isNullOrEmpty()) {
                put("channel_code", shareInfo?.channelCode.orEmpty())
            }
        }
    }
}
