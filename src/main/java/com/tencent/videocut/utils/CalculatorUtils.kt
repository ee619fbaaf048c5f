/*
 * Computes the scaled size and offset for fitting a source rectangle into a target. Center crop
 * fills the target and lets one edge overflow; center inside fits within it. Both return a
 * ScaleTypeResult built from the scaled width, the scaled height and an x and y offset. Any
 * non-positive size gives the default ScaleTypeResult(). When both source edges are larger, or
 * both smaller, than the target, the code scales once and recurses, and the recursive call has one
 * edge equal to the target, so it ends in a single-edge branch. The Pair extensions pass (width,
 * height) pairs through.
 */
package com.tencent.videocut.utils

/**
 * 中心裁切，保证短边充满，长边进行裁切，AspectRatio不变
 */
fun calculateCenterCrop(
    sourceWidth: Int,
    sourceHeight: Int,
    targetWidth: Int,
    targetHeight: Int
): ScaleTypeResult {
    when {
        // A zero or negative edge on either side makes its product non-positive and returns the
        // default result.
        sourceWidth * sourceHeight <= 0 || targetWidth * targetHeight <= 0 -> return ScaleTypeResult()
        sourceHeight > targetHeight && sourceWidth > targetWidth -> {
            val widthRatio = targetWidth / sourceWidth.toFloat()
            val heightRatio = targetHeight / sourceHeight.toFloat()
            return if (heightRatio > widthRatio) {
                val newHeight = (widthRatio * sourceHeight).toInt()
                // Example: source 2000x1000 into 500x500 gives widthRatio 0.25 and heightRatio
                // 0.5, so the first step is 500x250. The recursive call takes the width-overflow
                // branch: heightRatio 2 gives 1000x500 with x = (1000 - 500) shr 1 = 250, so the
                // result is (1000, 500, 250, 0).
                calculateCenterCrop(targetWidth, newHeight, targetWidth, targetHeight)
            } else {
                val newWidth = (heightRatio * sourceWidth).toInt()
                calculateCenterCrop(newWidth, targetHeight, targetWidth, targetHeight)
            }
        }
        // The source is at least as tall and no wider, so it is scaled to fill the width and the
        // overflowing height is split evenly; shr 1 halves the difference, rounding down.
        sourceHeight >= targetHeight && sourceWidth <= targetWidth -> {
            val widthRatio = targetWidth / sourceWidth.toFloat()
            val newHeight = (widthRatio * sourceHeight).toInt()
            val y = (newHeight - targetHeight) shr 1
            return ScaleTypeResult(targetWidth, newHeight, 0, y)
        }
        // This mirrors the previous branch: the height is filled and half the extra width becomes
        // the x offset.
        sourceHeight <= targetHeight && sourceWidth >= targetWidth -> {
            val heightRatio = targetHeight / sourceHeight.toFloat()
            val newWidth = (heightRatio * sourceWidth).toInt()
            val x = (newWidth - targetWidth) shr 1
            return ScaleTypeResult(newWidth, targetHeight, x, 0)
        }
        else -> {
            // Only reached when both source edges are smaller than the target; scaling by the
            // larger ratio makes one edge match and the other reach or pass its target.
            val widthRatio = targetWidth / sourceWidth.toFloat()
            val heightRatio = targetHeight / sourceHeight.toFloat()
            return if (heightRatio > widthRatio) {
                val newWidth = (heightRatio * sourceWidth).toInt()
                calculateCenterCrop(newWidth, targetHeight, targetWidth, targetHeight)
            } else {
                val newHeight = (widthRatio * sourceHeight).toInt()
                calculateCenterCrop(targetWidth, newHeight, targetWidth, targetHeight)
            }
        }
    }
}

fun source2TargetPair.centerCrop(target: source2TargetPair): ScaleTypeResult {
    return calculateCenterCrop(first, second, target.first, target.second)
}

/**
 * 中心等比填入，保证长边充满，短边留下黑边，AspectRatio不变
 */
fun calculateCenterInside(
    sourceWidth: Int,
    sourceHeight: Int,
    targetWidth: Int,
    targetHeight: Int
): ScaleTypeResult {
    when {
        sourceWidth * sourceHeight <= 0 || targetWidth * targetHeight <= 0 -> return ScaleTypeResult()
        // A source that already fits keeps its size, so the offsets are zero or negative: 100x50
        // into 200x200 gives x = -50 and y = -75.
        sourceHeight <= targetHeight && sourceWidth <= targetWidth -> {
            val x = (sourceWidth - targetWidth) shr 1
            val y = (sourceHeight - targetHeight) shr 1
            return ScaleTypeResult(sourceWidth, sourceHeight, x, y)
        }
        sourceHeight >= targetHeight && sourceWidth <= targetWidth -> {
            // The height is fitted to the target, which leaves newWidth at most the target width,
            // so x is zero or negative.
            val heightRatio = targetHeight / sourceHeight.toFloat()
            val newWidth = (heightRatio * sourceWidth).toInt()
            val x = (newWidth - targetWidth) shr 1
            return ScaleTypeResult(newWidth, targetHeight, x, 0)
        }
        sourceHeight <= targetHeight && sourceWidth >= targetWidth -> {
            val widthRatio = targetWidth / sourceWidth.toFloat()
            val newHeight = (widthRatio * sourceHeight).toInt()
            val y = (newHeight - targetHeight) shr 1
            return ScaleTypeResult(targetWidth, newHeight, 0, y)
        }
        else -> {
            // Only reached when both source edges are larger. The first step scales by the larger
            // ratio so one edge matches the target, and the recursive call then shrinks the other
            // edge in a single-edge branch.
            val widthRatio = targetWidth / sourceWidth.toFloat()
            val heightRatio = targetHeight / sourceHeight.toFloat()
            return if (heightRatio > widthRatio) {
                val newWidth = (heightRatio * sourceWidth).toInt()
                calculateCenterInside(newWidth, targetHeight, targetWidth, targetHeight)
            } else {
                val newHeight = (widthRatio * sourceHeight).toInt()
                calculateCenterInside(targetWidth, newHeight, targetWidth, targetHeight)
            }
        }
    }
}

fun source2TargetPair.centerInside(target: source2TargetPair): ScaleTypeResult {
    return calculateCenterInside(first, second, target.first, target.second)
}

/**
 * Throughout this file, first is the width and second is the height.
 */
typealias source2TargetPair = Pair<Int, Int>
