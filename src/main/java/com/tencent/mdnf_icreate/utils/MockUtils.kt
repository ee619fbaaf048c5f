/*
 * Fills the current user's database with demo records that point at debug files in the external
 * files directory. mock first copies and unzips the bundled assets through DebugUtils.
 * updateDatabase then deletes the user's database file and inserts ten fixed records, seven PVP
 * and three Dungeon.
 */
package com.tencent.mdnf_icreate.utils

import android.content.Context
import android.util.Log
import com.tencent.mdnf_icreate.ICreatorCallback
import com.tencent.mdnf_icreate.database.AICVideoRecord
import com.tencent.mdnf_icreate.database.AICreateDBManager
import com.tencent.mdnf_icreate.database.FType
import com.tencent.videocut.utils.GsonUtils
import java.io.File

class MockUtils(val context: Context) {
    /**
     * Ends with a slash, so the file names below are appended directly.
     */
    private val resDir = DebugUtils.debugFileDir(context)
    // pvp
    private val pvp95 = resDir + "240709_919CCBE921_绝地翻盘.json"
    private val pvp85 = resDir + "240709_919CCBE921_超强伤害.json"
    private val pvp80 = resDir + "240709_919CCBE921_完美压制.json"
    private val pvp90 = resDir + "240709_919CCBE921_制胜一击.json"
    private val pvp75 = resDir + "240709_919CCBE921_破招反击.json"
    private val pvp70 = resDir + "240709_919CCBE921_浮空连击.json"
    private val pvp10 = resDir + "240709_919CCBE921_普通连击.json"

    // dun
    private val dun1 = resDir + "240715_791538BA8B_pororo_Dungeon.json";
    private val dun2 = resDir + "240715_78080AD61A_onecoin_Dungeon.json";
    private val dun3 = resDir + "240715_76AA925F01_onecoin_Dungeon.json";

    // 剪辑视频
    private val testVideo = resDir + "3min"

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private val milliSecondsDay = 86400000

    fun mock() {
        DebugUtils.copyAssets(context) {
            updateDatabase()
            ToastUtils.show(context, "copy demo assets success.")
        }
    }

    fun updateDatabase() {
        // The reset runs first so that the inserted rows replace, rather than join, those from an
        // earlier run.
        resetDb()
        insertData(context)
    }

    private fun insertData(context: Context) {
        // 输入单次格式数据测试
        val baseTime = System.currentTimeMillis() - milliSecondsDay * 6

        val records = arrayOf(
            AICVideoRecord(FType.PVP, 95, "", this.pvp95, startTime = baseTime),
            AICVideoRecord(FType.PVP, 90, "", this.pvp90, startTime = baseTime),
            AICVideoRecord(FType.PVP, 85, "", this.pvp85, startTime = baseTime),
            AICVideoRecord(FType.PVP, 80, "", this.pvp80, startTime = baseTime),
            AICVideoRecord(FType.PVP, 70, "", this.pvp70, startTime = baseTime),
            AICVideoRecord(FType.PVP, 75, "", this.pvp75, startTime = baseTime),
            AICVideoRecord(FType.PVP, 10, "", this.pvp10, startTime = baseTime),
            AICVideoRecord(FType.Dungeon, 10, "", this.dun1, startTime = baseTime),
            AICVideoRecord(FType.Dungeon, 50, "", this.dun2, startTime = baseTime),
            AICVideoRecord(FType.Dungeon, 60, "", this.dun3, startTime = baseTime),
        )

        for ((i, it2) in records.withIndex()) {
            // Each record gets its own video name from its position: index 0 becomes 3min(1).mp4
            // under resDir, and index 9 becomes 3min(10).mp4.
            val rd2 = it2.copy(video = this.testVideo + "(${i + 1})" + ".mp4");
            Log.v("ICreateSdk", "Insert: ${AICreateDBManager.insertRecordByType(context, rd2)} data:${
                GsonUtils.obj2Json(
                    rd2
                )
            }")
        }
    }

    private fun resetDb() {
        // The database lives in a per-user folder named after the logged-in user id.
        val userDbDir = SDKDirManager.getDBDir() + "/" + ICreatorCallback.loginUserID()
        val dbFile = File(userDbDir, "icreate.db")
        // File.delete returns false without throwing when the file does not exist.
        dbFile.delete()
    }

    companion object {
        private const val TAG = "MDNF_ICREATE"
    }
}
