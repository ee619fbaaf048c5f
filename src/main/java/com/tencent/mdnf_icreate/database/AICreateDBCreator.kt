/*
 * Keeps one shared helper for a per-user icreate.db and rebuilds it when the file is gone or the
 * user directory changes.
 */
package com.tencent.mdnf_icreate.database

import android.content.Context

import com.tencent.mdnf_icreate.ICreatorCallback
import com.tencent.mdnf_icreate.utils.SDKDirManager

import java.io.File

object AICreateDBCreator {
    const val DB_NAME = "icreate.db"

    private var sqLiteOpenHelper: SQLiteOpenHelper? = null

    private var sqLiteOpenHelperDir: String? = null

    private val createDatabase: (context: Context) -> SQLiteOpenHelper = { context ->
        SQLiteOpenHelper(context, createDatabasePath(DB_NAME), null, 1)
    }

    private val getDBDir: () -> String = { SDKDirManager.getDBDir() + "/${ICreatorCallback.loginUserID()}" }

    fun getSQLiteOpenHelper(context: Context): SQLiteOpenHelper {
        //如果数据库文件被删除，则重新创建数据库
        val dbDir = getDBDir()
        // The first call always builds a helper because the cached directory starts null; a switch
        // from user A to user B changes the path and forces a new helper.
        if (!File(dbDir, DB_NAME).exists() || dbDir != sqLiteOpenHelperDir) {
            sqLiteOpenHelper = createDatabase(context)
            sqLiteOpenHelperDir = dbDir
        }
        return sqLiteOpenHelper!!
    }

    /**
     * Creates the user directory first so the database file can be placed in it.
     */
    internal fun createDatabasePath(databaseName: String): String {
        val dir = File(getDBDir())
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, databaseName).absolutePath
    }
}
