/*
 * Receives a share's outcome from XhsShare: cancel, success with a session id, or failure.
 */
package com.tencent.icreate_xhs

interface XhsClientListener {
    fun onCancel(msg: String)
    fun onSuccess(sessionId: String)
    fun onFailed(errCode: Int, errMsg: String)

}
