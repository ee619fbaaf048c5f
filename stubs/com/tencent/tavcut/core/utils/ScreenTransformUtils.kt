// Stand-in for the video edit SDK's transform helper (a renderer's, not rebuilt).
package com.tencent.tavcut.core.utils

import org.light.lightAssetKit.components.Vec4
import kotlin.math.cos
import kotlin.math.sin

object ScreenTransformUtils {
    /** The rotation by that many degrees about the screen's normal, as a quaternion. */
    fun toQuaternion(degrees: Float): Vec4 {
        val half = Math.toRadians(degrees.toDouble()) / 2
        return Vec4(0f, 0f, sin(half).toFloat(), cos(half).toFloat())
    }
}
