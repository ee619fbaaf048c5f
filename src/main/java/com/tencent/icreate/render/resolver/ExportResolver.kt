/*
 * Builds exporters and cover images from a cut session's render model. The no-argument
 * createExporter switches the session's model to export mode and serialises the session's light
 * asset into JSON. It then hands TavCut a copy of the model carrying that JSON. The callback
 * overload first binds a new player, re-initialises the source and renders the given data, and
 * only then calls it. exportCover grabs one frame on an IO coroutine and either delivers or
 * recycles the bitmap.
 */
package com.tencent.icreate.render.resolver

import android.graphics.Bitmap
import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.TemplateRender
import com.tencent.icreate.render.model.RenderData
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.exporter.IExporter
import com.tencent.tavcut.core.session.ICutSession
import com.tencent.tavcut.core.session.LAKCutSession
import com.tencent.videocut.utils.thread.ThreadUtils
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.light.lightAssetKit.LightAssetDataContext
import org.light.lightAssetKit.LightAssetDataType
import org.light.lightAssetKit.LightAssetUtils
import org.light.lightAssetKit.components.Size

class ExportResolver(val iCutSession: ICutSession) {

    /**
     * 通用的导出方法
     */
    fun createExporter(): IExporter? {
        val tavRModel = iCutSession.renderModel
        // exportMode is set on the session's own model before the null check, so it stays set even
        // when null is returned.
        tavRModel?.exportMode = true
        val lakLightContext =
            LightAssetDataContext.make(iCutSession.lightAsset, LightAssetDataType.EntityTree)
        if (lakLightContext == null) {
            Log.e("TemplateRender", "Error export lakLightContext is null.")
            return null
        }
        // Only the asset JSON differs from the session's model, and the exporter receives this
        // copy.
        val renderModel = tavRModel?.copy(
            assetJson = LightAssetUtils.getAssetJsonString(lakLightContext.exportLightAsset())
        )
        return renderModel?.let { TavCut.createExporter(it) }
    }

    /**
     * 内部每一次都创建新的Player，渲染完成后再创建导出器。
     */
    fun createExporter(renderData: RenderData?, templateRender: TemplateRender, onReady: (IExporter?) -> Unit) {
        // Smart cast: a session that is not a LAKCutSession throws ClassCastException here.
        iCutSession as LAKCutSession
        val player = TavCut.createPlayer(null)
        iCutSession.bindPlayer(player)
        iCutSession.onInitSource()
        // The exporter is created inside the render callback, so it reads the model after this
        // render data has been applied.
        templateRender.render(renderData) {
            val exporter = createExporter()
            onReady.invoke(exporter)
        }
    }

    /**
     * 导出封面
     * @param atTimeMs 取某一帧作为封面的时间，默认 10ms
     * @param renderSize 渲染的宽高
     */
    fun exportCover(
        outPutPath: String = "",
        iCutSession: ICutSession,
        renderSize: Size,
        atTimeMs: Long = 10,
        saveFile: Boolean = false,
        quality: Int = 100,
        callback: ((Bitmap) -> Unit)? = null,
    ) {
        // A new scope is created per call, so the work is not tied to the caller's lifecycle and
        // cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            val tavRModel = iCutSession.renderModel
            // With no render model, or a null frame, the callback is never invoked.
            if (tavRModel != null) {
                val rWidth: Int = renderSize.width
                val rHeight: Int = renderSize.height
                val provider = TavCut.createCoverProvider(
                    tavRModel,
                    Size(rWidth, rHeight),
                    ICreateKit.templateResDir
                )
                val bitmap = provider.getCoverAtTime(atTimeMs)
                // The provider is released as soon as the single frame is taken.
                provider.release()
                if (bitmap != null) {
                    if (saveFile) {
                        FileOutputStream(outPutPath).use { stream ->
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                quality,
                                stream
                            )
                        }
                    }
                    // Ownership of the bitmap passes to the callback, which runs on the main
                    // thread; without a callback the bitmap is recycled here.
                    if (callback != null) {
                        // callback 方式输出
                        ThreadUtils.runInMainThread { callback(bitmap) }
                    } else {
                        // 无回调时直接回收
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                }
            }
        }
    }
}
