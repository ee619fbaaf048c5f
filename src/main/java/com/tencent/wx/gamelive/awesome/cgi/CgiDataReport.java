/*
 * Uploads one report item to the service's data report endpoint and tells a callback whether it
 * was accepted. report wraps the item in a one-element report_list array, puts openid and
 * access_token into the query, and sends the post through AwesomeReportManager instead of the base
 * CGI request client that the other requests in this package use. The response text goes to
 * handleServerResponse, where errcode 0 calls onSuccess and every other outcome calls onFailed.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.AwesomeReportManager;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiDataReport {

    private static final String TAG = "WXGameLive.CgiDataReport";

    /**
     * Overwritten by each report call, so overlapping reports on one instance all answer to the
     * most recent callback.
     */
    private CgiDataReportCallback callback;

    public void report(WxGameUserInfo accessTokenInfo, JSONObject reportItem, CgiDataReportCallback cb) {
        this.callback = cb;
        String url = String.format("https://game.weixin.qq.com/cgi-bin/comm/datareport?openid=%s&access_token=%s",
                accessTokenInfo.openid,
                accessTokenInfo.access_token);

        JSONObject requestJsonObj = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            // The array always holds exactly one item, so sending several items takes several
            // calls. For example, an item {"k":1} is sent as {"report_list":[{"k":1}]}.
            list.put(reportItem);
            requestJsonObj.put("report_list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestJson = requestJsonObj.toString();

        Log.d(TAG, "requestJson = %s ", requestJson);

        AwesomeReportManager
                .getInstance()
                .callRequest(url, requestJson)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        onFailed("CgiDataReport onFailure msg =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.body() != null) {
                            String serverResponseString = response.body().string();

                            Log.d(TAG, "Http callback onResponse body = %s", serverResponseString);
                            handleServerResponse(serverResponseString);
                        } else {
                            onFailed("CgiDataReport onResponse body is null");
                        }

                    }
                });
    }

    private void onFailed(String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }

    }

    private void handleServerResponse(String serverResponseString) {
        if (serverResponseString == null || serverResponseString.length() <= 0) {
            onFailed("CgiDataReport onResponse body response is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(serverResponseString);

            // An absent errcode becomes -1, which fails. The failure message carries the numeric
            // code and errmsg, for example " errCode = 5 errMsg = bad".
            int err_code = jsonObject.optInt("errcode", -1);

            if (err_code == 0) {
                // success
                if(callback!=null){
                    callback.onSuccess();
                }

            } else {
                // server error
                String errMsg = jsonObject.optString("errmsg", "");

                onFailed(String.format(" errCode = %d errMsg = %s", err_code, errMsg));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onFailed("CgiDataReport handleResponse exception :" + e.getMessage());
        }
    }

    /**
     * onSuccess fires only for errcode 0. onFailed receives a text message for a network error, a
     * null or empty body, a non-zero errcode or unparsable JSON.
     */
    public interface CgiDataReportCallback {
        void onSuccess();

        void onFailed(String msg);
    }
}
