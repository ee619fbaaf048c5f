/*
 * Reports to the game server that a round's event clip has been uploaded to storage, and passes
 * the server's reply back through CgiReportEventUploadCallback. reportEventUpload builds a JSON
 * body from the user, the round with its start time, the storage URL and two version strings,
 * posts it through WxCgiBasePostRequest and returns at once. The OkHttp callback hands the
 * response text to handleServerResponse, which yields the round's status and score as the server
 * now sees them plus the ids listed under upload_round_info. Results arrive on an OkHttp worker
 * thread.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiReportEventUpload {

    private static final String TAG = "WXGameLive.CgiReportEventUpload";

    /**
     * Set on each reportEventUpload call and read when the reply arrives, so only the latest
     * caller's callback receives results.
     */
    private CgiReportEventUploadCallback callback;

    /**
     * 描述：任务事件上传回调函数
     */
    public interface CgiReportEventUploadCallback {
        /**
         * The round is rebuilt from the reply, and the list holds the non-empty round ids from
         * upload_round_info; it can be empty.
         */
        public void onSuccess(WxGameRoundInfo roundInfo, List<String> needUploadRoundList);
        public void onFailed(String errStr);
    }

    /**
     * 描述：上报event 已经上传到cos的情况
     */
    public void reportEventUpload(WxGameUserInfo userInfo, WxGameRoundInfo roundInfo,
                                  String cosUrl,
                                  long timeStamp,
                                  CgiReportEventUploadCallback callback) {
        // The callback is not null-checked; with null, every result is dropped because both
        // delivery paths test the field first.
        this.callback = callback;

        // 设置请求cgi 接口
        String requestUrl = "https://game.weixin.qq.com/cgi-bin/gamewonderfulvideoaccesswap/reporteventupload?access_token=" + userInfo.access_token;

        // 设置请求body
        JSONObject requestJson = new JSONObject();
        try {
            JSONObject cosInfoJson = new JSONObject();
            cosInfoJson.put("cos_url",cosUrl);

            JSONObject roundInfoJson = roundInfo.getJsonObj();
            // The start time is added to the JSON object returned by getJsonObj and sent as given,
            // with no unit conversion.
            roundInfoJson.put("round_start_time", timeStamp);

            requestJson.put("user",userInfo.getJsonObj());
            requestJson.put("round_info",roundInfoJson);
            requestJson.put("cos_info",cosInfoJson);
            // game_version is read from the data center at request time, while sdk_version is a
            // fixed literal.
            requestJson.put("game_version", WXGameDataCenter.getInstance().getGameVersion());
            requestJson.put("sdk_version", "1.3.5.202405020953");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "requestJson = %s ", requestJson.toString());

        Call call = WxCgiBasePostRequest.getInstance().callRequest(requestUrl, requestJson.toString());

        // Asynchronous: the method returns before the reply, and both hooks run on an OkHttp
        // worker thread.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                onFailed("CgiReportEventUpload onFailure msg =" + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The HTTP status is not checked; any body is parsed and its errcode decides the
                // outcome.
                if (response.body() != null) {
                    String responseString = response.body().string();
                    Log.d(TAG, "Http callback onResponse body = %s", responseString);
                    handleServerResponse(responseString);
                } else {
                    onFailed("CgiReportEventUpload onResponse body is null");
                }
            }
        });
    }

    private void onFailed(String errMsg) {
        if (callback != null) {
            callback.onFailed(errMsg);
        }
    }

    private void handleServerResponse(String responseString) {
        if (responseString != null && responseString.length() > 0) {
            try {
                // 解析服务器返回的JSON
                JSONObject jsonData = new JSONObject(responseString);
                // 读取发包返回标志位
                int errCode = jsonData.optInt("errcode", -1);
                // A missing errcode defaults to -1 and is treated as a failure.
                if (errCode == 0) {
                    // A missing data or round_info field yields an empty string that the JSON
                    // constructors reject, sending control to the catch block.
                    JSONObject dataJson = new JSONObject(jsonData.optString("data", ""));
                    String roundInfoString = dataJson.optString("round_info", "");
                    JSONObject roundInfoJson = new JSONObject(roundInfoString);
                    // No field here is validated: a reply lacking them still succeeds with status
                    // -1, score 0 and an empty round id.
                    int roundStatus = roundInfoJson.optInt("round_status", -1);
                    int eventScore = roundInfoJson.optInt("event_score", 0);
                    String roundId = roundInfoJson.optString("round_id");

                    List<String> needUploadRoundList = new ArrayList<>();
                    // upload_round_info is required; if absent, the empty string makes JSONArray
                    // throw and the whole reply is reported as a failure even though round_info
                    // parsed.
                    JSONArray uploadRoundInfoArray = new JSONArray(dataJson.optString("upload_round_info", ""));
                    if (uploadRoundInfoArray.length() > 0) {
                        for (int i = 0; i < uploadRoundInfoArray.length(); i++) {
                            // Each element is turned into text and parsed again, so a non-object
                            // element throws; for [{"round_id":"r1"},{}] the list becomes ["r1"].
                            JSONObject uploadRoundJson = new JSONObject(uploadRoundInfoArray.get(i).toString());
                            String uploadRoundId = uploadRoundJson.optString("round_id", "");
                            if (!TextUtils.isEmpty(uploadRoundId)) {
                                needUploadRoundList.add(uploadRoundId);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(new WxGameRoundInfo(roundId, roundStatus, eventScore), needUploadRoundList);
                    }
                } else {
                    String errMsg = jsonData.optString("errmsg", "");
                    onFailed(String.format(" errCode = %d errMsg = %s", errCode, errMsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed("CgiReportEventUpload handleResponse exception :" + e.getMessage());
            }
        } else {
            onFailed("CgiReportEventUpload onResponse body response is null ");
        }
    }

}
