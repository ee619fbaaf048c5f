/*
 * Turns the analysis result of one recording into either a discard or a stored, scored database
 * record, and reads back recent records by type. checkSingleScript is the entry point. With no
 * result, it deletes the recording's files in the background and resets RecorderCheck. Otherwise
 * the first script's type string selects PVP or Dungeon; the script is remembered through
 * EventSolver and then inserted. findMulByType queries the stored records of the single type
 * behind a multi type, over the range from DateUtils.calLastWeekDate.
 */
package com.tencent.mdnf_icreate.event

import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.mdnf_icreate.config.GlobalConfig
import com.tencent.mdnf_icreate.database.AICVideoRecord
import com.tencent.mdnf_icreate.database.AICreateDBManager
import com.tencent.mdnf_icreate.database.FType
import com.tencent.mdnf_icreate.event.api.IDatabaseSolver
import com.tencent.mdnf_icreate.utils.DateUtils
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.thread.ThreadUtils

object DatabaseSolver : IDatabaseSolver {

    override fun checkSingleScript(analyseResult: List<VideoScript?>?, params: AnalyseParam): Boolean {
        // A null list counts as empty, so both cases delete the video and event files and report
        // false.
        if (analyseResult.isNullOrEmpty()) {
            Log.e("ICreateEventSolver", "checkSingleScript remove no use files.")
            // 移除没用的文件
            ThreadUtils.runInBackground{
                FileUtils.delete(params.videoPath)
                FileUtils.delete(params.eventPath)
            }
            RecorderCheck.reset()
            return false
        }
        // 存入当次录制的评分数据
        val script = analyseResult.firstOrNull() ?: return false
        // A type string other than PVP or DUNGEON stores nothing but still returns true.
        when (script.type) {
            ScriptType.PVP.typeStr -> {
                EventSolver.rememberLastVideoScript(script, params)
                insertData(params, script, FType.PVP)
            }

            ScriptType.DUNGEON.typeStr -> {
                EventSolver.rememberLastVideoScript(script, params)
                insertData(params, script, FType.Dungeon)
            }
        }
        return true
    }

    override fun findMulByType(type: ScriptType): List<AICVideoRecord> {
        // Both bounds come from one call, so the two queries below share the same range.
        val (startTime, endTime) = DateUtils.calLastWeekDate()
        val query: (FType) -> List<AICVideoRecord> = { fType ->
            AICreateDBManager.findEntriesByType(ICreateKit.context, fType, startTime, endTime, GlobalConfig.isDebug())
        }
        // PVP_MUL reads PVP records and DUNGEON_MUL reads Dungeon records; any other type,
        // including the single ones, gives an empty list.
        return when (type) {
            ScriptType.PVP_MUL -> query(FType.PVP)
            ScriptType.DUNGEON_MUL -> query(FType.Dungeon)
            else -> emptyList()
        }
    }

    private fun insertData(params: AnalyseParam, videoScript: VideoScript, type: FType) {
        // removeFiles is passed as the callback, so any records the manager hands back have their
        // files deleted.
        AICreateDBManager.insertRecordByType(
            ICreateKit.context,
            AICVideoRecord(
                type,
                videoScript.score ?: 0,
                params.videoPath,
                params.eventPath,
                startTime = System.currentTimeMillis()
            ),
            ::removeFiles
        )
    }

    /**
     * Deletes the event file, then the video file, of each record given; an empty list does
     * nothing.
     */
    fun removeFiles(oldItems: List<AICVideoRecord>) {
        oldItems.forEach {
            FileUtils.delete(it.event)
            FileUtils.delete(it.video)
        }
    }
}
