package com.tencent.wx.gamelive.base

import android.app.Activity
import com.tencent.wx.gamelive.util.GameEngineUtils

object WxGameAndroidContext {
    // Resolved on every call, following the current engine type; null while the engine has none.
    @JvmStatic
    fun getActivity(): Activity? {
        return GameEngineUtils.getActivity(WXGameDataCenter.getInstance().gameEngineType)
    }
}
