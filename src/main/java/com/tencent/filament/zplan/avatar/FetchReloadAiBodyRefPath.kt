/*
 * Suspending wrapper that gets a path list from ZPlanAvatarResourceHelper.fetchLightAiBodyRefPath,
 * forwarding the span's context, or null without a span.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchReloadAiBodyRefPath(
    span: ZPlanSpan?,
    urlTemplate: FilamentUrlTemplate
): List<String> {
    return ZPlanAvatarResourceHelper.fetchLightAiBodyRefPath(span?.context, urlTemplate)
}
