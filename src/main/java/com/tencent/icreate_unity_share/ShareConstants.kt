/*
 * Constants for the share flow: error codes, platform keys, publish states and media types.
 */
package com.tencent.icreate_unity_share

object ShareConstants {
    /**
     * Error codes are negative, running from -200 down to -210.
     */
    const val ERROR_SHARE_SYSTEM_ERROR: Int = -200
    const val ERROR_SHARE_PLATFORM: Int = -201

    /**
     * 用户取消了分享面板
     */
    const val ERROR_SHARE_CANCEL: Int = -202
    const val ERROR_SHARE_CONTENT: Int = -203
    const val ERROR_SHARE_EXTRA_PARAMS: Int = -204
    const val ERROR_SHARE_PARAMS_NOT_JSON: Int = -205
    const val ERROR_SHARE_NOT_INSTALL: Int = -206

    const val ERROR_SHARE_NETWORK: Int = -207
    const val ERROR_SHARE_COS: Int = -210

    /**
     * Platform keys; ShareHelper.getChannelCode turns each into a channel string and any other
     * string into an empty one.
     */
    const val SHARE_PLATFORM_DOUYIN: String = "SharePlatformDouyin"
    const val SHARE_PLATFORM_DOUYIN_MINI: String = "SharePlatformDouyinMini"
    const val SHARE_PLATFORM_XHS: String = "SharePlatformXhs"
    const val SHARE_PLATFORM_DNF_HELPER: String = "SharePlatformDnfhelper"
    const val SHARE_PLATFORM_BILIBILI: String = "SharePlatformBilibili"
    const val SHARE_PLATFORM_TAPTAP: String = "SharePlatformTapTap"

    const val SHARE_PLATFORM_KUAISHOU: String = "SharePlatformKuaishou"

    /**
     * Publish states are strings matched in callListener; the success value is CallBackInfo's
     * default.
     */
    const val STATE_SUCCESS: String = "1"
    const val STATE_FAILED: String = "2"
    const val STATE_CANCEL: String = "3"

    /**
     * Media type values; TYPE_VIDEO is CallBackInfo's default.
     */
    const val TYPE_VIDEO = 0
    const val TYPE_IMAGE = 1
}
