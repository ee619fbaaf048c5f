/*
 * Suspending wrapper that gets the boot kawaii path, possibly null, from
 * ZPlanAvatarResourceHelper, forwarding the span's context or null.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchBootKawaiiPath(
    span: ZPlanSpan?,
    urlTemplate: FilamentUrlTemplate
): String? {
    return ZPlanAvatarResourceHelper.fetchKawaiiPath(span?.context, urlTemplate)
}
