/*
 * Fetches the split shader for an already loaded eyelash glTF asset; the helper's result is
 * discarded, so callers only await completion.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplan.avatar.model.ZPlanCommonGltfFAsset
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan

internal suspend fun fetchEyslashShaderJob(
    span: ZPlanSpan?,
    eyelashGltfAsset: ZPlanCommonGltfFAsset,
    filamentUrlTemplate: FilamentUrlTemplate
) {
    // The !! throws a NullPointerException when the asset has no glTF file path.
    ZPlanAvatarResourceHelper.fetchSplitShaderWithGltf(span?.context, eyelashGltfAsset.gltfFilePath!!, filamentUrlTemplate)
}
