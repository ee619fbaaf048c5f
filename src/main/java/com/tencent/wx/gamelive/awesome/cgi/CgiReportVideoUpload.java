/*
 * Reports that a round's video has been uploaded to storage, together with the events recorded for
 * it, and tells the caller only success or an error message. reportVideoUpload builds a JSON body
 * from the user, round, storage URL, device info, versions and the parsed event list, posts it
 * through WxCgiBasePostRequest and returns at once. The reply is handled on an OkHttp worker
 * thread by handleServerResponse, where errcode 0 means success.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiReportVideoUpload {

    private static final String TAG = "WXGameLive.CgiReportVideoUpload";

    /**
     * Replaced on each reportVideoUpload call and read when the reply arrives, so a reply to an
     * earlier request reaches the latest callback.
     */
    private CgiReportVideoUpload.CgiReportVideoUploadCallback callback;

    /**
     * 描述：视频上传回调函数
     */
    public interface CgiReportVideoUploadCallback {
        /**
         * Takes no arguments because the server's reply carries nothing beyond errcode and errmsg
         * that this class reads.
         */
        public void onSuccess();
        public void onFailed(String errStr);
    }

    /**
     * 描述：上报视频已经上传到cos的情况
     */
    public void reportVideoUpload(WxGameUserInfo userInfo, WxGameRoundInfo roundInfo,
                                  String cosUrl, String eventsJsonStr,
                                  CgiReportVideoUpload.CgiReportVideoUploadCallback callback) {
        // Stored without a null check; with null, results are silently dropped since both delivery
        // paths test the field.
        this.callback = callback;

        // 设置请求cgi 接口
        String requestUrl = "https://game.weixin.qq.com/cgi-bin/gamewonderfulvideoaccesswap/reportvideoupload?access_token=" + userInfo.access_token;

        // 设置请求body
        JSONObject requestJson = new JSONObject();
        try {
            JSONObject cosInfoJson = new JSONObject();
            cosInfoJson.put("cos_url",cosUrl);

            requestJson.put("user",userInfo.getJsonObj());
            requestJson.put("round_info",roundInfo.getJsonObj());
            requestJson.put("cos_info",cosInfoJson);
            // Device info and both versions are read from the data center when the request is
            // built.
            requestJson.put("device_info", WXGameDataCenter.getInstance().getCgiDeviceInfo().getJsonObj());
            requestJson.put("game_version", WXGameDataCenter.getInstance().getGameVersion());
            requestJson.put("sdk_version", WXGameDataCenter.getInstance().getSdkVersion());

            // video_info repeats the storage URL from cos_info; events are attached only when
            // eventsJsonStr is non-empty.
            JSONObject videoInfoJson = new JSONObject();
            videoInfoJson.put("cos_url", cosUrl);
            if (!TextUtils.isEmpty(eventsJsonStr)) {
                // eventsJsonStr must be a JSON array: with "{}" the JSONArray constructor throws,
                // video_info is never put, and the request is sent with only the fields added
                // before.
                videoInfoJson.put("events", new JSONArray(eventsJsonStr));
            }
            requestJson.put("video_info", videoInfoJson);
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
                onFailed("CgiReportVideoUpload onFailure msg =" + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // HTTP status is not checked; any body is parsed and its errcode decides the
                // outcome.
                if (response.body() != null) {
                    String responseString = response.body().string();
                    Log.i(TAG, "Http callback onResponse body = %s", responseString);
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
                // A missing errcode defaults to -1, so only an explicit 0 counts as success.
                if (errCode == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // For errcode 5 and errmsg "bad" the message is " errCode = 5 errMsg = bad",
                    // leading space included.
                    String errMsg = jsonData.optString("errmsg", "");
                    onFailed(String.format(" errCode = %d errMsg = %s", errCode, errMsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON in the reply is reported through onFailed with the parser's
                // message.
                onFailed("CgiReportEventUpload handleResponse exception :" + e.getMessage());
            }
        } else {
            onFailed("CgiReportEventUpload onResponse body response is null ");
        }
    }

}
