// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;
}
