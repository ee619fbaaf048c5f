/*
 * Suspending lookup of the shoe height from an avatar's JSON, forwarding the span's context or
 * null.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

internal suspend fun fetchShoeHeight(
    avatarPbJson: JSONObject,
    span: ZPlanSpan?
) = ZPlanAvatarResourceHelper.fetchShoeHeightWithAvatar(avatarPbJson, span?.context)
