package com.tencent.tavcut.core.dataprocessor

import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.render.builder.light.model.type.VoiceEnum

/**
 * Callbacks through which clip asset changes, background resource loading and voice changer
 * settings are passed on to the editor.
 */
interface IOperatorListener {

    /**
     * 若有背景画板资源，则通知编辑器加载资源完毕。
     */
    fun onInitSource()

    /**
     * 通知封面画板属性更新
     * @param isModifyClipsDuration  是否修改 clip 时长，当背景资源变化时时长需要修改
     */
    fun setClipAssetsWithCallback(
        assets: List<ClipSource>,
        isModifyClipsDuration: Boolean = true
    )

    /**
     * 通知编辑器画板属性更新
     * @param isModifyClipsDuration  是否修改 clip 时长，当背景资源变化时时长需要修改
     * @param runInDefaultThread  更新画板属性的操作是否在默认线程中执行
     */
    fun setClipAssets(
        assets: List<ClipSource>,
        isModifyClipsDuration: Boolean = true,
        runInDefaultThread: Boolean = true
    )

    /**
     * Passes the updated list of voice changer settings; the list may hold several VoiceEnum
     * entries.
     */
    fun onVoiceChangerUpdate(config: List<VoiceEnum>)
}
