/*
 * Delegates to ZPlanAvatarResourceHelper.fetchUgcResDataWithAvatar, passing the span's context or
 * null without a span, and returns its non-null FetchLinkResourceResult as is.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

internal suspend fun fetchReloadUgcResDataDeferred(
    fetchAvatarResourceSpan: ZPlanSpan?,
    avatarPbJson: JSONObject,
    urlTemplate: FilamentUrlTemplate
): ZPlanAvatarResourceHelper.FetchLinkResourceResult {
    return ZPlanAvatarResourceHelper.fetchUgcResDataWithAvatar(
        fetchAvatarResourceSpan?.context,
        avatarPbJson,
        urlTemplate
    )
}
