/*
 * Loads the popup window config after authorization and stores it on InitData.popupWinCfg. The
 * request is skipped when the auth config's popup switch is "0". A failed request is tracked but
 * never ends the flow, since every path calls dispatcher.next. The request carries the parsed
 * adultType, the stored adult limit and the openId.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetPopupWinCfgRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;

public class GetPopupWinRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_GetPopupTask";
    private final Context mContext;

    public GetPopupWinRequestTask(Context context){
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        final long start = System.currentTimeMillis();
        // Falls back to 0 when adultType is missing or not a number. For example, "abc" or null
        // leaves 0, while "2" gives 2.
        int adultType = 0;
        try{
            adultType = Integer.parseInt(InitData.getInstance().initParamBean.adultType);
        }catch (Exception e){
        }

        // Only an exact "0" disables the request. Any other value, including null, lets it run,
        // since TextUtils.equals is false against null.
        if(TextUtils.equals("0", ESTUtil.getCfg(data.authInfo, ConfigKey.getPopupWinSwitch()))){
            L.d(TAG, "popWindow switch is closed, ignore popWindow request");
            dispatcher.next();
            return;
        }

        new GetPopupWinCfgRequest<JsonObject>(adultType,
                SPUtils.SPGetAdultLimit(mContext), InitData.getInstance().initParamBean.openId)
                .doRequest(new TypeToken<BaseResp<JsonObject>>() {
                }.getType(), new BaseResult<JsonObject>() {
                @Override
                public void onResult(JsonObject jsonObject) {
                    L.d(TAG, "GetPopupWin接口请求成功");
                    // Replaces whatever popupWinCfg held before with the server reply.
                    data.popupWinCfg = jsonObject;

                    // The success event carries code "0" and the milliseconds since the task
                    // began, which include the switch check.
                    Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - start), ""));

                    dispatcher.next();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    L.d(TAG, "GetPopupWin请求失败:" + errorCode);

                    // The failure event carries code "-1" and the server message instead of the
                    // numeric error code.
                    Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - start), msg));
                    //获取弹窗接口请求失败，不阻塞初始化流
                    dispatcher.next();
                }
            });
    }
}
