// Stand-in for the video edit SDK's entity creator type (a renderer's, not rebuilt).
package com.tencent.tavcut.core.creator

import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component

interface IEntityCreator {
    fun createEntity(name: String, components: List<Component>): Entity
}
