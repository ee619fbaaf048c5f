/*
 * Checks through the given context's PackageManager whether a share platform's app is installed,
 * and loads an app's icon. checkInstall maps a platform key to its list of candidate package
 * names. It reports true if any one of those packages resolves through isAppInstalled.
 */
package com.tencent.icreate_unity_share.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

object AppUtils {

    // 各分享平台对应的应用包名
    private val bPackageName: List<String>  = listOf("tv.danmaku.bili")
    private val dyPackageName: List<String>  = listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite")
    private val xhsPackageName: List<String>  = listOf("com.xingin.xhs")
    private val ksPackageName: List<String>  = listOf("com.smile.gifmaker", "com.kuaishou.nebula")
    private val tapPackageName: List<String>  = listOf("com.taptap")
    /**
     * 检查当前环境是否有已安装的平台应用
     */
    fun checkInstall(activity: Activity?, sharePlatform: String): Boolean {
        // Starts false and can only flip to true, so an unrecognised platform key matches no
        // branch and returns false. forEach does not stop early, so every package in the list is
        // looked up even after a hit.
        var ans:Boolean = false
        when (sharePlatform) {
            "SharePlatformBilibili" -> {
                bPackageName.forEach(){
                    // The activity's base context is passed down, so a null activity passes a null
                    // context to isAppInstalled.
                    if (isAppInstalled(it, activity?.baseContext)){
                        ans = true
                    }
                }
            }
            "SharePlatformDouyin" -> {
                dyPackageName.forEach(){
                    if (isAppInstalled(it, activity?.baseContext)){
                        ans = true
                    }
                }
            }
            "SharePlatformKuaishou" -> {
                ksPackageName.forEach(){
                    if (isAppInstalled(it, activity?.baseContext)){
                        ans = true
                    }
                }
            }
            "SharePlatformXhs" -> {
                xhsPackageName.forEach(){
                    if (isAppInstalled(it, activity?.baseContext)){
                        ans = true
                    }
                }
            }
            "SharePlatformTapTap" -> {
                tapPackageName.forEach(){
                    if (isAppInstalled(it, activity?.baseContext)){
                        ans = true
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Returns null when the id is null or empty, when the context gives no package manager, or
     * when the package is not found; in that last case the exception message is logged.
     */
    fun getAppIcon(applicationId: String?, context: Context?): Drawable? {
        var drawable: Drawable? = null
        val packageManager = context?.packageManager
        try {
            if (applicationId != null && applicationId.isNotEmpty() && packageManager != null) {
                drawable = packageManager.getApplicationIcon(applicationId)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("${e.message}")
        }
        return drawable
    }

    /**
     * 获取包名的安装状态
     *
     * @param packageName 包名
     * @return true表示已经安装，false表示未安装
     */
    private fun isAppInstalled(packageName: String, context: Context?): Boolean {
        val packageManager = context?.packageManager
        try {
            // The returned info is discarded; only whether the lookup throws matters. The result
            // is false solely when NameNotFoundException is raised.
            packageManager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }
}
