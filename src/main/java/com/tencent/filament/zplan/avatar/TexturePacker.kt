/*
 * Fetches the texture packer through the URL template; the helper's result is discarded, so
 * callers only await completion.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchTexturePacker(
    span: ZPlanSpan?,
    filamentUrlTemplate: FilamentUrlTemplate
) {
    ZPlanAvatarResourceHelper.fetchTexturePacker(span?.context, filamentUrlTemplate)
}
