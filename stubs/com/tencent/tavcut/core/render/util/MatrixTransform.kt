// Stand-in for the video edit SDK's matrix helper (a renderer's, not rebuilt).
package com.tencent.tavcut.core.render.util

import android.graphics.Matrix

object MatrixTransform {
    fun transMatrixToListMatrix(matrix: Matrix): List<Float> {
        val values = FloatArray(9)
        matrix.getValues(values)
        return values.toList()
    }
}
