/*
 * Loads the plugin zip through PluginManagerWrap as the preload step of the init flow. process
 * puts the zip path, the process mode, the part key and an OAT-deletion flag into a Bundle and
 * calls enter with a callback. The flow moves on only when a callback fires: onEnterComplete calls
 * dispatcher.next() and onEnterError calls dispatcher.error. Each records a tracking event with
 * the time elapsed since process started.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;

import java.util.Map;

/**
 * 预加载Shadow
 */
public class ShadowPreloadTask extends FlowTask<InitData> {

    private final Context context;
    private static final String TAG = "livesdk_PreloadTask";

    public ShadowPreloadTask(Context appContext) {
        this.context = appContext;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "shadow preload start");
        // Declared final so the anonymous callback can capture it and compute the elapsed time
        // when it fires.
        final long startTime = System.currentTimeMillis();
        // pluginZipFile must be non-null; process has no try block, so an exception here is not
        // turned into dispatcher.error.
        String path = initData.pluginZipFile.getAbsolutePath();
        Bundle extra = new Bundle();
        extra.putString("PLUGIN_ZIP_PATH", path);
        // The multi-process flag is the inverse of isSameProcess.
        extra.putBoolean("KEY_MULTI_PROCESS", !initData.localSwitch.isSameProcess);
        extra.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        extra.putBoolean("KEY_DELETE_OAT", shouldDeleteOat(initData));
        L.d(TAG, "zip file path: " + path);
        //加载插件
        PluginManagerWrap.getInstance(context).enter(context, 1000L, extra, new BaseEnterCallback() {
            @Override
            public void onEnterComplete() {
                L.d(TAG, "preload finish");
                Track.getInstance().event("box_tv_loadplugin", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - startTime + "", ""));
                dispatcher.next();
            }

            @Override
            public void onLoadComplete(Map<String, Object> data) {

            }

            @Override
            public void onEnterError(String msg) {
                L.d(TAG, "preload fail");
                Track.getInstance().event("box_tv_loadplugin", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - startTime + "", msg));
                dispatcher.error("shadow preload error");
            }
        });
    }

    /**
     * Returns false only when authInfo is non-null, the switch is open, the manufacturer is one of
     * the two matched names (ignoring case) and SDK_INT is exactly 31. Every other case returns
     * true, including an exception. For example, a matching manufacturer on SDK 32 gives true. The
     * boxed result is unboxed by putBoolean.
     */
    private Boolean shouldDeleteOat(InitData initData) {

        try {
            if (initData.authInfo == null) {
                return true;
            }
            //开关关闭
            if (!ESTUtil.getSwitch(initData.authInfo, ConfigKey.getHuaweiFixSwitch())) {
                L.d(TAG, "shouldDeleteOat return, switch is closed");
                return true;
            }
            //厂商以及版本判断
            if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER)) {
                L.d(TAG, "shouldDeleteOat return, manufacture is not matched");
                return true;
            }

            if (Build.VERSION.SDK_INT != 31) {
                L.d(TAG, "shouldDeleteOat return, sdk is not matched");
                return true;
            }

            return false;
        } catch (Exception e) {
            L.e(TAG, "shouldDeleteOat error : " + e.getMessage());
            return true;
        }
    }
}
