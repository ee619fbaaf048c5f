/*
 * Maps a method name from the plugin to the matching action in the game's process and answers
 * through the plugin controller under the caller's uuid. Three methods go to caller objects, which
 * receive the raw param and bytes. The URL lookup and the pay-parameter lookup are answered here
 * with a JSON result, and any other name fails. A JSONException in this method becomes a failure
 * reply that carries the exception's message.
 */
package com.tencent.estv.livesdk.gameproc;

import android.os.RemoteException;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.callmethod.MidasParam;
import com.tencent.estv.livesdk.gameproc.callmethod.MidasPayCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.OpenMSDKWebViewGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.ShareFunGameCaller;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.estv.shadow.common.CallGameConstant;
import com.tencent.estv.shadow.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/** Runs the plugin's calls into the game's process by their method name. */
public class ESTGameFunUtils {
    private static final String TAG = "livesdk_ESTGameFunUtils";

    /**
     * bytes reach only the three caller objects; the other branches use param alone.
     */
    public static void callOnGameProcess(String method, String param, byte[] bytes, String uuid, IPluginController controller) {
        try {
            // String.valueOf turns a null method into "null", which reaches the default failure
            // instead of making the string switch throw.
            switch (String.valueOf(method)) {
                case CallGameConstant.MidasPay.METHOD:
                    new MidasPayCaller(uuid, controller).call(param, bytes);
                    return;
                case CallGameConstant.OpenMSDKWebView.METHOD:
                    new OpenMSDKWebViewGameCaller(uuid, controller).call(param, bytes);
                    return;
                case CallGameConstant.ShareFun.METHOD:
                    new ShareFunGameCaller(uuid, controller).call(param, bytes);
                    return;
                case CallGameConstant.GetMSDKUrl.METHOD: {
                    // A missing url key gives "" from optString, while malformed param text throws
                    // JSONException and produces a failure reply.
                    String url = new JSONObject(param).optString(CallGameConstant.GetMSDKUrl.PARAM_URL);
                    reply(controller, uuid, Constant.CALLBACK_SUCCESS, new JSONObject()
                            .put(CallGameConstant.GetMSDKUrl.RESULT_URL, MSDKUtil.getMsdkUrl(url)).toString());
                    return;
                }
                case CallGameConstant.GetMidasParam.METHOD: {
                    MidasParam midas = MSDKUtil.getMidasParam();
                    // The lookup's two fields become the reply's token and pf entries.
                    reply(controller, uuid, Constant.CALLBACK_SUCCESS, new JSONObject()
                            .put(CallGameConstant.GetMidasParam.RESULT_TOKEN, midas.openKey)
                            .put(CallGameConstant.GetMidasParam.RESULT_PF, midas.pf).toString());
                    return;
                }
                default:
                    // The failure text repeats the method name, for example "unsupported method:
                    // foo".
                    reply(controller, uuid, Constant.CALLBACK_FAIL, "unsupported method: " + method);
            }
        } catch (JSONException e) {
            reply(controller, uuid, Constant.CALLBACK_FAIL, "bad param: " + e.getMessage());
        }
    }

    /** Answers the plugin's call; a lost plugin process is only logged. */
    public static void reply(IPluginController controller, String uuid, int code, String data) {
        // A null controller drops the reply without any log.
        if (controller == null) return;
        try {
            // Binder call into the plugin process; if that process has died, the RemoteException
            // is logged and not rethrown.
            controller.invokeCallback(uuid, code, data);
        } catch (RemoteException e) {
            L.e(TAG, "reply to " + uuid + " failed: " + e.getMessage());
        }
    }
}
