package com.tencent.videocut.utils

import com.tencent.up.nb.core.utils.MD5Util

object MD5Utils {
    /** Lower-case hex MD5 of the text. */
    fun stringToMD5(text: String?): String = MD5Util.getMD5(text ?: "")
}
