/*
 * Lambda-friendly callback taking a non-null JSON string; @Throws declares JSONException for Java
 * callers.
 */
package com.tencent.filament.zplan.scene.minihome

import org.json.JSONException

fun interface IMiniHomeMessageCallback {

    @Throws(JSONException::class)
    fun onMiniHomeMessage(dataJson: String)
}
