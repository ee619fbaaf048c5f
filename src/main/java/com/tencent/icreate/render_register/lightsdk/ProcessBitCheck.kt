/*
 * Picks the 32-bit or 64-bit light assets from AppUtil.isEnableArm64; when it is true
 * getLightResName returns light_assets_64.zip.
 */
package com.tencent.icreate.render_register.lightsdk

import android.content.Context
import com.tencent.videocut.utils.AppUtil

object ProcessBitCheck {
    fun enableArm64(context: Context): Boolean {
        return AppUtil.isEnableArm64(context)
    }

    fun getLightResName(context: Context): String {
        return (if (ProcessBitCheck.enableArm64(context)) {
            "light_assets_64"
        } else {
            "light_assets_32"
        }) + ".zip"
    }
}
