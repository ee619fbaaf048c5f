/*
 * Fetches package metadata from the nburl endpoint and reports it to the IPackLoader listener.
 * request sends gameId, openId and a fixed SDK version through HTTPS with this object as the
 * listener. onHttpResponse runs on the HTTPS network thread. It checks the JSON envelope, confirms
 * the server echoed the same appKey, gameId and system, then reads md5 and forced from the query
 * of realLink. Failures reach callListener with a null package and either -1, the server's
 * non-zero errCode or the HTTPS transport code.
 */
package com.tencent.grobot.pack;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackLoaderV2 extends IPackLoader implements HTTPS.Listener {
    private static final String TAG = "PackLoaderV2";

    public PackLoaderV2(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void request() {
        StringBuilder url = new StringBuilder();
        if (isDebug) {
            url.append("https://testsdk.packapi.example");
        } else {
            url.append("https://sdk.packapi.example");
        }
        url.append("/native/pack/nburl?appKey=YOUR_APP_KEY&gameId=").append(gameId)
                .append("&openId=").append(openId).append("&system=Android")
                .append("&version=3.15.0a");

        HTTPS.get(url.toString(), this);
    }

    @Override
    public void onHttpResponse(int requestResult, String result) {
        if (requestResult == 0 && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                // A missing errCode becomes -1, so a body without it fails the check below and is
                // forwarded as -1.
                int errCode = jo.optInt("errCode", -1);
                if (errCode == 0) {
                    JSONObject data = jo.optJSONObject("data");
                    if (data != null) {
                        String appKey = data.optString("appKey");
                        String gameId = data.optString("gameId");
                        String system = data.optString("system");
                        // The reply must echo the exact appKey, this loader's gameId and
                        // "Android"; any mismatch rejects the whole reply with -1.
                        if (!"YOUR_APP_KEY".equals(appKey)
                                || !this.gameId.equals(gameId)
                                || !"Android".equals(system)) {
                            callListener(-1, null, false);
                            return;
                        }
                        String realLinkUrl = data.optString("realLink");
                        if (!TextUtils.isEmpty(realLinkUrl)) {
                            try {
                                Uri realUri = Uri.parse(realLinkUrl);
                                String md5 = realUri.getQueryParameter("md5");
                                String forced = realUri.getQueryParameter("forced");
                                if (!TextUtils.isEmpty(md5)) {
                                    PackageInfo packageInfo = new PackageInfo();
                                    packageInfo.fileMD5 = md5;
                                    packageInfo.versionNo = data.optString("reqVersion");

                                    // As in the other loader, the local zip name and urlMD5 both
                                    // come from the MD5 of the link, so the same link maps to the
                                    // same file.
                                    String fileName = MD5Util.getMD5(realLinkUrl) + ".zip";
                                    packageInfo.fileName = fileName;
                                    packageInfo.downloadUrl = realLinkUrl;
                                    packageInfo.urlMD5 = MD5Util.getMD5(realLinkUrl);
                                    callListener(0, packageInfo, "1".equals(forced));
                                } else {
                                    callListener(-1, null, false);
                                }
                            } catch (NullPointerException | UnsupportedOperationException e) {
                                callListener(-1, null, false);
                            }
                            return;
                        }
                        callListener(-1, null, false);
                        return;
                    }
                    callListener(-1, null, false);
                } else {
                    callListener(errCode, null, false);
                }
            } catch (JSONException e) {
                TLog.e(TAG, " onHttpResponse" + e);
                callListener(-1, null, false);
            }
        } else {
            // HTTPS transport codes pass through unchanged, including 302, since this loader does
            // not handle redirects.
            callListener(requestResult, null, false);
        }
    }
}
