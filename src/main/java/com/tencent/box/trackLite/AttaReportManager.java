/*
 * Turns one tracking event into a flat map of string fields and sends it over HTTP. Both public
 * entry points feed innerReportAtta. It merges the caller's event fields with the shared values in
 * CommParamHolder, two renderings of the current time and a per-process sequence number.
 * AttaRequest then builds the URL and headers, and HttpClient sends them. reportAtta uses the
 * holder's attaid and token with no callback, while eventToSpecialChannel takes both ids and a
 * callback from the caller.
 */
package com.tencent.box.trackLite;

import com.tencent.box.trackLite.expand.LOG;
import com.tencent.box.trackLite.http.HttpCallback;
import com.tencent.box.trackLite.http.HttpClient;
import com.tencent.box.trackLite.http.request.AttaRequest;
import com.tencent.box.trackLite.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

class AttaReportManager {
    private final  String TAG = "AttaReportManager";

    /**
     * Sequence number shared by every report from the single instance: the first event carries
     * log_id "100", the next "101", and it restarts only with the process.
     */
    private int logID = 100;

    /**
     * INSTANCE is created the first time getInstance touches this holder class, and JVM class
     * initialisation makes that happen once.
     */
    private static class AttaReportManagerHolder {
        private static AttaReportManager INSTANCE = new AttaReportManager();
    }

    public static AttaReportManager getInstance() {
        return AttaReportManagerHolder.INSTANCE;
    }


    public void eventToSpecialChannel(String attaid, String token,String event_code, String f_ele_id, String f_ele_param,String stay_time, Map<String, String> params, HttpCallback callback) {
        LOG.loggD(TAG, "eventToSpecialChannel attaid=" + attaid + " eventCode=" + event_code);
        innerReportAtta(attaid,token,event_code,f_ele_id,f_ele_param,stay_time,params,callback);
    }

    /**
     * Takes attaid and token from CommParamHolder and passes a null callback, so the outcome is
     * only logged.
     */
    public void reportAtta(String event_code, String f_ele_id, String f_ele_param,String stay_time, Map<String, String> params) {
        innerReportAtta(CommParamHolder.getInstance().attaid, CommParamHolder.getInstance().token,event_code,f_ele_id,f_ele_param,stay_time,params,null);
    }

    /**
     * Values never set in CommParamHolder, or passed in as null, go into the HashMap as null
     * entries.
     */
    private void innerReportAtta(String attaid, String token, String event_code, String f_ele_id, String f_ele_param,String stay_time,  Map<String, String> params, HttpCallback callback) {
        LOG.loggD(TAG, "reportAtta elementId=" + f_ele_id + " elementParam= "+ f_ele_param+ " eventCode=" + event_code + " additionParams=" + params);
        Map<String, String> paramMap = new HashMap();
        paramMap.put("attaid", attaid);
        paramMap.put("token", token);
        paramMap.put("report_type", "android");
        paramMap.put("business", CommParamHolder.getInstance().business);
        paramMap.put("bid", CommParamHolder.getInstance().bid);
        paramMap.put("sdk_appid", CommParamHolder.getInstance().sdk_appid);
        paramMap.put("game_id", CommParamHolder.getInstance().game_id);
        paramMap.put("area_id", CommParamHolder.getInstance().area_id);
        paramMap.put("partition", CommParamHolder.getInstance().partition);
        paramMap.put("role_id", CommParamHolder.getInstance().role_id);

        // These four are asked of the app's IParamProvider on each call, so they reflect its
        // current state; they throw NullPointerException if no ContentProvider has been set yet.
        paramMap.put("tournament_id", CommParamHolder.getInstance().getTournamentId());
        paramMap.put("room_id", CommParamHolder.getInstance().getRoomID());
        paramMap.put("match_name", CommParamHolder.getInstance().getMatchName());
        paramMap.put("channel_tag", CommParamHolder.getInstance().channel_tag);
        paramMap.put("acctype", CommParamHolder.getInstance().acctype);
        paramMap.put("openid", CommParamHolder.getInstance().openid);
        paramMap.put("appid", CommParamHolder.getInstance().appid);
        paramMap.put("uid", CommParamHolder.getInstance().uid);
        // Integer division drops the milliseconds, so 5,999 ms becomes "5".
        paramMap.put("event_timestamp", System.currentTimeMillis() / 1000 + "");   //单位：秒
        // One formatted string feeds both event_time and f_ctime, so the two fields always match.
        String currentTime = TimeUtils.getCurrentTime();
        paramMap.put("event_time", currentTime);
        paramMap.put("f_ctime", currentTime);
        paramMap.put("stay_time", stay_time);
        paramMap.put("event_code", event_code);
        // Post-increment: this event gets the current value and the counter moves on for the next
        // one.
        paramMap.put("log_id", logID++ + "");
        paramMap.put("env", CommParamHolder.getInstance().getEnv());

        paramMap.put("f_appkey", CommParamHolder.getInstance().f_appkey);
        paramMap.put("f_sessionid", CommParamHolder.getInstance().f_sessionid);
        paramMap.put("f_device", CommParamHolder.getInstance().f_device);
        paramMap.put("f_resolution", CommParamHolder.getInstance().f_resolution);
        paramMap.put("f_os", CommParamHolder.getInstance().f_os);
        paramMap.put("f_app_version", CommParamHolder.getInstance().f_app_version);
        paramMap.put("f_sdk", CommParamHolder.getInstance().SDK_VERSION);
        // Cached in the holder; it changes only when refreshNetworkState runs.
        paramMap.put("f_network", CommParamHolder.getInstance().getNetwork());
        paramMap.put("f_refer", CommParamHolder.getInstance().f_refer);
        paramMap.put("f_page_id", CommParamHolder.getInstance().pageId);
        paramMap.put("f_page_name", CommParamHolder.getInstance().pageName);
        paramMap.put("f_page_ref_pageid", CommParamHolder.getInstance().prePageId);

        paramMap.put("f_ele_id", f_ele_id);
        paramMap.put("f_ele_param", f_ele_param);

        // Caller extras go in last, so a key such as "env" in params replaces the common value.
        if (params != null) paramMap.putAll(params);

        String pageId = CommParamHolder.getInstance().pageId;


        AttaRequest attaRequest = new AttaRequest(paramMap);
        // The wrapper logs the result and forwards it only when the caller supplied a callback.
        HttpClient.getInstance().doRequest(attaRequest.getRequestUrl(), null, attaRequest.getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String responseStr) {
                LOG.loggI(TAG, "onSuccess:" + responseStr);
                if(callback != null){
                    callback.onSuccess(responseStr);
                }
            }

            @Override
            public void onFail(int code, String innerCode) {
                LOG.loggE(TAG, "onFail : " + code + " " + innerCode);
                if(callback != null){
                    callback.onFail(code,innerCode);
                }
            }
        });

    }
}
