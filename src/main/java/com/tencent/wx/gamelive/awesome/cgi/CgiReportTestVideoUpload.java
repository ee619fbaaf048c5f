/*
 * Reports that an automated-test video has been uploaded to storage, reusing
 * CgiReportVideoUpload's callback interface so the caller learns only success or an error message.
 * reportVideoUpload posts the user, round, storage URL, device info and fixed version strings
 * through WxCgiBasePostRequest and returns at once. When the reply arrives on an OkHttp worker
 * thread, handleServerResponse treats errcode 0 as success and anything else as failure.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CgiReportTestVideoUpload {

    private static final String TAG = "WXGameLive.CgiReportTestVideoUpload";

    /**
     * Shares CgiReportVideoUpload's callback type; replaced on every call, so only the latest
     * caller receives results.
     */
    private CgiReportVideoUpload.CgiReportVideoUploadCallback callback;

    /**
     * 描述：上报自动化测试视频已经上传到cos的情况
     */
    public void reportVideoUpload(WxGameUserInfo userInfo, WxGameRoundInfo roundInfo,
                                  String cosUrl,
                                  CgiReportVideoUpload.CgiReportVideoUploadCallback callback) {
        this.callback = callback;

        // 设置请求cgi 接口
        String requestUrl = "https://game.weixin.qq.com/cgi-bin/gamewonderfulvideoaccesswap/videoautotestupload?access_token=" + userInfo.access_token;

        // 设置请求body
        JSONObject requestJson = new JSONObject();
        // A failing put stops the remaining fields from being added, but the request is still
        // sent.
        try {
            JSONObject cosInfoJson = new JSONObject();
            cosInfoJson.put("cos_url", cosUrl);

            requestJson.put("user", userInfo.getJsonObj());
            requestJson.put("round_info", roundInfo.getJsonObj());
            requestJson.put("cos_info", cosInfoJson);
            // Device info is taken from the data center when the request is built.
            requestJson.put("device_info", WXGameDataCenter.getInstance().getCgiDeviceInfo().getJsonObj());
            // Both version fields are fixed literals here, not the data center's values.
            requestJson.put("game_version", "1.0.0");
            requestJson.put("sdk_version", "1.3.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "requestJson = %s ", requestJson.toString());

        Call call = WxCgiBasePostRequest.getInstance().callRequest(requestUrl, requestJson.toString());

        // enqueue returns immediately; the hooks below run later on an OkHttp worker thread.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                onFailed("CgiReportVideoUpload onFailure msg =" + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Any response with a body is parsed regardless of HTTP status; errcode decides
                // the result.
                if (response.body() != null) {
                    String responseString = response.body().string();
                    Log.i(TAG, "Http callback onResponse body = %s", responseString);
                    handleServerResponse(responseString);
                } else {
                    onFailed("CgiReportTestVideoUpload onResponse body is null");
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
                // Success needs errcode to be exactly 0; a missing errcode defaults to -1, and no
                // other reply field is read.
                if (errCode == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    String errMsg = jsonData.optString("errmsg", "");
                    onFailed(String.format(" errCode = %d errMsg = %s", errCode, errMsg));
                }
            } catch (JSONException e) {
                // Malformed JSON in the reply is reported through onFailed with the parser's
                // message.
                e.printStackTrace();
                onFailed("CgiReportTestVideoUpload handleResponse exception :" + e.getMessage());
            }
        } else {
            onFailed("CgiReportTestVideoUpload onResponse body response is null ");
        }
    }

}
