/*
 * Requests the popup window config with an empty string as both the body and the signed body.
 */
package com.tencent.estv.livesdk.httprequest;

public class GetPopupWinSlapConfigRequest<T> extends BaseRequest<T> {
    @Override
    protected String getParams() {
        return "";
    }

    @Override
    protected String getPath() {
        return "/v1/slug/get_popup_win_cfg";
    }
}
