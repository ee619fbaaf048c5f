/*
 * Parses a user's identity from JSON text into public fields and writes a subset of them back out
 * as a JSONObject for requests.
 */
package com.tencent.wx.gamelive.awesome.bean;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WxGameUserInfo {
    public String openid;
    public String game_user_id;
    public String appid;
    public String role_id;
    public String access_token;
    public long plat_id;
    public long area_id;
    public long partition_id;


    /**
     * Text that fails to parse is logged, every field stays null or 0, and the object is still
     * constructed.
     */
    public WxGameUserInfo(String jsontext) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsontext);
            // optString gives "" and optLong gives 0 when a key is missing, so absent keys never
            // leave these fields null.
            openid = jsonObject.optString("openid");
            game_user_id = jsonObject.optString("game_user_id");
            appid = jsonObject.optString("appid");
            if (jsonObject.has("access_token")) {
                access_token = jsonObject.optString("access_token");
            }
            // Both spellings are accepted, and when both are present the camel-case value wins
            // because it is read second.
            if (jsonObject.has("accessToken")) {
                access_token = jsonObject.optString("accessToken");
            }
            role_id = jsonObject.optString("role_id");
            plat_id = jsonObject.optLong("plat_id");
            area_id = jsonObject.optLong("area_id");
            partition_id = jsonObject.optLong("partition_id");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WXGameLive.WxGameUserInfo", "create WxGameUserInfo error = " +e.getMessage());
        }
    }
    /**
     * access_token is parsed but never written out here.
     */
    public JSONObject getJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", openid);
            jsonObject.put("game_user_id", game_user_id);
            jsonObject.put("appid", appid);
            // Always writes 1 instead of the parsed plat_id field.
            jsonObject.put("plat_id", 1);
            jsonObject.put("area_id", area_id);
            jsonObject.put("partition_id", partition_id);
            jsonObject.put("role_id", role_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
