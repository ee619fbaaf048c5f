/*
 * Callbacks that ShareHelper.callListener chooses between by a result's publish state.
 */
package com.tencent.icreate_unity_share

interface ClientListener {
    fun onCancel(msg: String?)
    fun onFailed(errCode: Int, errMsg: String?)
    fun onSuccess()
}
