/*
 * Drives a game round from recording to upload. onRecordStart saves a database row at flow status
 * 1 and starts a ten-minute stop timer. recordAwesomeGameEvent buffers event JSON for the round in
 * memory. onRecordEnd then works on a background pool: it muxes the media into an mp4, writes
 * local event files and uploads the event text. The server's reply to the event report sets a
 * numeric flow status in the row, and that status decides whether the video is uploaded, kept
 * waiting, retried or deleted with its directory. The shared field currentRoundId is set by start,
 * cleared by end or interrupt, and read when events are recorded.
 */
package com.tencent.wx.gamelive.awesome;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WxGameAwesome;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.cgi.CgiChangeStatus;
import com.tencent.wx.gamelive.awesome.cgi.CgiGetRoundStatus;
import com.tencent.wx.gamelive.awesome.cgi.CgiReportEventUpload;
import com.tencent.wx.gamelive.awesome.cgi.CgiReportTestVideoUpload;
import com.tencent.wx.gamelive.awesome.cgi.CgiReportVideoUpload;
import com.tencent.wx.gamelive.awesome.db.GameRecordDbDao;
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo;
import com.tencent.wx.gamelive.awesome.db.GameVideoInfoModel;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.codec.WxMediaData;
import com.tencent.wx.gamelive.util.NetworkUtil;
import com.tencent.wx.gamelive.util.UploadUtil;
import com.tencent.wx.gamelive.util.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwesomeRecordManager {
    private static final String TAG = "WXGameLive.AwesomeRecordManager";
    /**
     * Appended to the round directory. writeEventInfoToLocal writes this file and
     * readLocalEventInfo reads it back when the video upload is reported, so both depend on the
     * same name.
     */
    private static final String FILENAME_EVENT_INFO_JSON = "/eventInfo.json";
    /**
     * Pool threads are named "awesomeManager #1", "awesomeManager #2" and so on; the counter
     * starts at 1.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "awesomeManager #" + mCount.getAndIncrement());
        }
    };
    /**
     * An empty string means no round is being recorded. recordAwesomeGameEvent and
     * onRecordInterrupted return early on empty, and reset() puts the field back to empty.
     */
    private String currentRoundId = "";
    private final Context mApplicationContext;
    private final ThreadPoolExecutor ioThreadPoolExecutor;
    private final GameRecordDbDao gameRecordDbDao;
    /**
     * Opened only by startWriteEventToLocal. It is closed by closeEventWriter, which onRecordStart
     * and onRecordInterrupted call so a writer left from an earlier round is not reused.
     */
    private FileWriter gameEventFileWriter = null;
    /**
     * Per-round count of event re-reports after a status-5 reply; a missing entry means zero.
     * Entries are removed when the round leaves that path or reaches the retry cap.
     */
    private HashMap<String, Integer> uploadRetryMap = new HashMap<>();
    /**
     * Per-round list of event lines: a client header JSON first, then one JSON per event.
     * onRecordEnd removes the list, and uploadEvent joins it with newlines to form the upload
     * body.
     */
    private ConcurrentHashMap<String, List<String>> recordEventMap = new ConcurrentHashMap<>();
    /**
     * Per-round array of {event_uuid, relative_time}, filled only for non-segment rounds.
     * onRecordEnd writes it to eventInfo.json; in record mode 2 it first replaces the array with
     * times taken from the media data.
     */
    private ConcurrentHashMap<String, JSONArray> recordEventInfoMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock start of the current round; event_time is measured from it, so an event 5000 ms
     * after start gets event_time 5000.
     */
    private long startRecordTimestampMs;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AwesomeRecordManager singleton;
    /**
     * Set by onRecordStart and read by recordAwesomeGameEvent to decide whether event_info entries
     * are collected for the round.
     */
    private volatile boolean isSegmentRecord = false;
    /**
     * Created lazily on the main looper in onRecordStart. reset() uses it to cancel the protect
     * timer and skips the cancel when no round was ever started.
     */
    private Handler handler;
    /**
     * Posted by onRecordStart to run ten minutes later. If neither onRecordEnd nor
     * onRecordInterrupted cancels it first, it asks WxGameAwesome to interrupt recording with this
     * message.
     */
    private final Runnable protectStopRunnable = new Runnable() {
        @Override
        public void run() {
            WxGameAwesome.onAwesomeRecordingInterrupt("record 10 min, cancel by protect");
        }
    };


    private AwesomeRecordManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to a shorter-lived
        // context passed by the caller.
        mApplicationContext = context.getApplicationContext();
        gameRecordDbDao = GameRecordDbDao.getInstance(context);
        // Two core threads, at most four, idle extra threads dropped after 60 s, and a queue of
        // ten. ThreadPoolExecutor adds threads beyond the core two only when the queue is full. A
        // burst beyond four running plus ten queued tasks therefore reaches the rejection handler.
        ioThreadPoolExecutor = new ThreadPoolExecutor(
                2,
                4,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(10), sThreadFactory,
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // Rejected tasks are not dropped. Each one runs on its own new thread
                        // outside the pool, so its database and file work still happens, just
                        // without the pool's thread cap.
                        new Thread(r,"awesome-rejected").start();
                    }
                });
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static AwesomeRecordManager getInstance(Context context) {
        if (AwesomeRecordManager.singleton == null) {
            synchronized (AwesomeRecordManager.class) {
                if (AwesomeRecordManager.singleton == null) {
                    AwesomeRecordManager.singleton = new AwesomeRecordManager(context);
                }
            }
        }
        return AwesomeRecordManager.singleton;
    }

    /**
     * 录制开始
     *
     * @param roundId
     * @param pathDir
     * @param isSegmentRecord
     * @param isAutoTest  是否为白盒测试线上账号
     */
    public void onRecordStart(final String roundId, String pathDir,boolean isSegmentRecord,  boolean isAutoTest) {
        // Replaces any round in progress without ending it; events recorded from here on go to
        // this roundId.
        currentRoundId = roundId;
        this.isSegmentRecord = isSegmentRecord;
        startRecordTimestampMs = System.currentTimeMillis();
        // The row starts at flow status 1 with the recording start time. checkLocalVideoStatus
        // deletes rows still at 1 or 2, so a round that never reaches the event upload is cleaned
        // up on the next check.
        final GameRecordInfo gameRecordInfo = new GameRecordInfo();
        gameRecordInfo.setRoundId(currentRoundId);
        gameRecordInfo.setPathDir(pathDir);
        gameRecordInfo.setStartRecordTimeMs(startRecordTimestampMs);
        gameRecordInfo.setFlowStatus(1);
        gameRecordInfo.setAutoTest(isAutoTest);
        gameRecordInfo.setIsSegment(isSegmentRecord);
        // The insert runs on the pool, which keeps database work off the caller's thread.
        // onRecordEnd later reads this row back by roundId and discards the round if the row is
        // missing.
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                gameRecordDbDao.insertOrUpdate(gameRecordInfo);
                // report
                AwesomeReportUtil.report(6,0,"",roundId);
            }
        });

        if (handler == null) {
            handler = new Handler(mApplicationContext.getMainLooper());
        }
        // 600000 ms = 10 × 60 × 1000. A second start without an end posts another copy of the same
        // runnable; reset() removes every pending copy at once.
        handler.postDelayed(protectStopRunnable,600000); // 10分钟
        // Closes any event.json writer left from an earlier round, so startWriteEventToLocal opens
        // a new file in this round's directory.
        closeEventWriter();
    }

    /**
     * 录制结束
     *
     * @param roundId   回合ID
     */
    public void onRecordEnd(final String roundId, final WxMediaData wxMediaData) {
        // Clears currentRoundId and cancels the protect timer at once, on the caller's thread.
        // Events that arrive after this are ignored even while muxing is still running on the
        // pool.
        reset();
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null wxMediaData deletes the row here. The lookup just below then finds no
                // row, so the round ends through that branch with report code 110.
                if (wxMediaData == null) { // 合成出现异常
                    Log.e(TAG, "wxMediaData is null delete current round");
                    deleteFileAndDb(roundId);
                }
                GameRecordInfo recordInfo = gameRecordDbDao.selectByRoundId(roundId);
                if (recordInfo == null) {
                    Log.e(TAG, "onRecordEnd recordInfo in db is null");
                    deleteFileAndDb(roundId);
                    if (wxMediaData != null) {
                        wxMediaData.release();
                    }
                    AwesomeReportUtil.report(1,110,"onRecordEnd recordInfo in db is null",roundId);
                    return;
                }

                // Both maps lose this round's entries before validation, so buffered events do not
                // outlive onRecordEnd whichever branch returns.
                List<String> recordEventList = recordEventMap.remove(roundId);
                JSONArray eventInfoArray = recordEventInfoMap.remove(roundId);
                // Rejects a round that has no events unless its row is a white-box test account,
                // and also rejects an empty roundId or null media data. On rejection the directory
                // and row are deleted and the media is released.
                if (!isRecordEndValidity(roundId, wxMediaData, recordEventList, recordInfo)) {
                    deleteFileAndDb(roundId);
                    if (wxMediaData != null) {
                        wxMediaData.release();
                    }
                    return;
                }
                // 测试账号可能没有事件
                List<String> eventListCopy = recordEventList == null ? new ArrayList<>() : new ArrayList<>(recordEventList);
                String pathDir = recordInfo.getPathDir();
                if (TextUtils.isEmpty(pathDir)) {
                    Log.e(TAG, "onRecordEnd pathDir in db is null");
                    AwesomeReportUtil.report(1,111,"onRecordEnd pathDir in db is null",roundId);
                    deleteFileAndDb(roundId);
                    if (wxMediaData != null) {
                        wxMediaData.release();
                    }
                    return;
                }


                // Stays null unless the media data is in record mode 2 and has event times. The
                // later writes of eventTimeInfo.json are skipped when it is null or empty.
                List<Map.Entry<String, Long>> list = null;
                if (wxMediaData.recordMode() == 2) {
                    Map<String, Long> eventTimeMap = wxMediaData.getAllEventTime();
                    if (!Utils.isNullOrEmpty(eventTimeMap)) {
                        // 时间戳&id 从小到大排序
                        list = new ArrayList<>(eventTimeMap.entrySet());
                        // Sorted by time, smallest first: entries {a:300, b:100} become [b=100,
                        // a=300]. The converted JSON array is therefore in time order and replaces
                        // the array gathered by recordAwesomeGameEvent.
                        list.sort(Comparator.comparingLong(Map.Entry::getValue));
                        // list 转 JSONArray
                        eventInfoArray = AwesomeUtil.transToEventJsonArray(list);
                    }
                }

                // The timestamp in the name keeps each muxed file distinct within the round
                // directory.
                String videoPath = pathDir + "/awesomeVideo" + System.currentTimeMillis() + ".mp4";
                long startTimeMs = System.currentTimeMillis();
                // startMuxer returns 0 on success, as checked below. costTime covers only this
                // call and is reported later as costTime JSON.
                int ret = wxMediaData.startMuxer(videoPath);
                long costTime = System.currentTimeMillis() - startTimeMs;
                Log.i(TAG, "mediaMuxer cost Time = %d, ret = %d ", costTime, ret);
                // The media is released right after muxing whatever ret is, so no branch below may
                // use wxMediaData.
                wxMediaData.release();
                if (ret == 0) { // 本地合成成功
                    // In this global test mode the local files are written but nothing is
                    // uploaded, and the row stays at flow status 1.
                    if (WxGameAwesome.isAwesomeAutoTest()) {//手动半自动化测试
                        Log.i(TAG, "WxGameAwesome.isAwesomeAutoTest will not upload event and video");
                        if (eventInfoArray != null) {
                            writeEventInfoToLocal(eventInfoArray, recordInfo.getPathDir());
                        }
                        if (!Utils.isNullOrEmpty(list))
                            startWriteEventToLocalForTest(list, recordInfo.getPathDir(), roundId);
                        return;
                    }

                    // Test-account rows skip the event upload. They go straight to video upload
                    // once the mp4 is confirmed and the row has moved to status 2.
                    if (recordInfo.isAutoTest()) { // 是否为白盒测试线上账号
                        if (checkMp4PathAndUpdate(roundId, videoPath, recordInfo, costTime)) {
                            tryUploadVideo(roundId, null); // 上传视频
                        }
                    } else {
                        if (eventInfoArray != null) {
                            writeEventInfoToLocal(eventInfoArray, recordInfo.getPathDir());
                        }
                        if (!Utils.isNullOrEmpty(list))
                            startWriteEventToLocalForTest(list, recordInfo.getPathDir(), roundId);

                        // Pruning removes only rows at flow status 5, so this round, still at
                        // status 1, is not deleted by it.
                        checkVideoCacheLimit(); // 达到上限  就主动删除视频
                        // uploadEvent confirms the mp4, updates the row and uploads the event
                        // text. The server's reply to the event report then decides whether the
                        // video is uploaded.
                        uploadEvent(roundId, videoPath, recordInfo, eventListCopy, costTime); // 先上传事件后 再上传视频
                    }
                } else { // 合成失败
                    // On mux failure the row and directory are left as they are;
                    // checkLocalVideoStatus later deletes rows still at status 1.
                    Log.e(TAG, "mediaMuxer error ret = %d", ret);
                    // report
                    AwesomeReportUtil.report(1,-100,"mediaMuxer error ret = " + ret,roundId);
                }
            }
        });
    }

    /**
     * Joins each event line with a trailing newline, so header H and event E give "H\nE\n". Upload
     * type 2 with an empty file path sends this text as the content.
     */
    private void uploadEvent(String roundId, String videoPath, GameRecordInfo recordInfo, List<String> eventListCopy, long costTime) {
        StringBuilder content = new StringBuilder();
        // 遍历 eventList 并拼接字符串
        for (String event : eventListCopy) {
            content.append(event).append("\n");
        }
        eventListCopy.clear();
        // If the mp4 is missing, the check has already deleted the round and nothing is uploaded.
        if (!checkMp4PathAndUpdate(roundId, videoPath, recordInfo, costTime)) return;
        UploadUtil uploadUtil = new UploadUtil();
        uploadUtil.upload(mApplicationContext, WXGameDataCenter.getInstance().getAppId(), "",
                2, content.toString(),
                new UploadUtil.UploadListener() {
                    @Override
                    public void onSuccess(String cosUrl) {
                        // Success moves the row to status 3 and reports to the server. Failure
                        // deletes the directory and row, so a failed event upload is not retried.
                        handleEventUploaded(roundId, cosUrl);
                        AwesomeReportUtil.report(2,0,"",roundId);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Log.e(TAG, "Upload event onFailed" + message);
                        deleteFileAndDb(recordInfo);
                        AwesomeReportUtil.report(2,code,message,roundId);
                    }
                });
    }

    /**
     * Returns false and deletes the round if the mp4 is missing. Otherwise it reports the mux cost
     * and sets status 2. It replaces the video list with one entry for this file, records the
     * file's byte length as the round size, and saves the row.
     */
    private boolean checkMp4PathAndUpdate(String roundId, String videoPath, GameRecordInfo recordInfo, long costTime) {
        if (!Utils.fileExists(videoPath)) {
            AwesomeReportUtil.report(1,-2,"onRecordEnd video file not exist",roundId);
            deleteFileAndDb(recordInfo);
            return false;
        }
        JSONObject costJson = new JSONObject();
        try {
            costJson.put("costTime", costTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AwesomeReportUtil.report(1, 0, "", roundId,costJson.toString());
        recordInfo.setFlowStatus(2);
        GameVideoInfoModel gameVideoInfoModel = new GameVideoInfoModel();
        gameVideoInfoModel.setLocalFilePath(videoPath);
        recordInfo.setAllVideoSize(new File(videoPath).length());
        List<GameVideoInfoModel> gameVideoInfoModelList = new ArrayList<>();
        gameVideoInfoModelList.add(gameVideoInfoModel);
        recordInfo.setGameVideoInfoList(gameVideoInfoModelList);
        Log.d(TAG, "本局录制大小:%d ", recordInfo.getAllVideoSize());
        gameRecordDbDao.insertOrUpdate(recordInfo);
        return true;
    }

    /**
     * Checks run in order and the first failing one reports. An empty event list is reported with
     * code -1 before the roundId and media are checked, so a round that fails several checks
     * reports only that first code.
     */
    private boolean isRecordEndValidity(String roundId, WxMediaData wxMediaData, List<String> recordEventList, GameRecordInfo recordInfo) {
        if (!recordInfo.isAutoTest() && Utils.isNullOrEmpty(recordEventList)) {// 测试账号不判断事件
            Log.e(TAG, "onRecordEnd recordEventList is empty delete all");
            AwesomeReportUtil.report(1,-1,"recordEvent is empty",roundId);
            return false;
        }

        if (TextUtils.isEmpty(roundId)) {
            Log.e(TAG, "onRecordEnd roundId is null");
            AwesomeReportUtil.report(1,106,"onRecordEnd roundId is null",roundId);
            return false;
        }

        if (wxMediaData == null) {
            Log.e(TAG, "onRecordEnd wxMediaData is null");
            AwesomeReportUtil.report(1,107,"onRecordEnd wxMediaData is null",roundId);
            return false;
        }
        return true;
    }

    /**
     * Does nothing if no round is in progress. The roundId is captured before reset() clears the
     * field, because the pool task runs later.
     */
    public void onRecordInterrupted(final String errorMsg) {
        if (TextUtils.isEmpty(currentRoundId)) return;
        final String roundId = currentRoundId;
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AwesomeReportUtil.report(7, 0, errorMsg, roundId);
                deleteFileAndDb(roundId);
            }
        });
        reset();
        closeEventWriter();
    }

    /**
     * 记录事件
     *
     * @param eventId     事件ID
     * @param eventDetail 事件内容
     * @return 事件uuid
     */
    public String recordAwesomeGameEvent(int eventId, String eventDetail) {
        // Returns "" when no round is active, so a caller gets an empty uuid for an event outside
        // recording.
        if (TextUtils.isEmpty(currentRoundId)) return "";
        long currentTimeMillis = System.currentTimeMillis();
        // Takes the round's existing array and list, or starts new ones; both are put back into
        // the maps below.
        JSONArray eventInfoArray = recordEventInfoMap.get(currentRoundId);
        if (eventInfoArray == null) {
            eventInfoArray = new JSONArray();
        }
        List<String> eventListByRoundId = recordEventMap.get(currentRoundId);
        if (eventListByRoundId == null) {
            eventListByRoundId = new ArrayList<>();
        }
        // The uuid is roundId-eventId-millis, so round "r1", event 7 at millis 12345 gives
        // "r1-7-12345".
        final String eventUUID = currentRoundId + "-" + eventId + "-" + currentTimeMillis;
        // (当前时间戳 -  录制开始的时间戳)相对时间
        long eventRelativeTimeMillis = currentTimeMillis - startRecordTimestampMs;
        JSONObject jsonObject = new JSONObject();
        try {
            // User info must be non-null here. A null value throws NullPointerException, which the
            // JSONException catch does not handle.
            jsonObject.put("game_uid", WXGameDataCenter.getInstance().getWxGameUserInfo().game_user_id);
            jsonObject.put("event_time", eventRelativeTimeMillis);
            jsonObject.put("event_uuid", eventUUID);
            jsonObject.put("event_detail", eventDetail);
            jsonObject.put("game_id", currentRoundId);
            jsonObject.put("event_id", eventId);
            // Event info is collected and stored only when this round was not started as a
            // segment record.
            if (!isSegmentRecord) {
                // 添加 event_info
                JSONObject eventInfoObject = new JSONObject();
                eventInfoObject.put("event_uuid", eventUUID);
                eventInfoObject.put("relative_time", eventRelativeTimeMillis);
                eventInfoArray.put(eventInfoObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first event of a round inserts a header line with the game and sdk versions and the
        // round start time. The uploaded text therefore begins with this header, followed by one
        // line per event.
        if (eventListByRoundId.isEmpty()) { // 添加客户端头json
            JSONObject jsonClient = new JSONObject();
            try {
                jsonClient.put("game_version", WXGameDataCenter.getInstance().getGameVersion());
                jsonClient.put("sdk_version", WXGameDataCenter.getInstance().getSdkVersion());
                jsonClient.put("round_start_time", startRecordTimestampMs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventListByRoundId.add(jsonClient.toString());
        }

        eventListByRoundId.add(jsonObject.toString());
        // Put back each time because the list may have been created new above; the same holds for
        // the event info array below.
        recordEventMap.put(currentRoundId, eventListByRoundId);
        if (!isSegmentRecord) {
            recordEventInfoMap.put(currentRoundId, eventInfoArray);
        }
        return eventUUID;
    }

    /**
     * Returns the file path, or null if the round directory is missing. Write errors are only
     * logged and the path is still returned, so a non-null result does not show that the file was
     * written.
     */
    private String writeEventInfoToLocal(JSONArray eventInfoArray, String pathDir) {
        String finalPath = null;
        if (Utils.fileExists(pathDir)) {
            finalPath = pathDir + FILENAME_EVENT_INFO_JSON;
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(finalPath);
                fileWriter.write(eventInfoArray.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return finalPath;
    }

    /**
     * Returns the whole file as a String, or null if the directory or file is missing or the read
     * fails. reportVideoUpload sends this result as the event content.
     */
    private String readLocalEventInfo(String pathDir) {
        String finalPath = pathDir + FILENAME_EVENT_INFO_JSON;
        File file = new File(finalPath);
        String result = null;
        if (Utils.fileExists(pathDir) && Utils.fileExists(finalPath)) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                // The buffer is sized from the file's byte length and filled by a single read
                // call.
                char[] buffer = new char[(int) file.length()];
                fileReader.read(buffer);
                result = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null if the row or its directory is missing. The shared writer is opened on the
     * first call and stays open until closeEventWriter, so later calls append to the same
     * event.json.
     */
    private String startWriteEventToLocal(List<String> eventListCopy, String roundId) {
        String finalPath = null;
        GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
        if (gameRecordInfo == null || !Utils.fileExists(gameRecordInfo.getPathDir())) {
            return finalPath;
        }
        finalPath = gameRecordInfo.getPathDir() + "/event.json";
        try {
            if (gameEventFileWriter == null) {
                gameEventFileWriter = new FileWriter(finalPath);
            }
            for (String event : eventListCopy) {
                gameEventFileWriter.write(event + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return finalPath;
    }

    /**
     * Overwrites eventTimeInfo.json with one JSON line per sorted entry. event_id is the second
     * "-" separated part of the uuid key, so "r1-7-12345" gives "7". An IOException or
     * JSONException stops the loop, but the path is still returned.
     */
    private String startWriteEventToLocalForTest(List<Map.Entry<String, Long>> list, String pathDir, String roundId) {
        String finalPath = null;
        if (!Utils.fileExists(pathDir)) {
            return finalPath;
        }
        finalPath = pathDir + "/eventTimeInfo.json";
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(finalPath);
            for (Map.Entry<String, Long> entry : list) {
                String key = entry.getKey();
                Long value = entry.getValue();
                String[] parts = key.split("-");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event_time", value);
                jsonObject.put("event_uuid", key);
                jsonObject.put("game_id", roundId);
                jsonObject.put("event_id", parts[1]);
                fileWriter.write(jsonObject.toString() + "\n");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return finalPath;
    }

    /**
     * The field is set to null only after a successful close; if close throws, the same writer
     * stays in the field.
     */
    private void closeEventWriter() {
        if (gameEventFileWriter != null) {
            try {
                gameEventFileWriter.close();
                gameEventFileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "closeEventWriter error msg = %s", e.getMessage());
            }
        }
    }

    /**
     * Looks the row up first because the directory path is stored in it; an empty roundId or a
     * missing row deletes nothing.
     */
    private void deleteFileAndDb(String roundId) {
        if (TextUtils.isEmpty(roundId)) {
            return;
        }
        GameRecordInfo recordInfo = gameRecordDbDao.selectByRoundId(roundId);
        deleteFileAndDb(recordInfo);
    }

    /**
     * Deletes the whole round directory, which holds the mp4 and the local event files, and then
     * the row by roundId.
     */
    private void deleteFileAndDb(GameRecordInfo recordInfo) {
        if (recordInfo != null) {
            Utils.deleteAll(recordInfo.getPathDir());
            gameRecordDbDao.deleteByRoundId(recordInfo.getRoundId());
        }
    }

    /**
     * Does the same deletion, queued on the pool instead of on the caller's thread.
     */
    private void deleteFileAndDbAsync(final String roundId) {
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteFileAndDb(roundId);
            }
        });
    }

    /**
     * Does not close the event writer; onRecordInterrupted calls closeEventWriter itself, and
     * onRecordStart does it for the next round.
     */
    private void reset() {
        currentRoundId = "";
        if(handler != null) {
            handler.removeCallbacks(protectStopRunnable);
        }
    }

    /**
     * Called from the event upload success callback. It stores the event URL with status 3, so
     * checkLocalVideoStatus can query the server for the round later, and then reports the upload.
     */
    private void handleEventUploaded(String roundId, String eventCosUrl) {
        GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
        if (gameRecordInfo == null) {
            deleteFileAndDb(roundId);
            Log.e(TAG, "handleEventUploaded gameRecordInfo IS NULL");
            return;
        }
        gameRecordInfo.setFlowStatus(3);
        gameRecordInfo.setEventCosPath(eventCosUrl);
        gameRecordDbDao.insertOrUpdate(gameRecordInfo);
        reportEventUploaded(roundId, eventCosUrl, gameRecordInfo.getStartRecordTimeMs());
    }

    /**
     * Reports the event URL with round status 1. A failure is treated as a reply of 5 and goes
     * through the retry logic in handleNextStatus. A success passes on the server's status and
     * score, and queues any extra rounds the server asks to have uploaded.
     */
    private void reportEventUploaded(String roundId, String eventCosUrl, long startRecordTimeMs) {
        new CgiReportEventUpload().reportEventUpload(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                new WxGameRoundInfo(roundId, 1), eventCosUrl,
                startRecordTimeMs, new CgiReportEventUpload.CgiReportEventUploadCallback() {
                    @Override
                    public void onFailed(String errMsg) {
                        handleEventResp(5, 0, roundId, eventCosUrl);

                        Log.e(TAG, errMsg);
                        AwesomeReportUtil.report(3,1,errMsg,roundId);
                    }

                    @Override
                    public void onSuccess(WxGameRoundInfo roundInfo,List<String> videoNeedUploads) {
                        handleEventResp(roundInfo.round_status, roundInfo.score, roundInfo.round_id, eventCosUrl);
                        handleVideoNeedUpload(videoNeedUploads);
                    }
                });
    } // 每次处理事件同时返回可能要上传的回合

    /**
     * Moves status handling onto the pool, since it reads and writes the database.
     */
    private void handleEventResp(int nextStatus, int score, String roundId, String eventCosUrl) {
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleNextStatus(nextStatus, score, roundId, eventCosUrl,false);
            }
        });
    }

    /**
     * Each listed roundId with a local row not at 8 or 9 is set to status 4 and has its retry
     * count reset. The ids are then handed to VideoUploadManager in one batch; ids with no row are
     * skipped.
     */
    private void handleVideoNeedUpload(List<String> videoNeedUploads) {
        if (Utils.isNullOrEmpty(videoNeedUploads)) return;
        Log.d(TAG,"handleVideoNeedUpload 包含了额外上传字段");
        List<String> roundIdsNotRecord = new ArrayList<>();
        for(String roundId:videoNeedUploads)
        {
            Log.i(TAG, "handleVideoNeedUpload roundId = %s", roundId);
            GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
            if (gameRecordInfo != null) {
                // 上传中或已上传的视频不再重复上传
                if(gameRecordInfo.getFlowStatus() == 8 ||
                        gameRecordInfo.getFlowStatus() == 9)
                    continue;
                gameRecordDbDao.updateStatus(roundId, 4);
                uploadRetryMap.remove(roundId);
                AwesomeReportUtil.report(11,0,"",roundId);
                roundIdsNotRecord.add(roundId);
            }
        }
        if (Utils.isNullOrEmpty(roundIdsNotRecord)) return;
        VideoUploadManager.getInstance(mApplicationContext).addTasks(roundIdsNotRecord);
    }

    // 事件上报后处理nextStatus
    private void handleNextStatus(int nextStatus, int score, String roundId, String eventCosUrl,boolean isFromQuery) {
        Log.i(TAG, "handleNextStatus nextStatus %d roundId = %s", nextStatus, roundId);
        switch (nextStatus) {
            // Reply 3 sets status 4 with the score, clears retries and uploads the video right
            // away.
            case 3:
                gameRecordDbDao.updateStatusAndScore(roundId, 4, score);
                uploadRetryMap.remove(roundId);
                tryUploadVideo(roundId, null);
                AwesomeReportUtil.report(11,0,"",roundId);
                break;
            // Reply 4 keeps the round locally at status 5 with its score;
            // deleteVideoByStorageLimit removes only rows in that status.
            case 4:
                changeStatusToWaitInList(roundId, score);
                break;
            // Reply 2 deletes the round. When the reply came from a query and the row was at 8 or
            // 9, code 17 is reported first.
            case 2: {
                if(isFromQuery)
                {
                    GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
                    if(gameRecordInfo!=null && (gameRecordInfo.getFlowStatus() == 9 || gameRecordInfo.getFlowStatus() == 8))
                        AwesomeReportUtil.report(17, 0, "", roundId);
                }
                deleteAndReport(roundId);
                break;
            }
            // Reply 5 re-reports the event. At count 0 the row is set to 7. Counts 0 to 4 each
            // re-report and store count+1. At 5 the count is dropped and the row goes to status 5
            // with score 0. That makes five re-reports after the first report.
            case 5: {
                int retryCnt = 0;
                if (uploadRetryMap.get(roundId) != null) {
                    retryCnt = uploadRetryMap.get(roundId);
                }
                if (retryCnt == 0) {
                    gameRecordDbDao.updateStatus(roundId, 7);
                    // In semi-auto testing, an intercepted round first changes its score and
                    // status through the test helper. It re-reports only if that succeeds, with
                    // the count set to 1; if it fails, nothing more happens for the round.
                    if (AwesomeSemiAutoTest.isTesting() && AwesomeSemiAutoTest.needIntercepted(roundId)) // 白盒测试 拦截特定游戏ID
                    {
                        AwesomeSemiAutoTest.changeScoreAndStatus(roundId, new CgiChangeStatus.CgiChangeStatusCallback() {
                            @Override
                            public void onSuccess() {
                                GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
                                if (gameRecordInfo != null) {
                                    reportEventUploaded(roundId, eventCosUrl, gameRecordInfo.getStartRecordTimeMs());
                                    uploadRetryMap.put(roundId, 1);
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                            }
                        });
                        return;
                    }
                }

                if (retryCnt < 5) {
                    Log.i(TAG, "retry get nextStatus %d roundId = %s retryCnt = %d", nextStatus, roundId, retryCnt);
                    GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
                    if (gameRecordInfo != null) {
                        reportEventUploaded(roundId, eventCosUrl, gameRecordInfo.getStartRecordTimeMs());
                        uploadRetryMap.put(roundId, retryCnt + 1);
                    }
                } else {
                    uploadRetryMap.remove(roundId);
                    Log.e(TAG, "handleNextStatus nextStatus %d roundId = %s reach max retry cnt", nextStatus, roundId);
                    changeStatusToWaitInList(roundId, 0);
                    AwesomeReportUtil.report(3,4,"request reach max retry cnt",roundId);
                }
            }
                break;
            // Any other reply deletes the round and reports code 9, as reply 2 does.
            default:
                deleteAndReport(roundId);
                break;
        }
    }

    /**
     * Checks in order that the row exists, that the size and daily limits allow the upload, that a
     * video entry exists, that the file exists, and that the row is not at 8 or 9. Each failure
     * gives the listener, if any, its own code: -2, -4, -3, -5, -6 or -7.
     */
    public void tryUploadVideo(String roundId, UploadUtil.UploadListener uploadListener) {
        GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
        if (gameRecordInfo == null) {
            Log.e(TAG, "uploadVideo db not exist roundId = %s", roundId);
            AwesomeReportUtil.report(4,-2,"round in db not exist",roundId);
            if (uploadListener != null) {
                uploadListener.onFailed(-2,"round in db not exist");
            }
            return;
        }

        // A hit on the wifi single-size limit also deletes the round; the other limit hits leave
        // it for a later attempt.
        if (isInterceptedVideoUpload(gameRecordInfo)) {
            if (uploadListener != null) {
                uploadListener.onFailed(-4, "upload intercepted by net limit");
            }
            return;
        }

        List<GameVideoInfoModel> gameVideoInfoModelList = gameRecordInfo.getGameVideoInfoList();
        if (Utils.isNullOrEmpty(gameVideoInfoModelList)) {
            deleteFileAndDb(gameRecordInfo);
            Log.e(TAG, "uploadVideo getGameVideoInfoList isNullOrEmpty roundId = %s", roundId);
            if (uploadListener != null) {
                uploadListener.onFailed(-3,"getGameVideoInfoList isNullOrEmpty");
            }
            return;
        }

        // Only the first video entry is uploaded; checkMp4PathAndUpdate stores exactly one.
        GameVideoInfoModel gameVideoInfoModel = gameVideoInfoModelList.get(0);
        String videoPath = gameVideoInfoModel.getLocalFilePath();
        if (!Utils.fileExists(videoPath)) {
            deleteFileAndDb(gameRecordInfo);
            Log.e(TAG, "uploadVideo file not Exists videoPath = %s ,roundId = %s", videoPath, roundId);
            AwesomeReportUtil.report(4,-1,"file not exist",roundId);
            if (uploadListener != null) {
                uploadListener.onFailed(-5,"video file not Exists");
            }
            return;
        }

        if (gameRecordInfo.getFlowStatus() == 8) {
            if (uploadListener != null) {
                uploadListener.onFailed(-6,"video is uploading");
            }
            return;
        } else if (gameRecordInfo.getFlowStatus() == 9) {
            if (uploadListener != null) {
                uploadListener.onFailed(-7,"video is Uploaded");
            }
            return;
        }
        uploadVideo(roundId, videoPath, gameRecordInfo.getAllVideoSize(), uploadListener);
    }
    /**
     * Sets status 8 before starting, so tryUploadVideo refuses a second upload of the round while
     * this one runs. If the upload fails the row stays at 8. handleVideoNeedUpload skips such
     * rows, and clearExpiredVideo deletes them after seven days.
     */
    public void uploadVideo(String roundId, String videoPath, long allVideoSize, UploadUtil.UploadListener uploadListener) {
        gameRecordDbDao.updateStatus(roundId, 8);
        Log.d(TAG, "uploadVideo  roundId = %s 当前上传视频大小Bytes = %d", roundId, allVideoSize);
        UploadUtil uploadUtil = new UploadUtil();
        uploadUtil.upload(mApplicationContext, WXGameDataCenter.getInstance().getAppId(), videoPath,
                1, "", new UploadUtil.UploadListener() {
                    @Override
                    public void onSuccess(String cosUrl) {
                        handleVideoUploaded(roundId, cosUrl);
                        AwesomeReportUtil.report(4, 0, "", roundId);
                        if (uploadListener != null) {
                            uploadListener.onSuccess(cosUrl);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Log.e(TAG, "Upload video onFailed " + message);
                        AwesomeReportUtil.report(4, code, message, roundId);
                        if (uploadListener != null) {
                            uploadListener.onFailed(code,message);
                        }
                    }
                });
    }

    /**
     * An empty URL, a missing row or an empty video list deletes the round. Otherwise the row goes
     * to status 9 and the first video entry stores the URL. The round size is added to today's
     * uploaded total, and the upload is reported through the test or the normal path.
     */
    private void handleVideoUploaded(String roundId, String videoCosUrl) {
        if (TextUtils.isEmpty(videoCosUrl)) {
            deleteFileAndDb(roundId);
            Log.e(TAG, "handleVideoUploaded videoCosUrl IS NULL");
            return;
        }
        GameRecordInfo gameRecordInfo = gameRecordDbDao.selectByRoundId(roundId);
        if (gameRecordInfo == null) {
            deleteFileAndDb(roundId);
            Log.e(TAG, "handleVideoUploaded gameRecordInfo IS NULL");
            return;
        }
        if (Utils.isNullOrEmpty(gameRecordInfo.getGameVideoInfoList())) {
            deleteFileAndDb(roundId);
            Log.e(TAG, "handleVideoUploaded getGameVideoInfoList isNullOrEmpty roundId = %s", roundId);
            return;
        }
        gameRecordInfo.setFlowStatus(9);
        GameVideoInfoModel gameVideoInfoModel = gameRecordInfo.getGameVideoInfoList().get(0);
        gameVideoInfoModel.setUploadState(3);
        gameVideoInfoModel.setCosPath(videoCosUrl);
        gameRecordDbDao.insertOrUpdate(gameRecordInfo);
        // add upload localTime
        long todayUploadedSize = AwesomeSpManager.getInstance(mApplicationContext).getTodayUploadSize() + gameRecordInfo.getAllVideoSize();
        AwesomeSpManager.getInstance(mApplicationContext).saveTodayUploadSize(todayUploadedSize);

        if (gameRecordInfo.isAutoTest()) { // 白盒测试用户
            reportTestVideoUpload(roundId, videoCosUrl);
        } else {
            reportVideoUpload(roundId, videoCosUrl, gameRecordInfo.getPathDir());
        }
    }

    /**
     * Sends the eventInfo.json content with the video URL. On success the round is deleted
     * locally. On failure the row stays at 9, so checkLocalVideoStatus sends the report again
     * later.
     */
    private void reportVideoUpload(String roundId, String videoCosUrl, String pathDir) {
        String eventContent = readLocalEventInfo(pathDir);
        new CgiReportVideoUpload().reportVideoUpload(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                new WxGameRoundInfo(roundId, 3), videoCosUrl, eventContent,
                new CgiReportVideoUpload.CgiReportVideoUploadCallback() {
                    @Override
                    public void onFailed(String errMsg) {
                        Log.e(TAG, "CgiReportVideoUpload onFailed " + errMsg);
                        AwesomeReportUtil.report(5, 1, errMsg, roundId);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "CgiReportVideoUpload Success delete local file and db " );
                        AwesomeReportUtil.report(8, 0, "", roundId);
                        deleteFileAndDb(roundId);
                    }
                });
    }

    /**
     * Works like reportVideoUpload but without event content, for test-account rows.
     */
    private void reportTestVideoUpload(String roundId, String videoCosUrl) {
        new CgiReportTestVideoUpload().reportVideoUpload(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                new WxGameRoundInfo(roundId, 3), videoCosUrl,
                new CgiReportVideoUpload.CgiReportVideoUploadCallback() {
                    @Override
                    public void onFailed(String errMsg) {
                        Log.e(TAG, "CgiReportTestVideoUpload onFailed " + errMsg);
                        AwesomeReportUtil.report(5, 1, errMsg, roundId);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "CgiReportTestVideoUpload Success delete local file and db " );
                        AwesomeReportUtil.report(8, 0, "", roundId);
                        deleteFileAndDb(roundId);
                    }
                });
    }

    /**
     * Limits come from config in MB and are converted to bytes, so 500 gives 524288000. The daily
     * check runs before the total check, and each prunes only when its limit is exceeded.
     */
    private void checkVideoCacheLimit() {

        long todayLimitSize = WXGameDataCenter.getInstance().getConfigModel().getDailyStorageLimit() * 1024L * 1024;// 单位 MB
        long todayTotalSize = gameRecordDbDao.queryTodayRecordSizeBytes();
        Log.d(TAG, "今日录制大小:%d , 今日限制大小:%d ", todayTotalSize, todayLimitSize);

        if (todayTotalSize > todayLimitSize) {
            deleteVideoByStorageLimit(todayLimitSize, todayTotalSize, true);
        }
        long totalAllSize = gameRecordDbDao.queryTotalSizeBytes();
        long localTotalLimitSize = WXGameDataCenter.getInstance().getConfigModel().getTotalStorageLimit() * 1024L * 1024;
        Log.d(TAG, "本地录制存储大小:%d , 本地总量限制大小:%d ", totalAllSize, localTotalLimitSize);

        if (totalAllSize > localTotalLimitSize) {
            deleteVideoByStorageLimit(localTotalLimitSize, totalAllSize, false);
        }
    }

    /**
     * Walks the rows from the lowest score, deleting only rows at status 5 and subtracting their
     * sizes, until the running total drops below the limit. Returns true if it got there and false
     * if the rows ran out. Rows in other statuses count toward the total but are never removed
     * here.
     */
    private boolean deleteVideoByStorageLimit(long limitSize, long totalSize, boolean isDailyLimit) {
        Log.i(TAG, "deleteVideoForCapacity limitSizeBytes %d  totalSizeBytes %d isDailyLimit = %b", limitSize, totalSize, isDailyLimit);
        boolean limitResolved = false;
        // 最低分回合开始遍历删除
        List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryAll();
        List<GameRecordInfo> gameRecordInfoListOrder = WxGameAwesome.orderByLowestScore(gameRecordInfoList); //根据分数排序
        if (gameRecordInfoListOrder != null && !gameRecordInfoListOrder.isEmpty()) {
            for (int i = 0; i < gameRecordInfoListOrder.size(); i++) {
                GameRecordInfo gameRecordInfo = gameRecordInfoListOrder.get(i);
                if (gameRecordInfo != null && gameRecordInfo.getFlowStatus() == 5) {
                    totalSize = totalSize - gameRecordInfo.getAllVideoSize();
                    Log.d(TAG, "遍历查找最低分 --- roundId %s，score ： %d ,createTime %d", gameRecordInfo.getRoundId(), gameRecordInfo.getScore(), gameRecordInfo.getStartRecordTimeMs());
                    deleteFileAndDb(gameRecordInfo);
                }
                if (totalSize < limitSize) {
                    limitResolved = true;
                    break;
                }
            }
        }
        return limitResolved;
    }

    /**
     * Clears any retry count, so a later reply for the same round starts from zero.
     */
    private void deleteAndReport(String roundId) {
        uploadRetryMap.remove(roundId);
        deleteFileAndDb(roundId);
        AwesomeReportUtil.report(9, 0, "", roundId);
    }

    private void changeStatusToWaitInList(String roundId, int score) {
        gameRecordDbDao.updateStatusAndScore(roundId, 5, score);
    }

    /**
     * Checks the single-video size first, then today's uploaded total, against the wifi or
     * non-wifi limits in MB; -1 turns a limit off. A limit of 50 becomes 52428800 bytes, so a 60
     * MB video on wifi is blocked. Only the wifi single-size hit deletes the round.
     */
    private boolean isInterceptedVideoUpload(GameRecordInfo gameRecordInfo) {
        String roundId = gameRecordInfo.getRoundId();
        boolean isInWifiState = NetworkUtil.isWifiState(mApplicationContext);
        if (isInWifiState) {
            if (WXGameDataCenter.getInstance().getConfigModel().getWifiSingleVideoUploadLimit() != -1 && gameRecordInfo.getAllVideoSize() > WXGameDataCenter.getInstance().getConfigModel().getWifiSingleVideoUploadLimit() * 1024L * 1024) {
                Log.w(TAG, "Intercept And delete uploadVideo in wifi roundId = %s  videoSize = %d , wifiSingleLimit = %d", roundId, gameRecordInfo.getAllVideoSize(), WXGameDataCenter.getInstance().getConfigModel().getWifiSingleVideoUploadLimit());
                deleteFileAndDb(gameRecordInfo);
                AwesomeReportUtil.report(16, 5, "", roundId);
                return true;
            }
        } else {
            if (WXGameDataCenter.getInstance().getConfigModel().getNonWifiSingleVideoUploadLimit() != -1 && gameRecordInfo.getAllVideoSize() > WXGameDataCenter.getInstance().getConfigModel().getNonWifiSingleVideoUploadLimit() * 1024L * 1024) {
                Log.w(TAG, "Intercept uploadVideo in non wifi roundId = %s  videoSize = %d , Limit = %d", roundId, gameRecordInfo.getAllVideoSize(), WXGameDataCenter.getInstance().getConfigModel().getNonWifiSingleVideoUploadLimit());
                AwesomeReportUtil.report(13, 5, "", roundId);
                return true;
            }
        }
        // The stored total does not include this video. One upload can therefore push the total
        // past the limit, and only the uploads after it are blocked.
        long todayUploadedSize = AwesomeSpManager.getInstance(mApplicationContext).getTodayUploadSize();
        if (isInWifiState) {
            if (WXGameDataCenter.getInstance().getConfigModel().getWifiDailyUploadLimit() != -1 && todayUploadedSize > WXGameDataCenter.getInstance().getConfigModel().getWifiDailyUploadLimit() * 1024L * 1024) {
                Log.w(TAG, "Intercept uploadVideo in wifi roundId = %s  videoSize = %d , WifiDailyUploadLimit = %d todayUploadedSize = %d", roundId, gameRecordInfo.getAllVideoSize(), WXGameDataCenter.getInstance().getConfigModel().getWifiDailyUploadLimit(), todayUploadedSize);
                AwesomeReportUtil.report(12, 6, "", roundId);
                return true;
            }
        } else {
            if (WXGameDataCenter.getInstance().getConfigModel().getNonWifiDailyUploadLimit() != -1 && todayUploadedSize > WXGameDataCenter.getInstance().getConfigModel().getNonWifiDailyUploadLimit() * 1024L * 1024) {
                Log.w(TAG, "Intercept uploadVideo in non wifi roundId = %s  videoSize = %d , NonWifiDailyUploadLimit = %d todayUploadedSize = %d", roundId, gameRecordInfo.getAllVideoSize(), WXGameDataCenter.getInstance().getConfigModel().getNonWifiDailyUploadLimit(), todayUploadedSize);
                AwesomeReportUtil.report(13, 6, "", roundId);
                return true;
            }
        }
        return false;
    }

    private void checkVideoMaxCntCache() {
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryAll();
                if (Utils.isNullOrEmpty(gameRecordInfoList)) return;
                for (GameRecordInfo gameRecordInfo : gameRecordInfoList) {
                    gameRecordInfo.getAllVideoSize();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and deletes every round directory and row, including a round
     * still being recorded or uploaded.
     */
    public void clearAllVideo() {
        List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryAll();
        if (Utils.isNullOrEmpty(gameRecordInfoList)) return;
        Log.i(TAG, "clearAllVideo in db and local file");
        for (GameRecordInfo gameRecordInfo : gameRecordInfoList) {
            Utils.deleteAll(gameRecordInfo.getPathDir());
            gameRecordDbDao.deleteByRoundId(gameRecordInfo.getRoundId());
        }
    }

    // 定时清理过期视频
    public void clearExpiredVideo() {
        // Rows at status 4 or 8 are kept for seven days from the recording start (604800000 ms)
        // and other rows for three days (259200000 ms). Expired rows at 4 or 8 are reported with
        // code 14 before deletion.
        List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryAll();
        if (Utils.isNullOrEmpty(gameRecordInfoList)) return;
        for (GameRecordInfo gameRecordInfo : gameRecordInfoList) {
            if ((gameRecordInfo.getFlowStatus() == 8) || (gameRecordInfo.getFlowStatus() == 4)) {
                if (System.currentTimeMillis() - gameRecordInfo.getStartRecordTimeMs() > 1000L * 60 * 60 * 24 * 7) { // 7 天
                    Utils.deleteAll(gameRecordInfo.getPathDir());
                    Log.d(TAG, "clearExpiredVideo NeedUploadVideo roundId %s", gameRecordInfo.getRoundId());
                    gameRecordDbDao.deleteByRoundId(gameRecordInfo.getRoundId());
                    AwesomeReportUtil.report(14, 0, "", gameRecordInfo.getRoundId());
                }
                continue;
            }
            if (gameRecordInfo.getFlowStatus() != 8) {
                if (System.currentTimeMillis() - gameRecordInfo.getStartRecordTimeMs() > 1000L * 60 * 60 * 24 * 3) { // 3 天
                    Utils.deleteAll(gameRecordInfo.getPathDir());
                    Log.d(TAG, "clearExpiredVideo WaitInList roundId %s", gameRecordInfo.getRoundId());
                    gameRecordDbDao.deleteByRoundId(gameRecordInfo.getRoundId());
                }
            }
        }
    }

    // 检查本地回合状态, 向服务端查询回合状态或补报已上传的视频
    public void checkLocalVideoStatus() {
        // Rows whose directory is gone count as status 6. Those are deleted, as are rows at 1, 2,
        // 10 and any unknown status. A row at 9 with a stored video URL has its video report sent
        // again. Rows at 3 or 7 ask the server with status 1. Rows at 4 or 8 ask with status 3 and
        // the score, and rows at 5 with status 4 and the score.
        ioThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryAll();
                if (Utils.isNullOrEmpty(gameRecordInfoList)) {
                    Log.w(TAG, "checkLocalVideoStatus db have no record");
                    return;
                }
                List<WxGameRoundInfo> listForQueryServer = new ArrayList<>();
                List<GameRecordInfo> listForReportVideo = new ArrayList<>();
                for (GameRecordInfo gameRecordInfo : gameRecordInfoList) {
                    int flowStatus = gameRecordInfo.getFlowStatus();
                    WxGameRoundInfo roundInfo = null;
                    if(!Utils.fileExists(gameRecordInfo.getPathDir()))
                        flowStatus = 6;
                    switch (flowStatus) {
                        case 9: {
                            if (!Utils.isNullOrEmpty(gameRecordInfo.getGameVideoInfoList())) {
                                GameVideoInfoModel gameVideoInfoModel = gameRecordInfo.getGameVideoInfoList().get(0);
                                if (!TextUtils.isEmpty(gameVideoInfoModel.getCosPath())) {
                                    listForReportVideo.add(gameRecordInfo);
                                }
                            }
                        }
                        break;
                        case 6: // 异常情况
                        case 1:
                        case 2:
                        case 10:{
                            deleteFileAndDb(gameRecordInfo);
                        }
                            break;
                        case 3:
                        case 7:
                            roundInfo = new WxGameRoundInfo(gameRecordInfo.getRoundId(), 1);
                            break;
                        case 4:
                        case 8:
                            roundInfo = new WxGameRoundInfo(gameRecordInfo.getRoundId(), 3, gameRecordInfo.getScore());
                            break;
                        case 5:
                            roundInfo = new WxGameRoundInfo(gameRecordInfo.getRoundId(), 4, gameRecordInfo.getScore());
                            break;
                        default:
                            deleteFileAndDb(gameRecordInfo);
                            break;
                    }
                    if(roundInfo!=null)
                        listForQueryServer.add(roundInfo);
                }

                if (!Utils.isNullOrEmpty(listForQueryServer)) {
                    Log.i(TAG, "checkLocalVideoStatus  listForQueryServer.size = " + listForQueryServer.size());
                    new CgiGetRoundStatus().getRoundStatus(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                            listForQueryServer, new CgiGetRoundStatus.CgiGetRoundStatusCallback() {
                                @Override
                                public void onFailed(String err) {
                                    Log.e(TAG, "CgiGetRoundStatus " + err);
                                }

                                @Override
                                public void onSuccess(List<WxGameRoundInfo> roundInfoList) {
                                    if (Utils.isNullOrEmpty(roundInfoList)) {
                                        Log.w(TAG, "CgiGetRoundStatus roundInfoList is empty");
                                        return;
                                    }
                                    Log.i(TAG, "CgiGetRoundStatus roundInfoList size = %d", roundInfoList.size());
                                    for (WxGameRoundInfo roundInfo : roundInfoList) {
                                        // A reply of 5 re-reports with the event URL the row holds.
                                        GameRecordInfo row = GameRecordDbDao.getInstance(mApplicationContext).selectByRoundId(roundInfo.round_id);
                                        handleNextStatus(roundInfo.round_status, roundInfo.score, roundInfo.round_id,
                                                row == null ? null : row.getEventCosPath(), true);
                                    }
                                }
                            });
                }

                if (!Utils.isNullOrEmpty(listForReportVideo)) {
                    for (GameRecordInfo gameRecordInfo : listForReportVideo) {
                        if (Utils.isNullOrEmpty(gameRecordInfo.getGameVideoInfoList())) {
                            continue;
                        }
                        String cosPath = gameRecordInfo.getGameVideoInfoList().get(0).getCosPath();
                        if (TextUtils.isEmpty(cosPath)) {
                            continue;
                        }
                        // Sends the report again for rows at 9; on success the round is deleted.
                        reportVideoUpload(gameRecordInfo.getRoundId(), cosPath, gameRecordInfo.getPathDir());
                    }
                }

            }
        });
    }

    /**
     * Exposes the shared pool, so other classes can queue work on the same threads.
     */
    public ThreadPoolExecutor getIoThreadPoolExecutor() {
        return ioThreadPoolExecutor;
    }

    public void retryUploadVideoInWifi()
     {
        // Only rows at status 4 are queued, and VideoUploadManager receives them in one batch.
        List<GameRecordInfo> gameRecordInfoList = gameRecordDbDao.queryByStatus(4);
        if (Utils.isNullOrEmpty(gameRecordInfoList)) {
            Log.i(TAG, "retryUploadInWifi dont have video to upload");
            return;
        }
        List<String> roundIdsNotRecord = new ArrayList<>();
        for (GameRecordInfo gameRecordInfo : gameRecordInfoList) {
            Log.i(TAG, "retryUploadInWifi video to upload, roundId = %s", gameRecordInfo.getRoundId());
            roundIdsNotRecord.add(gameRecordInfo.getRoundId());
        }
        VideoUploadManager.getInstance(mApplicationContext).addTasks(roundIdsNotRecord);
    }

    /**
     * Returns an empty string when no round is in progress.
     */
    public String getCurrentRoundId(){
        return currentRoundId;
    }
}
