package com.tencent.filament.zplanservice.proxy.api

import com.tencent.filament.zplanservice.proxy.listener.IDownloadListener

/**
 * Like IFilamentDownloadProxy, but the caller picks the directory to save into.
 */
interface IZplanFilamentDownloadProxy {
    /**
     * 下载文件
     * @param url 下载的url
     * @param saveDirectoryPath 保存文件的路径
     * @param header 请求头
     * @param listener 回调
     */
    fun download(
        url: String,
        saveDirectoryPath: String,
        header: Map<String, String>,
        listener: IDownloadListener
    )
}
