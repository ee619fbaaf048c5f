/*
 * Handles a request that either opens a URL in an MSDK web view or, when no URL is given, launches
 * a WeChat mini program. openWebView probes three MSDK web-view classes by reflection in a fixed
 * order, v3 then v5 then PIX. It stops at the first one whose class loads and whose openUrl method
 * invokes without throwing. The URL path reports 0 or -1 depending on that probe. The mini-program
 * path reports 0 once the request has been handed to the WeChat SDK.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.content.Context;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMSDKWebViewGameCaller extends BaseGameCaller {

    private static String TAG = "livesdk_OpenMSDKWebView";

    public OpenMSDKWebViewGameCaller(String callMethod, IPluginController controller) {
        super(callMethod, controller);
    }

    @Override
    public void call(String paramInfo, byte[] buffer) {
        L.d(TAG, String.format("call, param = %s", paramInfo));
        try {
            JSONObject job = new JSONObject(paramInfo);
            String url = job.optString("url");
            int orientation = job.optInt("orientation");

            if (StringUtils.isNotEmpty(url)) {
                boolean isSuccess = openWebView(url, orientation);
                if (isSuccess) {
                    callback(0, "success");
                } else {
                    callback(-1, "openWebView fail");
                }
            }else{
                // Reached when url is empty or missing; absent wxAppid, id or path arrive as empty
                // strings and are passed on unchanged.
                String wxAppid = job.optString("wxAppid");
                String id = job.optString("id");
                String path = job.optString("path");
                openMiniProgram(wxAppid, id,path);
                // sendReq's return value is not checked, so this branch reports success whenever
                // openMiniProgram returns without throwing.
                callback(0, "success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback(-1, "exception:" + e.getMessage());
        }
    }

    /**
     * 微信打开小程序
     * @param appid appid    应用的 appid
     * @param id    username 小程序的原始 id
     * @param path  path     小程序的页面路径，可为空
     */
    private void openMiniProgram(String appid,String id,String path) {
        L.d(TAG, "openMiniProgram" + appid + "  " + id + "  " + path);
        Context context = ESTPluginStarter.getInstance().getContext();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appid);
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = id;
        launchMiniProgramReq.path = path;
        try {
            // miniprogramType is set through its declared field. A missing field or access error
            // is only logged, and the request is still sent.
            Field field = launchMiniProgramReq.getClass().getDeclaredField("miniprogramType");
            field.set(launchMiniProgramReq,0);
        }catch (Exception e) {
            L.e(TAG, "miniprogramType error"+e.getMessage());
        }
        wxApi.sendReq(launchMiniProgramReq);
    }


    private boolean openWebView(String url, int orientation) {
        boolean isSuccess = true;
        try {
            L.d(TAG, "尝试调用v3版本");
            // v3 candidate: static callWGOpenUrl(String); any failure, including the class not
            // being present, falls through to the next candidate.
            Class<?> MSDKCls = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method openUrlMethod = MSDKCls.getDeclaredMethod("callWGOpenUrl", String.class);
            openUrlMethod.invoke(null, url);
            L.d(TAG, "调用v3版本成功");
        } catch(Exception e) {
            try {
                L.d(TAG, "尝试调用v5版本");
                Class<?> MSDKCls = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                // The v5 and PIX classes are called through the same six-parameter static openUrl
                // signature, so both use an identical argument list.
                Method openUrlMethod = MSDKCls.getDeclaredMethod("openUrl", String.class, int.class, boolean.class, boolean.class, String.class, boolean.class);
                openUrlMethod.invoke(null, url, 1, false, true, "", false);
                L.d(TAG, "调用v5版本成功");
            } catch (Exception e1) {
                try {
                    L.d(TAG, "尝试调用PIX版本");
                    Class<?> MSDKCls = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
                    Method openUrlMethod = MSDKCls.getDeclaredMethod("openUrl", String.class, int.class, boolean.class, boolean.class, String.class, boolean.class);
                    openUrlMethod.invoke(null, url, 1, false, true, "", false);
                } catch (Exception e2) {
                    // Reached only when all three candidates have thrown, which makes call report
                    // -1.
                    isSuccess = false;
                    L.e(TAG, "调用PIX版本失败");
                    L.e(TAG, "openWebView error: " + e2.getMessage());
                }
            }
        }

        return isSuccess;

    }
}
