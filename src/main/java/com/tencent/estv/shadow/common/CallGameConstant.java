/*
 * Names shared between the caller and the game side for method calls. Each nested interface holds
 * one METHOD name plus the parameter or result keys that go with it. Fields in interfaces are
 * implicitly public static final.
 */
package com.tencent.estv.shadow.common;

public interface CallGameConstant {

    interface OpenMSDKWebView {
        String METHOD = "OpenMSDKWebView";
        String PARAM_URL = "url";
        String PARAM_ORIENTATION = "orientation";
    }

    interface MidasPay {
        String METHOD = "MidasPay";
        String OFFER_ID = "offerId";
        String ACCOUNT_TYPE = "accountType";
        String URL_PARAMS = "url_params";
        String ZONE_ID = "zone_id";
        String NUM = "num";
    }

    interface OpenBcSDK {
        String METHOD = "OpenBcSDK";
        String PARAMS = "params";
    }

    interface ProcResetData {
        String METHOD = "ProcResetData";
    }

    interface GetMidasParam {
        String METHOD = "GetMidasParam";
        String RESULT_TOKEN = "token";
        String RESULT_PF = "pf";
    }

    /**
     * PARAM_URL and RESULT_URL are both "url", so one key names both the input and the returned
     * value.
     */
    interface GetMSDKUrl {
        String METHOD = "GetMSDKUrl";
        String PARAM_URL = "url";
        String RESULT_URL = "url";
    }

    interface ShareFun {
        /**
         * This method name starts in lower case, unlike the others, so any exact string match must
         * use it as written.
         */
        String METHOD = "shareFun";
        String PARAM_TYPE = "type";
        String PARAM_SCENE = "scene";
        String PARAM_TITLE = "title";
        String PARAM_DESC = "desc";
        String PARAM_URL = "url";
        String PARAM_IMG_URL = "imgUrl";
        String PARAM_APP_ID = "appId";
    }
}
