/*
 * Event carrying the map and viewport sizes when the map boots.
 */
package com.tencent.filament.zplan.scene.square

data class BootMapEvent(val mapSize: Size, val viewportSize: Size) : SquareMapEvent(NAME) {
    companion object {
        const val NAME = "SquareMapScene.EVENT_ON_BOOT_MAP"
    }
}
