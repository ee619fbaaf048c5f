// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): a request.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public String callerLocalEntry;
}
