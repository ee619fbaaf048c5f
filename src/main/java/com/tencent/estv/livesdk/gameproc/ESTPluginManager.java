/*
 * Static facade that the host game calls. init reads local switches, sets up ESTGameData and hands
 * a combined JSON of init params, engine type, MSDK params, switches and host pid to
 * ESTPluginStarter, which does the plugin work. Several entry points consult CallFilter and check
 * availability before delegating, either through available(productId), whose JSON must carry type
 * "1", or through available2. callGameFacade is the path back from the plugin: it forwards each
 * message to the engine's caller and, depending on the message type, clears the box-entered flag,
 * saves the SP file, or kills the plugin and reinitializes it after a delay.
 */
package com.tencent.estv.livesdk.gameproc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.ForegroundCheck;
import com.tencent.estv.livesdk.SettingConstants;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.CallFilter;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;

import org.json.JSONObject;

public class ESTPluginManager {

    private static final String TAG = "livesdk_ESTPluginMgr";

    public static void init(Context context, String params, int engineType) {
        Log.d(TAG, String.format("method init ,Context = %s, params = %s, engineType = %d",
                context, params, engineType));

        // The version string is only logged and is not put into the params sent to the plugin.
        String liveVersion = "Live_sdk_version:10190840005";
        Log.d(TAG, liveVersion);

        // A null context returns before the switches, game data or starter are touched, so no game
        // caller is created by this call.
        if (context == null) {
            return;
        }

        // The switches set the debug-log flag, and their isSameProcess value is passed as the
        // third argument to the starter's init.
        LocalSwitchBean switchBean = ESTPluginTool.readLocalSwitch(context);
        //set debug
        L.DEBUG = switchBean.Debug;

        // Parse failures inside ESTGameData are swallowed, so the starter below is initialized
        // even when the game caller could not be built.
        ESTGameData.getInstance().init(params, engineType);

        // init keeps the host's raw string and local_switch holds the switches serialized again,
        // both as string properties of the outer JSON.
        JsonObject kv = new JsonObject();
        kv.addProperty("init", params);
        kv.addProperty("engine_type", engineType);
        kv.addProperty("msdk_param", MSDKUtil.getMsdkParam());
        kv.addProperty("local_switch", GsonUtils.toJson(switchBean));
        kv.addProperty("host_pid", android.os.Process.myPid());
        // The same serialized string is stored in mParams and passed to init.
        ESTPluginStarter.getInstance().mParams = kv.toString();
        ESTPluginStarter.getInstance().init(context, kv.toString(), switchBean.isSameProcess);
    }

    public static boolean firePlugin(Context context, String productId, int source, String ext) {
        L.d(TAG, String.format("method firePlugin, productId = %s, source = %d, jumpId = %s", productId, source, ext));
        // A filtered call returns false without querying availability.
        if (CallFilter.isFilter("ESTPluginManager.firePlugin")) {
            return false;
        }
        try {
            // Only type "1" counts as available. A missing type key or malformed JSON throws, and
            // the outer catch turns that into false.
            JSONObject json = new JSONObject(ESTPluginManager.available(productId));
            String type = json.getString("type");
            boolean availAble = TextUtils.equals(type, "1");

            if (availAble) {

                try {
                    // Foreground tracking is registered only when the context is an Activity, and
                    // a failure here is only logged, so the launch continues.
                    if (context instanceof Activity) {
                        L.d(TAG, "register foreground check");
                        ForegroundCheck foregroundCheck = new ForegroundCheck();
                        foregroundCheck.init(((Activity) context).getApplication());
                    }
                } catch (Exception e) {
                    L.e(TAG, "register foreground error : " + e.getMessage());
                }
                // Set before launching. callGameFacade clears it when the plugin sends a type "1"
                // message.
                ForegroundCheck.isEnterToBox = true;
                ESTPluginStarter.getInstance().firePlugin(productId, source, ext);
            } else {
                L.d(TAG, "firePlugin failed, AvailAbleResult = " + json);
                return false;
            }
        } catch (Exception e) {
            L.e(TAG, "firePlugin failed, err = " + e.getMessage());
            return false;
        }

        return true;
    }

    public static boolean firePlugin(Context context, String productId, int source) {
        // Same as the four-argument form, with an empty ext.
        return firePlugin(context, productId, source, "");
    }

    public static boolean openPopWindow() {
        L.d(TAG, String.format("method openPopWindow"));

        if (CallFilter.isFilter("ESTPluginManager.openPopWindow")) {
            return false;
        }
        // Both a false from available2 and a false from the starter return false.
        if (available2()) {
            return ESTPluginStarter.getInstance().openPopWindow();
        }
        return false;
    }
    public static boolean openCommunityPop() {
        L.d(TAG, "method openPopupWindowSlap");
        if (CallFilter.isFilter("ESTPluginManager.openCommunityPop")) {
            return false;
        }
        if (available2()) {
            // Uses its own filter key and delegates to the starter's openPopupWindowSlap.
            return ESTPluginStarter.getInstance().openPopupWindowSlap();
        }
        return false;
    }

    /**
     * avail able
     *
     * @param productId product id
     * @return AvailAbleResult
     */
    public static String available(String productId) {
        L.d(TAG, String.format("method available, productId = %s", productId));

        // Returns the starter's raw JSON unchanged, and callers parse its type field themselves.
        String json = ESTPluginStarter.getInstance().available(productId);

        L.d(TAG, "available return:" + json);

        return json;
    }

    public static boolean available2() {
        L.d(TAG, String.format("method available"));

        boolean result = ESTPluginStarter.getInstance().available2();

        L.d(TAG, "available return:" + result);

        return result;
    }

    public static boolean getSwitch(String key) {
        L.d(TAG, "method getSwitch, key = " + key);

        boolean result = ESTPluginStarter.getInstance().getSwitch(key);

        L.d(TAG, "getSwitch return:" + result);

        return result;
    }

    public static boolean closeFloatPlayer(String productId, String params) {
        L.d(TAG, "method close FloatPlayer product = " + productId + ", params = " + params);
        try {
            // Uses the same type "1" check as firePlugin. The host params are wrapped under init,
            // and an unavailable product or a parse error gives false.
            JSONObject json = new JSONObject(ESTPluginManager.available(productId));
            String type = json.getString("type");
            boolean available = TextUtils.equals(type, "1");
            if (available) {
                JsonObject kv = new JsonObject();
                kv.addProperty("init", params);
                return ESTPluginStarter.getInstance().closeFloatPlayer(kv.toString());
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    public static boolean hideFloatPlayer(String productId, String params) {
        L.d(TAG, "method hide FloatPlayer product = " + productId + ", params = " + params);
        try {
            JSONObject json = new JSONObject(ESTPluginManager.available(productId));
            String type = json.getString("type");
            boolean available = TextUtils.equals(type, "1");
            if (available) {
                // Besides the wrapped params, this adds float_source 1 and float_hide_source 1.
                JsonObject kv = new JsonObject();
                kv.addProperty("init", params);
                kv.addProperty("float_source", 1);
                kv.addProperty("float_source", 1);
                kv.addProperty("float_hide_source", 1);
                return ESTPluginStarter.getInstance().hideFloatPlayer(kv.toString());
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    public static boolean showFloatPlayer(String productId, String params) {
        L.d(TAG, "method show floatPlayer product = " + productId + ", params = " + params);
        try {
            JSONObject json = new JSONObject(ESTPluginManager.available(productId));
            String type = json.getString("type");
            boolean available = TextUtils.equals(type, "1");
            if (available) {
                // Unlike hideFloatPlayer, only float_source is added here.
                JsonObject kv = new JsonObject();
                kv.addProperty("init", params);
                kv.addProperty("float_source", 1);
                return ESTPluginStarter.getInstance().showFloatPlayer(kv.toString());
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    public static boolean notifyFloatPlayer2Back(String params) {
        L.d(TAG, "method notifyFloatPlayer2Back, params = " + params);

        try {
            // params go to the starter without the init wrapper, and any exception from the
            // starter gives false.
            return ESTPluginStarter.getInstance().notifyFloatPlayer(params);
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    public static void updateStartParams(Context context, String params) {
        L.d(TAG, String.format("method updateStartParams, Context = %s, params = %s", context, params));

        // A null context or empty params is ignored. Otherwise params reach the starter only when
        // available2 is true.
        if (context == null || TextUtils.isEmpty(params)) {
            return;
        }


        if (available2()) {
          ESTPluginStarter.getInstance().updateStartParams(context, params);
        }
    }

    public static boolean quitLiveSdk(Context context, String params) {
        L.d(TAG, String.format("method quitLiveSdk, Context = %s, params = %s", context, params));

        if (context == null) {
            return false;
        }

        // Passes false as the second argument, while callGameFacade passes true when it quits in
        // order to reinitialize.
        return ESTPluginStarter.getInstance().quitLiveSdk(params, false);
    }

    public static void callGameFacade(String params) {

        // If init never built a caller, the message is not forwarded, but the checks below still
        // run.
        if (ESTGameData.getInstance().gameCaller != null) {
            ESTGameData.getInstance().gameCaller.call(params);
        }
        // Each check parses params on its own, so one message can trigger several. For example,
        // {"type":"1","data":"1"} clears the flag, skips the SP save and then quits and
        // reinitializes the plugin, while {"type":"99"} only saves the SP file.
        if (ESTProcManager.isExitBoxTV(params)) {
            ForegroundCheck.isEnterToBox = false;
        }
        //notify livesdk save spfile
        if (ESTProcManager.shouldSaveSPFile(params)) {
            ESTPluginStarter.getInstance().saveSPFile(params);
        }

        if (ESTProcManager.isKillAndInitProc(params)) {
            // kill plugin & reInit plugin
            ESTPluginStarter.getInstance().quitLiveSdk("", true);
            // reInit is scheduled 200 ms after the quit, the same delay InitChecker uses after
            // killing the plugin process.
            Delayer.doDelay(200, new Runnable() {
                @Override
                public void run() {
                    ESTPluginStarter.getInstance().reInit();
                }
            });
        }
    }

    public static boolean openCommunity(String url) {
        L.d(TAG, String.format("method openCommunity, url = %s", url));
        if (CallFilter.isFilter("ESTPluginManager.openCommunity")){
            return false;
        }
        // Unlike the pop-window calls, no availability check comes before this delegation.
        return ESTPluginStarter.getInstance().openCommunity(url);
    }

    public static void getAnchorBusList(String param) {
        L.d(TAG, String.format("method getAnchorBusList, [param] = %s", param));

        // Neither anchor call is filtered or checked for availability, and both pass param through
        // unchanged.
        ESTPluginStarter.getInstance().getAnchorBusList(param);
    }

    public static void openAnchorRoom(String param) {
        L.d(TAG, String.format("method openAnchorRoom, [param] = %s", param));
        ESTPluginStarter.getInstance().openAnchorRoom(param);
    }

    public static void initDemoSetting(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            SettingConstants.PLUGIN = "content://" + packageName + ".fileprovider/plugin/estv-plugin.zip";
            SettingConstants.SKIN = "content://" + packageName + ".fileprovider/plugin/est.skin";
            SettingConstants.CFG = "content://" + packageName + ".fileprovider/cfg/cfg.txt";
        }
    }
}
