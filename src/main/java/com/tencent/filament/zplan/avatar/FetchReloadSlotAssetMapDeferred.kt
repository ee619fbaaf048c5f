/*
 * Delegates to ZPlanAvatarResourceHelper.slotFAssetMapWithAvatar, passing the span's context (null
 * when no span is given), and returns its nullable FetchLinkResourceResult unchanged.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

internal suspend fun fetchReloadSlotAssetMapDeferred(
    fetchAvatarResourceSpan: ZPlanSpan?,
    avatarPbJson: JSONObject,
    urlTemplate: FilamentUrlTemplate,
    useLod2: Boolean,
): ZPlanAvatarResourceHelper.FetchLinkResourceResult? {
    return ZPlanAvatarResourceHelper.slotFAssetMapWithAvatar(
        fetchAvatarResourceSpan?.context,
        avatarPbJson,
        urlTemplate,
        useLod2
    )
}
