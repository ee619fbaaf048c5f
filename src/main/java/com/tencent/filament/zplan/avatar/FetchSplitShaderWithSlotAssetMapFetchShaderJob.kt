/*
 * Forwards to ZPlanAvatarResourceHelper.fetchSplitShaderWithGltf with the same span context, glTF
 * path and URL template, returning once that suspend call finishes or throws.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpanContext

internal suspend fun fetchSplitShaderWithSlotAssetMapFetchShaderJob(
    zplanSpanContext: ZPlanSpanContext?,
    gltfPath: String,
    urlTemplate: FilamentUrlTemplate
) {
    ZPlanAvatarResourceHelper.fetchSplitShaderWithGltf(
        zplanSpanContext,
        gltfPath,
        urlTemplate
    )
}
