// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): an API that
// prints each request and sends none (the chat app is not here).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        // Both always return false, unlike the open SDK, which returns true on success.
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                System.out.println("chat app request not sent (" + appId + "): " + req);
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return false;
            }
        };
    }
}
