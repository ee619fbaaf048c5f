// Stand-in for the chat app's open SDK (not rebuilt): a request to start a channel live.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXChannelStartLive {
    public static class Req extends BaseReq {
        public String liveJsonInfo;
    }
}
