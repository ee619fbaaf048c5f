package com.tencent.tavcut.core.manager

import com.gyailib.library.GYTrackStickerInfo
import org.light.lightAssetKit.Entity
import java.util.ArrayList

/**
 * 文字贴纸、新的贴纸跟踪回调接口
 */
interface IStickerTrackCallback {
    /**
     * 跟踪完成后的回调接口。
     *
     * @param errorCode 错误码。
     * @param stickerTrackerResult 贴纸跟踪结果，包含跟踪状态信息。失败可为空
     *
     * 该回调接口用于在贴纸跟踪完成后，通知调用方跟踪结果。
     */
    fun trackingFinish(
        errorCode: Int,
        stickerTrackerResult: ArrayList<GYTrackStickerInfo>? = null,
        stickerName: String,
        entity: Entity
    )

    /**
     * 跟踪进度的回调接口。
     *
     * @param process 跟踪进度。
     *
     * 该回调接口用于在贴纸跟踪过程中，通知调用方跟踪的进度。
     */
    fun trackingProcess(process: Float, stickerName: String, entity: Entity)
}
