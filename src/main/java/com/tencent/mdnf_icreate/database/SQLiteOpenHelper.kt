/*
 * Creates the t_video table the first time the database is opened, using the column names from
 * EntityAssemble and the table name from AICreateDBManager. onUpgrade is empty, so raising the
 * version leaves an existing schema unchanged.
 */
package com.tencent.mdnf_icreate.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.tencent.mdnf_icreate.database.AICreateDBManager.TABLE_NAME

/**
 * SQLite帮助类，管理数据库的创建及升级
 */
class SQLiteOpenHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        const val TAG = "SQLiteOpenHelper"
    }

    /**
     * IF NOT EXISTS keeps repeated runs harmless. Fstatus defaults to 0, which the manager's
     * queries never select, and the add and modify times fill in with CURRENT_TIMESTAMP when
     * omitted.
     */
    private val createTable = """
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
                $KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, 
                $KEY_TYPE VARCHAR(32) NOT NULL DEFAULT '', 
                $KEY_SCORE INT NOT NULL DEFAULT 0, 
                $KEY_STATUS INT NOT NULL DEFAULT 0, 
                $KEY_VIDEO_FILE TEXT NOT NULL DEFAULT '', 
                $KEY_EVENT_FILE TEXT NOT NULL DEFAULT '', 
                $KEY_START_TIME DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00', 
                $KEY_ADD_TIME DATETIME DEFAULT CURRENT_TIMESTAMP, 
                $KEY_MODIFY_TIME DATETIME DEFAULT CURRENT_TIMESTAMP); 
        """

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTable)
        Log.i(TAG, "create table t-video")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
