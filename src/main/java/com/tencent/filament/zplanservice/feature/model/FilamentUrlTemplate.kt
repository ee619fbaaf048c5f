package com.tencent.filament.zplanservice.feature.model

/**
 * Where the avatar's resources are fetched from. materialSplitUrl holds {file_name}; the others
 * are one URL each.
 */
class FilamentUrlTemplate(
    val materialSplitUrl: String = "",
    val indirectLightUrl: String = "",
    val lightAiBodyRefUrl: String = "",
    val kawaiiUrl: String = "",
    val lutUrl: String = "",
    val shadowPlaneShaderUrl: String = "",
    val texturePackerUrl: String = "",
    val pinchFaceConfigUrl: String = ""
)

/** The couple scene's URLs. */
class FilamentCoupleSceneUrlTemplate

/** The mini-home scene's URLs. */
class FilamentMiniHomeSceneUrlTemplate
