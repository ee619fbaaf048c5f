// Stand-in for the light render engine's asset data (a renderer, not rebuilt): a session's entity
// tree, read back as JSON that names each entity's type, components and children.
package org.light.lightAssetKit

import org.json.JSONArray
import org.json.JSONObject

enum class LightAssetDataType { EntityTree }

class LightAssetDataContext private constructor(private val root: Entity) {
    fun exportLightAsset(): Entity = root

    companion object {
        /** Null when there is no asset to read. */
        @JvmStatic
        fun make(asset: Entity?, type: LightAssetDataType): LightAssetDataContext? = asset?.let { LightAssetDataContext(it) }
    }
}

object LightAssetUtils {
    @JvmStatic
    fun getAssetJsonString(asset: Entity): String = toJson(asset).toString()

    private fun toJson(entity: Entity): JSONObject = JSONObject()
        .put("type", entity.type)
        .put("components", JSONArray(entity.components.map { it.javaClass.simpleName }))
        .put("children", JSONArray(entity.children.map { toJson(it) }))
}
