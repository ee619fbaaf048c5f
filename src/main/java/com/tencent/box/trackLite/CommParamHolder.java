/*
 * Keeps the process-wide values stamped onto every tracking event. setContentProvider copies the
 * app's static identifiers in, and Track.init fills f_resolution. The network string is read
 * lazily through the application context. Env, room, match and tournament are instead asked of the
 * app's IParamProvider on each read. AttaReportManager reads all of these while building a report,
 * so they must be set before events are sent.
 */
package com.tencent.box.trackLite;

import android.content.Context;
import android.os.Build;

import com.tencent.box.trackLite.expand.LOG;
import com.tencent.box.trackLite.util.NetUtil;

import java.util.HashMap;
import java.util.Random;

public class CommParamHolder implements IParamProvider {

    private final  String TAG = "CommParamHolder";
    public String attaid = null;
    public String token = null;
    public String f_app_version = null;
    public String f_appkey = null;
    public String f_device = null;
    public String f_refer = null;
    public String uid = null;
    public String appid = null;
    public String openid = null;
    public String acctype= null;
    public String pageId = null;
    public String pageName = null;
    public String prePageId = null;
    public String channel_tag = null;

    //increase service
    String business = null;
    String bid = null;
    String sdk_appid= null;
    String game_id= null;
    String area_id= null;
    String partition= null;
    String role_id= null;

    /**
     * Null until setContentProvider runs; the four IParamProvider methods below dereference it.
     */
    private IParamProvider appParamProvider;
    HashMap<String,Long> startTimeMap  = new HashMap<>();
    /**
     * Evaluated once when the singleton is built; API level 30 gives "android#30".
     */
    String f_os = "android#" + Build.VERSION.SDK_INT;
    String f_sessionid;
    public String SDK_VERSION="track#0.0.1";
    public String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    String f_resolution = "";
    private String f_network = null;

    /**
     * A 10-digit seconds value plus the 16 characters that getRandomString(15) returns makes 26,
     * so the cut keeps the digits and the first 10 random characters.
     */
    public CommParamHolder() {
        // session id: seconds timestamp followed by random characters, cut to 20 characters
        f_sessionid = (System.currentTimeMillis() / 1000 + getRandomString(15)).substring(0, 20);
    }

    private static class CommParamHolderHolder {
        private static CommParamHolder INSTANCE = new CommParamHolder();
    }

    public static CommParamHolder getInstance() {
        return CommParamHolderHolder.INSTANCE;
    }

    @Override
    public String getEnv() {
        return appParamProvider.getEnv();
    }


    @Override
    public String getRoomID() {
        return appParamProvider.getRoomID();
    }

    @Override
    public String getMatchName() {
        return appParamProvider.getMatchName();
    }

    @Override
    public String getTournamentId() {
        return appParamProvider.getTournamentId();
    }

    /**
     * Computed on first use and then reused; it needs Track.init to have set appContext.
     */
    public String getNetwork(){
        if(f_network == null){
            f_network = getNetworkStr();
        }

        return f_network;
    }

    /**
     * Overwrites each identifier with the provider's value, including nulls for fields the Builder
     * never set; session id, resolution and network are left as they were.
     */
    public void setContentProvider(ContentProvider contentProvider) {
        LOG.loggI(TAG, "sessionId :" + this.f_sessionid);
        LOG.loggI(TAG, "ContentProvider  :" + contentProvider);
        this.attaid = contentProvider.attaid;
        this.token = contentProvider.token;
        this.appParamProvider = contentProvider.provider;
        this.f_app_version = contentProvider.appVersion;
        this.f_appkey = contentProvider.appKey;
        this.acctype = contentProvider.accType;
        this.uid = contentProvider.uid;
        this.openid = contentProvider.openid;
        this.appid = contentProvider.appid;

        this.business = contentProvider.business;
        this.bid = contentProvider.bid;
        this.sdk_appid = contentProvider.sdk_appid;
        this.game_id = contentProvider.game_id;
        this.area_id = contentProvider.area_id;
        this.partition = contentProvider.partition;
        this.role_id = contentProvider.role_id;

        this.f_device = contentProvider.f_device;
        this.f_refer = contentProvider.f_refer;
        this.channel_tag = contentProvider.channel_tag;
    }

    private String getNetworkStr(){
        Context context = Track.getInstance().appContext;
        return NetUtil.getProvidersName(context) + "#" + NetUtil.getNetworkState(context);
    }

    /**
     * Recomputes the cached network string so later reports pick up a changed connection.
     */
    public void refreshNetworkState(){
       f_network = getNetworkStr();
    }


    private String getRandomString(int nmLength){
        Random rand = new Random();
        StringBuilder stringBuilder = new StringBuilder(nmLength);
        int index;
        // The loop runs nmLength + 1 times, so the result is one character longer than requested;
        // each pass picks one of the 36 allowed characters via nextInt.
        for(int i = 0; i <= nmLength; i++){
            index = rand.nextInt(ALLOWED_CHARACTERS.length());
            stringBuilder.append(ALLOWED_CHARACTERS.substring(index,index+1));
        }
        return stringBuilder.toString();
    }
}
