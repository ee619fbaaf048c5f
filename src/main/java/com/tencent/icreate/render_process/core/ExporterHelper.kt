/*
 * Runs a video export in the current process and then captures a cover frame. export creates a
 * TemplateRender and waits for it to supply an IExporter. The exporter is kept for cancelExport
 * and passed to exportFunc, which builds a timestamped .mp4 path and routes the exporter's events
 * through ExportListener to the caller. Once the video completes, a JPEG cover is written before
 * both paths are reported. enableExport must be true before export runs, or the export stops
 * without any callback.
 */
package com.tencent.icreate.render_process.core

import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.TemplateRender
import com.tencent.icreate.render.model.RenderData
import com.tencent.tavcut.core.render.exporter.ExportOutput
import com.tencent.tavcut.core.render.exporter.IExporter
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.TimeUtils
import java.io.File
import java.text.SimpleDateFormat

internal object ExporterHelper {

    /**
     * Passed as videoBitRate by generateExportConfig.
     */
    private const val BIT_RATE = 5000000
    private const val PROGRESS_AT_BEGINNING = 0f // 导出起始时的进度

    private const val COVER_FILE_PREFIX = "cover-"
    private const val COVER_FILE_SUFFIX = ".jpg"
    private const val COVER_QUALITY = 50

    private const val TAG = "ExporterHelper"

    /**
     * Null until createExporter delivers an exporter, so an earlier cancelExport does nothing.
     */
    private var mExporter: IExporter? = null
    /**
     * Read by exportVideo just before it starts; when false, exportVideo returns and no listener
     * method is called.
     */
    var enableExport: Boolean = false

    fun export(renderData: RenderData,
               onFailed: (msg: String?) -> Unit,
               onProgress: (status: Int, progress: Float) -> Unit,
               onSuccess: (videoPath: String, coverPath: String) -> Unit,) {
        val render = TemplateRender()
        render.createExporter(renderData) { exporter ->
            mExporter = exporter
            exportFunc(render, renderData, exporter, onFailed, onProgress, onSuccess)
        }
    }

    fun cancelExport() {
        mExporter?.cancelExport()
    }

    private fun exportFunc(render: TemplateRender,
                           renderData: RenderData,
                           exporter: IExporter?,
                           onExportFailed: (msg: String?) -> Unit,
                           onExportProgress: (status: Int, progress: Float) -> Unit,
                           onExportSuccess: (videoPath: String, coverPath: String) -> Unit) {

        // The path is built before the null check, so a null exporter returns here without calling
        // any callback.
        val videoPath = createFilePath(renderData.id)

        exporter ?: return

        exportVideo(renderData, exporter, videoPath, object : ExportListener {

            override fun onSuccess(path: String) {
                // A cover is made only after the video succeeds, and success is reported only once
                // the cover callback fires.
                exportCover(render, renderData.coverTime) {
                    onExportSuccess.invoke(videoPath, it)
                }
            }

            override fun onFailed(msg: String?) {
                onExportFailed.invoke(msg)
            }

            override fun onProgress(progress: Float) {
                Log.i("ICreateExport", "Exporting $progress" )
                // Every progress tick is reported with the RENDERING status.
                onExportProgress.invoke(RenderStatus.RENDERING.status, progress)
            }

            // Cancellation is not passed on, so a cancelled export produces no callback to the
            // caller.
            override fun onCancel() {
            }
        })
    }

    fun exportCover(templateRender: TemplateRender, coverTime: Float, onExportSuccess: (String) -> Unit) {
        // Yields coverDir/cover-<current millis>.jpg, so each call writes a new file.
        val coverPath = ICreateKit.coverDir
            .plus(File.separator)
            .plus(COVER_FILE_PREFIX)
            .plus(System.currentTimeMillis())
            .plus(COVER_FILE_SUFFIX)
        // coverTime goes through TimeUtils.sToMs; the JPEG is saved at quality 50 and its path is
        // returned only through this callback.
        templateRender.exportCover(coverPath, TimeUtils.sToMs(coverTime), saveFile = true, COVER_QUALITY) {
            onExportSuccess.invoke(coverPath)
        }
    }

    private fun exportVideo(templateModel: RenderData, iExporter: IExporter, filePath: String?, listener: ExportListener?) {
        // A null or empty path fails through the listener at once, before the enable check.
        if (filePath.isNullOrEmpty()) {
            listener?.onFailed("\u5bfc\u51fa\u8def\u5f84\u83b7\u53d6\u5931\u8d25\uff5e")
            return
        }
        if (!enableExport) {
            Log.i("ExporterHelper", "icreate cancel export")
            return
        }
        // Used only for the elapsed time logged on completion.
        val startTime = System.currentTimeMillis()
        iExporter.setExportListener(object : IExporter.ExportListener {
            override fun onExportStart() {
                listener?.onProgress(PROGRESS_AT_BEGINNING)
                Log.d(TAG, "compress video start")
            }

            override fun onExporting(progress: Float, videoExportedDuration: Long, audioExportedDuration: Long, totalDuration: Long) {
                listener?.onProgress(progress)
                Log.d(TAG, "compress video onExporting: $progress")
            }

            override fun onExportCompleted(exportPath: String?) {
                val cost = System.currentTimeMillis() - startTime
                Log.d(TAG, "\u5bfc\u51fa\u6210\u529f\uff0c\u8017\u65f6 $cost ms")
                // Reports the path chosen here, not the exportPath passed in by the exporter.
                listener?.onSuccess(filePath)
            }

            override fun onExportError(errCode: Int, errorMsg: String?) {
                Log.e(TAG, "\u5bfc\u51fa\u51fa\u9519\uff0cerrorCode is $errCode errorMsg is $errorMsg")
                // The partial file is deleted and the exporter cancelled before the failure is
                // reported.
                FileUtils.delete(filePath)
                iExporter.cancelExport()
                listener?.onFailed(errorMsg)
            }

            override fun onExportCancel() {
                // A cancelled export also deletes its output before notifying the listener.
                FileUtils.delete(filePath)
                Log.e(TAG, "\u53d6\u6d88\u5bfc\u51fa")
                listener?.onCancel()
            }
        })
        // The listener is set before export is called, so the start event, which reports progress
        // 0, is received.
        iExporter.export(generateExportConfig(templateModel), filePath)
    }

    private fun createFilePath(templateName: String): String {
        // Gives exportDir/iCreate-<id>-<yyyyMMdd-HHmmss>.mp4, so two exports of the same id within
        // one second get the same name.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss")
        val fileName = simpleDateFormat.format(System.currentTimeMillis())
        return ICreateKit.exportDir
            .plus(File.separator)
            .plus("iCreate")
            .plus("-")
            .plus(templateName)
            .plus("-")
            .plus(fileName)
            .plus(".mp4")
    }

    private fun generateExportConfig(renderData: RenderData): ExportOutput {
        val output = ExportOutput(
            outputWidth = renderData.renderWidth,
            outputHeight = renderData.renderHeight
        )
        // Besides renderWidth by renderHeight, every export uses the same level, a fixed output
        // size, 30 fps and BIT_RATE.
        output.resolutionLevel = 200
        output.fixOutputSize = true
        output.frameRate = 30
        output.videoBitRate = BIT_RATE
        return output
    }

    /**
     * Connects the exporter's events to exportFunc's callbacks; onSuccess receives the path that
     * exportVideo chose.
     */
    interface ExportListener {
        fun onSuccess(path: String)

        fun onFailed(msg: String?)

        fun onProgress(progress: Float)

        fun onCancel()
    }

}
