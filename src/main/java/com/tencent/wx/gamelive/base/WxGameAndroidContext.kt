package com.tencent.wx.gamelive.base

import android.app.Activity
import com.tencent.wx.gamelive.util.GameEngineUtils

object WxGameAndroidContext {
    @JvmStatic
    val activity: Activity
        get() {
            // Resolved on every read, following the current engine type.
            return GameEngineUtils.getActivity(WXGameDataCenter.getInstance().gameEngineType)
        }
}
