/*
 * Fetches the pinch-face config JSON path using only the URL template and the span's context,
 * which is null without a span.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchPinchFaceConfigPath(
    span: ZPlanSpan?,
    filamentUrlTemplate: FilamentUrlTemplate
) = ZPlanAvatarResourceHelper.fetchPinchFaceConfigJsonPath(span?.context, filamentUrlTemplate)
