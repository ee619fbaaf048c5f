// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): a request to
// open a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public String toString() {
            return "WXLaunchMiniProgram.Req{" + userName + ", " + path + ", type " + miniprogramType + "}";
        }
    }
}
