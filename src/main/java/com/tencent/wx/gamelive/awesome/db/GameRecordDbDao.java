/*
 * Stores one row per game round in the game_record table, keyed by roundId, and reads rows back as
 * GameRecordInfo objects. One shared instance wraps WxGameDBHelper. Each public operation gets the
 * database through getDB and calls closeDB when it is done, and most of them are synchronized on
 * the instance so those open and close cycles do not overlap. insertOrUpdate asks hasRecord first
 * and then updates or inserts. Reads map each cursor row through GameRecordInfo.convertFromCursor,
 * and two aggregate queries add up the stored video sizes.
 */
package com.tencent.wx.gamelive.awesome.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.db.WxGameDBHelper;
import com.tencent.wx.gamelive.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏直播的事件Dao层，和事件Info对应
 */
public class GameRecordDbDao {
    private static final String TAG = "WXGameLive.GameRecordDbDao";

    /**
     * Table name spliced into every query in this class, both raw SQL and the query, update and
     * delete helpers.
     */
    public static final String tblName = "game_record";

    /**
     * Column names are shared with GameRecordInfo.convertFromCursor, which looks each one up by
     * name, so a rename must keep this class, that method and the table schema in step.
     */
    public static final String COL_ROUNDID = "roundId";
    public static final String COL_PATHDIR = "pathDir";
    public static final String COL_FLOW_STATUS = "flowStatus";
    public static final String COL_SCORE = "score";
    public static final String COL_START_RECORD_TIME_US = "startRecordTimeUs";
    public static final String COL_EVENT_COS_PATH = "eventCosPath";
    public static final String COL_GAME_VIDEO_MODELS = "gameVideoModels";
    public static final String COL_ALL_VIDEO_SIZE = "allVideoSize";
    public static final String COL_AUTO_TEST = "autoTest";
    public static final String COL_IS_SEGMENT = "isSegment";

    private final WxGameDBHelper wxGameDBHelper;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile GameRecordDbDao singleton;

    private GameRecordDbDao(Context context) {
        wxGameDBHelper = WxGameDBHelper.getWxGameDB(context);
    }

    public static GameRecordDbDao getInstance(Context context) {
        if (singleton == null) {
            synchronized (GameRecordDbDao.class) {
                if (singleton == null) {
                    // Keeps the application context, so the singleton never holds a shorter-lived
                    // context; the context argument of later calls is ignored.
                    singleton = new GameRecordDbDao(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    /**
     * 插入或更新
     */
    public synchronized boolean insertOrUpdate(GameRecordInfo gameRecordInfo) {
        //step1 插入或更新将gameRecordInfo写入到数据库
        ContentValues contentValues = new ContentValues();
        // Every column is written on each call, so an update replaces all stored fields, including
        // status and score, with the values this object holds now.
        contentValues.put(COL_ROUNDID, gameRecordInfo.getRoundId());
        contentValues.put(COL_PATHDIR, gameRecordInfo.getPathDir());
        contentValues.put(COL_FLOW_STATUS, gameRecordInfo.getFlowStatus());
        contentValues.put(COL_SCORE, gameRecordInfo.getScore());
        // The start time goes into the startRecordTimeUs column, which the list queries sort by
        // and queryTodayRecordSizeBytes compares with Utils.getBeginTimeOfToday, so both values
        // need the same unit.
        contentValues.put(COL_START_RECORD_TIME_US, gameRecordInfo.getStartRecordTimeMs());
        contentValues.put(COL_ALL_VIDEO_SIZE, gameRecordInfo.getAllVideoSize());

        contentValues.put(COL_EVENT_COS_PATH, gameRecordInfo.getEventCosPath());
        // The video list is stored as a JSON array string, or as "" when there are no videos.
        contentValues.put(COL_GAME_VIDEO_MODELS, gameRecordInfo.getVideoJsonArrayStr());
        // Booleans are stored as 1 or 0; convertFromCursor reads only 1 back as true.
        if (gameRecordInfo.isAutoTest()){
            contentValues.put(COL_AUTO_TEST, 1);
        } else {
            contentValues.put(COL_AUTO_TEST, 0);
        }
        if (gameRecordInfo.isSegment()){
            contentValues.put(COL_IS_SEGMENT, 1);
        } else {
            contentValues.put(COL_IS_SEGMENT, 0);
        }
        //表中存在roundId唯一，如果存在则进行更新
        long rowId;
        // hasRecord runs inside this synchronized method and leaves the database open, so the same
        // handle serves the update or insert below until closeDB runs afterwards.
        if (hasRecord(gameRecordInfo.getRoundId())) {
            // update returns the number of rows it changed. That number is cast to long so both
            // branches share rowId: one matching row gives 1, which counts as success.
            rowId = (long) wxGameDBHelper.getDB().update(tblName, contentValues, "roundId = ?", new String[]{gameRecordInfo.getRoundId()});
            Log.d(TAG, "update");
        } else {
            // insert returns the new row id, or -1 on failure.
            rowId = wxGameDBHelper.getDB().insert(tblName, null, contentValues);
            Log.d(TAG, "insert");
        }

        wxGameDBHelper.closeDB();
        // Both -1 from a failed insert and 0 rows from an update count as failure.
        boolean resSuccess = rowId > 0;


        if (resSuccess) {
            Log.d(TAG, "insertOrUpdate rowId = %d gameRecordInfo = %s",
                    rowId, gameRecordInfo.toString());
        } else {
            Log.e(TAG, "insertOrUpdate failed", rowId, gameRecordInfo.toString());
        }
        return resSuccess;
    }


    /**
     * 更新FlowStatus
     */
    public synchronized boolean updateStatus(String roundId, @GameRecordInfo.WXOneRoundFlowStatus int eventStatus) {
        // Only flowStatus changes, and the other columns keep their stored values. If no row has
        // this roundId, nothing is inserted and the method returns false.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FLOW_STATUS, eventStatus);
        long updateEventNum = (long) wxGameDBHelper.getDB().update(tblName, contentValues,
                "roundId = ?", new String[]{roundId});
        wxGameDBHelper.closeDB();

        boolean upDateSuccess = updateEventNum > 0;

        Log.i(TAG, "updateStatus roundId = %s  status = %d updateSuccess = %b",
                roundId, eventStatus, upDateSuccess);
        return upDateSuccess;
    }

    /**
     * 更新FlowStatus和Score
     */
    public synchronized boolean updateStatusAndScore(String roundId, @GameRecordInfo.WXOneRoundFlowStatus int eventStatus, int score) {
        // Status and score go in one update, so they change together or not at all.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FLOW_STATUS, eventStatus);
        contentValues.put(COL_SCORE, score);

        long updateEventNum = (long) wxGameDBHelper.getDB().update(tblName, contentValues,
                "roundId = ?", new String[]{roundId});
        wxGameDBHelper.closeDB();

        boolean updateSuccess = updateEventNum > 0;

        Log.i(TAG, "updateStatus roundId = %s  FlowStatus = %d , score = %d , updateSuccess = %b",
                roundId, eventStatus, score, updateSuccess);
        return updateSuccess;
    }

    /**
     * 删除
     */
    public synchronized boolean deleteByRoundId(String roundId) {

        // delete returns the number of rows removed, not a row id; an absent roundId gives 0 and
        // returns false.
        long deletedRowId = (long) wxGameDBHelper.getDB().delete(tblName,
                "roundId = ?", new String[]{roundId});

        wxGameDBHelper.closeDB();
        boolean deleteSuccess = deletedRowId > 0;
        Log.d(TAG, "deleteByRoundId deletedRowId = %d roundId = %s", deletedRowId, roundId);
        return deleteSuccess;
    }

    /**
     * 统计表中数量
     */
    public long count() {
        // Counts every row whatever its status. If the query throws, the exception is logged and 0
        // is returned.
        String sql = String.format("select count(*) from %s", tblName);
        @SuppressLint("Recycle")
        Cursor c = null;
        long total = 0;
        try {
            c = wxGameDBHelper.getDB().rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                total = c.getInt(0);
            }

        } catch (Exception e) {
            Log.e(TAG, "count %s", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "all db count = %d", total);
        return total;
    }

    /**
     * 该RoundId 对应的数据是否存在
     */
    private boolean hasRecord(String roundId) {
        // roundId is bound as a parameter rather than spliced into the SQL. A query exception is
        // logged and reported as no record, which makes insertOrUpdate insert.
        String sql = String.format("select count(*) from %s where %s=?",
                tblName, COL_ROUNDID);
        @SuppressLint("Recycle")
        Cursor c = null;
        long total = 0;
        try {
            c = wxGameDBHelper.getDB().rawQuery(sql, new String[]{roundId});
            if (c != null && c.moveToFirst()) {
                total = c.getInt(0);
            }

        } catch (Exception e) {
            Log.e(TAG, "count %s", e.getMessage());
        } finally {
            // Only the cursor is closed here; the caller insertOrUpdate closes the database after
            // its write.
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "all db count = %d", total);
        return total > 0;
    }

    /**
     * 通过RoundId查询
     */
    @Nullable
    public synchronized GameRecordInfo selectByRoundId(String roundId) {
        // The projection must include every column convertFromCursor looks up by name, or
        // getColumnIndexOrThrow throws while the row is read.
        String[] gameRecordColumns = new String[]{COL_ROUNDID,
                COL_PATHDIR,
                COL_FLOW_STATUS,
                COL_SCORE,
                COL_START_RECORD_TIME_US,
                COL_EVENT_COS_PATH,
                COL_GAME_VIDEO_MODELS,
                COL_ALL_VIDEO_SIZE,
                COL_AUTO_TEST,
                COL_IS_SEGMENT
        };

        String selection = "roundId = ?";
        String[] selectionArgs = {roundId};
        Cursor cursor = null;
        GameRecordInfo gameRecordInfo = null;
        try {
            cursor = wxGameDBHelper.getDB().query(tblName, gameRecordColumns, selection, selectionArgs, null, null, null);
            // Only the first matching row is read; insertOrUpdate keeps roundId unique, so at most
            // one row is expected. The result is null when nothing matches or the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                // The object is assigned before it is filled, so if convertFromCursor throws, the
                // catch below logs the error and the partly filled object is still returned.
                gameRecordInfo = new GameRecordInfo();
                gameRecordInfo.convertFromCursor(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "selectByRoundId %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.d(TAG, "selectByRoundId roundId = %s  GameRecordInfo = %s",
                roundId,  gameRecordInfo == null ? "null" : gameRecordInfo.toString());
        return gameRecordInfo;
    }

    /**
     * 查询所有
     */
    public synchronized List<GameRecordInfo> queryAll() {
        List<GameRecordInfo> gameRecordInfoList = new ArrayList<>();
        String[] gameRecordColumns = new String[]{COL_ROUNDID,
                COL_PATHDIR,
                COL_FLOW_STATUS,
                COL_SCORE,
                COL_START_RECORD_TIME_US,
                COL_EVENT_COS_PATH,
                COL_GAME_VIDEO_MODELS,
                COL_ALL_VIDEO_SIZE,
                COL_AUTO_TEST,
                COL_IS_SEGMENT};
        Cursor cursor = null;
        try {
            // Oldest start time comes first. An empty table gives an empty list, never null, and
            // an exception partway through keeps the rows converted so far.
            cursor = wxGameDBHelper.getDB().query(tblName, gameRecordColumns, null, null, null, null, COL_START_RECORD_TIME_US + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GameRecordInfo gameRecordInfo = new GameRecordInfo();
                    gameRecordInfo.convertFromCursor(cursor);
                    gameRecordInfoList.add(gameRecordInfo);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAll %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }

        Log.d(TAG, "queryAll gameRecordInfoList size = %d", gameRecordInfoList.size());
        return gameRecordInfoList;
    }

    /**
     * 存储的视频的字节数
     */
    public synchronized long queryTotalSizeBytes() {
        long totalSizeBytes = 0;

        // Adds allVideoSize over all rows, whatever their status. The result stays 0 if the query
        // fails.
        String sql = String.format("SELECT SUM(%s) FROM %s", COL_ALL_VIDEO_SIZE, tblName);
        Cursor cursor = null;
        try {
            cursor = wxGameDBHelper.getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                totalSizeBytes = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryTotalSizeBytes %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.e(TAG, "queryTotalSizeBytes totalSizeBytes = %d", totalSizeBytes);
        return totalSizeBytes;
    }

    /**
     * 通过状态查询
     */
    public synchronized List<GameRecordInfo> queryByStatus(@GameRecordInfo.WXOneRoundFlowStatus int flowStatus) {
        List<GameRecordInfo> gameRecordInfoList = new ArrayList<>();
        String[] gameRecordColumns = new String[]{COL_ROUNDID,
                COL_PATHDIR,
                COL_FLOW_STATUS,
                COL_SCORE,
                COL_START_RECORD_TIME_US,
                COL_EVENT_COS_PATH,
                COL_GAME_VIDEO_MODELS,
                COL_ALL_VIDEO_SIZE,
                COL_AUTO_TEST,
                COL_IS_SEGMENT};
        String selection = "flowStatus = ?";
        // The status code is bound as its decimal string; for example NeedUploadVideo, 4, becomes
        // "4".
        String[] selectionArgs = {flowStatus + ""};
        Cursor cursor = null;
        try {

            // Matching rows come back oldest start time first, in the same shape and with the same
            // empty and failure behaviour as queryAll.
            cursor = wxGameDBHelper.getDB().query(tblName, gameRecordColumns, selection, selectionArgs, null, null, COL_START_RECORD_TIME_US + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GameRecordInfo gameRecordInfo = new GameRecordInfo();
                    gameRecordInfo.convertFromCursor(cursor);
                    gameRecordInfoList.add(gameRecordInfo);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "queryByStatus %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }

        Log.d(TAG, "queryByStatus gameRecordInfoList size = %d", gameRecordInfoList.size());
        return gameRecordInfoList;
    }

    /**
     * 查询到今天开始到目前存储的字节数
     */
    public synchronized long queryTodayRecordSizeBytes() {
        long todayRecordSizeBytes = 0;

        // Adds up only rows that started at or after today's start and are in NeedUploadVideo (4)
        // or WaitInList (5); rows in other statuses are left out.
        String sql = String.format("SELECT SUM(%s) FROM %s WHERE %s >= ? AND (flowStatus = ? OR flowStatus = ?)",
                COL_ALL_VIDEO_SIZE, tblName, COL_START_RECORD_TIME_US);
        Cursor cursor = null;
        try {
            // The start of today is worked out on each call, so the window moves forward at each
            // new day.
            long beginTimeOfToday = Utils.getBeginTimeOfToday();
            cursor = wxGameDBHelper.getDB().rawQuery(sql, new String[]{String.valueOf(beginTimeOfToday),
                    String.valueOf(GameRecordInfo.WXOneRoundFlowStatus.NeedUploadVideo), String.valueOf(GameRecordInfo.WXOneRoundFlowStatus.WaitInList)});
            if (cursor != null && cursor.moveToFirst()) {
                todayRecordSizeBytes = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryTotalSizeBytes %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            wxGameDBHelper.closeDB();
        }
        Log.i(TAG, "queryTodayRecordSizeBytes todayRecordSizeBytes = %d", todayRecordSizeBytes);
        return todayRecordSizeBytes;
    }



}
