/*
 * Suspending wrapper that gets the boot LUT texture map from
 * ZPlanAvatarResourceHelper.fetchLutToFolder; keys and values are both nullable.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchBootLutTexturePath(
    span: ZPlanSpan?,
    urlTemplate: FilamentUrlTemplate
): Map<String?, String?> {
    return ZPlanAvatarResourceHelper.fetchLutToFolder(span?.context, urlTemplate)
}
