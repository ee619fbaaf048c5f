/*
 * Connects callers to the ICreateShare library for setup, video sharing, platform account
 * authorization and multi-platform publishing. Each public entry point receives an identifier and
 * reports its outcome through CallbackPayload.sendMessageOk or sendMessageError with that same
 * identifier, often from a library callback rather than before returning. Inputs arrive as JSON
 * strings and are parsed with GsonUtils into maps or lists. Local error codes are -203 for missing
 * input, -202 for a cancelled share and -204 for an unknown authorization request.
 */
package com.tencent.mdnf_icreate.share

import android.app.Activity
import android.content.Context
import com.tencent.icreate_unity_share.AuthorizeRequest
import com.tencent.icreate_unity_share.ClientListener
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.ShareInitInterface
import com.tencent.icreate_unity_share.entity.ShareEntity
import com.tencent.icreate_unity_share.entity.SharePlatformAccount
import com.tencent.mdnf_icreate.config.GlobalConfig
import com.tencent.mdnf_icreate.config.SetupSDK
import com.tencent.mdnf_icreate.unity.CallbackPayload
import com.tencent.mdnf_icreate.utils.Logger
import com.tencent.videocut.utils.GsonUtils
import com.tencent.videocut.utils.TimeUtils
import com.tencent.videocut.utils.VideoUtils

/**
 * A singleton that holds only the client key constants and no mutable state.
 */
object ShareHelper {
    private const val DOU_YIN_CLIENT_KEY = "YOUR_DOU_YIN_CLIENT_KEY"

    private const val BILI_CLIENT_KEY = "YOUR_BILI_CLIENT_KEY"

    private const val XHS_CLIENT_KEY = "YOUR_XHS_CLIENT_KEY"

    /**
     * Client keys are registered before initShare so that they are in place when the library
     * initializes.
     */
    fun initShare(activity: Activity) {
        ICreateShare.setShareClientKey(
            BILI_CLIENT_KEY, DOU_YIN_CLIENT_KEY, XHS_CLIENT_KEY
        )

        ICreateShare.initShare(activity, object : ShareInitInterface {

            override fun cosInfo(): Map<String, Any> {
                return mapOf(
                    "bucket" to "YOUR_COS_BUCKET",
                    "region" to "ap-shanghai",
                    "appId" to "YOUR_COS_APP_ID"
                )
            }

            // Because SetupSDK.loginUserId() is called each time the library asks for shareInfo,
            // the entity reflects whichever user is logged in at that moment.
            override fun shareInfo(): ShareEntity {
                return ShareEntity(
                    "mdnf",
                    "360",
                    SetupSDK.loginUserId(),
                    "mobile"
                )

            }
        })
    }

    /**
     * shareVideoContent is JSON with a videoPaths list, an extraParams object and an optional
     * mediaType.
     */
    fun shareVideo(
        activity: Activity,
        platform: String,
        shareVideoContent: String?,
        identifier: String
    ) {
        // A null or empty string is rejected with -203 before any parsing takes place.
        if (shareVideoContent.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(
                identifier,
                -203,
                "shareVideoContent is null",
            )
            return
        }
        val map = GsonUtils.json2Map(shareVideoContent)
        val videoPaths = map["videoPaths"] as ArrayList<String>
        // The parsed map is copied into a mutable one so mediaType can be added, with 0 used when
        // it is absent. For example, {"videoPaths":["a.mp4"],"extraParams":{"k":1}} gives {k=1,
        // mediaType=0}.
        val shareExtraInfo = (map["extraParams"] as Map<String, Any>).toMutableMap()
        shareExtraInfo.apply {
            this["mediaType"] = map["mediaType"] ?: 0
        }
        ICreateShare.shareVideo(activity, platform, videoPaths, shareExtraInfo, object : ClientListener {
            override fun onSuccess() {
                CallbackPayload.sendMessageOk(identifier, "douyin share success")
            }

            // The library's own error code and message are logged and then passed straight
            // through, with a null message sent as "".
            override fun onFailed(errorCode: Int, errMsg: String?) {
                Logger.e(
                    "errorCode=${errorCode}, errMsg=${errMsg}"
                )
                CallbackPayload.sendMessageError(identifier, errorCode, errMsg ?: "")
            }

            // A cancellation is reported as an error with code -202.
            override fun onCancel(msg: String?) {
                CallbackPayload.sendMessageError(identifier, -202, msg ?: "")
            }
        })
    }

    /**
     * Dispatches on request by comparing it with the index of each AuthorizeRequest case. Any
     * other value falls through to the -204 error.
     */
    fun authorizePlatform(
        activity: Activity,
        request: Int,
        platform: String,
        paramsJsonString: String?,
        identifier: String
    ) {
        val paramsMap = GsonUtils.json2Map(paramsJsonString)
        if (request == AuthorizeRequest.AuthorizeRequestQuery.index) {
            // For a query, the optional "state" parameter becomes the platform user id. When it is
            // missing, an empty string is sent.
            var platformUserId = ""
            if (paramsMap.containsKey("state")) {
                platformUserId = paramsMap["state"].toString()
            }
            ICreateShare.authorizeQuery(platform, platformUserId, { authorizeAccounts ->
                Logger.d("authorizeQuery is ${GsonUtils.obj2Json(authorizeAccounts)}")
                // The account list is wrapped under the key authorizeAccounts. If serialization
                // yields null, the caller receives "json error" instead.
                val result = mapOf("authorizeAccounts" to authorizeAccounts)
                val resultJson = GsonUtils.obj2Json(result)
                CallbackPayload.sendMessageOk(
                    identifier,
                    resultJson ?: "json error"
                )
            }, { errorCode, errMsg ->
                CallbackPayload.sendMessageError(
                    identifier, errorCode, errMsg ?: ""
                )
            })
        } else if (request == AuthorizeRequest.AuthorizeRequestBind.index) {
            authorizeBind(activity, platform, paramsMap, identifier)
        } else if (request == AuthorizeRequest.AuthorizeRequestUnbind.index) {
            // Unbind reads the account id from the accountId parameter and replies "{}" on
            // success.
            ICreateShare.authorizeUnbind(platform, paramsMap["accountId"].toString(), {
                CallbackPayload.sendMessageOk(
                    identifier,
                    "{}"
                )
            }, { errorCode, errMsg ->
                CallbackPayload.sendMessageError(
                    identifier, errorCode, errMsg ?: ""
                )
            })
        } else {
            CallbackPayload.sendMessageError(
                identifier, -204, "request is $request"
            )
        }
    }

    /**
     * Binds a new account and replies in the same shape as a query.
     */
    private fun authorizeBind(
        activity: Activity,
        platform: String,
        paramsMap: Map<String, Any>,
        identifier: String
    ) {
        // The permission list starts from GlobalConfig's defaults for every platform. It is
        // replaced only when the params contain a permissions entry that parses to a non-empty
        // list.
        var permissions: MutableList<String> = GlobalConfig.getDouYinSharePermissions().toMutableList()
        if (paramsMap.containsKey("permissions")) {
            val permissionsL =
                GsonUtils.json2ObjList(paramsMap["permissions"].toString(), String::class.java)
            if (!permissionsL.isNullOrEmpty()) {
                permissions = permissionsL.toMutableList()
            }

        }
        ICreateShare.bindAccount(activity, platform, permissions, { authorizeAccounts ->
            val result = mapOf("authorizeAccounts" to listOf(authorizeAccounts))
            val resultJson = GsonUtils.obj2Json(result)
            CallbackPayload.sendMessageOk(
                identifier,
                resultJson ?: ""
            )
        }, { errorCode, errMsg ->
            CallbackPayload.sendMessageError(
                identifier, errorCode, errMsg ?: ""
            )
        })
    }

    /**
     * Both JSON strings are required, and a missing one of either kind produces the same -203 code
     * and message.
     */
    fun publishVideo(
        context: Context,
        sharePlatformAccount: String?,
        shareVideoContent: String?,
        identifier: String
    ) {
        if (shareVideoContent.isNullOrEmpty() || sharePlatformAccount.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(
                identifier,
                -203,
                "shareVideoContent is null",
            )
            return
        }

        // sharePlatformAccount must be a JSON array of SharePlatformAccount objects. An empty or
        // unparsable array is rejected with -203.
        val platforms = GsonUtils.json2ObjList(sharePlatformAccount, SharePlatformAccount::class.java)
        if (platforms.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(
                identifier,
                -203,
                "platforms is null",
            )
            return
        }
        val map = GsonUtils.json2Map(shareVideoContent)
        val videoPaths = map["videoPaths"] as ArrayList<String>
        val shareExtraInfo = map["extraParams"] as Map<String, Any>

        // The title comes from shortTitle in extraParams, and only the first video path is
        // published.
        val title = shareExtraInfo["shortTitle"].toString()
        val videoPath = videoPaths[0]
        val platformList = platforms as ArrayList<SharePlatformAccount>
        // A null result from dHelperInfo is replaced with "".
        val dExtraInfo = dHelperInfo(shareExtraInfo, videoPath, title) ?: ""
        ICreateShare.publishVideo(
            context, platformList, title, dExtraInfo, videoPath, shareExtraInfo,
            {
                CallbackPayload.sendMessageOk(identifier, "platform publish success")
            },
            { errorCode: Int, errMsg: String? ->
                CallbackPayload.sendMessageError(identifier, errorCode, errMsg ?: "")
            }
        )
    }


    /**
     * Builds an extra-info JSON string from the video file's dimensions and duration plus values
     * taken from params.
     */
    private fun dHelperInfo(
        params: Map<String, Any>,
        videoPath: String,
        publishTitle: String
    ): String? {
        val partition = params["partition"]
        val roleId = params["roleID"]

        val (sWidth, sHeight, delta) = VideoUtils.getWidthHeightAndDuration(videoPath)
        // The duration is converted from microseconds to milliseconds, so 5,000,000 µs becomes
        // 5000 ms.
        val duration = TimeUtils.usToMs(delta)
        // Orientation is 0 when width is greater than or equal to height and 1 otherwise. For
        // example, 1920×1080 gives 0, 1080×1920 gives 1, and a square video gives 0.
        val extraInfoContent = DzExtraInfoContent(
            duration = duration,
            height = sHeight,
            orientation = if (sWidth >= sHeight) 0 else 1,
            width = sWidth
        )
        // content holds the media details as a nested JSON string inside the outer object.
        // partition and roleID are turned into text from whatever values the params held.
        val dExtraInfo = DzExtraInfo(
            appid = "1000019",
            content = GsonUtils.obj2Json(extraInfoContent) ?: "",
            extInfo = "",
            gopenid = SetupSDK.loginUserId(),
            partition = partition.toString(),
            roleID = roleId.toString(),
            text = publishTitle
        )

        // Returns null if serialization fails, which is why the caller supplies a fallback.
        return GsonUtils.obj2Json(dExtraInfo)
    }


}
