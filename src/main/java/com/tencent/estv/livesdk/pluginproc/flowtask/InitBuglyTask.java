/*
 * Initializes a crash-reporting SDK during the init flow, using a report id taken from the JSON
 * app config. The id is chosen by matching the running package name against two configured bundle
 * ids. process parses initData.appConfig, picks the id and passes it to initSDK, which calls a
 * CrashReport class found on the classpath through reflection. No failure stops the flow: after
 * the try block, process always records a tracking event and calls dispatcher.next(). mStartTime
 * is set at the top of process and read by both invoke methods to report elapsed time.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class InitBuglyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_InitBugly";

    /**
     * Set at the start of each process call so that the "-1" events from the invoke methods carry
     * the time elapsed since the task began.
     */
    private long mStartTime;
    private Context mContext;

    public InitBuglyTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        mStartTime = System.currentTimeMillis();
        try {
            // optString returns an empty string for a missing key, so absent fields lead to no
            // initialization rather than an exception; an unparsable appConfig throws and is
            // caught below.
            JSONObject authInfoJson = new JSONObject(initData.appConfig);
            String buglyPreId = authInfoJson.optString("game_bundle_id");
            String tiyanBuglyPreId = authInfoJson.optString("tiyan_bundle_id");
            String packageName = mContext.getPackageName();
            // Stays null when the package matches neither bundle id; for example, package "a.b"
            // with bundle ids "a.c" and "a.d" skips initialization entirely.
            String crashId = null;
            // The game bundle id is checked first, so if both configured ids equal the package
            // name, game_bugly_id is used.
            if (TextUtils.equals(packageName, buglyPreId)) {
                crashId = authInfoJson.optString("game_bugly_id");
            } else if (TextUtils.equals(packageName, tiyanBuglyPreId)) {
                crashId = authInfoJson.optString("tiyan_bugly_id");
            }
            String crashSightUrl = authInfoJson.optString("crashSightUrl");
            if (StringUtils.isNotEmpty(crashId)) {
                // Debug mode is passed only when isDebug is exactly "1"; null or any other value
                // gives false.
                initSDK(crashId, crashSightUrl, TextUtils.equals(initData.initParamBean.isDebug, "1"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent with code "0" whether or not initialization worked; failures inside the invoke
        // methods send their own "-1" event before this one.
        Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));
        dispatcher.next();
    }

    private void initSDK(String crashId, String crashSightUrl, boolean isDebugMode) {
        L.d(TAG, "initSDK: buglyId = " + crashId + ",crashSightUrl = " + crashSightUrl);
        // A non-empty server URL selects the path that sets the URL before init; an empty or
        // missing crashSightUrl falls back to the plain init.
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(crashId, crashSightUrl, isDebugMode);
            return;
        }
        //使用Bugly
        invokeBuglySDK(crashId, isDebugMode);
    }

    private void invokeBuglySDK(String buglyId, boolean isDebugMode) {
        try {
            // Passing false skips the first candidate class and tries only the two remaining
            // names; a null result means no SDK is present, and the method returns without logging
            // an event.
            Class crashReportClass = getCrashReport(false);
            if (null != crashReportClass) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                // The lookup needs the exact parameter types (Context, String, boolean); the null
                // receiver in invoke works because the method is static.
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, mContext, buglyId, isDebugMode);
                L.d(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - mStartTime + "", "bugly: " + e.getMessage()));
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }

    private void invokeCrashSightSDK(String crashId, String crashSightUrl, boolean isDebugMode) {
        try {
            // Passing true tries the first candidate class but can fall back to the others, so
            // setServerUrl must also exist on a fallback class, or a NoSuchMethodException lands
            // in the catch.
            Class crashReportClass = getCrashReport(true);
            if (null != crashReportClass) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                Method setServerUrl = crashReportClass.getDeclaredMethod("setServerUrl", String.class);
                setServerUrl.invoke(null, crashSightUrl);
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, mContext, crashId, isDebugMode);
                L.d(TAG, "invokeCrashSightSDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - mStartTime + "", "crashSight: " + e.getMessage()));
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }


    /**
     * Returns the first class that loads, trying up to three names in a fixed order, or null if
     * none loads.
     */
    private Class getCrashReport(boolean isUseCrashSight) {
        Class crashReportClass = null;
        if (isUseCrashSight) {
            crashReportClass = classForName("com.dravovik.crashsight.crashreport.CrashReport");
        }
        if (null == crashReportClass) {
            crashReportClass = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (null == crashReportClass) {
            crashReportClass = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }
        return crashReportClass;
    }


    /**
     * Only ClassNotFoundException is handled here; the missing class is logged and null is
     * returned so that getCrashReport can try the next name.
     */
    private Class classForName(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            L.d(TAG, className + " not found");
        }
        return clazz;
    }

}
