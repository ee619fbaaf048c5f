package com.tencent.filament.zplanservice.proxy.api

import com.tencent.filament.zplanservice.proxy.listener.IDownloadListener

/**
 * Unlike IZplanFilamentDownloadProxy, callers pass no save directory here.
 */
interface IFilamentDownloadProxy {
    /**
     * 下载文件
     * @param url 下载的url
     * @param header 请求头
     * @param listener 回调
     */
    fun download(url: String, header: Map<String, String>, listener: IDownloadListener)
}
