package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

/**
 * Suspending wrapper that asks ZPlanAvatarResourceHelper.fetchBodyTypeWithAvatar for a body-type
 * map built from the avatar JSON.
 */
internal suspend fun fetchReloadBodyTypePath(
    span: ZPlanSpan?,
    avatarPbJson: JSONObject,
    urlTemplate: FilamentUrlTemplate
): Map<Int?, String?> {
    // The span's context is null when no span is given, and the helper's map, with nullable Int
    // keys, is returned unchanged.
    return ZPlanAvatarResourceHelper.fetchBodyTypeWithAvatar(span?.context, avatarPbJson, urlTemplate)
}
