/*
 * Holds the identity fields for authenticated requests and builds their SHA-1 signature and
 * request parameters. The signature joins the token and the fields with underscores and appends
 * post data only when it is non-empty. createParams pairs the same fields with the timestamp and
 * signature.
 */
package com.tencent.icreate_network.entity

import com.tencent.icreate_network.utils.HashUtils

data class AuthEntity(
    val iBiz: Int = 0,
    val openId: String = "",
    val source: String = "",
    val userLoginType: Int = 1,
    val deviceId: String = ""
) {
    /**
     * Field order is token, source, iBiz, t, openId, userLoginType, deviceId. For example, token
     * "k", source "app", iBiz 2, t 5, openId "u", login type 1 and device "d" give
     * "k_app_2_5_u_1_d" before hashing.
     */
    fun encrypt(token: String, t: Long, encryptedPostData: String = ""): String {
        var signStr = token + "_" + this.source + "_" + this.iBiz +
                "_" + t + "_" + this.openId + "_" + this.userLoginType + "_" + deviceId
        HashUtils.run {
            if (encryptedPostData.isNotEmpty()) {
                signStr = "${signStr}_$encryptedPostData"
            }
        }
        return HashUtils.sha1(signStr.toString())
    }

    /**
     * Same as encrypt without t, so the signature does not change with time.
     */
    fun encryptNoT(token: String, encryptedPostData: String = ""): String {
        var signStr = token + "_" + this.source + "_" + this.iBiz +
                "_" + this.openId + "_" + this.userLoginType + "_" + deviceId
        HashUtils.run {
            if (encryptedPostData.isNotEmpty()) {
                signStr = "${signStr}_$encryptedPostData"
            }
        }
        return HashUtils.sha1(signStr.toString())
    }

    fun createParams(t: Long, sign: String): Map<String, Any> {
        // LinkedHashMap keeps the keys in insertion order.
        val authParams = LinkedHashMap<String, Any>()
        authParams["ibiz"] = iBiz
        authParams["source"] = source
        authParams["t"] = t
        authParams["openid"] = openId
        authParams["userLoginType"] = userLoginType
        authParams["deviceId"] = deviceId
        authParams["sign"] = sign
        return authParams
    }
}
