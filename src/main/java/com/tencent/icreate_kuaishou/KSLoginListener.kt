/*
 * Each outcome of a sign-in attempt arrives at one of these three methods.
 */
package com.tencent.icreate_kuaishou

/** The short-video app's sign-in answer: an auth code, a failure or a cancel. */
interface KSLoginListener {
    fun onSuccess(code: String)
    fun onFailed(state: String?, errCode: Int, errMsg: String?)
    fun onCancel()
}
