/*
 * Assembles lightAssetKit Entity objects from component lists. createEntity resets a fresh Entity,
 * adds the components in list order, and appends an EntityIdentifier built by ComponentCreator
 * only when none is in the list. Nesting wraps an existing entity as a child of a new entity of
 * the same type, and the time-range overload uses this to attach a TimeOffset.
 */
package com.tencent.tavcut.core.creator

import com.tencent.tavcut.core.TavCut
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component
import org.light.lightAssetKit.components.EntityIdentifier
import org.light.lightAssetKit.components.Transition

object EntityCreator : IEntityCreator {

    override fun createEntity(name: String, components: List<Component>): Entity {
        return Entity().apply {
            reset()
            components.forEach {
                addComponent(it)
            }
            // The name is kept as the entity's identifier unless one is given.
            if (components.none { it is EntityIdentifier }) addComponent(ComponentCreator.createEntityIdentifier(name))
        }
    }

    fun createDefaultTransitionEntity(): Entity {
        // Empty resource and zero duration, with layer indexes 0 and 1 from the two-argument
        // overload.
        val transition = ComponentCreator.createTransition("", 0)
        val identifier = ComponentCreator.createEntityIdentifier("transition")
        // The identifier is passed in, so createEntity does not add a second one.
        val entity = createEntity("transition", arrayListOf<Component>(transition, identifier))
        return entity
    }

    /**
     * Unlike createEntity, no EntityIdentifier is added here, so only the given components end up
     * on the wrapper.
     */
    fun createNestEntity(nestedEntity: Entity, components: List<Component>): Entity {
        return Entity(nestedEntity.type).apply {
            reset()
            addChild(nestedEntity)
            for (component in components) {
                addComponent(component)
            }
        }
    }

    fun createEntity(entity: Entity, startTimeUs: Long, durationUs: Long): Entity {
        // Builds the TimeOffset through TavCut.componentCreator, not ComponentCreator directly, so
        // whichever creator TavCut holds decides its fields.
        return createNestEntity(entity, listOf(TavCut.componentCreator.createTimeOffset(startTimeUs, durationUs)))
    }
}
