// Stand-in for the light render engine's asset kit (a renderer, not rebuilt): an entity holds the
// components and child entities that it is given.
package org.light.lightAssetKit

import org.light.lightAssetKit.components.Component

class Entity(var type: String = "Entity") {
    val id: Int = nextId++
    val components = mutableListOf<Component>()
    val children = mutableListOf<Entity>()

    fun reset() {
        components.clear()
        children.clear()
    }

    fun addComponent(component: Component) {
        components.add(component)
    }

    fun addChild(child: Entity) {
        children.add(child)
    }

    fun <T : Component> getComponent(type: Class<T>): T? = components.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    private companion object {
        var nextId = 1
    }
}
