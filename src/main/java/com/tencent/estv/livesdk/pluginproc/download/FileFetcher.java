/*
 * Makes sure a local resource file exists and is current, then reports the result through a
 * Callback. start seeds a missing file from assets or from a path given by the game, reads its
 * version and compares it with the version in a JSON update config from the subclass. A newer
 * config version starts an HTTP download that replaces the local file only if its hash matches.
 * Subclasses supply the file location, source path, config string, version reader and asset name,
 * and setCallback must be called before start for results to be delivered.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.content.Context;

import com.tencent.estv.http.HttpClient;
import com.tencent.estv.http.HttpFileCallback;
import com.tencent.estv.livesdk.pluginproc.bean.UpdateCfg;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class FileFetcher {
    public static final String TAG = "livesdk_FileDownloader";
    /**
     * When this is null, results and errors are dropped, since every report checks for null first.
     */
    private FileFetcher.Callback mCallback;

    public interface Callback {
        void onSuccess(File file, long newVersion);

        void onFail(String reason);
    }

    abstract File localFile();

    abstract String fromGameFilePath();

    abstract String updateCfg();

    abstract long getFileVersion(File file);

    //包括后缀与type
    abstract String fileName();


    public void start(Context context, int resourceMode) {
        File localFile = localFile();
        // Seeding happens only when the file is absent, so an existing file is never overwritten
        // here. Any mode other than 1 or 2 leaves a missing file missing.
        if (!localFile.exists()) {
            L.d(TAG, "resourceMode = " + resourceMode);
            // 1: copy from assets, 2: copy from the path given by the game
            if (resourceMode == 1) {
                copyFromAssets(context, fileName(), localFile);
            } else if (resourceMode == 2) {
                copyFromPath(fromGameFilePath(), localFile);
            }
        }

        // Read after seeding so that a file just copied in counts as the current version.
        long version = getFileVersion(localFile);
        // A newer version in the update config is downloaded instead of using the local file
        String updateCfgStr = updateCfg();
        if (StringUtils.isNotEmpty(updateCfgStr)) {
            UpdateCfg updateCfg = GsonUtils.fromJson(updateCfgStr, UpdateCfg.class);
            // Strictly newer only: with a local version of 5, a config ver of 6 downloads, while a
            // ver of 5 falls through and reports the local file with version 5. With a non-empty
            // config, the VERSION_UNKNOWN check below is never reached.
            if (updateCfg.ver > version) {
                download(updateCfg);
                // The result is reported later by the download callback, not by the code below.
                return;
            }
        } else {
            if (version == ESTUtil.VERSION_UNKNOWN) {
                if (mCallback != null) {
                    mCallback.onFail("PluginFile not found!");
                }
                return;
            } else {
                L.d(TAG, "updateCfgStr is empty, keeping the local file");
            }
        }

        if (mCallback != null) {
            mCallback.onSuccess(localFile, version);
        }
    }


    private void download(UpdateCfg updateCfg) {
        L.d(TAG, "download:" + updateCfg.toString());
        // A random UUID name in the temp folder keeps one download from writing over another's
        // partial file.
        File destFile = new File(FilePath.DIR_TMP, UUID.randomUUID().toString());
        // Downloads to a temp file and replaces the local file only if the hash matches
        HttpClient.getInstance().download(updateCfg.url, new HttpFileCallback() {
            @Override
            public void onSuccess(byte[] data) {
                FileUtils.byteArray2File(data, destFile);
                String hash = FileUtils.getFileHash256ToString(destFile);
                // Exact, case-sensitive string match, so the config's hash must use the same text
                // format as getFileHash256ToString.
                if (updateCfg.hash.equals(hash)) {
                    FileUtils.copyFile(destFile, localFile());
                    if (mCallback != null) {
                        // Reports the config's ver rather than re-reading the version from the
                        // copied file.
                        mCallback.onSuccess(localFile(), updateCfg.ver);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFail("downloadPlugin，hash wrong:" + hash);
                    }
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onFail("downloadPlugin， code = " + code + ",errorMsg =" + errorMsg);
                }
            }
        });
    }

    private void copyFromAssets(Context context, String assetsName, File destFile) {
        L.d(TAG, String.format("copyFromAssets: assetsName = %s, destFile = %s", assetsName, destFile.getPath()));
        try {
            // An IOException is only printed, and start then goes on to the version check with
            // whatever file exists.
            FileUtils.writeFileFromIS(destFile, context.getAssets().open(assetsName), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFromPath(String srcFile, File destFile) {
        L.d(TAG, String.format("copyFromGame: srcFile = %s, destFile = %s", srcFile, destFile.getPath()));
        // srcFile must not be null, because new File(null) throws NullPointerException.
        FileUtils.copyFile(new File(srcFile), destFile);
    }


    /**
     * Replaces any earlier callback, and only the callback set at the time a result arrives
     * receives it.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
