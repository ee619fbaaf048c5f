/*
 * Suspending wrapper that resolves an action face resource through
 * ZPlanAvatarResourceHelper.fetchFileWithUrl, passing the span's context, or null when there is no
 * span.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchActionFacePath(
    span: ZPlanSpan?,
    faceUrl: String,
    urlTemplate: FilamentUrlTemplate
): String? {
    // Sends the face URL and template with fixed arguments: null, "gltf" and false.
    return ZPlanAvatarResourceHelper.fetchFileWithUrl(
        span?.context,
        faceUrl,
        null,
        "gltf",
        urlTemplate,
        false
    )
}
