// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): the API that
// the sign-in host hands over.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean registerApp(String appId);
}
