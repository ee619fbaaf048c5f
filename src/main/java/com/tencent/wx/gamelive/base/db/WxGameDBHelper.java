/*
 * Manages the local SQLite database "wx_game" at schema version 3 through a single
 * SQLiteOpenHelper instance. The database holds two tables, game_record and game_log. onCreate
 * builds the current schema for a new database, and onUpgrade brings versions 1 and 2 up to the
 * same schema. getDB and closeDB keep a count of users sharing one writable connection: the first
 * getDB opens it and the closeDB that brings the count back to zero closes it, so every getDB
 * needs exactly one matching closeDB.
 */
package com.tencent.wx.gamelive.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mars.ilink.xlog.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理
 */
public class WxGameDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wx_game";

    /**
     * Raising this value requires a matching branch in onUpgrade and the same change in onCreate.
     */
    public static final int VERSION = 3;

    private final AtomicInteger concurrentNumber = new AtomicInteger();
    private SQLiteDatabase db = null;

    private static final String TAG = "WXGameLive.WxGameDBHelper";

    private WxGameDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static volatile WxGameDBHelper singleton = null;

    /**
     * Only the context given on the first call reaches the constructor; contexts passed on later
     * calls are ignored.
     */
    public static WxGameDBHelper getWxGameDB(Context context) {
        if (singleton == null) {
            synchronized (WxGameDBHelper.class) {
                if (singleton == null) {
                    singleton = new WxGameDBHelper(context, DB_NAME, null, VERSION);
                }
            }
        }
        return singleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The digit in each %Ns is a minimum width, not an argument index, so arguments are used
        // in order. Any padding is only leading spaces, which SQL ignores. For example, %10s with
        // "autoTest" (8 characters) adds two spaces.
        String sql_game_record = String.format("create table %1s(%2s text primary key not null,%3s text,%4s integer,%5s integer,%6s integer,%7s text,%8s text,%9s integer,%10s integer,%11s integer)",
                "game_record", "roundId", "pathDir", "flowStatus",
                "score", "startRecordTimeUs", "eventCosPath", "gameVideoModels",
                "allVideoSize", "autoTest", "isSegment");
        Log.i(TAG, "create Database-------createGameRecordSql------>" + sql_game_record);
        db.execSQL(sql_game_record);

        // Each game_log row is keyed by its logTime text. This statement must stay identical to
        // the one in onUpgrade.
        String sqlGameLog = String.format("create table %1s(%2s text primary key not null,%3s text,%4s integer,%5s integer,%6s text,%7s integer)",
                "game_log", "logTime", "pathDir", "retryTimes",
                "uploadStatus", "logCosPath", "logSize");
        Log.i(TAG, "create Database------createGameLogSql------->" + sqlGameLog);
        db.execSQL(sqlGameLog);
    }

    /**
     * A version-1 database takes both branches: game_record gains autoTest and isSegment, and then
     * game_log is created. A version-2 database only gains the two columns, and version 3 changes
     * nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            // 添加字段 (SQLite adds one column per ALTER TABLE statement)
            String alterTable = String.format("ALTER TABLE %1s ADD COLUMN %2s INTEGER", "game_record", "autoTest");
            db.execSQL(alterTable);
            Log.i(TAG, "update Database------------->" + alterTable);
            String alterTableSegment = String.format("ALTER TABLE %1s ADD COLUMN %2s INTEGER", "game_record", "isSegment");
            db.execSQL(alterTableSegment);
            Log.i(TAG, "update Database------------->" + alterTableSegment);
        }

        if (oldVersion < 2) {
            String sqlGameLog = String.format("create table %1s(%2s text primary key not null,%3s text,%4s integer,%5s integer,%6s text,%7s integer)",
                    "game_log", "logTime", "pathDir", "retryTimes",
                    "uploadStatus", "logCosPath", "logSize");
            Log.i(TAG, "update Database------------->" + sqlGameLog);
            db.execSQL(sqlGameLog);
        }
        Log.i(TAG, "update Database------------->oldVersion = " + oldVersion);

    }

    /**
     * The first caller opens the writable database and later callers share the same object. Once
     * the count has dropped back to zero, the next call opens it again.
     */
    public synchronized SQLiteDatabase getDB() {
        int vAndIncrement = concurrentNumber.incrementAndGet();
        if (1 == vAndIncrement) {
            db = getWritableDatabase();
        }
        return db;
    }

    /**
     * The connection closes only when the count reaches exactly zero, so getDB and closeDB calls
     * must balance.
     */
    public synchronized void closeDB() {
        int vAndDecrement = concurrentNumber.decrementAndGet();
        if (0 == vAndDecrement) {
            db.close();
        }
    }

}
