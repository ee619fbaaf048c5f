/*
 * Suspending wrapper that calls ZPlanAvatarResourceHelper.fetchShadowPlaneShader with the span's
 * context and template; any value it returns is dropped.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchBootShadowPlaneShader(
    span: ZPlanSpan?,
    urlTemplate: FilamentUrlTemplate
) {
    ZPlanAvatarResourceHelper.fetchShadowPlaneShader(span?.context, urlTemplate)
}
