/*
 * One completion callback taking a response string and an error string, which may throw
 * JSONException.
 */
package com.tencent.filament.zplanservice.proxy.listener

import org.json.JSONException

interface IZPlanMsfListener {
    @Throws(JSONException::class)
    fun onComplete(rsp: String, error: String)
}
