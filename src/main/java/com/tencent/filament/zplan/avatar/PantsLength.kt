/*
 * Suspending lookup of the pants length from an avatar's JSON, forwarding the span's context or
 * null.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

internal suspend fun fetchPantsLength(
    avatarPbJson: JSONObject,
    span: ZPlanSpan?
) = ZPlanAvatarResourceHelper.fetchPantsLengthWithAvatar(avatarPbJson, span?.context)
