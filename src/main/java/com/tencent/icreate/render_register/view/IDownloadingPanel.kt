/*
 * Contract for a download progress panel that can be shown and dismissed.
 */
package com.tencent.icreate.render_register.view

interface IDownloadingPanel {

    /**
     * 更新进度百分比显示
     */
    fun updateProgress(progress: Float)

    fun show(): Boolean

    fun dismiss(): Boolean
}
