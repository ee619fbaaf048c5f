/*
 * Republishes the newest player in this package. The constructor passes everything through, and
 * the callback interface and VideoInfo add nothing, so playDrawable here is the same static field
 * as the newest one's.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The stable SDK's video player: the same player as the newest one. */
public class VideoPlayerView extends com.tencent.slugsdk.newest.webview.VideoPlayerView {
    public VideoPlayerView(WeakReference<Activity> activity, String vid, String title, boolean fullScreen,
                           VideoPlayerCallback callback) {
        super(activity, vid, title, fullScreen, callback);
    }

    public interface VideoPlayerCallback extends com.tencent.slugsdk.newest.webview.VideoPlayerView.VideoPlayerCallback {
    }

    public static class VideoInfo extends com.tencent.slugsdk.newest.webview.VideoPlayerView.VideoInfo {
    }
}
