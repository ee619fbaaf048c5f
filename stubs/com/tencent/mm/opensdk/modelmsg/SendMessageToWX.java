// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): a share request.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToWX.Req{" + message.title + ", scene " + scene + "}";
        }
    }
}
