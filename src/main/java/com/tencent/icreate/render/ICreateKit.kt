/*
 * A process-wide holder: init stores the app context and prepares the folder strategy, and after
 * that each folder getter asks the strategy again every time it is read.
 */
package com.tencent.icreate.render

import android.content.Context
import com.tencent.icreate.render.config.DefaultDirStrategy
import com.tencent.icreate.render.config.DefaultRenderStrategy
import com.tencent.icreate.render.config.IRenderStrategy
import java.io.File

/** The render kit's app context, folders (<files>/gameCut/{templateRes,export,cover}) and strategy. */
object ICreateKit {
    /**
     * Reading this before init throws, as lateinit does.
     */
    lateinit var context: Context
        private set
    private val dirStrategy = DefaultDirStrategy()
    private val renderStrategy = DefaultRenderStrategy()

    fun init(context: Context) {
        // Keeps the application context so the singleton holds no Activity, and falls back to the
        // given context when there is none.
        this.context = context.applicationContext ?: context
        dirStrategy.init(this.context)
    }

    /**
     * The JVM names stop these getters from clashing with the explicit getTemplateResDir-style
     * functions below, which would otherwise have the same signature.
     */
    @get:JvmName("templateResDirProp")
    val templateResDir: String get() = dirStrategy.templateDir()
    @get:JvmName("exportDirProp")
    val exportDir: String get() = dirStrategy.exportDir()
    @get:JvmName("coverDirProp")
    val coverDir: String get() = dirStrategy.coverDir()

    fun getTemplateResDir() = templateResDir
    fun getExportDir() = exportDir
    fun getCoverDir() = coverDir

    fun renderStrategy(): IRenderStrategy = renderStrategy

    /** Makes sure the template folder is there before a render reads from it. */
    fun checkTemplateJson() {
        // mkdirs also creates missing parent folders. It returns false when the folder already
        // exists, and that result is ignored.
        File(templateResDir).mkdirs()
    }
}
