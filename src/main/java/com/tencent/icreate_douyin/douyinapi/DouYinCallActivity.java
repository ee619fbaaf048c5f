/*
 * Receives Douyin open-SDK results. onCreate hands the launching Intent to DouYinOpenApi, which
 * calls back onReq, onResp or onErrorIntent. onResp routes share results to the client listener
 * and authorization results to the login listener, both read from the DouYinShare singleton, and
 * then closes the Activity.
 */
package com.tencent.icreate_douyin.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.icreate_douyin.DouYinClientListener;
import com.tencent.icreate_douyin.DouYinLoginListener;
import com.tencent.icreate_douyin.DouYinShare;

public class DouYinCallActivity extends Activity implements IApiEventHandler {

    public static String TAG = "DouYinCallActivity";

    DouYinOpenApi douYinOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // Must run after douYinOpenApi is created; handleIntent calls this Activity's
        // IApiEventHandler methods with the parsed request or response.
        douYinOpenApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 4: 分享结果
        if (resp.getType() == 4) {
            Share.Response response = (Share.Response) resp;
            Log.e(TAG,"分享失败,errorCode: "+response.errorCode+",subcode:"+response.subErrorCode
                    + " Error Msg : " + response.errorMsg);
            DouYinClientListener clientListener = DouYinShare.INSTANCE.getClientListener();
            if (clientListener!=null) {
                // errorCode 0 means success. Among failures, only subErrorCode 20013 goes to
                // onCancel, and every other failure passes subErrorCode, not errorCode, to
                // onFailed.
                if (response.errorCode == 0) {
                    clientListener.onSuccess();
                } else {
                    if(response.subErrorCode==20013){
                        clientListener.onCancel(response.errorMsg); // 取消
                    }else{
                        clientListener.onFailed(response.subErrorCode, response.errorMsg);
                    }
                }
            }
        }
        // 2: 授权结果
        if (resp.getType() == 2) {
            // The cast relies on type 2 being an Authorization.Response; a null login listener
            // still lets the result be logged.
            Authorization.Response response=(Authorization.Response) resp;
            DouYinLoginListener  loginListener = DouYinShare.INSTANCE.getLoginListener();
            if (resp.isSuccess()) {
                if (loginListener!=null) {
                    loginListener.onSuccess(response.authCode);
                }
                Log.e(TAG,"授权成功，获得权限："+response.grantedPermissions);
            } else {
                if (loginListener!=null) {
                    loginListener.onFailed(response.state,response.errorCode,response.errorMsg);
                }
                Log.e(TAG,"授权失败"+response.grantedPermissions);
            }
        }
        // Reached for any response type, including ones matched by neither branch, so a completed
        // onResp closes the Activity.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Log.e(TAG,"intent出错啦");
        finish();
    }
}
