/*
 * Stores and reads video event rows in the t_video table through a helper that AICreateDBCreator
 * supplies. The helper is fetched once when the operator is built, so an instance keeps using that
 * user's directory even if the login user later changes. Each method opens its own database handle
 * from the helper. Most methods log failures and return false, 0 or an empty list instead of
 * throwing.
 */
package com.tencent.mdnf_icreate.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.tencent.mdnf_icreate.utils.DateUtils

class AICreateDBBaseOperator(private val context: Context) {

    private val databaseHelper: SQLiteOpenHelper = AICreateDBCreator.getSQLiteOpenHelper(context)

    /**
     * Fid is not set here, and the three time columns are stored as the given strings; returns
     * true only when insert reports a result other than -1.
     */
    fun insert(
        fType: FType, fScore: Int, fStatus: Int, fVideoFile: String,
        fEventFile: String, fStartTime: String, fAddTime: String, fModifyTime: String,
    ): Boolean {
        return try {
            val db = databaseHelper.writableDatabase
            val values = ContentValues()
            values.put("Ftype", fType.typeStr)
            values.put("Fscore", fScore)
            values.put("Fstatus", fStatus)
            values.put("Fvideo_file", fVideoFile)
            values.put("Fevent_file", fEventFile)
            values.put("Fstart_time", fStartTime)
            values.put("Fadd_time", fAddTime)
            values.put("Fmodify_time", fModifyTime)
            val insert = db.insert(TABLE_VIDEO, null, values)
            db.close()
            insert != -1L
        } catch (e: Exception) {
            Log.e(TAG, "insert e:${e.message}")
            false
        }
    }

    /**
     * Soft-deletes by setting Fstatus to 0, so SQL_FIND_ALL stops returning the row; this method
     * has no try block, so exceptions reach the caller.
     */
    fun updateStatus(fid: Int) {
        val db = databaseHelper.writableDatabase
        val values = ContentValues()
        values.put("Fstatus", 0)
        val update = db.update(TABLE_VIDEO, values, "Fid = ?", arrayOf("$fid"))
        db.close()
        Log.i(TAG, if (update <= 0) "Update failed" else "Update success id:$fid")
    }

    /**
     * Removes the row outright; a return of 0 means either no row had that Fid or an exception was
     * logged.
     */
    fun delete(id: Int): Int {
        return try {
            val db = databaseHelper.writableDatabase
            val delete = db.delete(TABLE_VIDEO, "Fid = ?", arrayOf("$id"))
            db.close()
            Log.i(TAG, if (delete <= 0) "Delete fail" else "Delete success")
            delete
        } catch (e: Exception) {
            Log.e(TAG, "delete e:${e.message}")
            0
        }
    }

    /**
     * The SQL must select Ftype, Fid, Fscore, Fstatus, Fvideo_file, Fevent_file and Fstart_time by
     * those names; rows mapped before an exception stay in the returned list.
     */
    fun query(sqlString: String, sqlArgs: Array<String>): List<AICVideoRecord> {
        val list = mutableListOf<AICVideoRecord>()
        try {
            val db = databaseHelper.readableDatabase
            val cursor = db.rawQuery(sqlString, sqlArgs)
            if (cursor.moveToFirst()) {
                do {
                    val fType = cursor.getString(cursor.getColumnIndex("Ftype"))
                    val fId = cursor.getInt(cursor.getColumnIndex("Fid"))
                    val fScore = cursor.getInt(cursor.getColumnIndex("Fscore"))
                    val fStatus = cursor.getInt(cursor.getColumnIndex("Fstatus"))
                    val fVideoFile = cursor.getString(cursor.getColumnIndex("Fvideo_file"))
                    val fEventFile = cursor.getString(cursor.getColumnIndex("Fevent_file"))
                    val fStartTime = cursor.getString(cursor.getColumnIndex("Fstart_time"))
                    // The Ftype text becomes an FType, and the start time string becomes
                    // milliseconds for the record's startTime.
                    list.add(AICVideoRecord(fType.toFType(), fScore, fVideoFile, fEventFile, fId, fStatus, DateUtils.stringToMillSeconds(fStartTime)))
                } while (cursor.moveToNext())
            }
            db.close()
            cursor.close()
        } catch (e: Exception) {
            Log.e(TAG, "query e:${e.message}")
        }
        return list
    }

    fun queryAll(): Cursor {
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery(SQL_FIND_ALL, null)
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("Fid"))
                val type = cursor.getString(cursor.getColumnIndex("Ftype"))
                val score = cursor.getInt(cursor.getColumnIndex("Fscore"))
                val status = cursor.getInt(cursor.getColumnIndex("Fstatus"))
                val videoFile = cursor.getString(cursor.getColumnIndex("Fvideo_file"))
                val eventFile = cursor.getString(cursor.getColumnIndex("Fevent_file"))
                val start_time = cursor.getString(cursor.getColumnIndex("Fstart_time"))
                val fAddTime = cursor.getString(cursor.getColumnIndex("Fadd_time"))
                val fModifyTime = cursor.getString(cursor.getColumnIndex("Fmodify_time"))
            } while (cursor.moveToNext())
        }
        // Rewinds so the caller's first moveToNext lands on row one; the caller owns the cursor
        // and must close it.
        cursor.moveToPosition(-1)
        return cursor
    }

    /**
     * An exception also yields 0, so callers cannot tell a failure from an empty result.
     */
    fun queryForAmount(sqlString: String, sqlArgs: Array<String>): Int {
        return try {
            val db = databaseHelper.readableDatabase
            val cursor = db.rawQuery(sqlString, sqlArgs)
            val count = cursor.count
            cursor.close()
            count
        } catch (e: Exception) {
            Log.e(TAG, "queryForAmount e:${e.message}")
            0
        }
    }

    companion object {
        private const val TAG = "AICreateDBBaseOperator"
        private const val TABLE_VIDEO = "t_video"
        /**
         * Only rows with Fstatus 1, the valid state, are returned.
         */
        private const val SQL_FIND_ALL = "SELECT * FROM $TABLE_VIDEO WHERE Fstatus = 1"
    }
}
