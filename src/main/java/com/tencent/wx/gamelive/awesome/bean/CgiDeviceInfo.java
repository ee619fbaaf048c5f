/*
 * Gathers device facts from android.os.Build when the object is built, adds caller-supplied
 * memory, GPU type and renderer, and turns them into a JSONObject for a request body.
 */
package com.tencent.wx.gamelive.awesome.bean;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class CgiDeviceInfo {
    String device_name = Build.MODEL;
    long mem;
    String hardware = Build.HARDWARE;
    /**
     * The constructor always overwrites this placeholder, even when it is given null.
     */
    String gpu_type = "unknow";
    String renderer = "unknow";
    String brand = Build.BRAND;
    /**
     * No separator is inserted, so release 13 yields "Android13".
     */
    String os_version = "Android" + Build.VERSION.RELEASE;
    int os_version_int = Build.VERSION.SDK_INT;
    int platform_id = 1; //平台: 1 为安卓

    public CgiDeviceInfo(long mem, String gpu_type, String renderer) {
        this.mem = mem;
        this.gpu_type = gpu_type;
        this.renderer = renderer;
    }

    public JSONObject getJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_name", device_name);
            jsonObject.put("mem", mem);
            jsonObject.put("hardware", hardware);
            jsonObject.put("gpu_type", gpu_type);
            jsonObject.put("renderer", renderer);
            jsonObject.put("brand", brand);
            jsonObject.put("os_version", os_version);
            jsonObject.put("os_version_int", os_version_int);
            // The field platform_id is written under the key "platform".
            jsonObject.put("platform", platform_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
