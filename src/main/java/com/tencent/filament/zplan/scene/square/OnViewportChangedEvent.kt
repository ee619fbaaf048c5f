/*
 * Data event wrapping a ViewportInfo, sent under the viewport-changed name constant.
 */
package com.tencent.filament.zplan.scene.square

data class OnViewportChangedEvent(val viewport: ViewportInfo) : SquareMapEvent(NAME) {
    companion object {
        const val NAME: String = "SquareMapScene.EVENT_ON_VIEWPORT_CHANGED"
    }
}
