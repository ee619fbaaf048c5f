/*
 * Maps platform keys to channel codes, and routes a share result to the client's listener and then
 * reports it through ShareRequest.
 */
package com.tencent.icreate_unity_share

import com.tencent.icreate_unity_share.network.ShareRequest

object ShareHelper {
    /**
     * An unknown platform, including CallBackInfo's empty default, gives an empty string; for
     * example, SHARE_PLATFORM_TAPTAP gives "taptap".
     */
    fun getChannelCode(platform: String): String {
        return when (platform) {
            ShareConstants.SHARE_PLATFORM_DOUYIN -> "douyin"
            ShareConstants.SHARE_PLATFORM_XHS -> "xiaohongshu"
            ShareConstants.SHARE_PLATFORM_DOUYIN_MINI -> "douyin-mini-app"

            ShareConstants.SHARE_PLATFORM_KUAISHOU -> "kuaishou"
            ShareConstants.SHARE_PLATFORM_DNF_HELPER -> "dzhu"
            ShareConstants.SHARE_PLATFORM_BILIBILI -> "bilibili"

            ShareConstants.SHARE_PLATFORM_TAPTAP -> "taptap"

            else -> ""
        }
    }

    /**
     * The listener is told first and the report is sent after it; a null or unrecognised
     * publishState calls neither, so no report is made.
     */
    fun callListener(listener: ClientListener, callBackInfo: CallBackInfo) {
        val state = callBackInfo.publishState


        when (state) {
            ShareConstants.STATE_SUCCESS -> {
                listener.onSuccess()
                ShareRequest.reportRequest(callBackInfo)
            }

            ShareConstants.STATE_FAILED -> {
                listener.onFailed(callBackInfo.errCode, callBackInfo.errMsg)
                ShareRequest.reportRequest(callBackInfo)
            }

            ShareConstants.STATE_CANCEL -> {
                listener.onCancel(callBackInfo.errMsg)
                ShareRequest.reportRequest(callBackInfo)
            }
        }
    }
}
