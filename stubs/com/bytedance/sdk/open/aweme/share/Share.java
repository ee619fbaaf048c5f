// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): a share and its answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public String mState;
        public MediaContent mMediaContent;
        public MicroAppInfo mMicroAppInfo;
        public ArrayList<String> mHashTagList = new ArrayList<>();
        public boolean newShare;
        public ShareParam shareParam;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public int subErrorCode;
        public String state;

        @Override
        public int getType() {
            return 4;
        }
    }
}
