/*
 * Turns extra parameters into a multi-video script type, runs a multi-event analysis for it and
 * exports the first resulting script. doParseExtra maps the "type" entry to a ScriptType, and
 * doExecute asks EventSolver for analysis params for that type and then runs mulAnalyse. Failures
 * go through onError with -108 for parameter problems and -107 for empty results.
 */
package com.tencent.mdnf_icreate.highlight

import android.content.Context
import android.util.Log
import com.tencent.mdnf_icreate.event.EventSolver
import com.tencent.mdnf_icreate.event.ScriptType
import com.tencent.videocut.utils.GsonUtils

class MultiVideosCreator : BaseVideoCreator<CreationInfo.MultiVideos>() {

    companion object {
        const val TAG = "MultiVideosCreator"
    }

    override fun doParseExtra(extraParams: Map<String, String>?): CreationInfo.MultiVideos? {
        // A null map or a missing "type" key yields null, which doExecute then reports as -108.
        if (extraParams == null || !extraParams.containsKey("type")) {
            Log.e("MultiVideosCreator", "generateMomentsVideos with invalid params:" + GsonUtils.obj2Json(extraParams))
            return null
        }
        val typeString = extraParams["type"] ?: ""
        // Only the PVP_MUL and DUNGEON_MUL type strings are recognized; any other value becomes
        // ScriptType.UNKNOWN and is still returned rather than null.
        val scriptType = when (typeString) {
            ScriptType.PVP_MUL.typeStr -> ScriptType.PVP_MUL
            ScriptType.DUNGEON_MUL.typeStr -> ScriptType.DUNGEON_MUL
            else -> ScriptType.UNKNOWN
        }
        return CreationInfo.MultiVideos(scriptType)
    }

    override fun doExecute(context: Context, identifier: String, extraObj: CreationInfo.MultiVideos?) {
        if (extraObj == null) {
            onError.invoke(identifier, -108, "Error analyse params.")
            return
        }
        val analyseParams = EventSolver.createMulParams(extraObj.type)
        if (analyseParams.isEmpty()) {
            onError.invoke(identifier, -108, "No analyse params.")
            return
        }
        // The first lambda forwards analysis errors with their own code, and the trailing lambda
        // receives the scripts.
        EventSolver.mulAnalyse(extraObj.type, analyseParams, { code, error ->
            onError(identifier, code, error)
        }) { videoScripts ->
            if (videoScripts.isNullOrEmpty()) {
                onError.invoke(identifier, -107, "Analyse no result")
            } else {
                // Only the first script is exported and any others are ignored; emptiness was
                // checked above, so this is null only when the first element itself is null.
                val firstVideoScripts = videoScripts.firstOrNull()
                if (firstVideoScripts == null) {
                    onError.invoke(identifier, -107, "Video script is empty.")
                } else {
                    export(identifier, firstVideoScripts)
                }
            }
        }
    }
}
