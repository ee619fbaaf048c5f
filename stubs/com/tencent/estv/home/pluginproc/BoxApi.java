// Stand-in for the live-streaming plugin (the plugin zip's code, which can't be had here): its entry
// points, answering from their input.
package com.tencent.estv.home.pluginproc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxApi {
    private static volatile boolean initialised;
    /** The updateParams and getAnchorBusList calls, as "method param". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Type 3, data 1 when the init data has the app id, the user, the sign-in token, the box switch
     * on and the plugin zip, with the crash app id and server; else data 0 and the reason.
     */
    public static String init(String initData) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject data = new JSONObject(initData);
            JSONObject param = data.optJSONObject("initParamBean");
            JSONObject auth = data.optJSONObject("authInfo");
            JSONObject config = auth == null ? null : auth.optJSONObject("config_key");
            JSONObject zip = data.optJSONObject("pluginZipFile");
            String prefix = param != null && "6".equals(param.optString("accessType")) ? "mob_" : "";
            String reason = null;
            if (param == null || param.optString("sdkAppId").isEmpty() || param.optString("openId").isEmpty()) {
                reason = "no sdkAppId or openId";
            } else if (auth == null || auth.optString("auth_token").isEmpty()) {
                reason = "not signed in";
            } else if (config == null || !"1".equals(config.optString(prefix + "box_switch"))) {
                reason = "box switch off";
            } else if (zip == null || !new File(zip.optString("path")).exists()) {
                reason = "no plugin zip";
            }
            initialised = reason == null;
            reply.put("type", "3").put("data", initialised ? "1" : "0");
            if (initialised) {
                // The crash reports of the game's app id go to the crash server (the setting crashsight.serverUrl).
                reply.put("buglyId", param.optString("sdkAppId")).put("crashSightUrl", System.getProperty("crashsight.serverUrl", ""));
            }
            if (reason != null) {
                reply.put("errorReason", reason);
            } else if ("1".equals(config.optString(prefix + "popup_win_switch"))) {
                reply.put("popupWinCfg", "1");
            }
        } catch (JSONException e) {
            initialised = false;
            return "{\"type\":\"3\",\"data\":\"0\",\"errorReason\":\"bad init data\"}";
        }
        return reply.toString();
    }

    /** Type 1 for a product after a good init, else 3. */
    public static String available(String productId) {
        return "{\"type\":\"" + (initialised && productId != null && !productId.isEmpty() ? "1" : "3") + "\"}";
    }

    public static String updateParams(String params) {
        calls.add("updateParams " + params);
        return "";
    }

    public static String getAnchorBusList(String params) {
        calls.add("getAnchorBusList " + params);
        return "";
    }
}
