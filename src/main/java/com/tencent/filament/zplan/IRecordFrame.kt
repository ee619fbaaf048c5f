/*
 * Receives one captured frame as pixel bytes with its width and height, and may throw
 * JSONException.
 */
package com.tencent.filament.zplan

import org.json.JSONException

interface IRecordFrame {
    @Throws(JSONException::class)
    fun onRecordFrame(pixels: ByteArray, width: Int, height: Int)
}
