/*
 * Picks the assembly for an effect by its type string, matched case-insensitively, and builds it
 * on the given cut session and effect data. A missing or unknown type gives null. Only the BGM
 * assembly is kept: each new one replaces the last, findSingleBgmAssembly reads it back, and clear
 * forgets it until another "bgm" type is built.
 */
package com.tencent.icreate.render

import com.tencent.icreate.render.assembly.BackgroundAssembly
import com.tencent.icreate.render.assembly.BgmAssembly
import com.tencent.icreate.render.assembly.EffectAssembly
import com.tencent.icreate.render.assembly.LutAssembly
import com.tencent.icreate.render.assembly.PagEffectAssembly
import com.tencent.icreate.render.assembly.PlayEffectAssembly
import com.tencent.icreate.render.assembly.SoundAssembly
import com.tencent.icreate.render.assembly.StickerAssembly
import com.tencent.icreate.render.assembly.TransitionAssembly
import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.RenderConfig
import com.tencent.tavcut.core.session.ICutSession

/** Makes the assembly for an effect type, and remembers the last BGM one. */
class AssemblyFactory {
    /**
     * Null until a "bgm" type is built; a second BGM effect overwrites the first, so only the
     * latest one is found.
     */
    private var bgmAssembly: BgmAssembly? = null

    /**
     * Lowercasing makes "PagEffect", "PAGEFFECT" and "pageffect" reach the same branch; a null
     * type falls to else. With no config, PAG effects use CROP.
     */
    fun createEffectAssembly(type: String?, iCutSession: ICutSession, effectData: EffectData, config: RenderConfig?): EffectAssembly? =
        when (type?.lowercase()) {
            "background" -> BackgroundAssembly(iCutSession, effectData)
            "play" -> PlayEffectAssembly(iCutSession, effectData)
            "transition" -> TransitionAssembly(iCutSession, effectData)
            "lut" -> LutAssembly(iCutSession, effectData)
            "pageffect" -> PagEffectAssembly(iCutSession, effectData, config?.clipModeObj() ?: ClipMode.CROP)
            "sticker" -> StickerAssembly(iCutSession, effectData)
            "bgm" -> BgmAssembly(iCutSession, effectData, config).also { bgmAssembly = it }
            "sound" -> SoundAssembly(iCutSession, effectData)
            else -> null
        }

    fun findSingleBgmAssembly(): BgmAssembly? = bgmAssembly

    fun clear() {
        bgmAssembly = null
    }
}
