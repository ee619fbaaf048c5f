// Stand-in for the video edit SDK's entry (a renderer, not rebuilt): it keeps what it is given,
// loads no native code (a .so counts as loaded when its file is there), and its creators are the
// project's own. Export and covers stay refused while unlicensed: no licence can be verified here,
// so only a test's own call to licenseForTest lets a try go past the check.
package com.tencent.tavcut.core

import android.content.Context
import android.graphics.Bitmap
import com.tencent.tavcut.core.config.DynamicSoConfig
import com.tencent.tavcut.core.creator.ClipSourceCreator
import com.tencent.tavcut.core.creator.ComponentCreator
import com.tencent.tavcut.core.creator.EntityCreator
import com.tencent.tavcut.core.creator.IClipSourceCreator
import com.tencent.tavcut.core.creator.IComponentCreator
import com.tencent.tavcut.core.creator.IEntityCreator
import com.tencent.tavcut.core.creator.InputSourceCreator
import com.tencent.tavcut.core.render.builder.light.model.RenderModel
import com.tencent.tavcut.core.render.exporter.ExportOutput
import com.tencent.tavcut.core.render.exporter.IExporter
import com.tencent.tavcut.core.render.player.IPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.light.lightAssetKit.components.Size
import java.io.File

object TavCut {
    var licencePath: String? = null
        private set
    var appId: String? = null
        private set
    var lightAssetsDir: String? = null
        private set
    private var licensed = false

    @get:JvmName("componentCreatorProp")
    val componentCreator: IComponentCreator = ComponentCreator
    @get:JvmName("entityCreatorProp")
    val entityCreator: IEntityCreator = EntityCreator
    @get:JvmName("inputSourceCreatorProp")
    val inputSourceCreator = InputSourceCreator

    fun getComponentCreator() = componentCreator
    fun getEntityCreator() = entityCreator
    fun getInputSourceCreator() = inputSourceCreator
    fun getClipSourceCreator(): IClipSourceCreator = ClipSourceCreator

    fun init(context: Context, licencePath: String, appId: String, entry: String) {
        this.licencePath = licencePath
        this.appId = appId
    }

    /** For a test's own call only: lets renders past the licence check that can't be made here. */
    fun licenseForTest() {
        licensed = true
    }

    fun installLightAssets(path: String) {
        lightAssetsDir = path
    }

    fun loadSo(configs: List<DynamicSoConfig>): Boolean =
        configs.filter { it.needLoad }.all { File(it.soPath, it.soName).exists() }

    fun loadOrCreateTemplate(templates: List<String>) = RenderModel()

    /** No PAG reader here: a file that exists is a PAG of unknown size and layers (the defaults), a missing one null. */
    fun parsePAGFile(path: String): com.tencent.tavcut.core.render.builder.light.model.pag.PagEffectData? =
        if (File(path).isFile) com.tencent.tavcut.core.render.builder.light.model.pag.PagEffectData() else null

    fun createPlayer(surface: Any?): IPlayer = object : IPlayer {}

    /** Writes the model (its clips and asset JSON) where a video would go, once licensed. */
    fun createExporter(model: RenderModel): IExporter = object : IExporter {
        private var listener: IExporter.ExportListener? = null
        override fun setExportListener(listener: IExporter.ExportListener?) {
            this.listener = listener
        }

        override fun export(output: ExportOutput, path: String?) {
            if (!licensed) {
                listener?.onExportError(-1, "not licensed: no licence can be verified here")
                return
            }
            listener?.onExportStart()
            val clips = JSONArray(model.clipsAssets.map { JSONObject().put("path", it.path).put("durationUs", it.duration) })
            File(path!!).writeText(JSONObject().put("width", output.outputWidth).put("height", output.outputHeight)
                .put("clips", clips).put("asset", model.assetJson).toString())
            listener?.onExporting(1f, 0, 0, 0)
            listener?.onExportCompleted(path)
        }

        override fun cancelExport() {
            listener?.onExportCancel()
        }
    }

    fun createCoverProvider(model: RenderModel, size: Size, templateDir: String) = CoverProvider(size)

    /** A blank frame of the render size, once licensed. */
    class CoverProvider(private val size: Size) {
        fun getCoverAtTime(timeMs: Long): Bitmap? =
            if (licensed) Bitmap.createBitmap(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888) else null

        fun release() {}
    }
}
