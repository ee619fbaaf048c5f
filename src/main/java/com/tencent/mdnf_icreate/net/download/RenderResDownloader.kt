/*
 * Collects the resource files a render template needs and downloads the missing ones into the
 * template resource folder through DownloadManager. For each effect, image and text layers
 * contribute their url under their key as file name, then the effect itself contributes its url
 * under its id; entries whose file already exists there are dropped. Downloads already running in
 * DownloadManager are cancelled first, and the caller's onSuccess fires once the batch finishes.
 */
package com.tencent.mdnf_icreate.net.download

import com.tencent.icreate.render.model.EffectData
import com.tencent.icreate.render.model.LayerModel
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate_network.download.IMultiDownloadListener
import com.tencent.mdnf_icreate.utils.Logger
import com.tencent.mdnf_icreate.utils.SDKDirManager
import java.io.File

object RenderResDownloader {

    /**
     * onSuccess runs when the batch finishes whatever its success count, and also at once when
     * there is nothing to fetch; onError runs only for exceptions thrown while building or
     * queueing the list.
     */
    fun download(renderData: RenderData?, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        val templateContent = renderData?.effects
        handleTemplateData(templateContent, onError, object : IMultiDownloadListener {
            override fun onProgress(progress: Float) {
            }

            override fun onCancel() { // ignore
            }

            override fun onFinish(successCount: Int) {
                onSuccess.invoke()
            }
        })
    }

    private fun handleTemplateData(
        templateContent: List<EffectData>?,
        onError: (msg: String?) -> Unit,
        listener: IMultiDownloadListener,
    ) {
        // Cancels every call on the shared client, from this or any other caller, and deletes the
        // files named by their tags before the new batch starts.
        DownloadManager.cancelAll()
        try {
            if (templateContent.isNullOrEmpty()) {
                listener.onFinish(0)
                return
            }

            val downloadInfoList: List<DownloadEntity> = generateDownloadInfoList(templateContent)
            if (downloadInfoList.isEmpty()) {
                listener.onFinish(0)
                return
            }
            DownloadManager.downloadRes(downloadInfoList, listener)
        } catch (e: Exception) {
            onError.invoke(e.message)
            Logger.e("handleTemplateData", "download template error:${e.message}")
        }
    }

    /**
     * 根据模板内容生成需要下载的资源列表
     */
    private fun generateDownloadInfoList(list: List<EffectData>): List<DownloadEntity> {
        val downloadDataList: MutableList<DownloadEntity> = mutableListOf()
        if (list.isNullOrEmpty()) return downloadDataList
        for (data in list) {
            generateUrlFromLayerData(data.layers?.images, downloadDataList)
            generateUrlFromLayerData(data.layers?.texts, downloadDataList)
            // The effect's own file is named by the text of its id and is skipped when that text
            // or the url text is empty.
            val filename: String = data.id.toString()
            val url: String = data.url.toString()
            // Existence alone counts, so a file of any size under that name is not fetched again.
            if (filename.isNotEmpty() && url.isNotEmpty() && !isFileExists(filename)) {
                val downloadInfo = DownloadEntity(url, filename, SDKDirManager.getTemplateResDir() + File.separator)
                downloadDataList.add(downloadInfo)
            }
        }
        return downloadDataList
    }

    private fun isFileExists(fileName: String): Boolean {
        // Resolves the name against the template folder, the same folder the entries save into.
        val fullFilePath: String = File(SDKDirManager.getTemplateResDir()).resolve(fileName).path
        val file = File(fullFilePath)
        return file.exists()
    }

    private fun generateUrlFromLayerData(
        data: List<LayerModel>?,
        downloadInfoList: MutableList<DownloadEntity>,
    ) {
        data?.let { dataList ->
            dataList.forEach { data ->
                if (data.url.isNullOrEmpty() || data.key.isNullOrEmpty()) {
                    return@forEach
                }
                if (isFileExists(data.key!!)) {
                    return@forEach
                }
                downloadInfoList.add(DownloadEntity(data.url!!, data.key!!, SDKDirManager.getTemplateResDir() + File.separator))
            }
        }
    }
}
