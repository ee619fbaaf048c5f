// Stand-in for the pay SDK (billing, not rebuilt): every payment answers unpaid (result -1).
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    private static String env = "release";

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void setLogEnable(boolean enable) {
    }

    /**
     * Calls back at once with code -1, while the pay SDK first shows its payment screen.
     */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "unpaid (" + env + ", offer " + request.offerId + ")";
        callBack.MidasPayCallBack(response);
    }
}
