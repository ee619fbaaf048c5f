/*
 * Services a container gives its map objects, so they can run coroutines, use the Filament thread,
 * read viewport and viewer state, and send events upward.
 */
package com.tencent.filament.zplan.scene.square

import android.content.Context
import com.tencent.filament.zplan.app.impl.FilamentThreadHandler
import com.tencent.filament.zplan.engine.FilamentViewerV2305
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import kotlinx.coroutines.CoroutineScope

/**
 * 地图物体容器接口
 */
interface ISquareMapObjectParent {
    val coroutineScope: CoroutineScope
    val viewContext: Context
    /** 线程信息 */
    val filamentThread: FilamentThreadHandler
    /** 地图辅助类 */
    val mapHelper: SquareMapSceneHelper

    /** 当前的viewport信息 */
    val currentViewportInfo: ViewportInfo

    val viewerV2: FilamentViewerV2305

    /** URL模板 */
    val urlTemplate: FilamentUrlTemplate

    fun syncFrame(): Long

    /** 分发事件 */
    fun dispatchEvent(event: SquareMapEvent)
}
