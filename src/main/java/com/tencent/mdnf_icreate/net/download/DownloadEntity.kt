package com.tencent.mdnf_icreate.net.download

import java.io.File

import com.tencent.mdnf_icreate.utils.SDKDirManager

/**
 * Download info wrapped
 */
data class DownloadEntity(val resUrl: String, val fileName: String, val savePath: String = SDKDirManager.getTemplateResDir() + File.separator)
