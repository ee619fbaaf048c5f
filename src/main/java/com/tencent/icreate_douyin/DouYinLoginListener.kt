/*
 * Receives the DouYin authorization outcome: auth code, cancellation, or failure with state.
 */
package com.tencent.icreate_douyin

interface DouYinLoginListener {
    fun onSuccess(code: String)
    fun onCancel()
    fun onFailed(state: String?, errCode: Int, errMsg: String?)
}
