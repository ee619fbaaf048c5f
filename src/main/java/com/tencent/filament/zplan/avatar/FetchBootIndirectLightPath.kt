/*
 * Suspending wrapper that gets the boot indirect-light path list from ZPlanAvatarResourceHelper,
 * forwarding the span's context, or null without a span.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchBootIndirectLightPath(
    span: ZPlanSpan?,
    urlTemplate: FilamentUrlTemplate
): List<String> {
    return ZPlanAvatarResourceHelper.fetchIndirectLightToPath(span?.context, urlTemplate)
}
