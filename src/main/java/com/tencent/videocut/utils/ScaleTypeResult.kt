package com.tencent.videocut.utils

/**
 * A scaled size and its offset inside the target.
 */
data class ScaleTypeResult(val width: Int = 0, val height: Int = 0, val x: Int = 0, val y: Int = 0)
