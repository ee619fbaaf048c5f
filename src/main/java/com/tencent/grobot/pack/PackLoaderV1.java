/*
 * Fetches a package descriptor from a remote service and turns it into a PackageInfo for the
 * loader's listener. request builds a GET URL from the debug flag, game id and open id, and passes
 * this object to HTTPS.get as the callback. onHttpResponse then picks a JSON payload by status and
 * hands it to resolveRetString, which fills the PackageInfo. Every failure path reports through
 * callListener with a null package.
 */
package com.tencent.grobot.pack;

import android.text.TextUtils;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONObject;

public final class PackLoaderV1 extends IPackLoader implements HTTPS.Listener {
    private static final String TAG = "PackLoaderV1";

    public PackLoaderV1(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void request() {
        StringBuilder url = new StringBuilder();
        // isDebug only selects the host; the path and query are the same for both.
        if (isDebug) {
            url.append("https://testsdk.packapi.example");
        } else {
            url.append("https://sdk.packapi.example");
        }
        url.append("/native/pack/url?appKey=YOUR_APP_KEY&gameId=").append(gameId)
                .append("&openId=").append(openId).append("&system=Android");

        HTTPS.get(url.toString(), this);
    }

    @Override
    public void onHttpResponse(int requestResult, String result) {
        // Status 0 with a body counts as success; the "data" field wins and "result" is the
        // fallback. Either must hold a JSON string, which resolveRetString parses a second time.
        if (requestResult == 0 && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                String data = jo.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    resolveRetString(data);
                } else {
                    String ret  = jo.optString("result");
                    if (!TextUtils.isEmpty(ret)) {
                        resolveRetString(ret);
                    } else {
                        callListener(-1, null, false);
                    }
                }
            } catch (Exception e) {
                TLog.e(TAG, " onHttpResponse" + e);
                callListener(-1, null, false);
            }
        } else if (requestResult == 302) {
            if (!TextUtils.isEmpty(result)) {
                TLog.d("NBUpdate 302", "result " + result);
                JSONObject url = FuncUtils.parseUrlData(result);
                if (url != null) {
                    resolveRetString(url.toString());
                    return;
                }
            }
            TLog.d(TAG, "result null");
            callListener(-1, null, false);
        } else {
            // Any other status is passed on unchanged as the listener's code.
            callListener(requestResult, null, false);
        }
    }

    public void resolveRetString(String data) {
        TLog.d(TAG, "resolveRetString " + data);
        try {
            JSONObject jo = new JSONObject(data);
            jo.optString("sdkType");
            String url = jo.optString("url");
            // fileName and urlMD5 both come from the MD5 of the download URL, so the same URL
            // always maps to the same zip name.
            String fileName = MD5Util.getMD5(url) + ".zip";
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.fileMD5 = jo.optString("pack_md5");
            packageInfo.versionNo = jo.optString("version_no");
            packageInfo.fileName = fileName;
            packageInfo.downloadUrl = url;
            packageInfo.urlMD5 = MD5Util.getMD5(url);
            TLog.d(TAG, "服务器新包 md5 " + packageInfo.fileMD5 + " 版本号 " + packageInfo.versionNo
            + " fileName " + fileName);
            callListener(0, packageInfo, false);
        } catch (Exception e) {
            // Any JSON or hashing failure here is reported as -1 with no package.
            e.printStackTrace();
            callListener(-1, null, false);
        }
    }
}
