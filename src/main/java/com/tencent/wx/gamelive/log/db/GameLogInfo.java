/*
 * Holds one row of the game_log table: the logTime key, a directory path, a retry count, an upload
 * status code, a storage path and a size. GameLogDbDao writes these fields through the getters and
 * fills new objects from query cursors with convertFromCursor. WXLogStatus lists the allowed
 * upload status codes.
 */
package com.tencent.wx.gamelive.log.db;

import android.database.Cursor;

import androidx.annotation.IntDef;

/**
 * 封装一份日志上传实体数据类，对应 game_log 表.
 */
public class GameLogInfo {
    private String logTime;
    private String pathDir;
    private int retryTimes;
    private int uploadStatus;
    private String logCosPath;
    private long logSize;

    public String getPathDir() {
        return pathDir;
    }

    public void setPathDir(String pathDir) {
        this.pathDir = pathDir;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int logStatus) {
        this.uploadStatus = logStatus;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getLogCosPath() {
        return logCosPath;
    }

    public void setLogCosPath(String logCosPath) {
        this.logCosPath = logCosPath;
    }

    public long getLogSize() {
        return logSize;
    }

    public void setLogSize(long logSize) {
        this.logSize = logSize;
    }

    @Override
    public String toString() {
        return "GameLogInfo{logTime='" + logTime + "', pathDir='" + pathDir + "', retryTimes=" + retryTimes
                + "', uploadStatus=" + uploadStatus + "', logCosPath=" + logCosPath + "', logSize='" + logSize + "'}";
    }

    /**
     * cursor 到 GameLogInfo 的转化
     *
     * @param cur cursor
     */
    public void convertFromCursor(Cursor cur) {
        // Expects the cursor to be already positioned on a row; the DAO calls this only after
        // moveToFirst or moveToNext succeeds.
        String[] column = cur.getColumnNames();
        if (column == null) {
            return;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must include all six columns, as every DAO query does.
        this.logTime = cur.getString(cur.getColumnIndexOrThrow(GameLogDbDao.COL_LOG_TIME));
        this.pathDir = cur.getString(cur.getColumnIndexOrThrow(GameLogDbDao.COL_PATH_DIR));
        this.retryTimes = cur.getInt(cur.getColumnIndexOrThrow(GameLogDbDao.COL_RETRY_TIMES));
        this.uploadStatus = cur.getInt(cur.getColumnIndexOrThrow(GameLogDbDao.COL_UPLOAD_STATUS));
        this.logCosPath = cur.getString(cur.getColumnIndexOrThrow(GameLogDbDao.COL_LOG_COS_PATH));
        this.logSize = cur.getLong(cur.getColumnIndexOrThrow(GameLogDbDao.COL_LOG_SIZE));
    }

    /**
     * 定义 log 上传状态码。
     * 1 代表上传中 2代表上传成功  3代表上传失败
     * 4代表预期上传状态，但当前未上传状态
     */
    @IntDef({WXLogStatus.LogUploading,WXLogStatus.LogUploaded, WXLogStatus.LogUploadFail,WXLogStatus.LogUploadExpected})
    public @interface WXLogStatus {
        int LogUploading = 1;    // log 上传中
        int LogUploaded = 2;    // log 已经成功上传
        int LogUploadFail = 3;    // log 上传失败
        int LogUploadExpected = 4;    // log 预期上传状态，但实际处于未上传状态
    }
}
