/*
 * Builds a short-video share overlay: the whole layer hides itself when tapped, and a black panel
 * on the right holds four share targets stacked top to bottom (WeChat, Moments, QQ, Qzone).
 * Tapping a target checks that the matching app is installed, notifies the listener, and builds a
 * JSON payload whose link carries the video's id, vid, mode, title, cover and author. It then asks
 * ShortVideoRequest for a stag: on success the stag is appended to the link before SlugShare sends
 * it, and on failure the link is shared without it. A share event with a numeric platform code is
 * reported at the same time. show swaps in the current VideoInfo, which later taps read.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.gameAdapter.GameAdapterManager;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 视频分享层
 */
public class ShareFnView extends RelativeLayout {

    private static final String TAG = "ShareFnView";

    private Context context;
    private Activity act;
    private RelativeLayout shareViewWrap;
    private RelativeLayout shareInerWrap;

    private VideoInfo videoInfo;

    /**
     * The item added most recently; the next item is laid out BELOW it, so items stack in the
     * order addShareItem is called.
     */
    private RelativeLayout addedShareItem;
    private OnShareListener listener;

    /**
     * Both URLs are read once from the game adapter when the view is built, so later adapter
     * changes do not affect this instance.
     */
    private final String shareUrl = GameAdapterManager.getInstance().getAdapter().getShareUrl();
    private final String shareIconUrl = GameAdapterManager.getInstance().getAdapter().getShareIconUrl();

    public ShareFnView(Context context, final Activity act, VideoInfo videoInfo, ViewGroup container, OnShareListener listener) {
        super(context);

        try {
            SlugLog.i(TAG, "start ShareFnView");
            this.context = context;
            this.act = act;
            this.videoInfo = videoInfo;
            this.listener = listener;

            // Tapping anywhere on the overlay outside the panel hides the layer; see the panel's
            // own listener below.
            bindOverLayEvent();

            shareViewWrap = new RelativeLayout(context);

            //刘海屏适配，右侧 padding 加上刘海高度
            int marginRight = SlugUtil.dpToPx(context, 12);
            // Right padding is 12dp, plus the notch height when SlugWebActivity's weak reference
            // still holds an activity and that activity reports a notch screen. This keeps the
            // icons clear of the cutout in landscape.
            if (SlugWebActivity.weakReference.get() != null && SlugNotchScreen.isNotchScreen(SlugWebActivity.weakReference.get())) {
                marginRight = marginRight + SlugNotchScreen.getNotchHeight(context);
            }
            shareViewWrap.setPadding(SlugUtil.dpToPx(context, 12), 0, marginRight, 0);

            LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            shareViewWrap.setBackgroundColor(SlugUtil.HextoColor("#FF000000"));
            addView(shareViewWrap, layoutParams);
            // The panel consumes its own clicks, so taps on the panel's background do not reach
            // the overlay's listener and do not close the layer.
            shareViewWrap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SlugLog.i(TAG, "start shareViewWrap click ");
                }
            });

            shareInerWrap = new RelativeLayout(context);
            LayoutParams innerLayoutParams = SlugUtil.getRelativeWrapLayoutParams();

            // The inner column has a fixed height and is centred vertically, so the four items sit
            // in the middle of the full-height panel.
            innerLayoutParams.height = SlugUtil.densityPx(context, 588);
            innerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            shareViewWrap.addView(shareInerWrap, innerLayoutParams);

            // The call order fixes the on-screen order; the first item added has no BELOW rule and
            // sits at the top.
            addShareItem(new ShareItemInfo("微信", R.drawable.slugsdk_svideo_share_wechat, "", "wx"));
            addShareItem(new ShareItemInfo("朋友圈", R.drawable.slugsdk_svideo_share_friends, "", "wxFriend"));
            addShareItem(new ShareItemInfo("QQ", R.drawable.slugsdk_svideo_share_qq, "", "qq"));
            addShareItem(new ShareItemInfo("QQ空间", R.drawable.slugsdk_svideo_share_qzone, "", "qzone"));

        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * WeChat and Moments use the same sender, and QQ and Qzone use another; only the "scene" value
     * tells them apart (wx and qq get 2, wxFriend and qzone get 1). The caller's JSON is modified
     * in place, and an unknown type sends nothing.
     */
    private void shareToQQWX(JSONObject json, String itemType) {
        try {
            SlugLog.i(TAG, "start shareToQQWX，json：" + json.toString());
            switch (itemType) {
                case "wx":
                    json.put("scene", 2);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "wxFriend":
                    json.put("scene", 1);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "qq":
                    json.put("scene", 2);
                    SlugShare.sendToQQ(json, act);
                    break;
                case "qzone":
                    json.put("scene", 1);
                    SlugShare.sendToQQ(json, act);
                    break;
            }
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    private void addShareItem(final ShareItemInfo itemInfo) {
        try {
            SlugLog.i(TAG, "start addShareItem");
            final RelativeLayout item = new RelativeLayout(context);
            LayoutParams rootParam = SlugUtil.getRelativeWrapLayoutParams();
            rootParam.width = SlugUtil.densityPx(context, 130);
            rootParam.height = SlugUtil.densityPx(context, 136);

            rootParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Later items get a 20 px gap (raw pixels, not dp) below the previous item, whose id
            // was already assigned when it was added.
            if (addedShareItem != null) {
                rootParam.addRule(RelativeLayout.BELOW, addedShareItem.getId());
                rootParam.topMargin = 20;
            }

            addedShareItem = item;

            // The id must be set here, because the next addShareItem call reads it through
            // addedShareItem.getId() for its BELOW rule.
            item.setId(RelativeLayout.generateViewId());

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SlugLog.i(TAG, "start share icon click， count:" + videoInfo.shareCount);

                        // Each tap re-checks that the app is installed. If it is missing, a toast
                        // is shown and nothing else happens: no listener call, request or report.
                        if (("wxFriend".equals(itemInfo.itemType) || "wx".equals(itemInfo.itemType))) {
                            //没安装微信
                            if (!SlugUtil.appInstalled(context, "com.tencent.mm")) {
                                ShortVideoToast.getInstance().show("未安装微信，请安装最新版微信");
                                return;
                            }
                        } else if ("qq".equals(itemInfo.itemType) || "qzone".equals(itemInfo.itemType)) {
                            if (!SlugUtil.appInstalled(context, "com.tencent.mobileqq")) {
                                ShortVideoToast.getInstance().show("未安装QQ，请安装最新版QQ");
                                return;
                            }
                        }


                        // The listener fires as soon as the install check passes, before the stag
                        // request or the actual share runs.
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        final JSONObject json = new JSONObject();
                        json.put("title", videoInfo.title);
                        json.put("desc", "");

                        // A video mode of 1 is sent as type 1, and any other mode, for example 0
                        // or 2, is sent as type 11.
                        int shareMode = videoInfo.mode == 1 ? 1 : 11;

                        // Only title, cover and author are URL-encoded; videoId and vid are
                        // inserted as they are. Example: the link takes the form
                        // shareUrl?content_id=…&vid=…&type=11&title=…&cover=…&author=…. A null
                        // title, cover or userName makes encode throw, which the catch below logs,
                        // so nothing is shared.
                        final String targetUrl = shareUrl + "?content_id="
                                + videoInfo.videoId + "&vid="
                                + videoInfo.vid + "&type="
                                + shareMode + "&title="
                                + URLEncoder.encode(videoInfo.title) + "&cover="
                                + URLEncoder.encode(videoInfo.coverUrl) + "&author="
                                + URLEncoder.encode(videoInfo.userName);

                        json.put("url", targetUrl);
                        json.put("imgUrl", shareIconUrl);

                        SlugLog.i(TAG, itemInfo.title + ", shareCount:" + videoInfo.shareCount + " videoid:" + videoInfo.videoId);
                        // The share is sent from this callback, not directly. Success with
                        // non-null data appends &stag=… and shares, and null data shares nothing.
                        // If "stag" is absent, getString throws, which is logged, and nothing is
                        // shared. Failure shares the link without a stag. The user share report
                        // below is sent right away, without waiting for this callback.
                        ShortVideoRequest.shareSTAGGet(videoInfo.videoId, new ShortVideoRequest.RequestCallback() {
                            @Override
                            public void successCallback(JSONObject data) {
                                try {
                                    SlugLog.i(TAG, "report share success，data:" + data);
                                    if (null != data) {
                                        String shareStag = data.getString("stag");
                                        json.put("url", targetUrl + "&stag=" + shareStag);
                                        shareToQQWX(json, itemInfo.itemType);
                                    }
                                } catch (Exception ex) {
                                    SlugLog.e(TAG, ex);
                                }
                            }

                            @Override
                            public void failedCallback(String errMessage) {
                                try {
                                    SlugLog.e(TAG, "report share failed");
                                    shareToQQWX(json, itemInfo.itemType);
                                } catch (Exception ex) {
                                    SlugLog.e(TAG, ex);
                                }
                            }
                        });

                        //上报用户分享事件
                        ShortVideoRequest.userReportGet("share",
                                getReportItemType(itemInfo.itemType),
                                videoInfo.videoId,
                                "",
                                "",
                                null
                        );

                    } catch (Exception ex) {
                        SlugLog.e(TAG, ex);
                    }
                }
            });

            // The item is attached before its icon and label are added. The icon is centred at the
            // top, and the label sits below it by id.
            shareInerWrap.addView(item, rootParam);

            final ImageView img = new ImageView(context);
            LayoutParams imgParam = SlugUtil.getRelativeWrapLayoutParams();

            imgParam.width = SlugUtil.densityPx(context, 76);
            imgParam.height = SlugUtil.densityPx(context, 76);

            imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img.setImageResource(itemInfo.res);

            img.setId(RelativeLayout.generateViewId());
            item.addView(img, imgParam);

            TextView text = new TextView(context);
            LayoutParams textParam = SlugUtil.getRelativeWrapLayoutParams();
            textParam.width = LayoutParams.MATCH_PARENT;
            // This gap is 8 raw pixels, not converted through densityPx like the icon size.
            textParam.topMargin = 8;
            textParam.addRule(RelativeLayout.BELOW, img.getId());

            text.setText(itemInfo.title);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(12);
            text.setTextColor(SlugUtil.HextoColor("#FF8C9094"));
            item.addView(text, textParam);

        } catch (Exception ex) {
            SlugLog.i(TAG, "addShareItem error" + ex.getMessage());
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * 分享类型上报参数值 1微信 2微信朋友圈 3qq 4qq空间
     */
    private String getReportItemType(String type) {
        // Any type outside the four known keys is reported as "-1".
        switch (type) {
            case "wx":
                return "1";
            case "wxFriend":
                return "2";
            case "qq":
                return "3";
            case "qzone":
                return "4";
        }
        return "-1";
    }

    /**
     * 出现显示
     */
    public void show(VideoInfo info) {
        // Replacing videoInfo here lets one overlay be reused across videos; the click handlers
        // read this field at tap time, not at construction.
        this.videoInfo = info;
        setVisibility(View.VISIBLE);
    }

    /**
     * 点击遮罩整层区域，使分享层不可见
     */
    public void hide() {
        try {
            SlugLog.i(TAG, "start SlugSVideoShare hide ");
            // INVISIBLE keeps the layer's layout space, unlike GONE, and show simply flips it
            // back.
            setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            SlugLog.e(TAG, ex);
        }
    }

    /**
     * 绑定自身点击事件
     */
    private void bindOverLayEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Holds one target's label, drawable resource id and type key; the type key drives the install
     * check, the scene choice and the report code.
     */
    private class ShareItemInfo {
        public String title;
        public int res;
        public String shareUrl;
        public String itemType;

        public ShareItemInfo(String title, int res, String shareUrl, String type) {
            this.title = title;
            this.res = res;
            this.shareUrl = shareUrl;
            this.itemType = type;
        }
    }

    /**
     * Called once per tap that passes the install check, before the share request is made.
     */
    interface OnShareListener {
        void onSuccess();
    }
}
