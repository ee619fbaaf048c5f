/*
 * Process-wide SDK flags that SetupSDK.parseConfig fills from the fetched config. Until then debug
 * is off, the SDK is enabled and the Douyin permission list is empty.
 */
package com.tencent.mdnf_icreate.config

object GlobalConfig {

    private var isDebugMode = false
    private var isEnableSDK = true

    private val sharePermissions = mutableListOf<String>()

    fun setDebugMode(isDebug: String) {
        // Only the exact string "1" turns debug on, so "true" or "01" turn it off.
        isDebugMode = "1" == isDebug
    }

    fun setDebugMode(isDebug: Boolean) {
        isDebugMode = isDebug
    }

    fun setEnableSDK(enable: Boolean) {
        isEnableSDK = enable
    }

    fun isDebug(): Boolean {
        return isDebugMode
    }

    fun isEnableSDK(): Boolean {
        return isEnableSDK
    }

    fun setDouYinSharePermissions(permissions: List<String>?) {
        sharePermissions.clear()
        permissions?.let {
            sharePermissions.addAll(it)
        }
    }

    fun getDouYinSharePermissions(): List<String> {
        // Returns the backing list itself, so a caller holding it sees the contents replaced by
        // later setDouYinSharePermissions calls.
        return sharePermissions
    }
}
