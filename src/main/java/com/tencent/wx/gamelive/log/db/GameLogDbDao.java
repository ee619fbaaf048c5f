/*
 * Stores upload records for log files in the game_log table of the shared WxGameDBHelper database,
 * with each row keyed by its logTime string. One process-wide instance wraps the helper, and each
 * public operation gets the database through getDB, runs one statement or query, then calls
 * closeDB. Writes go through insertOrUpdate, which looks for an existing logTime row before
 * choosing update or insert, while updateStatus rewrites only the upload state. Reads build
 * GameLogInfo objects row by row through convertFromCursor; query exceptions are caught and
 * logged, leaving a default result of 0, null, or the rows read so far.
 */
package com.tencent.wx.gamelive.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.db.WxGameDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储 GameLogInfo 类型的数据，负责DB的增删改查操作。
 */
public class GameLogDbDao {
    private final static String TAG = "WXGameLive.GameLogDbDao";
    /**
     * Table and column names are public because GameLogInfo.convertFromCursor finds its cursor
     * columns by these same constants.
     */
    public final static String tblName = "game_log";
    public static final String COL_LOG_TIME = "logTime";
    public static final String COL_PATH_DIR = "pathDir";
    public static final String COL_RETRY_TIMES = "retryTimes";
    public static final String COL_UPLOAD_STATUS = "uploadStatus";
    public static final String COL_LOG_COS_PATH = "logCosPath";
    public static final String COL_LOG_SIZE = "logSize";

    private final WxGameDBHelper wxGameDBHelper;
    /**
     * Volatile so the double-checked null test in getInstance never sees a partly built instance
     * from another thread.
     */
    private static volatile GameLogDbDao singleton = null;    // 单例模式

    private GameLogDbDao(Context context) {
        wxGameDBHelper = WxGameDBHelper.getWxGameDB(context);
    }

    public static GameLogDbDao getInstance(Context context) {
        if (singleton == null) {
            synchronized (GameLogDbDao.class) {
                if (singleton == null) {
                    // Only the application context is kept, so the instance does not hold on to
                    // the Activity or Service that first asked for it.
                    singleton = new GameLogDbDao(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    /**
     * Synchronized so the existence check and the following write cannot interleave with another
     * write on this instance. Every column is written, so a row that already exists is fully
     * overwritten by the given object.
     */
    public synchronized boolean insertOrUpdate(GameLogInfo gameLogInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COL_LOG_TIME, gameLogInfo.getLogTime());
        cv.put(COL_PATH_DIR, gameLogInfo.getPathDir());
        cv.put(COL_RETRY_TIMES, gameLogInfo.getRetryTimes());
        cv.put(COL_UPLOAD_STATUS, gameLogInfo.getUploadStatus());
        cv.put(COL_LOG_COS_PATH, gameLogInfo.getLogCosPath());
        cv.put(COL_LOG_SIZE, gameLogInfo.getLogSize());

        long rowId;
        // When a row exists, every row whose logTime equals the key is updated; update returns
        // that row count rather than a row id.
        if (hasRecord(gameLogInfo.getLogTime())) {
            rowId = wxGameDBHelper.getDB().update(tblName
                    , cv
                    , COL_LOG_TIME + " = ?"
                    , new String[]{gameLogInfo.getLogTime()});
            Log.d(TAG, "update");
        } else {
            // insert returns the new row id, or -1 when the insert fails.
            rowId = wxGameDBHelper.getDB().insert(tblName, null, cv);
            Log.d(TAG, "insert");
        }
        // The database is closed only here, after the write; hasRecord leaves it open for that
        // write.
        wxGameDBHelper.closeDB();
        // For both branches, a value above zero means success: one or more rows updated, or a
        // valid new row id. An update that matches no row, or an insert that returns -1, gives
        // false.
        final boolean insertSuccess = rowId > 0;
        if (insertSuccess) {
            Log.d(TAG, "insertOrUpdate rowId = %d gameRecordInfo = %s", rowId, gameLogInfo.toString());
        } else {
            Log.e(TAG, "insertOrUpdate failed", rowId, gameLogInfo.toString());
        }
        return insertSuccess;
    }

    /**
     * Changes only uploadStatus, so retry count, paths and size stay as stored. Returns false when
     * no row has this logTime.
     */
    public synchronized boolean updateStatus(String logTime, int status) {
        ContentValues cv = new ContentValues();
        cv.put(COL_UPLOAD_STATUS, status);
        long rowId = wxGameDBHelper.getDB().update(tblName
                , cv
                , COL_LOG_TIME + " = ?"
                , new String[]{logTime});
        wxGameDBHelper.closeDB();
        final boolean updateSuccess = rowId > 0;
        Log.i(TAG, "updateStatus logTime = %s  status = %d , updateSuccess = %b", logTime, status, updateSuccess);
        return updateSuccess;
    }

    /**
     * Deletes every row that matches the logTime and returns true if at least one was removed.
     */
    public synchronized boolean deleteByLogTime(String logTime) {
        int deleteResult = wxGameDBHelper.getDB().delete(tblName
                , COL_LOG_TIME + " = ?"
                , new String[]{logTime});
        wxGameDBHelper.closeDB();
        final boolean deleteSuccess = deleteResult > 0;
        Log.d(TAG, "deleteByLogTime deletedRowId = %d logTime = %s", deleteResult, logTime);
        return deleteSuccess;
    }

    /**
     * @return 数据库记录总数
     */
    public long count() {
        // Not synchronized, unlike the other public methods; it still closes the database in its
        // finally block.
        String sql = String.format("select count(*) from %s", tblName);
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = wxGameDBHelper.getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // count(*) always yields exactly one row, so reading only the first row is enough;
                // 0 stays the result when the query fails.
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "count %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "all db count = %d", result);
        return result;
    }

    /**
     * Returns true when one or more rows match, e.g. a count of 2 duplicate rows still gives true.
     * Unlike the public methods, it does not call closeDB.
     */
    private boolean hasRecord(String logTime) {
        String sql = String.format("select count(*) from %s where %s=?", tblName, COL_LOG_TIME);
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = wxGameDBHelper.getDB().rawQuery(sql, new String[]{logTime});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "count %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "all db count = %d", result);
        return result > 0;
    }


    /**
     * Returns null when no row matches or the query throws; with duplicate logTime rows, only the
     * first row the cursor returns is used.
     */
    public synchronized GameLogInfo selectByLogTime(String logTime) {
        String[] queriedColumns = new String[]{COL_LOG_TIME
                , COL_PATH_DIR
                , COL_RETRY_TIMES
                , COL_UPLOAD_STATUS
                , COL_LOG_COS_PATH
                , COL_LOG_SIZE};
        String[] selectArgs = new String[]{logTime};
        GameLogInfo logUploadInfo = null;
        Cursor cursor = null;
        try {
            cursor = wxGameDBHelper.getDB().query(tblName
                    , queriedColumns
                    , COL_LOG_TIME + " = ?"
                    , selectArgs
                    , null
                    , null
                    , null);
            if (cursor != null && cursor.moveToFirst()) {
                logUploadInfo = new GameLogInfo();
                logUploadInfo.convertFromCursor(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "selectByLogTime %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "selectByLogTime logTime = %s  GameLogInfo = %s", logTime, (logUploadInfo == null ? "null" : logUploadInfo.toString()));
        return logUploadInfo;
    }

    /**
     * 根据上传状态查询日志记录
     *
     * @return 对应状态的 GameLogInfo 列表
     */
    public synchronized List<GameLogInfo> selectByLogStatus(
            @GameLogInfo.WXLogStatus int status
    ) {
        List<GameLogInfo> gameLogInfoList = new ArrayList<>();
        String[] queriedColumns = new String[]{COL_LOG_TIME
                , COL_PATH_DIR
                , COL_RETRY_TIMES
                , COL_UPLOAD_STATUS
                , COL_LOG_COS_PATH
                , COL_LOG_SIZE};
        // The status is bound as its decimal string, e.g. WXLogStatus.LogUploadFail becomes the
        // argument "3".
        String[] selectArgs = new String[]{String.valueOf(status)};
        Cursor cursor = null;
        try {
            cursor = wxGameDBHelper.getDB().query(tblName
                    , queriedColumns
                    , COL_UPLOAD_STATUS + " = ?"
                    , selectArgs
                    , null
                    , null
                    , null);

            // Rows are read until moveToNext returns false; if convertFromCursor throws partway,
            // the catch below keeps the rows already added.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GameLogInfo gameLogInfo = new GameLogInfo();
                    gameLogInfo.convertFromCursor(cursor);
                    gameLogInfoList.add(gameLogInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "selectByRoundId %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "queryAll gameLogInfoList size = %d", gameLogInfoList.size());
        return gameLogInfoList;
    }

    /**
     * Reads every row with no filter or ordering and returns an empty list when the table is empty
     * or the query fails.
     */
    public synchronized List<GameLogInfo> queryAll() {
        List<GameLogInfo> gameLogInfoList = new ArrayList<>();
        String[] queriedColumns = new String[]{COL_LOG_TIME
                , COL_PATH_DIR
                , COL_RETRY_TIMES
                , COL_UPLOAD_STATUS
                , COL_LOG_COS_PATH
                , COL_LOG_SIZE};
        Cursor cursor = null;
        try {
            cursor = wxGameDBHelper.getDB().query(tblName
                    , queriedColumns
                    , null
                    , null
                    , null
                    , null
                    , null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GameLogInfo gameLogInfo = new GameLogInfo();
                    gameLogInfo.convertFromCursor(cursor);
                    gameLogInfoList.add(gameLogInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "select All LogUploadInfo %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "queryAll gameLogInfoList size = %d", gameLogInfoList.size());
        return gameLogInfoList;
    }
}
