/*
 * Classifies the active connection as Wi-Fi or not, and runs a background HTTPS POST that checks a
 * user's live status. checkUserLiveStatus starts one new HttpsThread per call. That thread builds
 * a JSON body from the caller's user and device JSON text, posts it, and reports through
 * NetworkCallback on the worker thread rather than the caller's.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkUtil {
    private static final int NETWORK_TYPE_UNKNOWN = 1;
    private static final int NETWORK_TYPE_WIFI = 0;
    private static final int NETWORK_TYPE_2G = 2;
    private static final int NETWORK_TYPE_3G = 3;
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_5G = 5;
    private static String TAG = "WXGameLive";

    /**
     * No capabilities yields NETWORK_TYPE_UNKNOWN (1) and Wi-Fi transport yields NETWORK_TYPE_WIFI
     * (0); any other transport, cellular or not, yields NETWORK_TYPE_5G (5).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);

        if(nc == null){
            //无网络连接
            return NETWORK_TYPE_UNKNOWN;
        }else{
            if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                //wifi网络
                return NETWORK_TYPE_WIFI;
            } else {
                return NETWORK_TYPE_5G;
            }
        }
    }

    public static boolean isWifiState(Context context) {
        return NetworkUtil.getNetworkType(context) == NETWORK_TYPE_WIFI;
    }

    public static void checkUserLiveStatus(NetworkCallback networkCallback, String openid, String deviceInfo, boolean isTestEnv, int appSource) {
        new HttpsThread(networkCallback, openid, deviceInfo, isTestEnv, appSource)
                .start();
    }


    /**
     * Called from the worker thread, not the thread that called checkUserLiveStatus.
     */
    public interface NetworkCallback {
        void onResponse(String result);
        void onFailure();
    }

    /**
     * Holds one request's inputs; each instance is started once and does its whole exchange in
     * run.
     */
    static class HttpsThread extends Thread {
        private NetworkCallback mCallback;
        private String mUserInfo;
        private String mDeviceInfo;
        private boolean mTestEnv;
        private int mSource;

        public HttpsThread(NetworkCallback callback, String userInfo, String deviceInfo, boolean env, int source) {
            mCallback = callback;
            mUserInfo = userInfo;
            mDeviceInfo = deviceInfo;
            mTestEnv = env;
            mSource = source;
        }

        @Override
        public void run() {
            BufferedReader br = null;
            try {
                // Parsing first makes a malformed user string fail before any connection is made,
                // ending in onFailure through the catch.
                JSONObject userInfoJson = new JSONObject(mUserInfo);
                String httpsUrl = "https://gamelive-api.example/cgi-bin/gamelivecommapi/checkcommgameuserstatus";
                Log.i(TAG, "httpsUrl: " + httpsUrl);
                URL url = new URL(httpsUrl);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);

                //设置post请求
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true); //同样设置才能post

                con.connect();

                //传递参数
                mUserInfo = userInfoJson.toString();
                // User and device text are inserted raw, so both must already be JSON. For
                // example, user {"openid":"x"}, device {"os":"a"}, test env false and source 2
                // give {"user":{"openid":"x"},
                // "type":4,"device_info":{"os":"a"},"is_game_test_env":false,"source":2}.
                String httpBody = String.format("{\"user\":%s, \"type\":4," +
                        "\"device_info\":%s,\"is_game_test_env\":%b,\"source\":%d}", mUserInfo, mDeviceInfo, mTestEnv, mSource);
                Log.d(TAG, "httpBody: " + httpBody);
                byte[] requestBytes = (httpBody).getBytes(StandardCharsets.UTF_8);

                OutputStream os = con.getOutputStream();
                os.write(requestBytes, 0, requestBytes.length);

                //拿到返回
                int resCode = con.getResponseCode();
                // Only status 200 counts as success; any other status calls onFailure without
                // reading the body. Response lines are joined without their line breaks.
                if (resCode == 200) {
                    InputStream is = con.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    mCallback.onResponse(response.toString());
                    is.close();
                } else {
                    mCallback.onFailure();
                }
            } catch (Exception e) {
                // Parsing, connection and I/O errors all end here and are reported through
                // onFailure.
                mCallback.onFailure();
                Log.e(TAG, "Exception: " + e.getMessage());
            } finally {
                // Only the reader is closed here; br stays null on non-200 paths, so nothing runs.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
