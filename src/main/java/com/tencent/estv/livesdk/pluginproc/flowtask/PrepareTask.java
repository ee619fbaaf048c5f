/*
 * Prepares shared state for the init flow. It applies debug overrides to initData, resolves the
 * HTTP environment, points file storage at a per-app, per-environment directory, sets the static
 * access-type fields in ConfigKey, and initializes Track. The order matters because later steps
 * read fields that earlier steps write: the overridden sdkAppId and the envId form the storage
 * path name, and the overridden openId, partition and areaId feed the Track content provider. Any
 * exception sends a "-1" event and stops the flow with dispatcher.error; success calls
 * dispatcher.next().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.box.trackLite.ContentProvider;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.report.BoxParamProvider;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.FilePath;

public class PrepareTask extends FlowTask<InitData> {

    /**
     * Application context, used for both FilePath.init and Track init.
     */
    private final Context context;
    private static final String TAG = "livesdk_PrepareTask";

    public PrepareTask(Context appContext) {
        this.context = appContext;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        long mStartTime = System.currentTimeMillis();
        try {
            // 对参数本地进行自定义参数、环境自定义
            localParamReplace(initData);

            int envId = ESTPluginTool.initHttpEnv(initData);
            initData.envId = envId;
            // The path is the sdkAppId joined by "-" to the name() of the environment resolved
            // from envId; for example, sdkAppId "123" with an environment named X gives "123-X".
            initData.envPath = initData.initParamBean.sdkAppId + "-" + Environment.getEnv(initData.envId).name();
            // 修改存储路径
            FilePath.init(context, initData.initParamBean.sdkAppId + "-" + Environment.getEnv(initData.envId).name());
            // Only accessType "6" selects the "mob_" prefix and keeps "6"; any other value,
            // including null or empty, resets the fields to "" and "0". These are static fields,
            // so each run overwrites them for the whole process.
            if (!TextUtils.isEmpty(initData.initParamBean.accessType) && TextUtils.equals("6", initData.initParamBean.accessType)) {
                ConfigKey.ACCESS_TYPE_PREFIX = "mob_";
                ConfigKey.ACCESS_TYPE = initData.initParamBean.accessType;
            } else {
                ConfigKey.ACCESS_TYPE_PREFIX = "";
                ConfigKey.ACCESS_TYPE = "0";
            }

            // 初始化Track
            initTrackSDK(initData);
            // The success event is sent only after initTrackSDK, so Track already has its content
            // provider when the event is recorded.
            Track.getInstance().event("box_tv_prepare", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));
            dispatcher.next();
        } catch (Exception e) {
            // e.getMessage() may be null, which is then passed as the event detail.
            Track.getInstance().event("box_tv_prepare", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - mStartTime + "", e.getMessage()));
            dispatcher.error("prepare error");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless localSwitch.Debug is set. In debug mode, each non-empty override
     * replaces the matching initParamBean field, and an empty or null override leaves the field
     * unchanged. isDebug is forced to "1" and isSkinLocalUpdate is copied even when it is false.
     */
    private void localParamReplace(InitData data) {
        if (data.localSwitch.Debug) {
            if (!TextUtils.isEmpty(data.localSwitch.customOpenid)) {
                data.initParamBean.openId = data.localSwitch.customOpenid;
            }
            if (!TextUtils.isEmpty(data.localSwitch.customUid)) {
                data.initParamBean.gameUid = data.localSwitch.customUid;
            }
            if (!TextUtils.isEmpty(data.localSwitch.sdkAppId)) {
                data.initParamBean.sdkAppId = data.localSwitch.sdkAppId;
            }
            if (!TextUtils.isEmpty(data.localSwitch.secretKey)) {
                data.initParamBean.secretKey = data.localSwitch.secretKey;
            }
            if (!TextUtils.isEmpty(data.localSwitch.nickname)) {
                data.initParamBean.nickName = data.localSwitch.nickname;
            }
            if (!TextUtils.isEmpty(data.localSwitch.partition)) {
                data.initParamBean.partition = data.localSwitch.partition;
            }
            if (!TextUtils.isEmpty(data.localSwitch.areaId)) {
                data.initParamBean.areaId = data.localSwitch.areaId;
            }
            data.initParamBean.isDebug = "1";
            data.isSkinLocalUpdate = data.localSwitch.isSkinLocalUpdate;
        }
    }

    /**
     * accountType "2" selects wxAppId; "1" and any other value, including null, select appId.
     */
    private void initTrackSDK(InitData initData) {
        String appId;
        if (TextUtils.equals("1", initData.initParamBean.accountType)) {
            appId = initData.initParamBean.appId;
        } else if (TextUtils.equals("2", initData.initParamBean.accountType)) {
            appId = initData.initParamBean.wxAppId;
        } else {
            appId = initData.initParamBean.appId;
        }
        // The device field joins the manufacturer and initParamBean.model with "#"; the role id is
        // gameUid, which the debug overrides may already have replaced.
        ContentProvider contentProvider = new ContentProvider.Builder(new BoxParamProvider())
                .setAttaId("YOUR_ATTA_ID")
                .setToken("YOUR_TOKEN")
                .setAppID(appId)
                .setAppKey("YOUR_APP_KEY")
                .setAppVersion("10190840005")
                .setOpenID(initData.initParamBean.openId)
                .setUID("")
                .setAccType("openid")
                .setAreaId(initData.initParamBean.areaId)
                .setBusiness("box")
                .setDevice(Build.MANUFACTURER + "#" + initData.initParamBean.model)
                .setBID("")
                .setGameId("")
                .setPartition(initData.initParamBean.partition)
                .setRoleId(initData.initParamBean.gameUid)
                .setSdkAppId(initData.initParamBean.sdkAppId)
                .setRefer("")
                .build();
        // Track debug is on only when isDebug is "1", which is always the case after a debug-mode
        // localParamReplace.
        Track.getInstance()
                .setIsDebug(TextUtils.equals(initData.initParamBean.isDebug, "1"))
                .setContentProvider(contentProvider)
                .init(context);
    }
}
