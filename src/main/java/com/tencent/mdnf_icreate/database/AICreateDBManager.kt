/*
 * Keeps a local table of video highlight records and prunes it week by week. Callers use
 * insertRecordByType or the find methods. Each of these builds an AICreateDBBaseOperator and runs
 * one of the fixed SQL strings below, all limited to rows with Fstatus = 1. Insertion and the
 * first find overload begin with preCheck, which drops records whose video or event file has
 * disappeared. Insertion then applies per-type weekly limits and passes the records it drops to an
 * optional callback before removeRecords updates them. Timestamps become date strings through
 * convertTimestampToDate before they reach the database.
 */
package com.tencent.mdnf_icreate.database

import android.content.Context
import android.util.Log
import com.tencent.mdnf_icreate.event.EventSolver
import com.tencent.mdnf_icreate.utils.DateUtils.calLastWeekDate
import com.tencent.mdnf_icreate.utils.DateUtils.convertTimestampToDate
import com.tencent.videocut.utils.FileUtils
import com.tencent.videocut.utils.thread.ThreadUtils

object AICreateDBManager {

    private const val TAG = "AICreateDBManager"
    const val TABLE_NAME = "t_video"

    // 每周能够展示的最大集锦数量
    private const val RECORDS_MAX_AMOUNT_PER_WEEK = 3

    /**
     * All the SQL strings below filter on Fstatus = 1, so only rows in that state are ever read or
     * counted.
     */
    private const val SQL_FIND_ALL = "SELECT * FROM t_video WHERE Fstatus = 1"

    private const val SQL_FIND_DUNGEON_TYPE_SCORE = "SELECT * FROM t_video WHERE Fstatus = 1 AND Ftype = ? ORDER BY FScore DESC"

    private const val SQL_FIND_PVP_TYPE = "SELECT * FROM t_video WHERE Fstatus = 1 AND Ftype = ? ORDER BY FScore DESC"

    /**
     * Used by findEntriesByType for both PVP and Dungeon; equal scores are ordered newest start
     * time first.
     */
    private const val SQL_FIND_MUL = "SELECT * FROM t_video WHERE Fstatus = 1 AND Ftype = ? AND Fstart_time >= ? AND Fstart_time <= ? ORDER BY FScore DESC, Fstart_time DESC"
    /**
     * Same window as SQL_FIND_MUL but without ORDER BY, so row order is left to SQLite.
     */
    private const val findentriesbetweendatessqlstring: String = "SELECT * FROM t_video WHERE Fstatus = 1 AND Ftype = ? AND Fstart_time >= ? AND Fstart_time <= ?"

    /**
     * Matches at most one row per id since Fid is the primary key; removeRecords uses it for
     * counting.
     */
    private const val FindQualifiedRecordsWithIDSqlString: String = "SELECT * FROM t_video WHERE Fstatus = 1 AND Fid = ?"

    fun init() {
    }

    internal fun insertRecord(context: Context, aicVideoRecord: AICVideoRecord): Boolean {
        val operator = AICreateDBBaseOperator(context)
        // The add and modify columns both receive this same current time, while the record's own
        // startTime is converted separately.
        val now = convertTimestampToDate(System.currentTimeMillis())
        return operator.insert(
            aicVideoRecord.type,
            aicVideoRecord.score,
            aicVideoRecord.status,
            aicVideoRecord.video,
            aicVideoRecord.event,
            convertTimestampToDate(aicVideoRecord.startTime),
            now,
            now
        )
    }

    /**
     * Returns how many of the given ids matched an active row before updateStatus was applied to
     * them; an empty list returns 0 without creating an operator.
     */
    internal fun removeRecords(context: Context, recordIds: List<Int>): Int {
        if (recordIds.isEmpty()) {
            return 0
        }
        var totalChange = 0

        val operator = AICreateDBBaseOperator(context)
        for (recordId in recordIds) {
            // The count is taken before updateStatus, so an id with no active row adds 0 to the
            // total but is still passed to updateStatus.
            totalChange += operator.queryForAmount(
                FindQualifiedRecordsWithIDSqlString,
                arrayOf("$recordId")
            )
            operator.updateStatus(recordId)
        }
        return totalChange
    }


    /**
     * Returns false for FType.Unknown, since neither branch runs and nothing is inserted. The new
     * record is inserted before pruning, so it counts against the weekly limit itself, and
     * extraAction receives each batch chosen for deletion before removeRecords runs.
     */
    fun insertRecordByType(context: Context, aicVideoRecord: AICVideoRecord, extraAction: ((List<AICVideoRecord>) -> Unit)? = null): Boolean {
        var result = false
        val operator = AICreateDBBaseOperator(context)

        // Rows whose files are gone are cleared first so they don't occupy this week's slots.
        preCheck(context, operator)

        // Records older than lastWeekStartDate are pruned, those after lastWeekEndDate count as
        // this week, and those in between are last week's and are kept.
        val (lastWeekStartDate, lastWeekEndDate) = calLastWeekDate(System.currentTimeMillis())
        val waitingDeleteList = mutableListOf<Int>()

        val recordSelectArgs = arrayOf(aicVideoRecord.type.typeStr)
        //region Action for single pvp
        val fInsertSinglePvpRecord = {
            result = insertRecord(context, aicVideoRecord)

            //删除上周之前的集锦，本周集锦只保留分数最高的三个（最近分析的视频除外）
            val queryResult = operator.query(SQL_FIND_PVP_TYPE, recordSelectArgs)
            val contribution = mutableListOf<AICVideoRecord>()
            var capacity = RECORDS_MAX_AMOUNT_PER_WEEK
            for (r in queryResult) {
                // A start time equal to either boundary falls into the last-week branch and is
                // kept.
                if (r.startTime < lastWeekStartDate) {
                    contribution.add(r)
                } else if (r.startTime > lastWeekEndDate) {
                    // Rows arrive in descending score order, so with this-week scores 90, 80, 70,
                    // 60 capacity goes 2, 1, 0, -1 and only the 60 row is marked.
                    capacity -= 1
                    if (capacity < 0) {
                        // The most recently analysed video is spared even when over the limit, so
                        // this week can keep more than three rows.
                        if (r.video == EventSolver.obtainLastAnalyseParam()?.videoPath) {
                            Log.i(TAG, "Record not to be deleted:${r.video}")
                        } else {
                            contribution.add(r)
                            Log.i(TAG, "Record to be deleted:${r.video}")
                        }
                    }
                } else {
                    Log.i(TAG, "Highlights from last week, video:${r.video}")
                }
            }
            if (contribution.isNotEmpty()) {
                waitingDeleteList.addAll(contribution.map { it.id })
                extraAction?.invoke(contribution)

                removeRecords(context, waitingDeleteList)
            }
        }
        //endregion
        //region Action For Dungeon
        val fInsertDungeonRecord = {
            result = insertRecord(context, aicVideoRecord)
            //按分数降序查询该类型的全部集锦
            val allRecords = operator.query(SQL_FIND_DUNGEON_TYPE_SCORE, recordSelectArgs)

            //上周之前的集锦全部删除
            val contribution = allRecords.filter { it.startTime < lastWeekStartDate }
            if (contribution.isNotEmpty()) {
                // Every record from before last week is dropped regardless of score.
                waitingDeleteList.addAll(contribution.map { it.id })
                extraAction?.invoke(contribution)
            }

            val highlightsSinceLastWeek = allRecords.filter { it.startTime > lastWeekEndDate }
            if (highlightsSinceLastWeek.isNotEmpty() && highlightsSinceLastWeek.size > RECORDS_MAX_AMOUNT_PER_WEEK) {
                //本周精彩集锦超过最大展示数量, 删除分数最低的一个
                val highestScoreList = highlightsSinceLastWeek.last()
                // The query sorts by descending score, so last() is the lowest-scoring this-week
                // row; only one is removed per insert, so five this-week rows after the insert
                // leave four.
                waitingDeleteList.add(highestScoreList.id)
                extraAction?.invoke(listOf(highestScoreList))
            }
            removeRecords(context, waitingDeleteList)
        }
        //endregion

        when (aicVideoRecord.type) {
            FType.PVP -> fInsertSinglePvpRecord()
            FType.Dungeon -> fInsertDungeonRecord()
            else -> {
            }
        }
        return result
    }

    /**
     * 预检查数据库，检查当前视频及事件文件是否还存在，不存在则从数据库中移除相关数据
     */
    private fun preCheck(context: Context, operator: AICreateDBBaseOperator) {
        Log.d(TAG, "Start pre check database...")
        try {
            val records = operator.query(SQL_FIND_ALL, arrayOf())
            //记录所有需要删除的数据
            //记录需要删除的文件
            val waitingDeleteIds = mutableSetOf<Int>()
            val waitingDeleteFiles = mutableListOf<String>()

            // A missing video queues the event file and a missing event queues the video file, so
            // the surviving half is deleted too; the id set keeps a row with both files missing
            // from being listed twice.
            for (record in records) {
                if (!FileUtils.exist(record.video)) {
                    waitingDeleteFiles.add(record.event)
                    waitingDeleteIds.add(record.id)
                    Log.d(TAG, "Video:${record.video} is not exist, will delete relate data.")
                }
                if (!FileUtils.exist(record.event)) {
                    waitingDeleteFiles.add(record.video)
                    waitingDeleteIds.add(record.id)
                    Log.d(TAG, "Event:${record.event} is not exist, will delete relate data.")
                }
            }

            // File deletion runs on a background IO thread and is not awaited, while the rows are
            // removed synchronously below.
            ThreadUtils.runInBackgroundForIO {
                waitingDeleteFiles.forEach {
                    FileUtils.delete(it)
                }
            }

            removeRecords(context, waitingDeleteIds.toList())
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so callers carry on with whatever cleanup had
            // already finished.
            Log.e(TAG, "Database pre-check failed, e:${e.message}")
        }
        Log.d(TAG, "Finish pre check database...")
    }

    fun findEntriesByType(context: Context, type: FType, startTime: Long, endTime: Long): List<AICVideoRecord> {
        preCheck(context, AICreateDBBaseOperator(context))

        // Both times must be positive and startTime strictly earlier; otherwise an empty list is
        // returned.
        if (startTime > 0 && endTime > 0 && startTime < endTime) {
            val arguments = arrayOf(
                type.typeStr,
                convertTimestampToDate(startTime),
                convertTimestampToDate(endTime)
            )

            val sqlString = when (type) {
                FType.PVP -> SQL_FIND_MUL
                FType.Dungeon -> SQL_FIND_MUL
                else -> ""
            }
            return AICreateDBBaseOperator(context).query(sqlString, arguments)
        } else {
            Log.d(TAG, "invalid input: $startTime, $endTime")
        }
        return listOf()
    }

    fun findEntriesByType(context: Context, type: FType, startTime: Long, endTime: Long, isDebug: Boolean): List<AICVideoRecord> {
        if (!isDebug) {
            return findEntriesByType(context, type, startTime, endTime)
        } else {
            // 86400000L 为一天的毫秒数，调试时查询最近30天
            val nowTime = System.currentTimeMillis() + 86400000L
            return findEntriesByType(context, type, nowTime - 30 * 86400000L, nowTime)
        }
    }

    fun findEntriesBetweenDatesAsJson(context: Context, type: FType, startTime: Long, endTime: Long): List<AICVideoRecord> {
        // Unlike findEntriesByType this skips preCheck and returns rows in SQLite's default order.
        if (startTime <= 0 || endTime <= 0 || startTime >= endTime) {
            Log.d(TAG, "invalid input: $startTime, $endTime")
            return mutableListOf()
        }
        val arguments = arrayOf(
            type.typeStr,
            convertTimestampToDate(startTime),
            convertTimestampToDate(endTime)

        )
        return AICreateDBBaseOperator(context).query(
            findentriesbetweendatessqlstring,
            arguments
        )

    }
}
