/*
 * Immutable download request: source URL, target file name and save directory.
 */
package com.tencent.icreate.download

data class DownloadEntity(val resUrl: String, val fileName:String, val savePath:String="/sdcard/download") {
}
