/*
 * Builds a background-music entity from an effect and hands it to the session as BGM. createEntity
 * cuts the audio source to assetStart..duration, wraps it in an audio component with the effect's
 * volume and speed, places it on the timeline at the effect start, and registers the input source.
 * Each created entity is also kept in a list for getBgmEntityList.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.TimeRange
import org.light.lightAssetKit.enums.AudioSourceType

class SoundAssembly(iCutSession: ICutSession, effectData: EffectData) :
    EffectAssembly(iCutSession, effectData) {

    private val soundEntityList = mutableListOf<Entity>()

    override fun createEntity(): Entity {
        val soundSourcePath = getSourcePath(effectData.id)
        // The TimeRange picks the part of the audio file to use, while the time offset below
        // places it on the timeline.
        val soundSource = TavCut.inputSourceCreator.createAudioClipData(soundSourcePath, TimeRange(effectData.assetStart.msToUs(), effectData.duration.msToUs()))
        val soundComponent = TavCut.componentCreator.createAudioSource(soundSource.key, effectData.volume, effectData.speed)
        val entityIdentifier =
            TavCut.componentCreator.createEntityIdentifier(effectData.id.toString())
        val timeOffset = TavCut.componentCreator.createTimeOffset(effectData.start.msToUs(), effectData.duration.msToUs())
        val entity = TavCut.entityCreator.createEntity(
            entityIdentifier.name,
            listOf(soundComponent, entityIdentifier, timeOffset)
        )
        // The BGM type is set on the component after the entity is built from it.
        soundComponent.audioSourceType = AudioSourceType.BGM
        iCutSession.addInputSource(soundSource)
        soundEntityList.add(entity)
        return entity
    }

    override fun handleEntity() {
        val bgmEntity = createEntity()
        iCutSession.addBgm(bgmEntity)
    }

    /**
     * Returns the same list that createEntity appends to, so later createEntity calls show up in
     * it.
     */
    fun getBgmEntityList(): List<Entity> = soundEntityList
}
