/*
 * Immutable pair of float width and height; either one left out defaults to zero.
 */
package com.tencent.filament.zplan.scene.square

data class Size(val width: Float = 0f, val height: Float = 0f)
