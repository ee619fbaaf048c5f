/*
 * Sends a round's status to the game service and reports the outcome through a callback.
 * changeRoundStatus builds a JSON body from the given round info and the user held by
 * WXGameDataCenter, puts the access token in the query string and enqueues the post. The network
 * callback passes the body text to handleServerResponse, which either calls onSuccess or takes the
 * shared onFailed path. The callback lives in a field, so each call replaces the one that a
 * pending request will report to.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CgiChangeStatus {

    private static final String TAG = "WXGameLive.CgiChangeStatus";
    /**
     * Replaced on every changeRoundStatus call, so a response that arrives after a newer call goes
     * to the newer callback. When it is null, results are dropped silently.
     */
    private CgiChangeStatusCallback callback;

    public void changeRoundStatus(WxGameUserInfo accessTokenInfo, WxGameRoundInfo wxGameRoundInfo, CgiChangeStatusCallback cb) {
        this.callback = cb;
        String url = "https://game.weixin.qq.com/" +
                "cgi-bin/gamewonderfulvideoaccesswap/notifyeventanalyzeresult" +
                "?access_token=" + accessTokenInfo.access_token;

        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("round_info", wxGameRoundInfo.getJsonObj());
            // The user object comes from the data center singleton, not from accessTokenInfo,
            // which is used here only for the token in the query string. If either put throws, the
            // error is only printed and the request goes out with the keys added so far.
            requestJsonObj.put("user", WXGameDataCenter.getInstance().getWxGameUserInfo().getJsonObj());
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
                        onFailed("CgiChangeStatus onFailure msg =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.body() != null) {
                            String serverResponseString = response.body().string();

                            Log.d(TAG, "Http callback onResponse body = %s", serverResponseString);
                            handleServerResponse(serverResponseString);
                        } else {
                            onFailed("CgiChangeStatus onResponse body is null");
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
            onFailed("CgiChangeStatus onResponse body response is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(serverResponseString);

            // A missing or non-numeric errcode yields -1, so only an explicit 0 counts as success;
            // any other value goes to onFailed along with the server's errmsg.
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
            onFailed("CgiChangeStatus handleResponse exception :" + e.getMessage());
        }
    }

    public interface CgiChangeStatusCallback {
        void onSuccess();

        void onFailed(String msg);
    }
}
