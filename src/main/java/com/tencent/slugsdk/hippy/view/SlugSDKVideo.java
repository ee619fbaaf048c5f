/*
 * A Hippy view that hosts a video player and drives it from props, script calls and local
 * lifecycle broadcasts. The constructor stores the Activity, reads SlugConfig once to choose
 * between the newest and the stable VideoPlayerView, and registers a broadcast receiver. The
 * player is created on first attach from whatever vid and title were set before then. Later,
 * switchVid reloads that player, broadcasts for the same Activity pause, start, release or destroy
 * it, and destroy releases it and unregisters the receiver. Every requestLayout also queues one
 * exact measure and layout pass at the view's current size.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;

public class SlugSDKVideo extends RelativeLayout implements HippyViewBase {
    private final String TAG = "SlugSDKVideo";
    private Context context;
    private Activity activity;
    private LocalBroadcastManager localBroadcastManager;
    private SlugSDKVideo.LocalReceiver localReceiver;
    private FrameLayout.LayoutParams requestedLayoutParams;
    private int requestWidth;
    private int requestHeight;
    private String vid;
    private String videoUrl;
    private String title;
    private NativeGestureDispatcher mGestureDispatcher;
    private ViewGroup rootView;
    private int requestedOrientation;

    private com.tencent.slugsdk.stable.webview.VideoPlayerView stableVideoView;
    private VideoPlayerView newestVideoView;
    /**
     * Self reference used by the posted runnables, by forceViewMeasure and by addView.
     */
    private SlugSDKVideo slugSDKVideo = this;
    private boolean curfullScreen = false;
    /**
     * Chooses the player class. The default true is replaced in the constructor from SlugConfig,
     * but it stays true if the constructor throws first. Every later method touches only the
     * player field that matches this flag, so one instance uses only one of the two player fields.
     */
    private boolean newVersion = true;
    private boolean isFullScreen;

    @Override
    public void requestLayout() {
        try {
            SlugLog.i(TAG, "start requestLayout");

            // The measure runs from the message queue after requestLayout returns, so it uses
            // whatever width and height the view has by the time the message is handled.
            post(new Runnable() {
                @Override
                public void run() {
                    SlugLog.i(TAG, "start MeasureSpec");
                    forceViewMeasure();
                }
            });

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        super.requestLayout();
    }

    /**
     * Measures this view with EXACTLY specs built from its current width and height, then lays it
     * out at its current bounds, which also sizes the MATCH_PARENT player inside it. Example: a
     * view that is 1080 by 608 is measured at exactly 1080 by 608.
     */
    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG, "start forceViewMeasure");
            if (null == slugSDKVideo) {
                SlugLog.i(TAG, "start MeasureSpec slugSDKVideo is null");
                return;
            }
            slugSDKVideo.measure(View.MeasureSpec.makeMeasureSpec(slugSDKVideo.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(slugSDKVideo.getHeight(), View.MeasureSpec.EXACTLY));
            slugSDKVideo.layout(slugSDKVideo.getLeft(), slugSDKVideo.getTop(), slugSDKVideo.getRight(), slugSDKVideo.getBottom());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The player is built here with the vid and title stored at first attach. Later setVid and
     * setTitle calls only update fields, so a running player sees new values only through
     * switchVid.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            SlugLog.i(TAG, "start onAttachedToWindow");
            // Returns early if the current version's player already exists, so a detach and
            // reattach keeps the same player. After onBackPressed nulls the field, the next attach
            // builds a fresh player from the stored vid and title.
            if (newVersion ? newestVideoView != null : stableVideoView != null)
                return;
            // MATCH_PARENT makes the player fill this view, which is the box that forceViewMeasure
            // re-applies.
            requestedLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (newVersion) {
                SlugLog.i(TAG, "newVersion");
                // load the player resources once before the first player is created
                if (VideoPlayerView.VideoInfo.playDrawable == null)
                    VideoPlayerView.VideoInfo.setResourceFn(activity);

                // The Activity is passed wrapped in a WeakReference, and the player's callbacks
                // forward to this view's onViewFinishCallback and onSwitchModeCallback.
                newestVideoView = new VideoPlayerView(new WeakReference<Activity>(activity), vid, title,
                        false, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }

                    @Override
                    public void onSwitchMode(boolean curFullScreen) {
                        onSwitchModeCallback(curFullScreen);
                    }
                });
                slugSDKVideo.addView(newestVideoView, requestedLayoutParams);
            } else {
                SlugLog.i(TAG, "stableVersion");
                // The stable branch follows the same flow, with its own one-time resource check on
                // the stable player class.
                if (com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoInfo.playDrawable == null)
                    com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoInfo.setResourceFn(activity);
                stableVideoView = new com.tencent.slugsdk.stable.webview.VideoPlayerView(new WeakReference<Activity>(activity),
                        vid, title, false, new com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoPlayerCallback() {

                    @Override
                    public void onSwitchMode(boolean curFullScreen) {
                        onSwitchModeCallback(curFullScreen);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                slugSDKVideo.addView(stableVideoView, requestedLayoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void onViewFinishCallback() {

    }

    private void onSwitchModeCallback(boolean curFullScreen) {

    }

    /**
     * activity must be non-null. Otherwise getWindow throws at once and the catch skips the rest,
     * leaving newVersion at true and no receiver registered.
     */
    public SlugSDKVideo(Context context, Activity activity) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            rootView = (ViewGroup) activity.getWindow().getDecorView();
            requestedOrientation = activity.getRequestedOrientation();
            newVersion = SlugConfig.getInstance().isNewVersionSDK();
            // Captures the size when the posted runnable runs; if the view has not been laid out
            // by then, getWidth and getHeight return 0.
            post(new Runnable() {
                @Override
                public void run() {
                    requestWidth = slugSDKVideo.getWidth();
                    requestHeight = slugSDKVideo.getHeight();
                    SlugLog.i(TAG, "requestWidth:" + requestWidth + ";requestHeight:" + requestHeight);
                }
            });
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            // The manager is obtained from the context given to the constructor. The receiver
            // stays registered until destroy unregisters it, so onBackPressed alone leaves it in
            // place.
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localReceiver = new SlugSDKVideo.LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setVid(String vid) {
        try {
            SlugLog.i(TAG, "start setVid vid:" + vid);
            this.vid = vid;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setTitle(String titleTemp) {
        try {
            // The title goes through SlugUtil.unicodeToString, and only the converted text is
            // stored.
            String titleDeCode = SlugUtil.unicodeToString(titleTemp);
            SlugLog.i(TAG, "start setTitle title:" + titleTemp + ";decode:" + titleDeCode);
            this.title = titleDeCode;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setSrc(String src) {
        try {
            // src is logged and not kept; the player is built from vid and title only.
            SlugLog.i(TAG, "start setSrc src:" + src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //切换vid，参数包含title。
    public void switchVid(String vid, String title) {
        try {
            SlugLog.i(TAG, "start switchVid, vid: " + vid + ";title:" + title);
            setVid(vid);
            // Unlike setTitle, this stores the title as given, without unicodeToString.
            this.title = title;
            // If no player exists yet (before attach or after onBackPressed), reload throws on
            // null and the catch logs it. The new vid and title stay stored, so the next attach
            // builds the player from them.
            if (newVersion) {
                newestVideoView.reload(this.vid, title);
            } else {
                stableVideoView.reload(this.vid, title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (newVersion) {
                if (newestVideoView != null)
                    newestVideoView.release();
            } else {
                if (stableVideoView != null)
                    stableVideoView.release();
            }
            // Release and unregister share one try, so an exception from release skips the
            // unregister. The player field is not cleared here, so a later attach does not build a
            // new player.
            localBroadcastManager.unregisterReceiver(localReceiver);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Acts only on the registered action, and only when the curActivityName extra equals this
     * view's activity.toString(), so broadcasts about other activities are ignored. A missing
     * action, activity name or lifecycle extra makes equals or the switch throw; the catch logs it
     * and nothing else runs.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                String action = intent.getAction();
                if (action.equals("broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                    if (curActivityName.equals(activity.toString())) {
                        String lifeCycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifeCycle);
                        switch (lifeCycle) {
                            // onStop pauses and onRestart starts the current player; each is
                            // skipped while that player is null.
                            case "onStop":
                                if (newVersion) {
                                    if (newestVideoView != null)
                                        newestVideoView.pause();
                                } else {
                                    if (stableVideoView != null)
                                        stableVideoView.pause();
                                }
                                break;
                            case "onRestart":
                                if (newVersion) {
                                    if (newestVideoView != null)
                                        newestVideoView.start();
                                } else {
                                    if (stableVideoView != null)
                                        stableVideoView.start();
                                }
                                break;
                            case "onDestroy":
                                destroy();
                                break;
                            // Releases and clears the player without unregistering the receiver.
                            // Clearing lets the next onAttachedToWindow build a new player, and
                            // until then the null checks make onStop and onRestart skip it.
                            case "onBackPressed":
                                if (newVersion) {
                                    if (newestVideoView != null) {
                                        newestVideoView.release();
                                        newestVideoView = null;
                                    }
                                } else {
                                    if (stableVideoView != null) {
                                        stableVideoView.release();
                                        stableVideoView = null;
                                    }
                                }

                                break;
                            case "onOrientationChanged":
                                // params must be exactly "1" or "0"; any other value, or null, is
                                // ignored.
                                if (params != null) {
                                    if (params.equals("1")) {
                                        orienChanged(1);
                                    } else if (params.equals("0")) {
                                        orienChanged(0);
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    private void orienChanged(int orientation) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event counts as handled if either the base view or the Hippy gesture dispatcher
        // handles it. The dispatcher sees every event, since |= does not short-circuit, and with
        // no dispatcher set only the base result is returned.
        boolean result = super.onTouchEvent(event);
        if (mGestureDispatcher != null) {
            result |= mGestureDispatcher.handleTouchEvent(event);
        }
        return result;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        // Hippy supplies the dispatcher through this setter; until it does, onTouchEvent uses the
        // base result alone.
        mGestureDispatcher = gestureDispatcher;
    }
}
