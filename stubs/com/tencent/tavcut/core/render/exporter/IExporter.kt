// Stand-in for the video edit SDK's exporter (a renderer, not rebuilt).
package com.tencent.tavcut.core.render.exporter

interface IExporter {
    fun setExportListener(listener: ExportListener?)

    fun export(output: ExportOutput, path: String?)

    fun cancelExport()

    interface ExportListener {
        fun onExportStart()
        fun onExporting(progress: Float, videoExportedDuration: Long, audioExportedDuration: Long, totalDuration: Long)
        fun onExportCompleted(exportPath: String?)
        fun onExportError(errCode: Int, errorMsg: String?)
        fun onExportCancel()
    }
}

class ExportOutput(val outputWidth: Int = 0, val outputHeight: Int = 0) {
    var resolutionLevel = 0
    var fixOutputSize = false
    var frameRate = 30
    var videoBitRate = 0
}
