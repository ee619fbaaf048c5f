/*
 * Asks the game server for the current status of a batch of rounds and hands the parsed rounds
 * back through a callback. getRoundStatus serialises the user and every requested round into one
 * JSON body, posts it through the shared WxCgiBasePostRequest, and returns at once. The OkHttp
 * callback later passes the response text to handleServerResponse, which turns it into
 * WxGameRoundInfo objects or an error message. Both outcomes reach the caller on an OkHttp worker
 * thread, through the callback kept in the field.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;
import com.tencent.wx.gamelive.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiGetRoundStatus {

    private static final java.lang.String TAG = "WXGameLive.CgiGetRoundStatus";

    /**
     * Holds the callback of the most recent getRoundStatus call, and both failure and success
     * paths read it, so a reply to an earlier request still in flight goes to whichever callback
     * was stored last.
     */
    private CgiGetRoundStatusCallback callback;

    /**
     * 描述：获取对局结果回调
     */
    public interface CgiGetRoundStatusCallback {
        /**
         * 描述：回调成功
         *
         * @param roundInfoList
         */
        void onSuccess(List<WxGameRoundInfo> roundInfoList);

        /**
         * 描述：回调失败
         *
         * @param errMsg
         */
        void onFailed(String errMsg);
    }

    /**
     * 描述：调用CGI接口获取对局状态
     *
     * @param needRoundList
     * @param callback
     */
    public void getRoundStatus(WxGameUserInfo userInfo, List<WxGameRoundInfo> needRoundList, CgiGetRoundStatusCallback callback){
        // A null or empty list fails at once on the caller's thread, before the callback is stored
        // and before any request is made.
        if (Utils.isNullOrEmpty(needRoundList)) {
            callback.onFailed("roundInfoList isNullOrEmpty");
            return;
        }
        this.callback = callback;
        // 设置请求cgi 接口
        String requestUrl = "https://game.weixin.qq.com/cgi-bin/gamewonderfulvideoaccesswap/getroundstatus?access_token=" + userInfo.access_token;

        JSONArray jsonArray = new JSONArray();
        for (WxGameRoundInfo info : needRoundList) {
            jsonArray.put(info.getJsonObj());
        }
        // 设置请求body
        JSONObject requestJson = new JSONObject();
        // If a put throws, the stack trace is printed and the request is still sent with whatever
        // fields were added before it.
        try {
            requestJson.put("user",userInfo.getJsonObj());
            requestJson.put("round_info",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "requestJson = %s ", requestJson.toString());

        // enqueue makes the call asynchronous: this method returns before any result, and the two
        // hooks below run on an OkHttp worker thread.
        Call call = WxCgiBasePostRequest.getInstance().callRequest(requestUrl, requestJson.toString());

        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                onFailed("onFailure msg =" + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The HTTP status code is not looked at; any response with a body is parsed, and
                // its errcode decides success. string() reads the whole body and can be called
                // only once.
                if (response.body() != null) {
                    String responseString = response.body().string();
                    Log.d(TAG, "Http callback onResponse body = %s", responseString);
                    handleServerResponse(responseString);
                } else {
                    onFailed("onResponse body is null");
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
                // A missing errcode defaults to -1, so only an explicit 0 counts as success.
                if (errCode == 0) {
                    // A missing data field gives an empty string, which the JSONObject constructor
                    // rejects; that JSONException ends in the catch below as a failure.
                    JSONObject dataJson = new JSONObject(jsonData.optString("data", ""));
                    String roundStatusListString = dataJson.optString("round_info");
                    // optString returns the round_info array as text, which is parsed again here;
                    // a missing field fails the same way.
                    JSONArray roundStatusArray = new JSONArray(roundStatusListString);
                    if (roundStatusArray.length() > 0) {
                        List<WxGameRoundInfo> roundStatusList = new ArrayList<>();
                        for (int i = 0; i < roundStatusArray.length(); i++) {
                            JSONObject roundStatusObj = roundStatusArray.getJSONObject(i);
                            String roundId = roundStatusObj.optString("round_id");
                            int roundStatus = roundStatusObj.optInt("round_status", -1);
                            int eventScore = roundStatusObj.optInt("event_score", -1);
                            // Entries without a round_id or round_status are dropped, while a
                            // missing event_score stays -1: for
                            // [{"round_id":"a","round_status":2},{"round_status":1}] the list
                            // holds only round a, status 2, score -1.
                            if (!TextUtils.isEmpty(roundId) && roundStatus != -1) {
                                roundStatusList.add(new WxGameRoundInfo(roundId, roundStatus, eventScore));
                            }
                        }
                        // An empty array is a failure, but if the filter above drops every entry,
                        // onSuccess still runs with an empty list.
                        if (callback != null) {
                            callback.onSuccess(roundStatusList);
                        }
                    } else {
                        onFailed("round_info_list is empty");
                    }
                } else {
                    String errMsg = jsonData.optString("errmsg", "");
                    // For errcode 5 and errmsg "bad" the message is " errCode = 5 errMsg = bad",
                    // leading space included.
                    onFailed(String.format(" errCode = %d errMsg = %s", errCode, errMsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed("handleResponse exception :" + e.getMessage());
            }
        } else {
            onFailed("onResponse body response is null ");
        }
    }
}
