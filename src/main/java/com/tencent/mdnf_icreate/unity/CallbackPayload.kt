/*
 * Sends results to Unity: the payload's identifier and value are serialized to JSON with Gson and
 * passed by UnitySendMessage to the AICreateSDK object's OnApiOk or OnApiError. The companion
 * functions log the call and build the payload. For errors the value is the JSON of an
 * ErrorForUnity, nested inside the outer JSON as an escaped string.
 */
package com.tencent.mdnf_icreate.unity

import android.util.Log
import com.tencent.mdnf_icreate.highlight.ErrorForUnity
import com.tencent.videocut.utils.GsonUtils
import com.unity3d.player.UnityPlayer

data class CallbackPayload(
    val identifier: String,
    val value: String
) {

    fun sendMessageOk() {
        UnityPlayer.UnitySendMessage(KEY_CREATE_SDK, NAME_API_OK, generatePayloadJson())
    }

    fun sendMessageError() {
        UnityPlayer.UnitySendMessage(KEY_CREATE_SDK, NAME_API_ERROR, generatePayloadJson())
    }

    /**
     * Gives an empty string when Gson returns null, so Unity always receives a string argument.
     */
    private fun generatePayloadJson() = GsonUtils.obj2Json(this) ?: ""

    companion object {
        private const val TAG = "UnityCallbackPayload"
        private const val KEY_CREATE_SDK = "AICreateSDK"
        private const val NAME_API_OK = "OnApiOk"
        private const val NAME_API_ERROR = "OnApiError"

        fun sendMessageOk(identifier: String, value: String) {
            Log.d(TAG, "Message OK==>[id:$identifier value:$value]")
            CallbackPayload(identifier, value).sendMessageOk()
        }

        fun sendMessageError(identifier: String, code: Int, errorString: String) {
            Log.e(TAG, "Message ERROR==>[id:$identifier code:$code msg:$errorString]")
            val errorForUnity = ErrorForUnity(code, errorString)
            CallbackPayload(identifier, GsonUtils.obj2Json(errorForUnity) ?: "").sendMessageError()
        }
    }
}
