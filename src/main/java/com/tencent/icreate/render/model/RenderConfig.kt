/*
 * Groups render settings: volumes, output size, the clip mode stored as an int, and an update
 * flag.
 */
package com.tencent.icreate.render.model

import com.tencent.icreate.render.ClipMode
import org.light.lightAssetKit.components.Size

data class RenderConfig(
    var videoVolume: Float = 1.0f,
    var bgmVolume: Float = 1.0f,
    var renderSize: Size = Size(),
    var clipMode: Int = ClipMode.CROP.target,
    var isUpdated: Boolean = false
) {
    fun clipModeObj(): ClipMode {
        // Any value other than ORIGIN's target, including unknown ints, falls back to CROP.
        return if (clipMode == ClipMode.ORIGIN.target) ClipMode.ORIGIN else ClipMode.CROP
    }

    fun isVolumeEquals(bgmVolume: Float, videoVolume: Float): Boolean {
        return videoVolume == this.videoVolume && bgmVolume == this.bgmVolume
    }

}
