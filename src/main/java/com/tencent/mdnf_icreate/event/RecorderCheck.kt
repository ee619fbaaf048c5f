/*
 * Checks a recording before analysis. It reads the event file path from extraParams, confirms the
 * file holds valid JSON and the video file exists, then passes the video path, event path and JSON
 * to EventSolver.singleAnalyse. Any failed check calls reset, which clears the last video script
 * EventSolver remembers.
 */
package com.tencent.mdnf_icreate.event

import android.util.Log
import com.tencent.mdnf_icreate.utils.DataUtils
import java.io.File

/**
 * 日志检测
 */
object RecorderCheck {

    const val JS_FILE_NAME = "mdnfV1.js"
    const val JS_DEBUG_FILE_NAME = "mdnfV0.js"
    const val JS_LIB_NAME = "libMdnf"
    const val KEY_EVENT_FILE_PATH = "eventFilePath"
    private const val TAG = "HighlightCheck"

    /**
     * 日志检测
     * @param videoPath String?
     * @param extraParams String?
     */
    fun check(videoPath: String?, extraParams: String?) {
        val params = DataUtils.extra2Map(extraParams)
        val path = params?.get(KEY_EVENT_FILE_PATH)
        // params is null when extraParams cannot be read as a map. A missing video path, map or
        // eventFilePath entry resets and stops here.
        if (videoPath == null || params == null || path == null) {
            reset()
            Log.d(TAG, "invalid video path:$videoPath or event path:$path.")
            return
        }

        val eventJson = DataUtils.readTextFromFile(path)
        if (!DataUtils.isValidJSON(eventJson)) {
            reset()
            Log.d(TAG, "invalid event json data in $path")
            return
        }
        if (!File(videoPath).exists()) {
            Log.d(TAG, "the target video file is not exists: $videoPath.")
            reset()
            return
        }

        EventSolver.singleAnalyse(
            AnalyseParam(
                videoPath = videoPath,
                eventPath = path,
                eventStr = eventJson
            )
        )
    }

    /**
     * 重置
     */
    fun reset() {
        EventSolver.rememberLastVideoScript(null, null)
    }
}
