/*
 * Public entry point of the tracker. init stores the application context, records the screen size
 * and registers the network listener. The event methods forward to AttaReportManager only while
 * initialized is true. setContentProvider passes the app's identifiers on to CommParamHolder.
 */
package com.tencent.box.trackLite;

import android.content.Context;

import com.tencent.box.trackLite.expand.LOG;
import com.tencent.box.trackLite.http.HttpCallback;
import com.tencent.box.trackLite.net.NetStateHelper;
import com.tencent.box.trackLite.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class Track{
    private final  String TAG = "Track";
    public Context appContext;
    public Boolean isDebug = false;
    public Boolean initialized = false;

    private static class TrackHolder {
        private static Track INSTANCE = new Track();
    }

    public static Track getInstance() {
        return TrackHolder.INSTANCE;
    }


    /**
     * Silently dropped before init or after destroy; element id, element param and stay time are
     * sent as empty strings.
     */
    public void event(String event_code, Map<String,String> additionParams){
        if(initialized){
            AttaReportManager.getInstance().reportAtta(event_code,"","","",additionParams);
        }
    }

    public void eventToSpecialChannel(String attaid, String token, String eventCode, String f_ele_id, String f_ele_param, Map<String,String> additionParams, HttpCallback callback){
        if(initialized){
            AttaReportManager.getInstance().eventToSpecialChannel(attaid,token, eventCode,f_ele_id,f_ele_param,null,additionParams,callback);
        }
    }




    /**
     * Names values by position: ("a", "b") gives {v1=a, v2=b}, and no arguments give an empty map.
     */
    public HashMap<String,String> buildAdditionParamsMap(String ... args){
        HashMap<String,String> vMap = new HashMap<>();
        for(int i = 0; i < args.length;i++){
            vMap.put("v"+(i+1),args[i]);
        }
        return vMap;
    }

    public void init(Context applicationContext) {
        LOG.loggI(TAG, "init : " + initialized);
        if (!initialized) {
            appContext = applicationContext;
            // Height comes first, so a window 1920 high and 1080 wide is stored as "1920x1080".
            CommParamHolder.getInstance().f_resolution = DeviceUtil.getWindowHeight(Track.getInstance().appContext) + "x" + DeviceUtil.getWindowWidth(Track.getInstance().appContext);
            NetStateHelper.getInstance().registerBroadcast(appContext);
            initialized = true;
        }
    }

    /**
     * Unregisters and clears the flag so a later init registers again; it does not check whether
     * init ran.
     */
    public void destroy() {
        NetStateHelper.getInstance().unRegisterBroadcast(appContext);
        initialized = false;
    }

    public Boolean getInitialized(){
        return initialized;
    }

    public Track setIsDebug(Boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public Track setContentProvider(ContentProvider contentProvider) {
        CommParamHolder.getInstance().setContentProvider(contentProvider);
        return this;
    }

}
