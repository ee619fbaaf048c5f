package com.tencent.filament.zplan.avatar.model

/** A fetched glTF asset. */
class ZPlanCommonGltfFAsset(val gltfFilePath: String?)
