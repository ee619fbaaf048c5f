/*
 * Reports whether a load succeeded; dataJson defaults to null when omitted.
 */
package com.tencent.filament.zplan.scene.minihome

import org.json.JSONException

interface IMiniHomeLoadCallback {

    @Throws(JSONException::class)
    fun onMiniHomeLoadResult(success: Boolean, dataJson: String? = null)
}
