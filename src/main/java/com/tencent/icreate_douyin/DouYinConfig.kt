/*
 * Holds the DouYin client key that douYinInit reads, so set it before init.
 */
package com.tencent.icreate_douyin

object DouYinConfig {
    /**
     * 抖音用户的唯一 App ID，即开发者以抖音账号身份登录开放平台后，每个注册应用都会被分配的唯一 ID 。
     */
    @JvmField
    var clientKey: String = "YOUR_DOUYIN_CLIENT_KEY"

    fun setClientKey(key: String) {
        clientKey = key
    }
}
