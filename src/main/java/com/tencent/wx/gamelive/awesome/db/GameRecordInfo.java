/*
 * Holds one game round's record in the form GameRecordDbDao stores, and converts it to and from a
 * database row. The video list is the only field that changes shape: getVideoJsonArrayStr turns it
 * into a JSON array string for the gameVideoModels column, and convertFromCursor parses that
 * string back into GameVideoInfoModel objects. The two booleans travel as 1 or 0 integers, and
 * WXOneRoundFlowStatus supplies the int codes kept in flowStatus.
 */
package com.tencent.wx.gamelive.awesome.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRecordInfo {

    /**
     * Its members are implicitly public static final ints, codes 1 to 10. They are stored raw in
     * the flowStatus column and used as query arguments, so renumbering a code changes the meaning
     * of rows already saved.
     */
    public @interface WXOneRoundFlowStatus {

        int StartRecord = 1;
        int EndRecord = 2;
        int EventsUploaded = 3;
        int NeedUploadVideo = 4;
        int WaitInList = 5;
        int NeedDelete = 6;
        /**
         * 事件分析中
         */
        int EventAnalysing = 7;
        int VideoUploading = 8;
        /**
         * VideoUpload完毕
         */
        int VideoUploaded = 9;
        /**
         * 整个流程完成包括事件上传和视频上传
         */
        int AllFinish = 10;

    }

    private String roundId;

    private String pathDir; //该局事件存储目录

    /**
     * Holds a WXOneRoundFlowStatus code, but the setter takes any int without checking it.
     */
    private int flowStatus; //事件状态

    private int score; //得分

    /**
     * Saved in the startRecordTimeUs column, which sets the list order and today's window in the
     * DAO.
     */
    private long startRecordTimeMs; // 开始录制的时间

    private String eventCosPath; // 事件文件保存的cos路径

    /**
     * Stays null until it is set, or until convertFromCursor reads a non-empty JSON string.
     */
    private List<GameVideoInfoModel> gameVideoInfoList; // 一轮里所有视频信息

    /**
     * Added up by the DAO's size queries as a byte count.
     */
    private long allVideoSize;

    private boolean isAutoTest; // 是否是测试录制

    private boolean isSegment; // 是否分段录制

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public String getPathDir() {
        return pathDir;
    }

    public void setPathDir(String pathDir) {
        this.pathDir = pathDir;
    }

    public int getFlowStatus() {
        return flowStatus;
    }

    public void setFlowStatus(int flowStatus) {
        this.flowStatus = flowStatus;
    }

    public long getStartRecordTimeMs() {
        return startRecordTimeMs;
    }

    public void setStartRecordTimeMs(long startRecordTimeMs) {
        this.startRecordTimeMs = startRecordTimeMs;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getEventCosPath() {
        return eventCosPath;
    }

    public void setEventCosPath(String eventCosPath) {
        this.eventCosPath = eventCosPath;
    }

    public List<GameVideoInfoModel> getGameVideoInfoList() {
        return gameVideoInfoList;
    }

    public void setGameVideoInfoList(List<GameVideoInfoModel> gameVideoInfoList) {
        this.gameVideoInfoList = gameVideoInfoList;
    }

    public long getAllVideoSize() {
        return allVideoSize;
    }

    public void setAllVideoSize(long allVideoSize) {
        this.allVideoSize = allVideoSize;
    }

    public boolean isAutoTest() {
        return isAutoTest;
    }

    public void setAutoTest(boolean autoTest) {
        isAutoTest = autoTest;
    }

    public boolean isSegment() {
        return isSegment;
    }

    public void setIsSegment(boolean segment) {
        isSegment = segment;
    }

    @Override
    public String toString() {
        return "GameRecordInfo{" +
                "roundId='" + roundId + '\'' +
                ", pathDir='" + pathDir + '\'' +
                ", eventStatus=" + flowStatus +
                ", score=" + score +
                ", startRecordTimeMs=" + startRecordTimeMs +
                ", eventCosPath='" + eventCosPath + '\'' +
                ", gameVideoInfoList='" + getVideoJsonArrayStr() + '\'' +
                ", allVideoSize='" + allVideoSize + '\'' +
                ", isAutoTest='" + isAutoTest + '\'' +
                ", isSegment='" + isSegment + '\'' +
                '}';
    }

    /**
     * Returns "" when Utils.isNullOrEmpty reports the list. Otherwise it puts each model's
     * getJsonObj into a JSON array in list order, so two models give a two-element array. toString
     * also calls this.
     */
    public String getVideoJsonArrayStr() {
        String jsonArrayStr = "";
        if (Utils.isNullOrEmpty(gameVideoInfoList)) {
            return jsonArrayStr;
        }

        JSONArray array = new JSONArray();
        for (GameVideoInfoModel gameVideoInfoModel : gameVideoInfoList) {
            array.put(gameVideoInfoModel.getJsonObj());
        }
        jsonArrayStr = array.toString();

        return jsonArrayStr;
    }

    /**
     * The caller must have moved the cursor onto a row. Each column is found by name, and
     * getColumnIndexOrThrow throws if the query left one out.
     */
    public void convertFromCursor(Cursor cursor) {
        if (cursor.getColumnNames() == null) {
            return;
        }
        roundId = cursor.getString(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_ROUNDID));
        pathDir = cursor.getString(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_PATHDIR));
        flowStatus = cursor.getInt(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_FLOW_STATUS));
        score = cursor.getInt(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_SCORE));
        startRecordTimeMs = cursor.getLong(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_START_RECORD_TIME_US));
        eventCosPath = cursor.getString(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_EVENT_COS_PATH));
        allVideoSize = cursor.getLong(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_ALL_VIDEO_SIZE));
        int autoTest = cursor.getInt(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_AUTO_TEST));
        // Any stored value other than 1, including 0, reads as false.
        isAutoTest = autoTest == 1;
        int isSeg = cursor.getInt(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_IS_SEGMENT));
        isSegment = isSeg == 1;

        String videoModelsJsonStr = cursor.getString(cursor.getColumnIndexOrThrow(GameRecordDbDao.COL_GAME_VIDEO_MODELS));

        // An empty string returns early and leaves gameVideoInfoList as it was, which is null on a
        // new object. So a record saved with no videos reads back with a null list, not an empty
        // one.
        if (TextUtils.isEmpty(videoModelsJsonStr)) {
            return;
        }
        // The list is replaced before parsing. On a JSONException it keeps the models parsed
        // before the failing element, and the error is logged rather than thrown.
        gameVideoInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(videoModelsJsonStr);
            // Step2 转化为List
            for (int i = 0; jsonArray.length() > 0 && i < jsonArray.length(); i++) {
                JSONObject modelJsonObj = jsonArray.getJSONObject(i);
                GameVideoInfoModel gameVideoInfoModel = new GameVideoInfoModel();
                gameVideoInfoModel.convertFromJson(modelJsonObj);
                gameVideoInfoList.add(gameVideoInfoModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WXgamelive.GameRecordInfo", "convertFromCursor error " + e.getMessage());
        }

    }
}
