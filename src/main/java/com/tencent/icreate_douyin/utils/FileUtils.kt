/*
 * Shares a file by copying it through the shared file helper. It then grants read access to the
 * copy's content URI for the video app's two package names.
 */
package com.tencent.icreate_douyin.utils

import android.app.Activity
import android.content.Intent

/** Files shared to the video app: copied into the share folder and handed over by content URI. */
object FileUtils {
    fun setProviderFileName(name: String) {
        com.tencent.icreate_taptap.utils.FileUtils.setProviderFileName(name)
    }

    /** The copy's content URI, readable by the video app and its lite version; "" when it can't be made. */
    fun copyFile(activity: Activity, path: String): String {
        // A null URI from the copy returns an empty string at once, and no grants are made.
        val uri = com.tencent.icreate_taptap.utils.FileUtils.copyFile(activity, path) ?: return ""
        for (app in listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite")) {
            activity.grantUriPermission(app, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return uri.toString()
    }
}
