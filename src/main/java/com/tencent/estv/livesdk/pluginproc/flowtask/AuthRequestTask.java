/*
 * Runs the authorization step of the init flow. It reads a cached refresh token, sends an auth
 * request with the user's nickname and avatar, and stores the returned AuthBean on the shared
 * InitData. If the response still has the box switch off, or the request fails, the flow ends
 * through dispatcher.error. Otherwise it saves the new refresh token, picks a request host at
 * random from the returned list, sends a tracking event and calls dispatcher.next.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.util.Log;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.AuthRequest;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;

import java.util.Random;

public class AuthRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_AuthReqTask";
    private Context mContext;

    public AuthRequestTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        doAuthRequest(data, dispatcher);
    }

    private void doAuthRequest(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // The start time is taken before the request, so both callbacks report the full round-trip
        // time in milliseconds to tracking.
        final long start = System.currentTimeMillis();
        // The key joins openId, gameUid, areaId, partition and the token suffix, so each such
        // combination keeps its own token. For example, openId "a", gameUid "1", areaId "2" and
        // partition "3" give "a123" plus the suffix. The save below rebuilds the same key, and the
        // two must stay in step.
        String refreshToken = SPUtils.SPGetString(mContext, data.initParamBean.openId + data.initParamBean.gameUid + data.initParamBean.areaId + data.initParamBean.partition + SPUtils.AUTH_REFRESH_TOKEN);
        new AuthRequest<AuthBean>(data.msdkParam, data.initParamBean.nickName, data.initParamBean.avatarUrl, refreshToken)
            .doRequest(new TypeToken<BaseResp<AuthBean>>() {}.getType(), new BaseResult<AuthBean>() {
                @Override
                public void onResult(AuthBean authBean) {
                    L.d(TAG, "auth接口请求成功");
                    // authInfo is stored even when the switch check below fails.
                    // GetPopupWinRequestTask later reads its popup switch from this field.
                    data.authInfo = authBean;
                    if (!ESTUtil.getSwitch(authBean, ConfigKey.getBoxSwitch())) {
                        L.e(TAG, "method init, box_switch is close");
                        dispatcher.error("auth request error: box_switch is closed");
                        return;
                    }

                    // 保存refresh_token
                    if (authBean.refresh_token != null && !authBean.refresh_token.isEmpty()) {
                        // Only a non-empty token replaces the cached one, so a response without a
                        // token keeps the previous value for the next launch.
                        SPUtils.SPSaveString(mContext,data.initParamBean.openId + data.initParamBean.gameUid + data.initParamBean.areaId + data.initParamBean.partition + SPUtils.AUTH_REFRESH_TOKEN, authBean.refresh_token);
                    }

                    if (authBean.api_ap_list != null && authBean.api_ap_list.length > 0) {
                        Random random = new Random();
                        int index = random.nextInt(authBean.api_ap_list.length);
                        Log.d(TAG, "onResult, index is " + index + ", length is " + authBean.api_ap_list.length);
                        // HTTP_HOST is static, so the chosen entry applies to every reader of
                        // BaseRequest.HTTP_HOST. nextInt(length) picks from 0 to 2 when there are
                        // three hosts. A null or empty list leaves the previous host in place.
                        BaseRequest.HTTP_HOST = authBean.api_ap_list[index];
                    }

                    // 随机使用下发的域名请求
                    if (authBean.api_ap_list != null && authBean.api_ap_list.length > 0) {
                        Random random = new Random();
                        int index = random.nextInt(authBean.api_ap_list.length);
                        L.d(TAG, "index is " + index + ", length is " + authBean.api_ap_list.length);
                        BaseRequest.HTTP_HOST = authBean.api_ap_list[index];
                    }

                    // The success event carries code "0" and the elapsed time, and the flow
                    // advances only after it is sent.
                    Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - start), "", "0"));
                    dispatcher.next();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    L.e(TAG, "authRequest errorCode: " + errorCode);
                    // The failure event carries the server error code, the elapsed time and the
                    // message. The flow then stops with a fixed error text.
                    Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap("" + errorCode, "" + (System.currentTimeMillis() - start), msg));
                    dispatcher.error("auth request error");
                }
            });
    }
}
