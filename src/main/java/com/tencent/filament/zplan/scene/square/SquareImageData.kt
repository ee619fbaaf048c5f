/*
 * Holds the path of one image used by the square scene.
 */
package com.tencent.filament.zplan.scene.square

data class SquareImageData(
    val imagePath: String
)
