/*
 * One completion callback carrying success, the downloadSo flag and an error code, with errMsg
 * defaulting to empty.
 */
package com.tencent.filament.zplanservice.proxy.listener

interface ILoadSoListener {
    fun onComplete(isSuccess: Boolean, downloadSo: Boolean, errCode: Int, errMsg: String = "")
}
