/*
 * Builds and sends analytics events. Callers pass an operation id and error code from the
 * constants here. get29143ReportJson wraps them with device, app, SDK and user fields from
 * WXGameDataCenter, and report hands the result to CgiDataReport. report returns nothing: failures
 * are only logged and success is ignored, so callers never learn the outcome.
 */
package com.tencent.wx.gamelive.awesome;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.cgi.CgiDataReport;
import com.tencent.wx.gamelive.base.WXGameDataCenter;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AwesomeReportUtil {

    private static final String TAG = "WXGameLive.AwesomeReportUtil";
    public static final int LOG_NOT_EXIST = -100;

    /**
     * Operation ids placed in the OpId field of each report.
     */
    public static final int OP_ID_RECORD = 1;
    public static final int OP_ID_UPLOAD_EVENT = 2;
    public static final int OP_ID_ANALYSING_EVENT = 3;
    public static final int OP_ID_UPLOAD_VIDEO = 4;
    public static final int OP_ID_UPLOADED_VIDEO = 5;
    public static final int OP_ID_START_RECORD = 6;
    public static final int OP_ID_RECORD_INTERRUPT = 7;
    public static final int OP_ID_FINISH_UPLOAD = 8;
    public static final int OP_ID_FINISH_DELETE = 9;
    public static final int OP_ID_ENABLE_AWESOME = 10;
    public static final int OP_ID_HIT_UPLOAD = 11;
    public static final int OP_ID_LIMIT_BY_WIFI = 12;
    public static final int OP_ID_LIMIT_BY_NON_WIFI = 13;
    public static final int OP_ID_DELETE_BY_MAX_KEEP_DAY = 14;
    public static final int OP_ID_DELETE_BY_STORAGE_LIMIT = 15;
    public static final int OP_ID_DELETE_BY_SINGLE_WIFI_LIMIT = 16;
    public static final int OP_ID_DELETE_BY_CHECK_STATUS = 17;
    public static final int OP_ID_AWESOME_OFF_BY_STORAGE_LIMIT = 18;

    /**
     * 打印上传日志埋点
     */
    public static final int OP_ID_UPLOAD_LOG = 100;

    /***********************直播诊断临时上报**********************/

    /**
     * 直播诊断回放命中异常事件
     */
    public static final int OP_ID_LiVING_DIAGNOSIS_HIT_EXCEPTION = 100001;

    /**
     * 直播诊断回放删除
     */
    public static final int OP_ID_LiVING_DIAGNOSIS_DELETE = 100002;

    /***********************直播诊断临时上报**********************/

    public static final int DISABLE_AWESOME_CODE = 1;

    /**
     * 录像发生异常，无关联事件
     */
    public static final int RECORD_ERROR_NO_EVENT = -1;


    /**
     * Codes placed in the ErrorCode field alongside an OpId.
     */
    public static final int COMMON_HTTP_ERROR = 1;
    public static final int COMMON_SUCCESS_CODE = 0;
    public static final int ANALYSING_TIME_OUT = 4;

    public static final int ERROR_CODE_SINGLE_SIZE_LIMIT = 5;
    public static final int ERROR_CODE_DAILY_SIZE_LIMIT = 6;
    public static final int ERROR_CODE_TOTAL_SIZE_LIMIT = 7;

    /**
     * The user info and payload are read when report is called, not when the callback runs. The
     * failure callback logs the reason with the original opId, error code and message.
     */
    public static void report(int opId, int errorCode, String errMsg, String gamdId,
            String otherRemarkJsonStr) {
        CgiDataReport cgiDataReport = new CgiDataReport();
        cgiDataReport.report(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                get29143ReportJson(opId, errorCode, errMsg, gamdId, otherRemarkJsonStr),
                new CgiDataReport.CgiDataReportCallback() {
            @Override
            public void onFailed(String failMsg) {
                Log.e(TAG, "errMsg : %s, opId: %d , errorCode %d , reportErrMsg: %s", failMsg,
                        opId, errorCode, errMsg);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Passes an empty ExtInfo string, which get29143ReportJson then leaves out of the payload.
     */
    public static void report(int opId, int errorCode, String reportErrMsg, String gameId) {
       report(opId, errorCode, reportErrMsg, gameId, "");
    }

    /**
     * Sends the game user id as ExtInfo JSON with no game id. If the put fails, the object stays
     * empty, so "{}" is sent as ExtInfo.
     */
    public static void reportUploadLog(int opId, int errorCode, String reportErrMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("GameUserId",
                    WXGameDataCenter.getInstance().getWxGameUserInfo()
                            .game_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        report(opId, errorCode, reportErrMsg, "", jsonObject.toString());
    }

    /**
     * Produces {"log_id": 29143, "custom_data": {...}}. GameId, ErrorMsg and ExtInfo are added
     * only when non-empty, and ExtInfo is stored as a string, not a nested object. Example: opId
     * 2, errorCode 0 and no message give custom_data with OpId 2 and ErrorCode 0 and no ErrorMsg
     * key.
     */
    public static JSONObject get29143ReportJson(int opId, int errorCode, String reportErrMsg,
            String gameId, String otherRemarkJsonStr) {
        JSONObject data = new JSONObject();
        JSONObject reportJson = new JSONObject();
        try {
            data.put("log_id", 29143);
            reportJson.put("GameAppId", WXGameDataCenter.getInstance().getAppId());
            reportJson.put("OpenId", WXGameDataCenter.getInstance().getWxGameUserInfo().openid);
            reportJson.put("DeviceName", Build.BRAND + "_" + Build.MODEL);
            reportJson.put("Platform", 1);
            reportJson.put("OSVersion", Build.VERSION.RELEASE);
            reportJson.put("SDKVersion", WXGameDataCenter.getInstance().getSdkVersion());
            reportJson.put("OpId", opId);
            reportJson.put("ErrorCode", errorCode);
            if (!TextUtils.isEmpty(gameId))
                reportJson.put("GameId", gameId);
            reportJson.put("AppVersion", WXGameDataCenter.getInstance().getGameVersion());
            reportJson.put("ReportSource", 0);
            if (!TextUtils.isEmpty(reportErrMsg))
                reportJson.put("ErrorMsg", reportErrMsg);
            if (!TextUtils.isEmpty(otherRemarkJsonStr))
                reportJson.put("ExtInfo", otherRemarkJsonStr);
            data.put("custom_data", reportJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Null or empty input returns "" without encoding. Otherwise the string is form-encoded as
     * UTF-8, so "a b&c" becomes "a+b%26c"; an encoding failure is logged and also yields "".
     */
    public static String urlencodeExt(String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }
}
