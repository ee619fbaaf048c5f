/*
 * Wraps the media player view. The constructor reads the activity from the weak reference and
 * passes it as both the player's context and its activity, then sets the title and the video id.
 * reload switches to another video and title, and release destroys the player. VideoInfo's
 * drawable is static: it stays null until setResourceFn runs, and every player shares it.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.tencent.slugsdk.hippy.view.SlugSDKMediaplayer;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;

/** The video component's player: the media player view, started on a video id and title. */
public class VideoPlayerView extends SlugSDKMediaplayer {
    public VideoPlayerView(WeakReference<Activity> activity, String vid, String title, boolean fullScreen,
                           VideoPlayerCallback callback) {
        super(activity.get(), activity.get());
        setTitle(title);
        setVid(vid);
    }

    public void reload(String vid, String title) {
        switchVid(vid, title);
    }

    public void release() {
        destroy();
    }

    public interface VideoPlayerCallback {
        void onViewFinish();

        void onSwitchMode(boolean curFullScreen);
    }

    /** The players' shared art, loaded once from the host activity. */
    public static class VideoInfo {
        public static Drawable playDrawable;

        public static void setResourceFn(Activity activity) {
            playDrawable = SlugUtil.getDrawableResource(activity, "ingame_sdk_play");
        }
    }
}
