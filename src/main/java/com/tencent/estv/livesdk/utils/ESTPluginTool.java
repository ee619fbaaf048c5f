/*
 * Builds the plugin's local switch settings and chooses the HTTP environment. readLocalSwitch
 * reads JSON from the SettingConstants.CFG content URI into a LocalSwitchBean, or falls back to a
 * release default. It then overlays a debug config string kept in SharedPreferences. initHttpEnv
 * later takes the InitData holding that bean and the init parameters. It picks an Environment and
 * writes its host into the static BaseRequest.HTTP_HOST and into initData.envUrl.
 */
package com.tencent.estv.livesdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.SettingConstants;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * ESTPlugin 工具类
 */
public class ESTPluginTool {

    private static final String TAG = "livesdk_ESTPluginTool";

    public static LocalSwitchBean readLocalSwitch(Context context) {
        L.d(TAG, "start initSwitch");
        LocalSwitchBean localSwitch = null;
        try {
            Uri uri = Uri.parse(SettingConstants.CFG);
            ContentResolver contentResolver = context.getContentResolver();
            // Any exception while opening, reading or parsing goes to the catch below, which
            // substitutes the default switch.
            InputStream configStream = contentResolver.openInputStream(uri);
            String cfg = FileUtils.readInputStream2String(configStream);

            // 读取是否需要替换
            String ss = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
            if (!TextUtils.isEmpty(ss)) {
                L.d(TAG, "debugConfigInGame =" + ss);
            } else {
                L.d(TAG, "debugConfig is empty!");
            }

            // An empty config body yields a default bean whose environment is RELEASE rather than
            // a parse attempt.
            if (StringUtils.isEmpty(cfg)) {
                localSwitch = newDefaultSwitch();
            } else {
                localSwitch = GsonUtils.fromJson(cfg, LocalSwitchBean.class);
            }

        } catch (Exception e) {
            localSwitch = newDefaultSwitch();
            Log.e(TAG, "initSwitch error:" + e.getMessage());
        }
        // 更新配置 实现调试目的
        String debugConfig = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
        if (!TextUtils.isEmpty(debugConfig)) {
            localSwitch = replaceDebugConfigToLocal(context, debugConfig, localSwitch);
        } else {
            L.d(TAG, "debugConfig is empty!");
        }

        L.d(TAG, "return = " + localSwitch.toString());
        return localSwitch;
    }

    /**
     * Mutates and returns the same bean; on a JSON error, fields already assigned before the
     * failure stay changed.
     */
    private static LocalSwitchBean replaceDebugConfigToLocal(Context context, String config, LocalSwitchBean localSwitch) {
        try {
            L.d(TAG, "replaceDebugConfigToLocal : " + config);
            JSONObject jsonObject = new JSONObject(config);
            // Only true values override, so a false in the debug JSON leaves the bean's existing
            // value unchanged; the same holds for the next two flags.
            if (jsonObject.optBoolean("Debug")) {
                localSwitch.Debug = jsonObject.optBoolean("Debug");
            }
            if (jsonObject.optBoolean("isUseTestIP")) {
                localSwitch.isUseTestIP = jsonObject.optBoolean("isUseTestIP");
            }

            if (jsonObject.optBoolean("isLocalUpdate")) {
                localSwitch.isPluginLocalUpdate = jsonObject.optBoolean("isLocalUpdate");
            }

            // -1 marks the key as absent; any other integer, e.g. 2, replaces the environment id.
            if (jsonObject.optInt("environment", -1) != -1) {
                localSwitch.environment = jsonObject.optInt("environment");
            }

            // isActiveOnce defaults to true, which clears the stored debug config so it affects
            // only this read; sending false keeps it for later reads.
            boolean onceActive = jsonObject.optBoolean("isActiveOnce", true);
            if (onceActive) {
                SPUtils.SPSaveString(context, SPUtils.DEBUG_CONFIG_IN_GAME, "");
            }


        } catch (Exception e) {
            L.e(TAG, "parseDebugConfig error : " + e.getMessage());
        }

        return localSwitch;
    }

    private static LocalSwitchBean newDefaultSwitch() {
        LocalSwitchBean localSwitch = new LocalSwitchBean();
        localSwitch.environment = Environment.RELEASE.ID;
        return localSwitch;
    }


    /**
     * Precedence, later wins: RELEASE by default, INNER_TEST when isDebug is the string "1", then
     * the local switch's environment id when both Debug and isUseTestIP are true.
     */
    public static int initHttpEnv(InitData initData) {
        Environment environment = Environment.getEnv(Environment.RELEASE.ID);

        if ("1".equals(initData.initParamBean.isDebug)) {
            environment = Environment.getEnv(Environment.INNER_TEST.ID);
        }

        // 如果设置测试环境，则可以通过本地开关中的environment进行环境切换
        if (initData.localSwitch.Debug && initData.localSwitch.isUseTestIP) {
            environment = Environment.getEnv(initData.localSwitch.environment);
        }

        // Sets the process-wide static host that BaseRequest uses; the caller receives the chosen
        // environment's ID.
        BaseRequest.HTTP_HOST = environment.getHttpIP();
        initData.envUrl = environment.getHttpIP();
        L.d(TAG, "init Env :" + BaseRequest.HTTP_HOST);
        return environment.ID;
    }
}
