/*
 * Plugin-specific FileFetcher: it uses the plugin file location, the game-given pluginPath, the
 * asset estv-plugin.zip and the plugin version reader. It takes its update config from the
 * architecture-matching entry of the newer plugin config.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.est.cpu.CPUFrameworkHelper;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

import org.json.JSONObject;

public class PluginFileFetcher extends FileFetcher {
    @Override
    File localFile() {
        return FilePath.FILE_PLUGIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.pluginPath;
    }

    @Override
    String updateCfg() {
        try {
            // The stored value is a JSON object holding one update entry per architecture, and
            // only the matching entry is handed back to FileFetcher.
            String cfgStr = ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.getPluginUpdateCfgNew());
            if (!TextUtils.isEmpty(cfgStr)) {
                JSONObject object = new JSONObject(cfgStr);
                JSONObject boxObject;
                // Picks the update entry matching the CPU architecture
                if (CPUFrameworkHelper.isArm64Cpu()) {
                    boxObject = object.optJSONObject("box-v8");
                } else if (CPUFrameworkHelper.isArmCpu()) {
                    boxObject = object.optJSONObject("box-v7");
                } else {
                    boxObject = object.optJSONObject("box-all");
                }
                // A missing entry falls through to an empty result, which makes FileFetcher keep
                // the local file or fail if its version is unknown.
                if (boxObject != null) {
                    return boxObject.toString();
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error is logged, and an empty config is returned.
            Log.e("PluginFileFetcher", e.getMessage());
        }
        return "";
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getPluginVersion(file);
    }

    @Override
    String fileName() {
        return "estv-plugin.zip";
    }
}
