/*
 * Suspending load of pinch-face data from an avatar's JSON, forwarding the span's context or null.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

internal suspend fun loadPinchFaceData(avatarPbJson: JSONObject, span: ZPlanSpan?) =
    ZPlanAvatarResourceHelper.loadPinchFaceDataWithAvatar(avatarPbJson, span?.context)
