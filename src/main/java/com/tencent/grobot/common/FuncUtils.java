/*
 * Static helpers for the SDK's UI layer: they pick the Context to run in, hide the soft keyboard
 * and navigation bar, resolve a fixed screen orientation, send log text to a Hippy engine's
 * JavaScript side, and parse URL query strings. Several methods repeat one lookup: the
 * "current_session" entry from Sessions, then either AppContexts.get(2) or the host activity,
 * depending on whether that session opened a new activity. hideSoftkeyboard calls
 * hideVirtualNavigation after closing the keyboard, and that method posts its work to the main
 * thread.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.tencent.grobot.CoreActivity;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Devices;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.utils.TLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FuncUtils {
    private static final String TAG = "FuncUtils";

    /**
     * Returns AppContexts.get(2) only when a current session exists and runs in a new activity;
     * with no stored session it falls back to the host activity.
     */
    public static Context getContext() {
        Context runCtx;
        Session currSession = Sessions.get("current_session");
        if (currSession != null && currSession.isNewActivity()) {
            runCtx = AppContexts.get(2);
        } else {
            runCtx = AppContexts.hostActivity();
        }
        return runCtx;
    }

    public static void hideSoftkeyboard() {
        TLog.d(TAG, "hideSoftkeyboard");
        Activity activity = null;
        // Prefers the SDK's CoreActivity and falls back to the host context only if that is an
        // Activity; otherwise nothing is hidden.
        Context context = AppContexts.get(2);
        if (context instanceof CoreActivity) {
            activity = (Activity) context;
        } else {
            TLog.d(TAG, "hideSoftkeyboard no coreactivity");
            context = AppContexts.host();
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                TLog.d(TAG, "hideSoftkeyboard no activity");
                return;
            }
        }
        // On a cloud system neither the keyboard nor the navigation bar is touched.
        if (!Devices.isRunningOnCloudSystem(context)) {
            // hideSoftInputFromWindow needs the focused view's window token; with no focused view
            // the method also returns before hiding the navigation bar.
            if (activity.getCurrentFocus() == null || activity.getCurrentFocus().getWindowToken() == null) {

                TLog.d(TAG, "hideSoftkeyboard getCurrentFocus null");
                return;
            }

            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(), 0);


            FuncUtils.hideVirtualNavigation(activity);
        }
    }


    /**
     * The work is posted to the main looper because window and decor view changes must run on the
     * UI thread, so callers on any thread may use this. The flags lay content out behind the bars
     * and keep navigation hidden until a swipe briefly shows it.
     */
    public static void hideVirtualNavigation(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                TLog.d(TAG, "hideVirtualNavigation");
                if (activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
                    TLog.d(TAG, "hideVirtualNavigation getWindow null");
                    return;
                }
                activity.getWindow().setNavigationBarColor(0);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * A requested orientation of portrait (1), reverse portrait (9), landscape (0) or reverse
     * landscape (8) is returned as is. Otherwise it is derived: a portrait configuration with
     * rotation 2 gives 9, and a landscape one with rotation 3 gives 8.
     */
    public static int getOrientation(Activity context) {
        int requestedOrientation = context.getRequestedOrientation();
        if (isRequestOrientationRecognized(requestedOrientation)) {
            return requestedOrientation;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        if (orientation == 1) {
            if (rotation == 0) {
                return 1;
            }
            return 9;
        } else if (rotation == 1) {
            return 0;
        } else {
            return 8;
        }
    }

    /**
     * Sensor-based or unspecified values such as -1 fail this check, so getOrientation computes a
     * fixed value for them.
     */
    private static boolean isRequestOrientationRecognized(int requestedOrientation) {
        return requestedOrientation == 1 || requestedOrientation == 9 || requestedOrientation == 0 || requestedOrientation == 8;
    }

    /**
     * Only XYBaseSession sessions report. The engine is taken from the first NBBaseFragment in
     * CoreActivity, or from the view tagged "TAG_XY_FG" in the host activity's decor view. If none
     * is found, the text is dropped without notice.
     */
    public static void reportLog(String result) {
        Session currSession = Sessions.get("current_session");
        if (currSession instanceof XYBaseSession) {
            HippyEngine hippyEngine = null;
            if (currSession.isNewActivity()) {
                Context ctx = AppContexts.get(2);
                if (ctx instanceof CoreActivity) {
                    for (Fragment fragment : ((CoreActivity) ctx).getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof NBBaseFragment) {
                            hippyEngine = ((NBBaseFragment) fragment).mHippyEngine;
                            break;
                        }
                    }
                }
            } else {
                Context ctx2 = AppContexts.hostActivity();
                if (ctx2 instanceof Activity) {
                    ViewGroup decorView = (ViewGroup) ((Activity) ctx2).getWindow().getDecorView();
                    if (decorView != null) {
                        View rootView = decorView.findViewWithTag("TAG_XY_FG");
                        if (rootView instanceof NBBaseContainer) {
                            hippyEngine = ((NBBaseContainer) rootView).mHippyEngine;
                        }
                    }
                }
            }
            if (hippyEngine != null) {
                HippyMap params = new HippyMap();
                params.pushString("result", result);
                hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("reportLog", params);
            }
        }
    }

    /**
     * Value 8 excludes the decor view and all its descendants from autofill. This is skipped below
     * API 27 or when the activity has no window.
     */
    public static void noFocus(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.getDecorView().setImportantForAutofill(8);
        }
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Using the application context gives every caller the same private preferences file,
        // whichever activity passes itself in.
        return context.getApplicationContext().getSharedPreferences("sharepefs_nb_GRobotSDK", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for null or empty input. Otherwise "a?x=1&y=2" gives {sdkType:"1",
     * url:"a?x=1&y=2", x:"1", y:"2"}, with values left undecoded. A query key named url or sdkType
     * overwrites those entries.
     */
    public static JSONObject parseUrlData(String urlStr) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        String urlStr2 = urlStr.trim();
        try {
            jsonObject.put("sdkType", "1");
            jsonObject.put("url", urlStr2);
            // The "?" is escaped because split takes a regex. Trailing empty parts are dropped, so
            // "a?" also yields length 1.
            String[] paramSplit = urlStr2.split("\\?");
            if (paramSplit.length == 1) {
                return jsonObject;
            }
            for (String data : paramSplit[1].split("&")) {
                String[] keyValue = data.split("=");
                // "x=1=2" stores "1". "x" or "x=" has no second element and throws; the catch then
                // returns only the pairs added before it.
                jsonObject.put(keyValue[0], keyValue[1]);
            }
            return jsonObject;
        } catch (Exception e) {
            TLog.e("parseUrlData", e + " " + urlStr2);
            return jsonObject;
        }
    }

    /**
     * Unlike parseUrlData, each value keeps everything after its first "=". For example,
     * "p?a=1&b=x%3Dy" gives {a:"1", b:"x=y"}, and a repeated key keeps its last value. A pair
     * without "=" makes substring(0, -1) throw, leaving only earlier pairs in the map.
     */
    public static Map<String, String> getParameter(String url) {
        Map<String, String> map = new HashMap<>();
        try {
            // Each key and value is decoded after splitting, so an encoded "&" or "=" inside a
            // value stays in it. A null url throws inside the try and yields an empty map. 63 is '?'.
            if (url.indexOf(63) != -1) {
                for (String param : url.substring(url.indexOf(63) + 1).split("&")) {
                    map.put(URLDecoder.decode(param.substring(0, param.indexOf("=")), "utf-8"), URLDecoder.decode(param.substring(param.indexOf("=") + 1), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
