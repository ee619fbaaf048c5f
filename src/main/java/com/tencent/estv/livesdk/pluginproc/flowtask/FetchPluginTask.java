/*
 * Supplies the plugin zip for the init flow by setting pluginZipFile and pluginVersion on
 * InitData. When localSwitch.Debug and isPluginLocalUpdate are both set, it first copies a plugin
 * from a local URI into the cache dir and uses that copy. Otherwise, or when the copy fails, it
 * starts a PluginFileFetcher download. If the download fails, an existing FilePath.FILE_PLUGIN is
 * used instead, and the flow ends with an error only when that file is missing too.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowRecord;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.SettingConstants;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

public class FetchPluginTask extends FlowTask<InitData> implements FlowRecord {
    private static final String TAG = "livesdk_FetchPluginTask";
    private final Context mContext;

    public FetchPluginTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "FetchPluginTask start...");

        // Taken once, so both download callbacks report time since the task began, including any
        // failed local attempt.
        final long start = System.currentTimeMillis();
        //如果是调试模式，且获取本地插件开关打开则使用本地最新的插件文件
        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {
            L.d(TAG, "localSwitch.isPluginLocalUpdate: true");
            InputStream localIs = null;
            try {
                Uri pluginUri = null;
                // On Android 11 and later, the fixed PLUGIN URI is used only when the app has
                // all-files access. Without it, the copy is looked for in the app's external files
                // dir. Below that version the fixed URI is always used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        pluginUri = Uri.parse(SettingConstants.PLUGIN);
                    } else {
                        pluginUri = getPluginFileUri(mContext);
                    }
                } else {
                    pluginUri = Uri.parse(SettingConstants.PLUGIN);
                }
                L.d(TAG, "pluginUri = " + pluginUri);
                // Any exception from here on is logged by the catch, and the code falls through to
                // the download path.
                localIs = mContext.getContentResolver().openInputStream(pluginUri);
                File file = new File(mContext.getCacheDir(), "estv-plugin-local.zip");
                // The stream is copied to a fixed name in the cache dir. Whether that file exists
                // afterwards decides if the local plugin is used.
                FileUtils.writeFileFromIS(file, localIs, false);
                if (file.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(file);
                    data.pluginZipFile = file;
                    L.d(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);

                    dispatcher.next();

                    // Returning here skips the download; the finally block still closes the
                    // stream.
                    return;
                }
            } catch (Exception ex) {
                L.e(TAG, "加载本地插件失败:" + ex.getMessage());
            } finally {
                FileUtils.closeIO(localIs);
            }
        }

        FileFetcher fetcher = new PluginFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File pluginFile, long pluginVersion) {
                L.d(TAG, "PluginFile download success, version = " + pluginVersion);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - start), ""));

                data.pluginVersion = pluginVersion;
                data.pluginZipFile = pluginFile;

                dispatcher.next();
            }

            @Override
            public void onFail(String error) {
                L.e(TAG, "PluginFile download fail, error = " + error);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - start), error));

                // 尝试使用本地
                File localPlugin = FilePath.FILE_PLUGIN;
                // This fallback keeps the flow running on a previously stored plugin. The failure
                // event has already been sent, even if this path then succeeds.
                if (localPlugin.exists()) {
                    L.d(TAG, "PluginFile download fail, use local: " + localPlugin.getPath());
                    data.pluginVersion = ESTUtil.getPluginVersion(localPlugin);
                    data.pluginZipFile = localPlugin;
                    dispatcher.next();
                } else {
                    dispatcher.error("fetch plugin error");
                }
            }
        });

        // resourceMode from the init params is passed to the fetcher. The callback is set before
        // the fetch starts.
        fetcher.start(mContext, data.initParamBean.resourceMode);
    }

    /**
     * Returns the URI of estv-plugin.zip in the app's external files dir, or null when that dir is
     * unavailable or the file is absent.
     */
    public Uri getPluginFileUri(Context context) {
        File dataDir = context.getExternalFilesDir(null);
        if (dataDir != null) {
            File pluginZip = new File(dataDir, "estv-plugin.zip");
            if (pluginZip.exists()) {
                return Uri.fromFile(pluginZip);
            }
        }
        return null;
    }
}
