/*
 * Resolves the effect id to a local resource path and sets it as the session's canvas background,
 * with fill mode none and a fixed colour string; createEntity here only returns an empty Entity.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.enums.BackgroundFillMode

/**
 * description: 背景组装类
 */
class BackgroundAssembly(iCutSession: ICutSession, effectData: EffectData) : EffectAssembly(iCutSession, effectData) {
    override fun createEntity(): Entity {
        return Entity()
    }

    override fun handleEntity() {
        val bgPath = getSourcePath(effectData.id)
        // 组装到画布上
        iCutSession.updateBackground(BackgroundFillMode.FillModeNone.ordinal, "#00000000", bgPath)
    }
}
