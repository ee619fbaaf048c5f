/*
 * Runs a Bilibili OAuth login inside a short-lived Activity: onCreate builds an OAuthManager for
 * the configured client id and this app's package, registers a callback and starts the flow. The
 * authorization screen's result comes back through onActivityResult into the manager, which
 * reports the code to the listener stored on BilibiliToken; finish() then releases the manager.
 */
package com.tencent.icreate_bilibili;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bilibili.lib.accountoauth.OAuthManager;

public class BiliBiliAuthActivity extends Activity {
    private OAuthManager mManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new OAuthManager(this, BilibiliConstant.INSTANCE.getClientId(), getPackageName());
        mManager.setOAuthCallback(new OAuthManager.IOauthCallback() {
            @Override
            public void onGetCode(String code, String errorMsg) {
                Log.e("BiliBiliAuthActivity","code=="+code);
                // The listener is read when the callback fires, so it must be registered on
                // BilibiliToken before the result arrives; if it is missing, the method returns
                // before finish() is reached.
                BilibiliToken.BilibiliCodeUpdateListener authListener = BilibiliToken.INSTANCE.getAuthListener();
                if (authListener == null) {
                    Log.e("BiliBiliAuthActivity","authListener is null");
                    return;
                }
                // A non-empty code takes priority over errorMsg; otherwise the failure is reported
                // with the fixed code -888 and errorMsg, or an empty message when errorMsg is
                // null.
                if (code!=null&&!code.isEmpty()) {
                    authListener.onCodeUpdate(code);
                } else if (errorMsg !=null) {
                    authListener.onFailed(-888,errorMsg);
                } else {
                    authListener.onFailed(-888,"");
                }
                finish();
            }
        });
        mManager.startOauth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mManager !=null) {
            // 将授权页的回调结果交给 OAuthManager 处理
            mManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mManager!=null) {
            // 授权流程结束，释放 OAuthManager
            mManager.finish();
        }
    }
}
