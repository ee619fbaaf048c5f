/*
 * Both senders add a type and an app id to the caller's own JSON object, changing it, then pass it
 * with the activity to the live SDK's share caller. The id is read from the activity's meta-data
 * by key. If the bundle is null or the key is absent, the appId key is left out, because
 * JSONObject.put with null removes it.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.estv.livesdk.gameproc.callmethod.ShareFunGameCaller;
import com.tencent.slugsdk.SlugWebAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link shares to the chat apps ({title, desc, url, imgUrl, scene}; scene 2 a chat, 1 the feed),
 * sent as the live SDK's share call sends them. The app ids are the manifest's meta-data
 * slug.wx_app_id and slug.qq_app_id.
 */
public class SlugShare {
    public static void sendToWeixin(JSONObject json, Activity activity) throws JSONException {
        send(json, 2, "slug.wx_app_id", activity);
    }

    public static void sendToQQ(JSONObject json, Activity activity) throws JSONException {
        send(json, 1, "slug.qq_app_id", activity);
    }

    private static void send(JSONObject json, int type, String appIdKey, Activity activity) throws JSONException {
        Bundle meta = SlugWebAdapter.getMetaData(activity);
        String appId = meta != null ? meta.getString(appIdKey) : null;
        json.put("type", type);
        json.put("appId", appId);
        new ShareFunGameCaller(null, null).share(json, activity);
    }
}
