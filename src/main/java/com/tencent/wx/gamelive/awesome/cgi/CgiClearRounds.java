/*
 * Posts a fixed command, cmd 1, to the service's automated-test endpoint, together with a
 * test-environment flag and the current user, and reports the outcome through a callback.
 * clearRounds builds the JSON body, logs it and enqueues the post. The response callback routes
 * the body text to handleServerResponse, which calls onSuccess when errcode is 0 and onFailed
 * otherwise. Transport errors, a null or empty body and malformed JSON also end in onFailed.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CgiClearRounds {

    private static final String TAG = "WXGameLive.CgiClearRounds";
    /**
     * Shared by all requests from this instance: each clearRounds call overwrites it, so an
     * earlier pending request reports to the latest callback. With null, results are dropped.
     */
    private CgiClearRoundsCallback callback;

    public void clearRounds(WxGameUserInfo accessTokenInfo, boolean isGameTestEnv, CgiClearRoundsCallback cb) {
        this.callback = cb;
        String url = "https://game.weixin.qq.com/" +
                "cgi-bin/gamewonderfulvideoaccesswap/autotestapilist" +
                "?access_token=" + accessTokenInfo.access_token;

        JSONObject requestJsonObj = new JSONObject();
        try {
            // is_game_test_env is sent as a JSON boolean. The user is read from WXGameDataCenter
            // rather than from accessTokenInfo, which supplies only the token.
            requestJsonObj.put("is_game_test_env", isGameTestEnv);
            requestJsonObj.put("user", WXGameDataCenter.getInstance().getWxGameUserInfo().getJsonObj());
            requestJsonObj.put("cmd", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestJson = requestJsonObj.toString();

        Log.d(TAG, "requestJson = %s ", requestJson);

        WxCgiBasePostRequest
                .getInstance()
                .callRequest(url, requestJson)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onFailed("CgiClearRounds onFailure msg =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.body() != null) {
                            // string() reads the whole body into memory; the text is then checked
                            // by handleServerResponse, even when it is empty.
                            String serverResponseString = response.body().string();

                            Log.d(TAG, "Http callback onResponse body = %s", serverResponseString);
                            handleServerResponse(serverResponseString);
                        } else {
                            onFailed("CgiClearRounds onResponse body is null");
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
            onFailed("CgiClearRounds onResponse body response is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(serverResponseString);

            // errcode defaults to -1 when absent, so a body such as {} is treated as a server
            // error with an empty errmsg.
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
            onFailed("CgiClearRounds handleResponse exception :" + e.getMessage());
        }
    }

    public interface CgiClearRoundsCallback {
        void onSuccess();

        void onFailed(String msg);
    }
}
