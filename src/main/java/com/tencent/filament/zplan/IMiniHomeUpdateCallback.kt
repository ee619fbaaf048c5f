/*
 * Receives rendered pixel buffers with their size, a deprecated event code, and startup timing as
 * a JSON string.
 */
package com.tencent.filament.zplan

interface IMiniHomeUpdateCallback {
    fun onPixelsUpdated(pixels: ByteArray, width: Int, height: Int)

    @Deprecated(message = "废弃，调用接口传递callback")
    fun onMiniHomeEventUpdated(event: Int)

    fun onStartUpTimeStatCallback(timeStatJSONString: String)
}
