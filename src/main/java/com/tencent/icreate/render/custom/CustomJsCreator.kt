/*
 * Generates a JS effect script from an asset template by filling three placeholders with code
 * built from an entity id, a render id and the fade settings in EffectData. The init snippet
 * fetches and enables the entity's CustomGraph component. The uniform snippet declares a uniform
 * map with strength 1.0. The update snippet recomputes that strength from the entity's TimeOffset
 * and writes it back to the component as a JSON string. All three snippets name
 * template.CustomGraph and template.uniformJson with the same entityId suffix, so they must share
 * one id. The file is written on the IO dispatcher while runBlocking holds the caller.
 */
package com.tencent.icreate.render.custom

import android.text.TextUtils
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.model.EffectData
import com.tencent.videocut.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 自定义特效的js脚本生成器
 */
class CustomJsCreator(val effectData: EffectData) {

    fun createCustomJsScript(parentPath: String, renderId: String, jsName: String, entityId: Int) {
        if (TextUtils.isEmpty(parentPath)) {
            return
        }
        var newJsCode = FileUtils.loadAssetsString(ICreateKit.context, JS_TEMPLATE_PATH)
        // Kotlin's String replaceFirst here matches the bracketed key literally and changes only
        // its first occurrence.
        newJsCode = newJsCode.replaceFirst(KEY_UPDATE_CODE, getUpdateCode(renderId, entityId))
        newJsCode = newJsCode.replaceFirst(KEY_INIT_CODE, getInitCode(entityId))
        newJsCode = newJsCode.replaceFirst(KEY_UNIFORM_CODE, getUniform(renderId, entityId))
        runBlocking {
            val jsDir = File(parentPath)
            // This local shadows the jsName parameter, and the script lands in the parent of
            // parentPath, so "/a/b" with "x.js" gives "/a/x.js".
            val jsName = "${jsDir.parentFile.absolutePath}${File.separator}$jsName"
            writeContentFile(jsName, newJsCode)
        }
    }

    /**
     * 更新uniformJson中的strength值
     */
    private fun getUpdateCode(renderId: String, entityId: Int): String {
        // Example trace: a startOffset of 2000000 us gives a startTime of 2000, and with
        // fadeInDuration 500 a currentTime of 2250 gives progress 0.5. That value is clamped to
        // the range from startValue to endValue and drops to 0 once currentTime passes endTime.
        // With no TimeOffset component, strength stays 0.
        return """
           template.CustomGraph$entityId.enabled = true;
           const DEF_DURATION = ${effectData.fadeInDuration}
           let progress = 0;
           let timeOffset = light.getComponent(entityManager.getEntity($entityId), "TimeOffset");
           if(timeOffset) {
               let startTime = timeOffset.startOffset / 1000.0; // us to ms
               let endTime = startTime + (timeOffset.duration / 1000.0); // us to ms
               progress = (currentTime - startTime) / DEF_DURATION;
               if(progress < ${effectData.startValue}) {
                   progress = ${effectData.startValue};
               } else if(progress >  ${effectData.endValue}) {
                   progress =  ${effectData.endValue}
               }
               if(currentTime > endTime) {
                   progress = 0.0;
               }
           }
           template.uniformJson$entityId.uniformMap.$renderId.strength = progress;
           template.CustomGraph$entityId.uniformJson = JSON.stringify(template.uniformJson$entityId);
        """.trimIndent()
    }

    /**
     * 获取并启用CustomGraph组件
     * 生成的结果示例
     * template.CustomGraph38 = light.getComponent(entityManager.getEntity(38), "CustomGraph");
     */
    private fun getInitCode(entityId: Int): String {
        // Unlike the other snippets, this one is not trimIndent-ed, so its leading whitespace goes
        // into the script as it is.
        return """
            template.CustomGraph$entityId = light.getComponent(entityManager.getEntity($entityId), "CustomGraph");
            template.CustomGraph$entityId.enabled = true;
        """
    }

    /**
     * 初始化Uniform参数
     */
    private fun getUniform(renderId: String, entityId: Int): String {
        // A strength of 1.0 is only the starting value, and the update snippet overwrites it
        // whenever it runs.
        return """
        template.uniformJson$entityId = {
            "uniformMap": {
                "$renderId" : {
                    "strength" : 1.0
                }
            }
        };
        """.trimIndent()
    }

    /**
     * An empty path skips the write silently.
     */
    private suspend fun writeContentFile(jsAbsolutePath: String, data: String) {
        if (jsAbsolutePath.isEmpty()) {
            return
        }
        withContext(Dispatchers.IO) {
            FileUtils.saveFile(jsAbsolutePath, data.encodeToByteArray())
        }
    }

    companion object {
        private const val KEY_UPDATE_CODE = "[UPDATE_CODE]"
        private const val KEY_INIT_CODE = "[INIT_CODE]"
        private const val KEY_UNIFORM_CODE = "[UNIFORM_CODE]"
        private const val JS_TEMPLATE_PATH = "lut/CustomLutTemplate.js"
    }
}
