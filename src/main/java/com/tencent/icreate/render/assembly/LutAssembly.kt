/*
 * Builds a colour lookup effect entity over the effect's time range and adds it to the session.
 * Without fadeIn it makes a plain LUT filter from the resource at the effect's intensity. With
 * fadeIn it prepares a directory named after the effect, writes a custom graph description into it
 * and moves the resource there. It then builds an entity from a shader zip and a generated script
 * instead. initValue must run before createCustomLutEntity, because it sets the render id and file
 * names that the latter reads.
 */
package com.tencent.icreate.render.assembly

import com.tencent.icreate.render.custom.CustomGraphCreator
import com.tencent.icreate.render.custom.CustomJsCreator
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.MD5Utils
import java.io.File
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Component

/**
 * description: LUT组装类
 */
class LutAssembly(iCutSession: ICutSession, effectData: EffectData) : EffectAssembly(iCutSession, effectData) {

    companion object {
        const val ENTITY_IDENTIFIER = "LUT"
        const val ZIP_FILE_SUFFIX = ".zip"
        const val JS_FILE_SUFFIX = ".js"
    }

    /**
     * These stay empty until initValue runs, and only the fadeIn path sets and uses them.
     */
    private var renderId = ""
    private var zipName = ""
    private var jsName = ""

    override fun createEntity(): Entity {
        val resPath = getSourcePath(effectData.id)
        if (effectData.fadeIn) {
            initValue(resPath)
            return createCustomLutEntity()
        }
        return createSimpleLutEntity(resPath)
    }

    private fun initValue(resPath: String) {
        val originalPath = getSourcePath(effectData.name)
        // The render id is "LUT" followed by the MD5 of the effect id, so it depends only on that
        // id and repeats for the same id.
        renderId = ENTITY_IDENTIFIER + MD5Utils.stringToMD5(effectData.id)
        zipName = effectData.name + ZIP_FILE_SUFFIX
        jsName = effectData.name + JS_FILE_SUFFIX
        val resourcePath = getSourcePath(effectData.id)
        CustomGraphCreator().createCustomJsonFile(originalPath, renderId, effectData.id, resourcePath, zipName)
        // The directory is created if missing before the resource is moved into it, with the
        // effect id as the file name.
        File(originalPath).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        FileUtils.moveFile(resPath, originalPath + File.separator + effectData.id)
    }

    private fun createSimpleLutEntity(resPath: String): Entity {
        val filterData = TavCut.getInputSourceCreator().createLutFilterData(resPath)
        val lutFilter = TavCut.getComponentCreator().createLutFilter(filterData.key, effectData.intensity)
        // Starts at the effect start and lasts the duration clamped to the project end by
        // getEffectRealDurationUs.
        val timeOffset = TavCut.getComponentCreator().createTimeOffset(msToUs(effectData.start), getEffectRealDurationUs())
        val entityIdentifier = TavCut.getComponentCreator().createEntityIdentifier(ENTITY_IDENTIFIER)
        val entity = TavCut.getEntityCreator().createEntity(entityIdentifier.name, listOf(lutFilter, timeOffset, entityIdentifier))
        // Only the filter's input source is added here; the entity itself is added to the session
        // by handleEntity.
        iCutSession.addInputSource(filterData)
        return entity
    }

    private fun createCustomLutEntity(): Entity {
        val zip = TavCut.getInputSourceCreator().createShaderData(path = getSourcePath(zipName))
        val js = TavCut.getInputSourceCreator().createJsData(path = getSourcePath(jsName))
        val customGraph = TavCut.getComponentCreator().createCustomGraph(zip.key)
        val script = TavCut.getComponentCreator().createScript(js.key)
        val entityIdentifier = TavCut.getComponentCreator().createEntityIdentifier(effectData.id.toString())
        val timeRange = TavCut.getComponentCreator().createTimeOffset(msToUs(effectData.start), getEffectRealDurationUs())
        val entityList = arrayListOf<Component>(customGraph, script, timeRange, entityIdentifier)
        val entity = TavCut.getEntityCreator().createEntity(entityIdentifier.name, entityList)
        iCutSession.addInputSource(js)
        iCutSession.addInputSource(zip)
        // The script is written last because it needs the id of the entity just created, along
        // with the render id and the script name.
        CustomJsCreator(effectData).createCustomJsScript(getSourcePath(effectData.name), renderId, jsName, entity.id)
        return entity
    }

    override fun handleEntity() {
        iCutSession.addEffect(createEntity())
    }
}
