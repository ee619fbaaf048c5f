/*
 * Passes the shared InitData, serialized to JSON, to an init method inside the loaded plugin
 * through Shadow.callMethodWithResult, then judges the JSON string it returns. A reply with type
 * "3" and data "1" counts as success. In that case it may flag popup and H5 options on InitData,
 * load a tab config when debug is on, and start a crash-reporting SDK by reflection before the
 * flow moves on. Any other reply, or one that can't be parsed, ends the flow with an error.
 * mErrorReason gathers failure text from the callback, the reply or an exception, and is sent with
 * the failure tracking event.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.Gson;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class BoxInitTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_BoxInitTask";

    private final Context context;
    /**
     * Stays empty until a failure is recorded, and later writes overwrite earlier ones. It becomes
     * the message of the failure tracking event.
     */
    private String mErrorReason = "";

    public BoxInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "BoxInitTask start");
        long start = System.currentTimeMillis();
        // The returned string is used as soon as this call returns. The callback's error only
        // records a reason and does not end the flow itself; that happens when checkInitBoxTv
        // returns false.
        String result = Shadow.callMethodWithResult(
                context,
                "com.tencent.estv.home.pluginproc.BoxApi",
                "init",
                new Gson().toJson(InitData.getInstance()),
                new BaseEnterCallback() {
                    @Override
                    public void onEnterError(String errorMsg) {
                        L.e(TAG, "callMethodWithResult error: " + errorMsg);
                        mErrorReason = "callMethodWithResult error: " + errorMsg;
                    }

                    @Override
                    public void onLoadComplete(Map<String, Object> loadedResults) {
                    }
                });
        L.d(TAG, "BoxInitTask result:" + result);
        if (checkInitBoxTv(data, result)) {
            Track.getInstance().event("box_tv_estv_task", Track.getInstance().buildAdditionParamsMap("0","" + (System.currentTimeMillis() - start), ""));

            dispatcher.next();
        } else {
            Track.getInstance().event("box_tv_estv_task", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - start), mErrorReason));

            dispatcher.error("box init error");
        }
    }

    /**
     * Returns true only when type is "3" and data is "1"; any other values return false. An
     * errorReason in the reply is kept in mErrorReason even when the check succeeds. For example,
     * {"type":"3","data":"1","popupWinCfg":"1"} returns true and leaves an empty popupWinCfg
     * object on InitData.
     */
    public boolean checkInitBoxTv(InitData data, String result) {
        try {
            // A malformed result throws here. The catch then replaces mErrorReason with the
            // exception message and returns false.
            JSONObject jsonObject = new JSONObject(result);

            String errorReason = jsonObject.optString("errorReason");
            if (!errorReason.isEmpty()) {
                mErrorReason = "estv error: " + errorReason;
            }

            //通过type检查是否是3
            if (TextUtils.equals(jsonObject.optString("type"), "3")) {
                String dataRet = jsonObject.optString("data");
                if (("1").equals(dataRet)) {
                    String popupWinCfgRet = jsonObject.optString("popupWinCfg");
                    if (("1").equals(popupWinCfgRet)) {
                        // Only an empty JsonObject is set here; no config content is taken from
                        // the reply.
                        InitData.getInstance().popupWinCfg = new JsonObject();
                    }

                    String shouldUseH5 = jsonObject.optString("shouldUseH5");
                    if (("1").equals(shouldUseH5)) {
                        // Any value other than "1" leaves shouldUseH5 as it was, so this code
                        // never resets it to false.
                        InitData.getInstance().shouldUseH5 = true;
                    }

                    // tabConfig只有调试模式才会读取
                    if (InitData.getInstance().localSwitch.Debug) {
                        InitData.getInstance().tabConfigBean = GsonUtils.fromJson(jsonObject.optString("tabConfig"), TabConfigBean.class);
                    }

                    String buglyId = jsonObject.optString("buglyId");
                    String crashSightUrl = jsonObject.optString("crashSightUrl");
                    // Crash reporting starts only when the reply carries a buglyId. Its debug flag
                    // is true only when initParamBean.isDebug equals "1".
                    if (StringUtils.isNotEmpty(buglyId)) {
                        initSDK(buglyId, crashSightUrl, TextUtils.equals(data.initParamBean.isDebug, "1"));
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            mErrorReason = e.getMessage();
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * A non-empty crashSightUrl selects the path that sets a server URL before init; otherwise the
     * plain init path is used.
     */
    private void initSDK(String buglyId, String crashSightUrl, boolean isDebug) {
        L.d(TAG, "initSDK: buglyId = " + buglyId + ",crashSightUrl = " + crashSightUrl);
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(buglyId, crashSightUrl, isDebug);
        } else {
            invokeBuglySDK(buglyId, isDebug);
        }
    }

    /**
     * 通过反射初始化bugly SDK
     */
    private void invokeBuglySDK(String buglyId, boolean isDebug) {
        try {
            // A null class means none of the candidate classes could be loaded, and init is
            // skipped without error.
            Class CrashReport = getCrashReport(false);
            if (CrashReport == null) {
                return;
            }
            L.d(TAG, "CrashReport is :" + CrashReport);
            Method initCrashReport = CrashReport.getDeclaredMethod("initCrashReport",Context.class, String.class, boolean.class);
            // initCrashReport is called as a static method, so the receiver is null. Any
            // reflection failure is only logged and never fails the flow.
            initCrashReport.invoke(null,context,buglyId,isDebug);
            L.d(TAG, "invokeBuglySDK初始化成功");
        } catch (Exception e) {
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }

    }

    /**
     * 通过反射初始化crashSight SDK
     */
    private void invokeCrashSightSDK(String buglyId, String crashSightUrl, boolean isDebug) {
        try {
            Class CrashReport = getCrashReport(true);
            if (CrashReport == null) {
                return;
            }
            L.d(TAG, "CrashReport is :" + CrashReport);
            // setServerUrl is invoked before initCrashReport. If either method is missing, the
            // exception is logged and init stops there.
            Method setServerUrl = CrashReport.getDeclaredMethod("setServerUrl",String.class);
            setServerUrl.invoke(null,crashSightUrl);
            Method initCrashReport = CrashReport.getDeclaredMethod("initCrashReport",Context.class, String.class, boolean.class);
            initCrashReport.invoke(null,context,buglyId,isDebug);

            L.d(TAG, "invokeCrashSightSDK初始化成功");
        } catch (Exception e) {
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }

    /**
     * Tries class names in order and returns the first one that loads. The crashSight class is
     * tried only when isCrashSight is true, then the two fallback names; if none loads, it returns
     * null. A crashSight URL can therefore end up on a fallback class, which must declare
     * setServerUrl or the call ends in the catch.
     */
    private Class getCrashReport(boolean isCrashSight){
        Class CrashReport = null;
        if(isCrashSight){
            CrashReport = classForName("com.dravovik.crashsight.crashreport.CrashReport");
        }
        if (CrashReport == null) {
            CrashReport = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (CrashReport == null) {
            CrashReport = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }
        return CrashReport;
    }

    private Class classForName(String className) {
        Class CrashReport = null;
        try {
            // A missing class is logged and yields null, so the caller moves on to the next name.
            CrashReport = Class.forName(className);
        } catch (ClassNotFoundException exception) {
            L.d(TAG, className + " not found");
        }
        return CrashReport;
    }
}
