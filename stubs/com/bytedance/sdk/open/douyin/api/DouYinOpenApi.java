// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): requests and their answers, which come
// back to the caller's entry activity as extras that handleIntent reads.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

public class DouYinOpenApi {
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    /** The app that could publish is not installed here. */
    public boolean isAppSupportShareToPublish() {
        return false;
    }

    public boolean share(Share.Request request) {
        return answer(request, 4, request.mState);
    }

    public boolean authorize(Authorization.Request request) {
        return answer(request, 2, request.state);
    }

    /**
     * Unlike the real SDK, which hands requests to the video app, this answers at once: with no
     * answerNextWith code, a share (type 4) gets errorCode -2 and subErrorCode 20013, and a
     * sign-in (type 2) gets -2 and a null authCode; with one, errorCode is 0.
     */
    private boolean answer(BaseReq request, int type, String state) {
        Object[] answer = DouYinOpenApiFactory.takeNextAnswer();
        Intent intent = new Intent().setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry))
                .putExtra("type", type).putExtra("state", state)
                .putExtra("errorCode", answer == null ? -2 : 0)
                .putExtra("subErrorCode", answer == null && type == 4 ? 20013 : 0)
                .putExtra("errorMsg", answer == null ? (type == 4 ? "share cancelled" : "not signed in") : "")
                .putExtra("authCode", answer == null ? null : (String) answer[0]);
        activity.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent.getIntExtra("type", 0);
        BaseResp resp;
        if (type == 4) {
            Share.Response share = new Share.Response();
            share.subErrorCode = intent.getIntExtra("subErrorCode", 0);
            share.state = intent.getStringExtra("state");
            resp = share;
        } else if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra("authCode");
            auth.state = intent.getStringExtra("state");
            resp = auth;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra("errorCode", -1);
        resp.errorMsg = intent.getStringExtra("errorMsg");
        handler.onResp(resp);
        return true;
    }
}
