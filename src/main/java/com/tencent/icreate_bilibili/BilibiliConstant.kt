package com.tencent.icreate_bilibili

object BilibiliConstant {

    /**
     * 哔哩哔哩用户的唯一 App ID，即开发者以 B 站账号身份登录开放平台后，每个注册应用都会被分配的唯一 ID 。
     */
    var clientId: String = "YOUR_BILIBILI_CLIENT_ID"

    /**
     * Replaces the placeholder clientId; call before any authorization starts.
     */
    fun setClientKey(key: String) {
        clientId = key
    }
}
