/*
 * Receives the outcome of a DouYin share: success, cancellation, or failure.
 */
package com.tencent.icreate_douyin

interface DouYinClientListener {
    fun onSuccess()
    fun onCancel(msg: String?)
    fun onFailed(errCode: Int, errMsg: String?)
}
