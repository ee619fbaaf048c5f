/*
 * Suspending entry point that fetches the eyelash glTF asset from an avatar's JSON.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.zplan.zplantracing.ZPlanSpan
import org.json.JSONObject

/**
 * A null span passes a null tracing context to the helper.
 */
internal suspend fun fetchEyelashGltfFAsset(
    span: ZPlanSpan?,
    avatarPbJson: JSONObject,
    filamentUrlTemplate: FilamentUrlTemplate
) = ZPlanAvatarResourceHelper.fetchEyelashGltfFAssetWithAvatar(span?.context, avatarPbJson, filamentUrlTemplate)
