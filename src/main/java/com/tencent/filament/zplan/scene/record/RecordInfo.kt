/*
 * Holds a recording's size, rate and length, and derives seconds per frame.
 */
package com.tencent.filament.zplan.scene.record

data class RecordInfo(
    val width: Int,
    val height: Int,
    val fps: Int,
    val duration: Double, // 录制时长，单位：秒
    val totalFrameCount: Int, // 总帧数
) {
    /**
     * At 30 fps this is about 0.033 seconds; an fps of zero gives Infinity.
     */
    val frameDuration = 1.0 / fps
}
