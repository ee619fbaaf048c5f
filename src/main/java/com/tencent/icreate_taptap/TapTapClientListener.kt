/*
 * Receives the outcome of a share: success, failure with code, or cancellation.
 */
package com.tencent.icreate_taptap

interface TapTapClientListener {

    fun onSuccess()

    fun onFailed(errCode: Int, errMsg: String)

    fun onCancel(msg: String)

}
