/*
 * Keeps a process-wide record, split per session, of which sticker key string maps to which
 * Entity, so callers can go from a key or an entity id to the Entity and back. Each session's
 * inner map is made lazily on first access by getEntities, and all public lookups and edits go
 * through it. Lookups by int id scan the map's values, and removal deletes every key bound to the
 * found entity.
 */
package com.tencent.icreate.render.edit

import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity

/**
 * 记录PAG内贴纸的id和entity对应关系
 *
 * 根据贴纸id可以获取到对应的PAG entity实例，可以修改属性；
 * 或者根据PAG entity实例获取到对应的贴纸id。
 */
object EntityRecorder {

    // <sessionHashCode, <sticker_id, Entity>>
    private val entitiesWithSession = mutableMapOf<String, MutableMap<String, Entity>>()

    internal fun addEntity(session: ICutSession, key: String, entity: Entity) {
        getEntities(session)[key] = entity
    }

    fun findEntity(iCutSession: ICutSession, targetEntityId: Int): Entity? {
        // Linear scan of this session's values; returns the first entity whose id matches, or
        // null.
        return getEntities(iCutSession).values.find { it.id == targetEntityId }
    }

    fun findEntity(iCutSession: ICutSession, targetBiz: String): Entity? {
        return getEntities(iCutSession)[targetBiz]

    }

    /**
     * 删除原id，并更新新id
     */
    fun updateKey(session: ICutSession, newStickerId: String, targetEntity: Entity) {
        // Drops every key currently bound to this entity first, so afterwards only newStickerId
        // points to it; if the entity was not recorded, nothing is removed and the new key is
        // still added.
        remove(session, targetEntity.id)
        getEntities(session)[newStickerId] = targetEntity
    }

    fun findKeyById(session: ICutSession, entityId: Int): String? {
        val entity = findEntity(session, entityId)
        return entity?.let {
            // Returns the first key whose value equals the entity found by id; null if no entity
            // has that id.
            getEntities(session).filter {
                getEntities(session)[it.key] == entity
            }.keys.firstOrNull()
        }
    }

    fun remove(session: ICutSession, entityId: Int) {
        val targetEntity = findEntity(session, entityId)
        targetEntity?.let {
            // Uses the iterator's own remove so entries can be deleted while walking the map;
            // every key bound to the entity is removed, not just the first.
            getEntities(session).iterator().apply {
                while (hasNext()) {
                    if (next().value == targetEntity) {
                        remove()
                    }
                }
            }
        }
    }

    private fun getEntities(session: ICutSession): MutableMap<String, Entity> {
        // Sessions whose hashCode strings match share one inner map.
        val sessionHash = session.hashCode().toString()
        if (!entitiesWithSession.containsKey(sessionHash)) {
            entitiesWithSession[sessionHash] = mutableMapOf()
        }
        return entitiesWithSession[sessionHash] ?: mutableMapOf()
    }

    fun clear() {
        entitiesWithSession.clear()
    }
}
