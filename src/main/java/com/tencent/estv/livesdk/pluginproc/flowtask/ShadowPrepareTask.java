/*
 * Performs one-time setup of the plugin runtime before loading. It gives WebView a per-process
 * data directory, installs an Android-log logger factory for the plugin framework, and, when a
 * switch allows, recovers the dynamic runtime in the plugin process. The static initialized flag
 * makes later runs in the same process skip to the success event and next(). The flag is set only
 * after all steps succeed, so a failed run is attempted again on the next process call.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.utils.AndroidLogLoggerFactory;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.dynamic.host.DynamicRuntime;

public class ShadowPrepareTask extends FlowTask<InitData> {

    private Context mContext;
    /**
     * Static, so it is shared by every instance in the process.
     */
    private static boolean initialized = false;
    private static final String TAG = "livesdk_ShadowPrepareTask";

    public ShadowPrepareTask(Context appContext) {
        this.mContext = appContext;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        long mStartTime = System.currentTimeMillis();
        if (initialized) {
            Track.getInstance().event("box_tv_shadow_prepare", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));
            dispatcher.next();
            return;
        }
        try {
            // WebView.setDataDirectorySuffix must be called before any WebView is used in the
            // process; otherwise it throws IllegalStateException, which lands in the catch and
            // stops the flow.
            setWebViewDataDirectorySuffix();

            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());

            // The switch is read from authInfo; when it is closed, the recovery step is skipped
            // entirely.
            if (ESTUtil.getSwitch(initData.authInfo, ConfigKey.getShouldRecoverySwitch())) {
                L.d(TAG, "should check recovery");
                checkRecoveryRuntime(mContext);
            }
            initialized = true;
            Track.getInstance().event("box_tv_shadow_prepare", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));
            dispatcher.next();
        } catch (Exception e) {
            e.printStackTrace();
            Track.getInstance().event("box_tv_shadow_prepare", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - mStartTime + "", e.getMessage()));
            dispatcher.error("shadow prepare error");
        }
    }

    /**
     * Recovers the runtime only when the current process name ends with ":estPlugin".
     */
    public static void checkRecoveryRuntime(Context context) {
        // 插件进程才需要恢复运行时
        if (isProcess(context, ":estPlugin")) {
            DynamicRuntime.recoveryRuntime(context);
        }
    }

    /**
     * Finds this process's name by matching its pid among the running processes; if no entry
     * matches, the name stays "" and the result is false.
     */
    private static boolean isProcess(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPid = "";
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                currentPid = info.processName;
                break;
            }
        }
        return currentPid.endsWith(processName);
    }

    private static void setWebViewDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Application.getProcessName needs API 28, which the check above guarantees; using the
        // process name as the suffix gives each process its own WebView data directory.
        WebView.setDataDirectorySuffix(Application.getProcessName());
    }

}
