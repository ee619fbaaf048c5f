// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): an answer (type 2 sign-in, 4 share).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
