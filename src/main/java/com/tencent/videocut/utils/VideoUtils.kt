package com.tencent.videocut.utils

import android.media.MediaMetadataRetriever

/** A media file's facts, read with MediaMetadataRetriever; 0 when it can't be read. */
object VideoUtils {
    private fun <T> read(path: String, block: (MediaMetadataRetriever) -> T, fallback: T): T {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            block(retriever)
        } catch (e: Exception) {
            fallback
        } finally {
            retriever.release()
        }
    }

    private fun MediaMetadataRetriever.number(key: Int) = extractMetadata(key)?.toLongOrNull() ?: 0L

    fun getDurationUs(path: String): Long =
        read(path, { it.number(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000 }, 0L)

    /** Width, height and duration (µs). */
    fun getWidthHeightAndDuration(path: String): Triple<Int, Int, Long> =
        getWidthAndHeight(path).let { Triple(it.first, it.second, getDurationUs(path)) }

    fun getWidthAndHeight(path: String): Pair<Int, Int> = read(path, {
        it.number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt() to it.number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
    }, 0 to 0)
}
