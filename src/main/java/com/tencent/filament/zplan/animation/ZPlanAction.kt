/*
 * fromNet starts false and changes only through setDownloadFromNet, so isDownloadFromNet reports
 * whatever the last caller set.
 */
package com.tencent.filament.zplan.animation

/** An action: its face and body animation files and where they came from. */
class ZPlanAction(
    val faceAnimationGltfPath: String,
    val bodyAnimationGltfPath: String,
    val faceUrl: String,
    val bodyUrl: String
) {
    private var fromNet = false

    fun setDownloadFromNet(fromNet: Boolean) {
        this.fromNet = fromNet
    }

    fun isDownloadFromNet(): Boolean = fromNet
}
