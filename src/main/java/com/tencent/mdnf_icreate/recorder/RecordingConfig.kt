/*
 * Video settings built from one of three clarity presets. setClarity looks up a preset, keeps its
 * height, derives the width from the screen ratio and rounds both down to even sizes.
 * defaultClarity is shared, mutable state that callers read when they build a config.
 */
package com.tencent.mdnf_icreate.recorder

import com.tencent.screenrecorder.config.GTVideoConfig
import java.io.Serializable

class RecordingConfig(): GTVideoConfig(), Serializable {

    companion object {

        var defaultClarity = CLARITY_720

        const val CLARITY_480 = 0
        const val CLARITY_720 = 1
        const val CLARITY_1080 = 2
    }
    data class RecordingClarityModel (
        val width: Int,
        val height: Int,
        val bitRate: Float
    ) : Serializable

    private val clarity: Map<Int, RecordingClarityModel> = mapOf(
        CLARITY_480 to RecordingClarityModel(720,480,3F),
        CLARITY_720 to RecordingClarityModel(1280,720,3.5F),
        CLARITY_1080 to RecordingClarityModel(1920,1080,5F)
    )

    fun setClarity(mClarity: Int, screenRate: Float) {
        // An unknown key such as 3 leaves width, height and bit rate as the parent set them.
        if(!clarity.keys.contains(mClarity)) {
            return
        }
        val model  = clarity[mClarity] ?: return
        // Width is the preset height times screenRate, not model.width; for example, 720 at a rate
        // of 2.0 gives 1440.
        setWidth(safeSize((model.height * screenRate).toInt()))
        setHeight(safeSize(model.height))
        setBitRate(clarity[mClarity]!!.bitRate)
    }

    /**
     * Casts the parent's result so chained calls keep the RecordingConfig type.
     */
    override fun setFrameRate(frameRate: Int): RecordingConfig {
        return super.setFrameRate(frameRate) as RecordingConfig
    }

    override fun setSaveVideoPath(saveVideoPath: String?): RecordingConfig {
        return super.setSaveVideoPath(saveVideoPath) as RecordingConfig
    }

    private fun safeSize(targetSize: Int): Int {
        // Odd sizes drop by one, so 1599 becomes 1598; even sizes pass unchanged.
        return if (targetSize % 2 != 0) targetSize - 1 else targetSize
    }
}
