/*
 * Builds a Midas goods-payment request and starts it on the main thread against the current
 * Activity. The request mixes values from the JSON paramInfo with session values from
 * MSDKUtil.getMidasParam(). call returns as soon as the launch is posted, and the outcome arrives
 * later through the SDK callback. Any result code is wrapped into JSON and reported with status 0.
 * Setup failures (a non-Activity context or malformed JSON) and an expired login report status -1
 * instead.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasPayCaller extends BaseGameCaller {
    private final String TAG = "MidasPayCaller";


    public MidasPayCaller(String callMethod, IPluginController controller) {
        super(callMethod, controller);
    }

    @Override
    public void call(String paramInfo, byte[] buffer) {

        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            // The payment SDK is launched with an Activity, so any other context fails with -1
            // before a request is built.
            if (!(context instanceof Activity)) {
                callback(-1, "context is not activity");
                return;
            }

            final Activity activity = (Activity) context;
            JSONObject jobobj = new JSONObject(paramInfo);
            // optInt gives 0 when "num" is absent; the value is later sent as text in saveValue,
            // e.g. 5 becomes "5".
            int num = jobobj.optInt("num");   // 	购买数量或者充值金额
            MidasParam midasParam = MSDKUtil.getMidasParam();
            final APMidasGoodsRequest request = new APMidasGoodsRequest();
            request.tokenType = 1;

            request.offerId = jobobj.optString("offerId");   //应用米大师id
            request.openId = midasParam.openId;     //用户openid
            request.openKey = midasParam.openKey;             //会话openKey。

            // In v3 mode, accountType "1" and "2" select two different sessionType/sessionId
            // pairs, and any other accountType leaves both unset. Otherwise the fixed itop pair is
            // used.
            if(midasParam.isV3){
                L.d(TAG, "msdk is v3");
                if("1".equals(jobobj.optString("accountType"))){
                    request.sessionType = "kp_actoken";
                    request.sessionId="openid";
                }else if("2".equals(jobobj.optString("accountType"))){
                    request.sessionType = "wc_actoken";
                    request.sessionId="hy_gameid";
                }
            }else{
                L.d(TAG, "msdk is v5");
                request.sessionType = "itop";
                request.sessionId="itopid";
            }

            // Missing zone_id falls back to "1"; a present but empty value is kept as empty.
            request.zoneId = jobobj.optString("zone_id","1");   //		游戏大区ID，未传时默认为1
            request.pf = midasParam.pf;  //平台
            request.pfKey = midasParam.pfKey;
            request.acctType = "common";     //账户类型。
            request.goodsTokenUrl = jobobj.optString("url_params"); // 支付回调game的url参数
            request.saveValue = "" + num;  //游戏物品目前一次购买的数量
            request.isCanChange = false;     //是否允许用户在米大师支付中心修改物品数量。

            // The key is the capitalized "Debug"; optBoolean yields false when it is absent, so
            // the environment is left untouched.
            boolean debug = jobobj.optBoolean("Debug");

            if (debug) {
                APMidasPayAPI.setEnv("test");
                APMidasPayAPI.setLogEnable(true);
            }
            // launchPay is posted to the main looper so the SDK starts on the UI thread whatever
            // thread call runs on; activity and request are final so the Runnable can capture
            // them.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {
                        @Override
                        public void MidasPayCallBack(APMidasResponse arg0)
                        {
                            Log.d(TAG, "支付sdk回调应用");
                            // Codes 0, -1, 2 and 3 get fixed tips, and any other code is passed
                            // through with a generic tip. Every branch still reports status 0, so
                            // the host must read "type" for the real outcome.
                            switch (arg0.resultCode) {
                                case 0:
                                    Log.e(TAG, "支付成功");
                                    callPluginMidasPayForGoodsBack(0, "支付成功", arg0.resultMsg);
                                    break;

                                case -1:
                                    Log.e(TAG, "支付出错");
                                    callPluginMidasPayForGoodsBack(-1, "支付出错", arg0.resultMsg);
                                    break;

                                case 2:
                                    Log.e(TAG, "用户取消");
                                    callPluginMidasPayForGoodsBack(2, "用户取消", arg0.resultMsg);
                                    break;

                                case 3:
                                    Log.e(TAG, "参数错误");
                                    callPluginMidasPayForGoodsBack(3, "参数错误", arg0.resultMsg);
                                    break;
                                default:
                                    Log.e(TAG, "支付其他问题：" + arg0.resultCode);
                                    callPluginMidasPayForGoodsBack(arg0.resultCode, "支付其他问题", arg0.resultMsg);
                                    break;
                            }
                        }

                        @Override
                        public void MidasPayNeedLogin()
                        {
                            Log.e(TAG, "登录票据过期，请重新登录");
                            // An expired login is reported as a plain -1 string, not in the JSON
                            // shape used for payment results.
                            callback(-1, "MidasPayNeedLogin");
                        }
                    });
                }
            });

        } catch (JSONException e) {
            // Malformed paramInfo ends here with -1, before anything is posted to the main thread.
            callback(-1, "exception:" + e.getMessage());
        }
    }


    /**
     * Wraps a payment result as {"type":code,"tips":text,"result":sdkMessage}; a user cancel, for
     * example, gives type 2 with tips "用户取消". If building the JSON throws, the error is only
     * printed and no callback is made.
     */
    private void callPluginMidasPayForGoodsBack(int type, String tips, String result) {
        try {

            JSONObject objret = new JSONObject();
            objret.put("type", type);
            objret.put("tips", tips);
            objret.put("result", result);

            Log.e(TAG, "callPluginMidasPayForGoodsBack :" + objret);
            callback(0, objret.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
