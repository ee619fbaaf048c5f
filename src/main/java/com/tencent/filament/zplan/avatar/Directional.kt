package com.tencent.filament.zplan.avatar

/**
 * @param color 灯光颜色值
 * @param cct 灯光色温 default 6500 k
 * @param intensity 灯光强度
 * @param direction 灯光方向
 * @param castShadows 灯光是否投射阴影 default： true
 */
class Directional(
    var color: FloatArray = floatArrayOf(1f,  0.94f, 0.99f),
    var cct: Int = 6500,
    var intensity: Float = 97000f,
    var direction: FloatArray = floatArrayOf(0.5f, -0.246f, -0.856f),
    var castShadows: Boolean = true
)
