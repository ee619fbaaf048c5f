/*
 * Overrides only getParams of GetPopupWinSlapConfigRequest, building its JSON from the three
 * constructor values.
 */
package com.tencent.estv.livesdk.httprequest;

import org.json.JSONException;
import org.json.JSONObject;

/** The popup config request, with the user's age type and limit. */
public class GetPopupWinCfgRequest<T> extends GetPopupWinSlapConfigRequest<T> {
    private final int adultType;
    private final int adultLimit;
    private final String openId;

    public GetPopupWinCfgRequest(int adultType, int adultLimit, String openId) {
        this.adultType = adultType;
        this.adultLimit = adultLimit;
        this.openId = openId;
    }

    @Override
    protected String getParams() {
        try {
            // For adultType 1, adultLimit 18 and openId "x" this gives
            // {"adult_type":1,"adult_limit":18,"openid":"x"}. A null openId leaves that key out,
            // because put with null removes the mapping.
            return new JSONObject().put("adult_type", adultType).put("adult_limit", adultLimit).put("openid", openId).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
