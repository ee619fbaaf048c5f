/*
 * Fetches the anchor bus list as a raw JsonObject and stores it on InitData.anchorBusList. This
 * step never stops the flow: success and failure both call dispatcher.next.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetAnchorBusListRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;

public class GetAnchorBusListTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_GetAnchorBusListTask";
    private final Context mContext;

    public GetAnchorBusListTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        new GetAnchorBusListRequest<JsonObject>()
                .doRequest(new TypeToken<BaseResp<JsonObject>>() {}.getType(), new BaseResult<JsonObject>() {
                    @Override
                    public void onResult(JsonObject jsonObject) {
                        // Expects a non-null result, since toString is called on it before the
                        // flow continues.
                        L.d(TAG, "GetAnchorBusList请求成功 : " + jsonObject.toString());
                        data.anchorBusList = jsonObject;
                        dispatcher.next();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        L.e(TAG, "GetAnchorBusList请求失败:" + errorCode);
                        // A failure sets the field to null, so no earlier value carries forward to
                        // later tasks.
                        data.anchorBusList = null;
                        dispatcher.next();
                    }
                });
    }
}
