/*
 * Holds the upload state of one recorded video clip: its round id, local file path, remote storage
 * path, retry count, upload state and resume data. convertFromJson and getJsonObj use the same
 * KEY_ constants, so an object can be saved as JSON and read back field by field. Upload state is
 * a plain int whose expected values are listed in WXVideoUploadState.
 */
package com.tencent.wx.gamelive.awesome.db;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频信息model
 */
public class GameVideoInfoModel {
    /**
     * JSON key names shared by convertFromJson and getJsonObj. Renaming one changes the stored
     * format, and JSON saved under the old key would read back as a default value.
     */
    public static final String KEY_ROUNDID = "roundId";
    public static final String KEY_FILEPATH = "filepath";
    public static final String KEY_COS_PATH = "cosPath";
    public static final String KEY_RETRYCNT = "retryCnt";
    public static final String KEY_UPLOAD_STATUS = "uploadState";
    public static final String KEY_RESUME_DATA = "resumeData";

    private String roundId;
    private String localFilePath;
    private String cosPath;
    private int retryCnt;
    /**
     * Starts as NONE (0). convertFromJson's optInt also yields 0 when the key is missing, so a
     * record without this key reads back as NONE.
     */
    private int uploadState = WXVideoUploadState.NONE;
    private long resumeData;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public int getRetryCnt() {
        return retryCnt;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public long getResumeData() {
        return resumeData;
    }

    public void setResumeData(long resumeData) {
        this.resumeData = resumeData;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    @Override
    public String toString() {
        return "GameVideoInfoModel{" +
                "roundId='" + roundId + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", cosPath='" + cosPath + '\'' +
                ", retryCnt=" + retryCnt +
                ", uploadState=" + uploadState +
                ", resumeData=" + resumeData +
                '}';
    }

    /**
     * A null argument returns early and leaves every field unchanged. A missing string key gives
     * an empty string, not null, and a missing number key gives 0.
     */
    public void convertFromJson(JSONObject modelJson) {
        if (null == modelJson) {
            return ;
        }

        roundId = modelJson.optString( KEY_ROUNDID );
        localFilePath = modelJson.optString( KEY_FILEPATH );
        cosPath = modelJson.optString( KEY_COS_PATH );

        retryCnt = modelJson.optInt( KEY_RETRYCNT );
        uploadState = modelJson.optInt( KEY_UPLOAD_STATUS );
        // optLong keeps values beyond the int range that optInt would lose.
        resumeData = modelJson.optLong( KEY_RESUME_DATA );

    }

    /**
     * A JSONObject put with a null value drops the key, so a null path or round id is omitted here
     * and reads back as an empty string. If a put throws, the error is logged and the partly
     * filled object is still returned.
     */
    public JSONObject getJsonObj(){
        JSONObject j = new JSONObject();
        try {
            j.put( KEY_ROUNDID , roundId );
            j.put( KEY_FILEPATH , localFilePath );
            j.put( KEY_COS_PATH , cosPath );

            j.put( KEY_RETRYCNT , retryCnt );
            j.put( KEY_UPLOAD_STATUS , uploadState );
            j.put( KEY_RESUME_DATA , resumeData );
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WXGameLive.GameVideoInfoModel", e.getMessage());
        }

        return j;
    }

    /**
     * These are the values used for uploadState. setUploadState and convertFromJson accept any int
     * without checking it against this list.
     */
    public @interface WXVideoUploadState {
        int NONE = 0;
        int UPLOADING = 1;
        int FAILED = 2;
        int SUCCESS = 3;
        int INTERRUPT = 4;
    }


}
