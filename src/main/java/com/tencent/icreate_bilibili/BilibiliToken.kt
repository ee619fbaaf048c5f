/*
 * Holds one process-wide listener for Bilibili auth results; each setCodeUpdateListener call
 * replaces the previous one, and getAuthListener returns null until one is set.
 */
package com.tencent.icreate_bilibili

object BilibiliToken {


    interface BilibiliCodeUpdateListener {
        fun onCodeUpdate(authCode: String)
        fun onFailed(code: Int, msg: String)
    }

    private var authListener: BilibiliCodeUpdateListener? = null

    fun setCodeUpdateListener(authListener: BilibiliCodeUpdateListener) {
        BilibiliToken.authListener = authListener
    }

    fun getAuthListener(): BilibiliCodeUpdateListener? {
        return authListener
    }
}
