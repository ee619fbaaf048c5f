/*
 * Requests the anchor bus list; the body and the signature both use an empty JSON object, {}.
 */
package com.tencent.estv.livesdk.httprequest;

import org.json.JSONObject;

public class GetAnchorBusListRequest<T> extends BaseRequest<T> {
    @Override
    protected String getParams() {
        JSONObject root = new JSONObject();
        return root.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/kaibo/get_anchor_list_bus";
    }
}
