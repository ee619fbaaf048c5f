/*
 * Runs one HTTP request on whichever thread executes it and delivers the outcome to a callback on
 * the Android main thread. run sends the stored param as a UTF-8 body through doRequestSync. That
 * method picks a connection class by URL scheme, wraps the url, content type and stored headers in
 * an anonymous request, and returns the body, status code and message together. A 200 status goes
 * to onSuccess, and any other status or any thrown error goes to onFail; both are posted through a
 * main-looper Handler. Request and response details are logged around each network call.
 */
package com.tencent.estv.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.estv.livesdk.utils.L;

import java.net.HttpURLConnection;
import java.util.Map;

public class HttpTask implements Runnable{
    private static final boolean DEBUG = true;
    /**
     * With DEBUG set to true the tag is prefixed, giving "livesdk_HttpTask".
     */
    private static final String TAG = DEBUG ? "livesdk_"+HttpTask.class.getSimpleName() : HttpTask.class.getSimpleName();

    private Handler mHandler;
    private String mUrl;
    private String mParam;
    private Map<String,String> mHeader;
    private HttpCallback mCallback;

    public HttpTask(String url,String param, Map<String,String> header, HttpCallback callback){
        mUrl = url;
        mParam = param;
        mHeader = header;
        mCallback = callback;
        // The handler is bound to the main looper whatever thread constructs the task, so posted
        // callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try{
            HttpResponse response = doRequestSync(mUrl,mParam);
            // Only 200 counts as success; a 201 or 204, for example, reaches onFail with the
            // server's code and message.
            if(response.code == HttpURLConnection.HTTP_OK){
                onSuccess(response.response);
            } else{
                onFail(response.code, response.msg);
            }

        }catch ( Throwable e){
            // Any Throwable, including one raised inside the connection, is reported as code -1
            // with a fixed message, so the callback still hears of the failure.
            onFail(-1, "inner error");
            e.printStackTrace();
        }
    }

    private void onSuccess(final String response){
        // With no callback the request still runs, but its result is dropped.
        if(mCallback == null){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(response);
            }
        });
    }

    private void onFail(final int code, final String msg){
        if(mCallback == null){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(code, msg);
            }
        });
    }


    public HttpResponse doRequestSync(String url) {
        // Sends no body, with the default JSON content type.
        return doRequestSync(url,null,"application/json");
    }

    public HttpResponse doRequestSync(String url,String param) {
        byte[] bytes = null;
        try {
            // A null param makes getBytes throw; the catch below swallows it, bytes stays null,
            // and the request goes out without a body.
            bytes = param.getBytes("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (bytes == null){
            return doRequestSync(url,null,"application/json");
        }
        return doRequestSync(url,bytes, "application/json");
    }

    public HttpResponse doRequestSync(String url,final byte[] data, String contentType) {

        // A null or empty content type falls back to JSON.
        if(TextUtils.isEmpty(contentType)){
            contentType = "application/json";
        }

        // The anonymous request below can only capture an effectively final variable, and
        // contentType may have been reassigned above.
        final String finalContentType = contentType;
        BaseConnection connection = getConnection(url);
        HttpBasicRequest httpRequest = new HttpBasicRequest() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getContentType() {
                return finalContentType;
            }

            @Override
            public Map<String, String> getHeader() {
                // Headers come from the task's field rather than a parameter, so every call on
                // this instance sends the same headers.
                return mHeader;
            }

            @Override
            public HttpResponseHandler getResponseHandler() {
                return null;
            }
        };


        if(data != null) {
            httpRequest.data = data;
        }

        String response = executeRequest(httpRequest, connection);
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.response = response;
        // Code and message are read after executeRequest returns, so they describe the completed
        // exchange.
        httpResponse.code = connection.getResponseCode();
        httpResponse.msg = connection.getResponseMessage();

        if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
            L.e(TAG,"Code:"+connection.getResponseCode()+";Messag:"+connection.getResponseMessage());
        }

        return httpResponse;
    }

    /**
     * Hands the outcome to the request's own response handler instead of returning it. A 200
     * passes the body even when it is null. Another code with an empty body passes the status
     * message, or "" when that is empty too. Otherwise the body is passed.
     */
    private void executeRequest(HttpBasicRequest httpRequest) {

        BaseConnection connection = getConnection(httpRequest.getUrl());

        String response = executeRequest(httpRequest, connection);
        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
            // Fire the event even if the result was null
            httpRequest.getResponseHandler().onResponse(connection.getResponseCode(), response);
        } else if(TextUtils.isEmpty(response)){
            L.e(TAG, httpRequest.getClass().getName());
            L.e(TAG, "responseBody is null");
            if(TextUtils.isEmpty(connection.getResponseMessage())){
                httpRequest.getResponseHandler().onResponse(connection.getResponseCode(), "");
            } else{
                httpRequest.getResponseHandler().onResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
        } else{
            httpRequest.getResponseHandler().onResponse(connection.getResponseCode(), response);
        }

    }

    private BaseConnection getConnection(String url){
        BaseConnection connection;
        if (url.startsWith("https:")) {
            connection = new HttpsConnection(url);
        } else {
            connection = new HttpConnection(url);
        }
        return connection;
    }

    private String executeRequest(HttpBasicRequest httpRequest, BaseConnection connection) {
        String url = httpRequest.getUrl();
        L.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        L.w(TAG, httpRequest.getClass().toString());
        L.w(TAG, url);
        if(httpRequest.getHeader() != null){
            for(Map.Entry<String,String> entry : httpRequest.getHeader().entrySet()){
                // Only header names are logged, never their values.
                L.w(TAG, entry.getKey());
            }
        }

        if(httpRequest.data != null){
            L.w(TAG, "data length: " + httpRequest.data.length);
        }

        L.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The request time is stamped in whole seconds just before sending.
        httpRequest.setRequestTime(System.currentTimeMillis() / 1000);

        // The blocking network exchange happens here; the code and message logged next are read
        // from the connection afterwards.
        String resString = connection.doRequest(httpRequest);
        L.w(TAG, httpRequest.getClass().toString());
        L.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        L.w(TAG, resString);
        L.w(TAG, String.valueOf(connection.getResponseCode()));
        L.w(TAG, connection.getResponseMessage());
        L.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        return resString;
    }
}
