/*
 * Tracks and uploads the app's daily xlog files, keeping each upload's state as a record in a
 * local database. markStartLivingForDiagnosis stamps today's log as expected with status 4.
 * checkLogUploadExpected later uploads or clears those marks, and checkLogUploadStatus retries
 * records left at status 1 or 3 and removes those at status 2. uploadLog sets a record to 1 before
 * sending and to 2 or 3 from the upload callbacks, all on a background thread. upLoadXlog is
 * separate: it asks the ilink SDK to upload its own logs for a time range.
 */
package com.tencent.wx.gamelive.log;

import android.content.Context;

import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.awesome.AwesomeReportUtil;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.log.db.GameLogDbDao;
import com.tencent.wx.gamelive.log.db.GameLogInfo;
import com.tencent.wx.gamelive.util.UploadUtil;
import com.tencent.wx.gamelive.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogManager {
    private static final String TAG = "WXGameLive.UploadLogManager";

    /**
     * The application context is kept so that the long-lived singleton holds no activity.
     */
    private final Context mApplicationContext;
    // 用于缓存上传情况
    private final GameLogDbDao gameLogDbDao;
    // 本次直播的xlog名称
    private String logTime;

    private static volatile UploadLogManager singleton = null;

    private UploadLogManager(Context context) {
        mApplicationContext = context.getApplicationContext();
        gameLogDbDao = GameLogDbDao.getInstance(context);
    }

    /**
     * The context passed on the first call is the one kept; later calls ignore their argument.
     */
    public static UploadLogManager getInstance(Context context) {
        if (singleton == null) {
            synchronized (UploadLogManager.class) {
                if (singleton == null) {
                    singleton = new UploadLogManager(context);
                }
            }
        }
        return singleton;
    }

    /**
     * 上传xlog
     * @param needUploadTime 需要上传的xlog名称
     */
    public void uploadLog(final String needUploadTime) {
        // needUploadTime is the yyyyMMdd day string stored as logTime, so each day maps to one
        // Logs_<day>.xlog file under the app's external files directory.
        final String logPath = mApplicationContext.getExternalFilesDir(null).getAbsolutePath()
                + "/wxgamelive/ilink/logs/Logs_" + needUploadTime + ".xlog";
        final File file = new File(logPath);
        // A missing file is only reported; no record is written or changed, so its retry count
        // does not advance.
        if (!file.exists()) {
            AwesomeReportUtil.reportUploadLog(100, -100,
                    "file does not exist!");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread because it reads and writes the database and starts
                // the upload.
                GameLogInfo gameLogInfo = gameLogDbDao.selectByLogTime(needUploadTime);
                if (gameLogInfo == null) {
                    gameLogInfo = new GameLogInfo();
                    gameLogInfo.setLogTime(needUploadTime);
                    gameLogInfo.setPathDir(logPath);
                    gameLogInfo.setUploadStatus(1);
                } else {
                    gameLogInfo.setUploadStatus(1);
                    // Only re-uploads of an existing record count as retries; a new record keeps
                    // GameLogInfo's initial count.
                    gameLogInfo.setRetryTimes(gameLogInfo.getRetryTimes() + 1);
                }
                gameLogInfo.setLogSize(file.length());
                gameLogDbDao.insertOrUpdate(gameLogInfo);
                // Effectively final copy, so the anonymous listener updates the same record
                // object.
                final GameLogInfo finalGameLogInfo = gameLogInfo;
                UploadUtil uploadUtil = new UploadUtil();
                uploadUtil.upload(mApplicationContext, WXGameDataCenter.getInstance().getAppId(),
                        logPath, 3,"", new UploadUtil.UploadListener() {
                            @Override
                            public void onSuccess(String cosPath) {
                                // Success stores the remote path and status 2, which
                                // checkLogUploadStatus later deletes.
                                finalGameLogInfo.setUploadStatus(2);
                                finalGameLogInfo.setLogCosPath(cosPath);
                                gameLogDbDao.insertOrUpdate(finalGameLogInfo);
                                Log.i(TAG, "Upload Log onSuccess");
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("GameUserId", WXGameDataCenter.getInstance().
                                            getWxGameUserInfo().game_user_id);
                                    object.put("CosPath", cosPath);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AwesomeReportUtil.report(100, 0,
                                        "", "", object.toString());
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // Failure leaves status 3 for checkLogUploadStatus to retry.
                                finalGameLogInfo.setUploadStatus(3);
                                gameLogDbDao.insertOrUpdate(finalGameLogInfo);
                                Log.e(TAG, "Upload Log onFailed" + msg);
                                AwesomeReportUtil.reportUploadLog(100,
                                        1, msg);
                            }
                        });
            }
        }).start();
    }

    /**
     * 检查db中的上传任务：已成功的删除记录，未成功的尝试重新上传
     */
    public void checkLogUploadStatus() {
        List<GameLogInfo> failedTask = gameLogDbDao.queryAll();
        if (Utils.isNullOrEmpty(failedTask)) {
            Log.i(TAG, "getLogUpload db have no record");
            return;
        }
        for (GameLogInfo gameLogInfo : failedTask) {
            if (gameLogInfo == null) {
                continue;
            }
            // Status 4 records fall to the default branch and are left for checkLogUploadExpected.
            switch (gameLogInfo.getUploadStatus()) {
                case 2:
                    gameLogDbDao.deleteByLogTime(gameLogInfo.getLogTime());
                    break;
                case 1:
                case 3:
                    // A record at 3 retries is uploaded once more, and uploadLog raises its count
                    // to 4; the next check then deletes it.
                    if (gameLogInfo.getRetryTimes() > 3) {
                        gameLogDbDao.deleteByLogTime(gameLogInfo.getLogTime());
                    } else {
                        uploadLog(gameLogInfo.getLogTime());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查是否有预期内的上传任务，有则上传xlog
     * @param noSendReport 为true时只清除标记，不上传xlog
     */
    public void checkLogUploadExpected(boolean noSendReport) {

        List<GameLogInfo> gameLogInfoList = gameLogDbDao.selectByLogStatus(4);
        if (Utils.isNullOrEmpty(gameLogInfoList)) {
            Log.i(TAG, "No logs are expected to be uploaded");
            return;
        }
        // Reported whenever at least one mark exists, whether or not an upload follows.
        AwesomeReportUtil.reportUploadLog(100001, 0, "");
        if (!noSendReport) {
            for (GameLogInfo gameLogInfo : gameLogInfoList) {
                if (gameLogInfo == null) {
                    continue;
                }
                // Same retry cap as in checkLogUploadStatus.
                if (gameLogInfo.getRetryTimes() > 3) {
                    gameLogDbDao.deleteByLogTime(gameLogInfo.getLogTime());
                } else {
                    uploadLog(gameLogInfo.getLogTime());
                }
            }
        } else {
            // Every marked record is dropped without uploading, and then a second event is
            // reported.
            for (GameLogInfo gameLogInfo : gameLogInfoList) {
                gameLogDbDao.deleteByLogTime(gameLogInfo.getLogTime());
            }
            AwesomeReportUtil.reportUploadLog(100002, 0, "");
        }
    }

    /**
     * 开始直播时，在db中标记本次xlog为预期上传
     */
    public void markStartLivingForDiagnosis() {
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd"); // 设置日期格式
        // Day-granular key in the default time zone, so every live session on one day shares a
        // single record and file name; an existing record keeps its retry count and is only
        // re-marked.
        logTime = dateFormat2.format(new Date(new Date().getTime()));
        GameLogInfo logInfo = gameLogDbDao.selectByLogTime(logTime);
        if (logInfo == null) {
            logInfo = new GameLogInfo();
            logInfo.setLogTime(logTime);
        }
        logInfo.setUploadStatus(4);
        gameLogDbDao.insertOrUpdate(logInfo);
    }

    /**
     * 清空本次直播的标记
     */
    public void deleteLivingDiagnosisMark() {
        // Uses logTime from the last markStartLivingForDiagnosis call on this instance; before any
        // such call the field is still null.
        gameLogDbDao.deleteByLogTime(logTime);
    }

    /**
     * 上传指定时间段内的xlog
     * @param start 开始上传xlog的时间点
     * @param end  结束上传xlog的时间点
     */
    public static void upLoadXlog(String start, String end) {
        // Both bounds are converted with Utils.parseTimeToInt before being handed to the SDK;
        // nothing happens while ilink is not initialised.
        int startTime = Utils.parseTimeToInt(start);
        int endTime = Utils.parseTimeToInt(end);
        if (WXLivePush.sharedInstance().isIlinkInited()) {
            IlinkLiveImpl.getInstance().uploadLogfiles(startTime, endTime);
        }
    }
}
