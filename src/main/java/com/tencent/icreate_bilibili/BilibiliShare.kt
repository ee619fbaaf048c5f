/*
 * Opens the BiliBiliAuthActivity screen, then stores the caller's listener in BilibiliToken, where
 * the authorization code result can be read back.
 */
package com.tencent.icreate_bilibili

import android.app.Activity
import android.content.Intent

object BilibiliShare {


    /**
     * 打开哔哩哔哩授权页面，并记录授权结果监听
     * @param activity context
     * @param listener 授权码回调
     */
    fun authBilibili(activity: Activity, listener: BilibiliToken.BilibiliCodeUpdateListener) {
        activity.startActivity(Intent(activity, BiliBiliAuthActivity::class.java))
        BilibiliToken.setCodeUpdateListener(listener)
    }

}
