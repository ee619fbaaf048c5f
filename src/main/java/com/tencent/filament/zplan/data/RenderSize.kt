/*
 * A data class, so two sizes with equal width and height compare equal.
 */
package com.tencent.filament.zplan.data

data class RenderSize(val width: Int, val height: Int)
