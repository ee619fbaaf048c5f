/*
 * RequestHelper reports -1 for local and network failures and the HTTP status for server failures.
 */
package com.tencent.icreate_network

import com.tencent.icreate_network.entity.CommonData

/** A request's answer, on the main thread: the envelope and its data, or a failure. */
interface OnRequestListener<T> {
    fun onSuccess(commonData: CommonData?, data: T?)
    fun onFailure(errorCode: Int, errorMessage: String?)
}
