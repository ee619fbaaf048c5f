/*
 * Classifies JSON messages from the plugin by their type field, for
 * ESTPluginManager.callGameFacade. Each method parses the string again, and on malformed JSON it
 * prints the stack trace and returns false.
 */
package com.tencent.estv.livesdk.gameproc;

import android.text.TextUtils;

import org.json.JSONObject;

public class ESTProcManager {

    public static final String TAG = "ESTProcManager";

    public static boolean shouldSaveSPFile(String json) {
        try {
            JSONObject kv = new JSONObject(json);
            String type = kv.optString("type");
            // optString turns a numeric 99 into "99", so the string and number forms both match.
            if (TextUtils.equals(type, "99")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isKillAndInitProc(String json) {
        try {
            JSONObject kv = new JSONObject(json);
            String type = kv.optString("type");
            // Needs both type "1" and data "1". Type "1" alone already makes isExitBoxTV true, so
            // every kill-and-reinit message also clears the box-entered flag.
            if (TextUtils.equals(type, "1")) {
                return TextUtils.equals(kv.optString("data"), "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isExitBoxTV(String json) {
        try {
            JSONObject kv = new JSONObject(json);
            String type = kv.optString("type");
            // Any type "1" message counts, whatever its data value.
            if (TextUtils.equals(type, "1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
