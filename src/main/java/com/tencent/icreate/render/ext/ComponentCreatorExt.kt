package com.tencent.icreate.render.ext

import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.creator.IComponentCreator
import com.tencent.tavcut.core.utils.ScreenTransformUtils

import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Rect
import org.light.lightAssetKit.components.ScreenTransform
import org.light.lightAssetKit.components.Vec2
import org.light.lightAssetKit.components.Vec3

/**
 * 创建位置信息
 *
 *
 * @param anchorPointX 容器中锚点的x
 * @param anchorPointY 容器中锚点的y
 * @param width 原始宽
 * @param height 原始高
 * @param scaleX 缩放
 * @param scaleY 缩放
 * @param rotate 旋转角度
 * @param pivotX pivot点，一般不用特殊情况传递
 * @param pivotY pivot点，一般不用特殊情况传递
 */
fun IComponentCreator.createScreenTransform(
    anchorPointX: Float,
    anchorPointY: Float,
    width: Float,
    height: Float,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    rotate: Float = 0f,
    pivotX: Float = 0f,
    pivotY: Float = 0f,
): ScreenTransform {
    // Position stays at zero. Placement comes only from anchor and offset.
    val screenTransform = ScreenTransform()
    screenTransform.apply {
        position = Vec3(0f, 0f, 0f)
        rotation = ScreenTransformUtils.toQuaternion(rotate)
        scale = Vec3(scaleX, scaleY, 1f)
        // 容器锚点位置
        anchor = Rect(anchorPointY, anchorPointX, anchorPointX, anchorPointY)
        // 中心点偏移量
        offset = Rect(-height / 2, -width / 2, width / 2, height / 2)
        // pivot点
        pivot = Vec2(pivotX, pivotY)

        objectEnabled = true
        interactive = true
        enabled = true
    }

    return screenTransform
}

/**
 * 更新位置信息
 *
 *
 * @param anchorPointX 容器中锚点的x
 * @param anchorPointY 容器中锚点的y
 * @param width 原始宽
 * @param height 原始高
 * @param rotate 旋转角度
 */
fun Entity.updateScreenTransform(
    anchorPointX: Float,
    anchorPointY: Float,
    width: Float,
    height: Float,
    rotate: Float = 0f,
) {
    // Scale and pivot take their defaults of 1 and 0, so this update resets any earlier scale or
    // pivot.
    updateScreenTransform(
        TavCut.componentCreator.createScreenTransform(
            anchorPointX, anchorPointY, width, height, rotate = rotate
        )
    )
}

/**
 * 更新位置信息
 */
fun Entity.updateScreenTransform(
    transform: ScreenTransform,
) {
    // Every ScreenTransform on the entity is overwritten. The enabled and interactive flags are
    // not copied and keep their values. With no ScreenTransform, nothing changes.
    components.forEach {
        if (it is ScreenTransform) {
            it.anchor = transform.anchor
            it.offset = transform.offset
            it.pivot = transform.pivot
            it.scale = transform.scale
            it.rotation = transform.rotation
            it.position = transform.position
        }
    }
}
