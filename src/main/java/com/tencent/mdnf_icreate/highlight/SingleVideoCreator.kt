/*
 * Re-exports the most recent video script held by EventSolver for a single recorded video.
 * doParseExtra ignores its parameters and copies the video and event paths from the last analysis
 * param. doExecute exports the last video script only when that video file exists, and otherwise
 * reports -104.
 */
package com.tencent.mdnf_icreate.highlight

import android.content.Context
import com.tencent.mdnf_icreate.event.EventSolver
import com.tencent.mdnf_icreate.event.VideoScript
import java.io.File

class SingleVideoCreator : BaseVideoCreator<CreationInfo.SingleVideo>() {

    companion object {
        private const val TAG = "SingleVideoCreator"
    }

    override fun doParseExtra(extraParams: Map<String, String>?): CreationInfo.SingleVideo? {
        val analyseParams = EventSolver.obtainLastAnalyseParam()
        return CreationInfo.SingleVideo(analyseParams?.videoPath, analyseParams?.eventPath)
    }

    override fun doExecute(context: Context, identifier: String, extraObj: CreationInfo.SingleVideo?) {
        val videoScript: VideoScript? = EventSolver.obtainLastVideoScript()
        if (videoScript == null) {
            onError.invoke(identifier, -104, "Last video script is empty.")
            return
        }
        val videoPath = extraObj?.videoPath
        // A null or empty path is treated like a missing file instead of being passed to File.
        val videoFile = if (videoPath.isNullOrEmpty()) null else File(videoPath)
        if (videoFile == null || !videoFile.exists()) {
            onError.invoke(identifier, -104, "Video resource: $videoPath not found.")
        } else {
            export(identifier, videoScript)
        }
    }
}
