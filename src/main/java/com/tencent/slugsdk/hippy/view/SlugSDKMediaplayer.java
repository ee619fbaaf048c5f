/*
 * Plays a video inside a Hippy page: a RelativeLayout hosts a MediaPlayer that renders into a
 * TextureView, plus a tap overlay, title bar, replay/tip text, loading spinner, controller bar
 * with seek bar and a fullscreen mode. A source comes from setSrc, or from setVid, which fetches a
 * JSON description on a worker thread and builds the stream URL; prepareAsync then leads into the
 * callBack object. That object decides on autoplay by network type, fills the duration labels and
 * starts a one-second progress timer on the shared Handler. Activity lifecycle events arrive as
 * local broadcasts that pause, resume or destroy the player, and most methods log and swallow
 * their exceptions.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view itself stays in the Hippy tree; fullscreen only moves its child container videoWrapView
 * between this view and the activity's decor view, so toggling never re-creates the player or its
 * surface.
 */
public class SlugSDKMediaplayer extends RelativeLayout implements HippyViewBase {
    private final String TAG = "SlugSDKMediaplayer";
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Number of completed plays, raised in onCompletion; getTotalPlayedTime multiplies it by the
     * duration to count time across loops.
     */
    private int playedTimes = 0;
    /**
     * When true, onCompleted seeks back to 0 and plays again; setRunloop can only set it to true,
     * never back to false.
     */
    private boolean runLoop = true;
    /**
     * Read only in the onPrepared callback, together with the network type, to decide whether
     * playback starts by itself.
     */
    private boolean autoPlay = true;
    /**
     * One-shot guard so that only the first video-size report resizes the texture view; switchVid
     * does not clear it.
     */
    private boolean hasSetPlayerSize = false;
    private TextView playerTitleTextView;
    private TextureView playerTextureView;
    private Surface playerSurface;
    private RelativeLayout.LayoutParams playerTextureViewParams;
    private LinearLayout playerControllerView = null;
    private LinearLayout playerTitleView = null;
    private TextView playerTipsTextView;
    private ImageView startPauseBtnView;
    private ImageView replayBtnView;

    private TextView currentPlayTimeView;
    private TextView totalTimeView;
    private SeekBar progressBarView = null;
    /**
     * Seek target in milliseconds, written while the user drags the seek bar and consumed when the
     * drag ends.
     */
    private int currentProgressPostion = 0;
    private final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";  // 播放时间的文本显示格式
    private final int ONE_SECOND = 1000;//一秒
    private ProgressBar loadingView;
    /**
     * Starts false and is flipped only inside the fullScreenBtn click listener; the back button
     * and orienChanged leave fullscreen by clicking that button.
     */
    private boolean isFullScreen;
    private ImageView fullScreenBtn;
    private String vid;
    private String title;
    private boolean isPlayedFailed = false;//播放失败
    /**
     * Video frame size from onVideoSizeChanged; both stay 0 until the first report, and
     * setPlayerTextureViewLayout does nothing while either is 0.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Reference to this instance; the onBackPressed broadcast sets it to null, after which
     * forceViewMeasure returns early and later lifecycle broadcasts skip the player.
     */
    private SlugSDKMediaplayer sVideo;
    private Activity activity;
    /**
     * Orientation to restore when leaving fullscreen; captured in the constructor and again each
     * time fullscreen is entered.
     */
    private int requestedOrientation;
    /**
     * The window's decor view: parent of videoWrapView while in fullscreen and source of the
     * screen size for the fullscreen layout.
     */
    private ViewGroup rootView;
    private Runnable playTimeRunnable = null;
    private Runnable  hideUiRunnable = null;
    private TextView definitionView;
    private Handler handler;
    /**
     * Black container holding the texture view and every overlay; it is the single unit moved into
     * and out of rootView.
     */
    private RelativeLayout videoWrapView;
    /**
     * MATCH_PARENT params reused each time videoWrapView is put back into this view.
     */
    private RelativeLayout.LayoutParams requestedLayoutParams;
    /**
     * The user's play intent: set false only by pausing through the button, and set true by
     * resuming, switchVid and setAutoplay; an onRestart broadcast resumes playback only when it is
     * true.
     */
    private boolean frontIsPlaying = true;
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private String videoUrl;
    /**
     * Static, so it is shared by every player in the process: once the user agrees to play on a
     * non-WiFi network, later prepares in any instance autoplay.
     */
    private static boolean allowAutoPlayInNoWifi;
    /**
     * Supplied by Hippy through setGestureDispatcher; null until then, and onTouchEvent checks for
     * that.
     */
    private NativeGestureDispatcher mGestureDispatcher;

    /**
     * Builds the tree and the player in a fixed order: the texture view goes in first so the later
     * children (tap overlay, title, replay and tips, spinner, controller) stack above it.
     * initMediaPlayer must run after initTextureView, whose view it sets a listener on, and before
     * initSurfaceTextureListener, whose callback uses mediaPlayer. The Handler binds to the
     * constructing thread's looper, so every later handler.post runs there. An exception stops the
     * remaining steps and is only logged.
     */
    public SlugSDKMediaplayer(Context context, Activity activity) {
        super(context);
        try {
            SlugLog.i(TAG,"start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            rootView = (ViewGroup) this.activity.getWindow().getDecorView();
            sVideo = this;
            handler = new Handler();
            requestedOrientation = activity.getRequestedOrientation();

            videoWrapView = new RelativeLayout(this.context);
            videoWrapView.setBackgroundColor(Color.parseColor("#000000"));
            requestedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(videoWrapView, requestedLayoutParams);

            initTextureView();
            initMediaTitleView();
            initMediaReplayView();
            initMediaController();
            initMediaPlayer();
            initSurfaceTextureListener();
            attachBroadCastReceiver();
            // Starts the five-second timer so the controller, visible at first, hides on its own.
            delayHidePlayerUi();
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Registers on the app-local broadcast bus for one action; LocalReceiver further filters by
     * activity name. The registration is removed only in the onDestroy branch of the receiver.
     */
    private void attachBroadCastReceiver () {
        try {
            SlugLog.i(TAG,"start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The TextureView is centred so that, once setPlayerTextureViewLayout shrinks it to the
     * video's aspect ratio, black bars stay even on both sides. A transparent full-size overlay
     * above it takes taps: a tap shows the controller, and the title only in fullscreen, then
     * restarts the hide timer, so each tap gives another full five seconds.
     */
    private void initTextureView () {
        try {
            SlugLog.i(TAG,"start initTextureView");
            playerTextureView = new TextureView(context);
            playerTextureViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            playerTextureViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoWrapView.addView(playerTextureView, playerTextureViewParams);

            RelativeLayout textureOverView = new RelativeLayout(context);
            RelativeLayout.LayoutParams textureOverViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            videoWrapView.addView(textureOverView, textureOverViewParams);

            textureOverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG,"textureOverView onclick");
                    if (playerControllerView != null) {
                        playerControllerView.setVisibility(View.VISIBLE);
                    }
                    if (playerTitleView != null && isFullScreen) {
                        playerTitleView.setVisibility(View.VISIBLE);
                    }
                    delayHidePlayerUi();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Inflates the title bar by resource name through SlugUtil. The back button acts only in
     * fullscreen and leaves it by clicking fullScreenBtn, so the orientation and reparenting steps
     * live in one place. isFullScreen is still false at this point, so the bar starts invisible.
     */
    private void initMediaTitleView () {
        try {
            SlugLog.i(TAG,"start initMediaTitleView");
            playerTitleView = (LinearLayout)LayoutInflater.from(context).inflate(SlugUtil.getLayoutResource(context, "ingame_sdk_player_title"), null);
            playerTitleTextView = playerTitleView.findViewById(
                    SlugUtil.getLayoutView(context, "videoTitle"));
            View backBtn = playerTitleView.findViewById(SlugUtil.getLayoutView(context, "backBtn"));
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullScreen) {
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }

                }
            });
            RelativeLayout.LayoutParams playerTitleParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            playerTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Raw pixels, not dp, unlike the replay and tips sizes below.
            playerTitleParams.topMargin = 32;
            if (!isFullScreen) {
                playerTitleView.setVisibility(View.INVISIBLE);
            }
            videoWrapView.addView(playerTitleView, playerTitleParams);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The central replay button doubles as retry: after a failure it clears isPlayedFailed and
     * reloads the source; otherwise it behaves like the play/pause button. On a non-WiFi network
     * that tap also records consent in the static allowAutoPlayInNoWifi, so the next prepare
     * starts by itself.
     */
    private void initMediaReplayView () {
        try {
            SlugLog.i(TAG,"start initMediaReplayView");
            replayBtnView = new ImageView(context);
            replayBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_replay"));
            replayBtnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        replayBtnView.setVisibility(View.INVISIBLE);
                        playerTipsTextView.setVisibility(View.INVISIBLE);
                        if (isPlayedFailed) {
                            isPlayedFailed = false;
                            reloadVideo();
                        } else {
                            startPauseBtnView.performClick();
                            if (!isWifi(context)) {
                                allowAutoPlayInNoWifi = true;
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }
            });

            RelativeLayout.LayoutParams replayBtnViewParams = new RelativeLayout.LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            replayBtnViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            replayBtnView.setVisibility(View.INVISIBLE);
            // A generated id lets the tips text be placed with RelativeLayout.BELOW relative to
            // this button.
            replayBtnView.setId(generateViewId());
            videoWrapView.addView(replayBtnView, replayBtnViewParams);

            playerTipsTextView = new TextView(context);
            playerTipsTextView.setTextColor(Color.rgb(230, 231, 232));
            playerTipsTextView.setVisibility(View.INVISIBLE);
            playerTipsTextView.setText("");
            playerTipsTextView.setTextSize(SlugUtil.dp2sp(context, 8));
            playerTipsTextView.setGravity(Gravity.CENTER);
            playerTipsTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            RelativeLayout.LayoutParams playerTipsViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            playerTipsViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerTipsViewParams.addRule(RelativeLayout.BELOW, replayBtnView.getId());
            playerTipsViewParams.topMargin = SlugUtil.dp2px(context, 12);
            videoWrapView.addView(playerTipsTextView, playerTipsViewParams);

            SlugLog.i(TAG,"allowAutoPlayInNoWifi:" + allowAutoPlayInNoWifi);
            // The spinner is visible from the start; the onPrepared and onErrorFn callbacks hide
            // it, and reloadVideo and switchVid show it again.
            loadingView = new ProgressBar(context);
            loadingView.setIndeterminateDrawable(SlugUtil.getDrawableResource(context,
                    "ingame_sdk_loading_animation"));
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoWrapView.addView(loadingView, loadingParams);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Builds the bottom controller bar: play/pause, current and total time, seek bar, a hidden
     * definition label and the fullscreen toggle. The inner try means a failure while building the
     * bar is logged and the outer try never sees it.
     */
    private void initMediaController () {
        try {
            SlugLog.i(TAG,"start initMediaController");
            try {
                playerControllerView = (LinearLayout)LayoutInflater.from(context)
                        .inflate(SlugUtil.getLayoutResource(context, "ingame_sdk_player_controller"), null);

                startPauseBtnView = (ImageView)playerControllerView.findViewById(
                        SlugUtil.getLayoutView(context, "startPauseBtn"));
                // Starts with the pause icon because playback is expected to start once prepared.
                startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_pause"));

                startPauseBtnView.setOnClickListener(new OnClickListener() {
                    // 监听开始和暂停播放
                    public void onClick(View v) {
                        SlugLog.i(TAG,"videoview click:");
                        // Toggles on the player's live state, not on frontIsPlaying. Pausing shows
                        // the replay button, stops the progress timer and records the user's
                        // intent; resuming hides it, restarts the timer and sets the intent back.
                        if (mediaPlayer.isPlaying()) {
                            replayBtnView.setVisibility(View.VISIBLE);
                            mediaPlayer.pause();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,
                                    "ingame_sdk_play"));
                            releasePlayTimeHandler();
                            frontIsPlaying = false;
                        } else {
                            replayBtnView.setVisibility(View.INVISIBLE);
                            mediaPlayer.start();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context,
                                    "ingame_sdk_pause"));
                            startPlayTimeHandler();
                            frontIsPlaying = true;
                        }
                    }
                });
                currentPlayTimeView = (TextView)playerControllerView.findViewById(
                        SlugUtil.getLayoutView(context, "currentPlayTime"));
                totalTimeView = (TextView)playerControllerView.findViewById(
                        SlugUtil.getLayoutView(context, "totalTime"));
                progressBarView= (SeekBar)playerControllerView.findViewById(
                        SlugUtil.getLayoutView(context, "progressBar"));
                progressBarView.setThumb(SlugUtil.getDrawableResource(context,
                        "ingame_sdk_player_seekbar_thumb"));
                progressBarView.setThumbOffset(0);
                progressBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Only user drags update the label and the stored target; timer updates
                        // through setProgress arrive with fromUser false. Seek bar units are
                        // milliseconds because onPrepared sets its max to the duration, so
                        // progress 125000 gives 125 s, shown as 02:05.
                        if(fromUser){
                            currentProgressPostion = progress;
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                    (progress / ONE_SECOND) / 60,
                                    (progress / ONE_SECOND) % 60));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The actual seek happens once, on release, so dragging does not issue a
                        // seek for every progress step.
                        mediaPlayer.seekTo(currentProgressPostion);
                    }
                });

                // Returning false leaves the touch to the SeekBar's own handling.
                progressBarView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                definitionView = (TextView)playerControllerView.findViewById(SlugUtil.getLayoutView(context, "definition"));
                definitionView.setVisibility(View.GONE);

                fullScreenBtn = (ImageView)playerControllerView.findViewById(SlugUtil.getLayoutView(context, "fullScreenBtn"));
                if (isFullScreen) {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_exit_fullscreen"));
                } else {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_enter_fullscreen"));
                }
                // Enter: save the current orientation, force sensor landscape, move videoWrapView
                // from this view into the decor view and show the title. Exit: restore the saved
                // orientation, move it back with requestedLayoutParams and hide the title. In both
                // branches the container is removed from its old parent before it is added to the
                // new one, because a view can have only one parent.
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG,"start fullScreenBtn click");

                            if (isFullScreen) {
                                activity.setRequestedOrientation(requestedOrientation);
                                rootView.removeView(videoWrapView);
                                sVideo.addView(videoWrapView, requestedLayoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_enter_fullscreen"));

                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // Re-read just before forcing landscape, so leaving fullscreen
                                // restores what was in effect at entry.
                                requestedOrientation = activity.getRequestedOrientation();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                sVideo.removeView(videoWrapView);
                                rootView.addView(videoWrapView, newLayoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_exit_fullscreen"));
                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(View.VISIBLE);
                                }
                            }
                            // Flipped before the resize because setPlayerTextureViewLayout picks
                            // its formula from isFullScreen.
                            isFullScreen = !isFullScreen;
                            setPlayerTextureViewLayout();
                        } catch (Exception e) {
                            SlugLog.e(TAG,e);
                        }

                    }
                });

                RelativeLayout.LayoutParams playerControllerViewParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                playerControllerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Raw pixels, like the title bar's top margin.
                playerControllerViewParams.bottomMargin = 30;
                videoWrapView.addView(playerControllerView, playerControllerViewParams);
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The MediaPlayer needs a Surface to draw on, and the TextureView provides one only once it is
     * attached and has a size. When that happens the player is bound to it, and a URL already
     * known at that time is loaded and prepared.
     */
    private void initSurfaceTextureListener () {
        try {
            SlugLog.i(TAG,"start initSurfaceTextureListener");
            playerTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    try {
                        SlugLog.i(TAG,"start onSurfaceTextureAvailable");
                        playerSurface = new Surface(surface);
                        mediaPlayer.setSurface(playerSurface);
                        // A null URL means setSrc or setVid has not set one yet; they call
                        // prepareAsync themselves when they do.
                        if (videoUrl != null) {
                            mediaPlayer.setDataSource(videoUrl);
                            mediaPlayer.prepareAsync();
                        } else {
                            SlugLog.i(TAG,"start onSurfaceTextureAvailable mediaPlayer is:" + mediaPlayer + "; videoUrl is :" + videoUrl);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,"onSurfaceTextureAvailable:" + e);
                    }
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                // Returning false tells TextureView not to release the SurfaceTexture when it is
                // destroyed.
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Creates the player and sends each listener event into the callBack object, so the decisions
     * about autoplay, looping and failure UI all sit in one place. Each listener checks callBack
     * for null before forwarding.
     */
    private void initMediaPlayer() {
        try {
            SlugLog.i(TAG,"start initMediaPlayer");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        SlugLog.i(TAG,"mediaPlayer onCompletion");
                        // Counted before the callback, so a loop started by onCompleted already
                        // includes the finished pass in getTotalPlayedTime.
                        playedTimes++;
                        if (callBack != null) {
                            callBack.onCompleted(mp);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        SlugLog.i(TAG,"start onPrepared");
                        if (mp != null) {
                            if (callBack != null) {
                                callBack.onPrepared(mp, true, true);
                            }

                            SlugLog.i(TAG,"onPrepared videoUrl is :" + videoUrl);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                    SlugLog.i(TAG,"mediaPlayer onError, what:" + arg1+ ";extra:" + arg2);
                    if (callBack != null) {
                        callBack.onErrorFn(mp, arg1, arg2);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener, which would restart the loop.
                    return true;
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    try {
                        SlugLog.i(TAG,"onVideoSizeChanged: width:+" + width + ";height:"+ height);
                        videoWidth = width;
                        videoHeight = height;
                        // Only the first report resizes the view; the resize is posted so it runs
                        // on the handler's looper, where the view was created.
                        if (!hasSetPlayerSize) {
                            hasSetPlayerSize = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlayerTextureViewLayout();
                                }
                            });
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (callBack != null) {
                        callBack.onInfoChange(mp, what, extra);
                    }
                    // False reports the info event as not handled.
                    return false;
                }
            });

            // Only logs; the overlay added in initTextureView lies above this view and takes the
            // taps.
            playerTextureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG,"start onClick");
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

    }

    /**
     * True only when SlugNetWork reports the type as exactly "WIFI"; a null type or an exception
     * gives false, which the autoplay check treats as mobile data.
     */
    private boolean isWifi(Context context) {
        boolean result = false;
        try {
            String type = SlugNetWork.getNetworkType(context);
            if (type != null) {
                result = type.equals("WIFI");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

        return result;
    }

    /**
     * Fits the video's aspect ratio inside the available box, either this view's size or the
     * screen in fullscreen, and writes the result into the texture view's params. Nothing happens
     * until onVideoSizeChanged has given a non-zero size.
     */
    private void setPlayerTextureViewLayout () {

        try {
            SlugLog.i(TAG,"start setPlayerTextureViewLayout");
            if (videoHeight > 0 && videoWidth > 0) {
                int rootViewWidth = rootView.getWidth();
                int rootViewHeight = rootView.getHeight();

                int svideoWidth = sVideo.getWidth();
                int svideoHeight = sVideo.getHeight();
                int realWidth;
                int realHeight;
                if (!isFullScreen) {
                    // Fit to width first. Example: view 1080x600, video 1920x1080 gives height
                    // 1080*1080/1920 = 607, which exceeds 600, so width becomes 1920*600/1080 =
                    // 1066 (integer division) and height 600.
                    realHeight = svideoWidth * videoHeight / videoWidth;
                    if (realHeight > svideoHeight) {
                        realWidth = videoWidth * svideoHeight / videoHeight;
                        realHeight = svideoHeight;
                    } else {
                        realWidth = svideoWidth;
                    }
                } else {

                    // Swaps so that width is the longer side, because landscape has just been
                    // requested and the decor view may still report its portrait size.
                    if (rootViewHeight > rootViewWidth) {
                        rootViewWidth = rootView.getHeight();
                        rootViewHeight = rootView.getWidth();
                    }
                    // Fit to height first. Example: screen 2340x1080 after the swap, video
                    // 1920x1080 gives width 1080*1920/1080 = 1920, which is within 2340, so height
                    // stays 1080.
                    realWidth = rootViewHeight * videoWidth / videoHeight;
                    if (realWidth > rootViewWidth) {
                        realHeight = videoHeight * rootViewWidth / videoWidth;
                        realWidth = rootViewWidth;
                    } else {
                        realHeight = rootViewHeight;
                    }
                }

                SlugLog.i(TAG,"setPlayerTextureViewLayout: rootViewWidth:+" + rootViewWidth + ";rootViewHeight:"+ rootViewHeight);
                SlugLog.i(TAG,"setPlayerTextureViewLayout: realWidth:+" + realWidth + ";realHeight:"+ realHeight);
                SlugLog.i(TAG,"setPlayerTextureViewLayout: width:" + videoWidth + ";height:" + videoHeight);
                SlugLog.i(TAG,"setPlayerTextureViewLayout:svideo:" + svideoWidth + ";height:" + svideoHeight);
                // Changes the existing params in place and sets them again, which keeps the
                // CENTER_IN_PARENT rule from initTextureView.
                RelativeLayout.LayoutParams newPlayerTextureViewParams = (RelativeLayout.LayoutParams)playerTextureView.getLayoutParams();
                newPlayerTextureViewParams.width = realWidth;
                newPlayerTextureViewParams.height = realHeight;
                playerTextureView.setLayoutParams(newPlayerTextureViewParams);
                // Measures and lays out at once instead of waiting for a parent layout pass.
                forceViewMeasure();
            } else {
                SlugLog.e(TAG,"setPlayerTextureViewLayout error videoWidth is 0");
            }

        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Returns false when the player is null (after destroy) or the call throws.
     */
    public boolean isPlaying () {
        try {
            SlugLog.i(TAG,"start isPlaying");
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return false;
    }
    /**
     * Thin wrapper; after destroy the player is null and this only logs.
     */
    public void start() {
        try {
            SlugLog.i(TAG,"start player start");
            if (mediaPlayer != null) {
                SlugLog.i(TAG,"mediaPlayer start play");
                mediaPlayer.start();
            } else {
                SlugLog.i(TAG,"mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void pause() {
        try {
            SlugLog.i(TAG,"start player pause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Despite its name, this does not call MediaPlayer.reset: it seeks to 0 and plays, which is
     * how onCompleted loops.
     */
    public void reset() {
        try {
            SlugLog.i(TAG,"start player reset");
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                SlugLog.i(TAG,"start player reset mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Used by the replay button after a failure; the spinner shown here is hidden again by the
     * onPrepared or onErrorFn callback.
     */
    public void reloadVideo() {
        try {
            SlugLog.i(TAG,"start reloadVideo");
            if (mediaPlayer != null) {
                loadingView.setVisibility(View.VISIBLE);
                // Reloads from the last stored videoUrl, used after a playback failure. reset
                // leaves the Error state, in which setDataSource is refused.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Stores the URL first so the surface callback and reloadVideo can reuse it. MediaPlayer
     * accepts setDataSource only in its Idle state, so a second call without a reset throws, and
     * that exception is logged.
     */
    public void setSrc(final String src) {
        try {
            SlugLog.i(TAG,"start setSrc");
            if (mediaPlayer != null && src != null) {
                videoUrl = src;
                mediaPlayer.setDataSource(src);
                mediaPlayer.prepareAsync();
            } else {
                SlugLog.e(TAG,"setSrc mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Resolves a video id into a stream URL. A worker thread issues a GET through SlugUtil, the
     * response is parsed, videoUrl is set, and the player is loaded and prepared from that thread.
     * The title is applied on the handler thread. Failures end in a log entry with no change to
     * the UI.
     */
    public void setVid(String vid) {
        try {
            SlugLog.i(TAG,"start setVid");
            this.vid = vid;
            final String fetchUrl = "https://h5vv.video.qq.com/getinfo?vids="
                    + vid + "&platform=101001&charge=0&otype=json&defn=shd";
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SlugUtil.requestGet(fetchUrl, new SlugUtil.RequestCallback() {
                        @Override
                        public void successCallback(InputStream inputStream) throws IOException, SlugException {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            BufferedReader reader = new BufferedReader(inputStreamReader);
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            // The lines are joined without separators, so line breaks in the
                            // response are lost before parsing.
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            reader.close();
                            inputStreamReader.close();
                            JSONObject jsonData = null;
                            String resultData = stringBuilder.toString();
                            if (resultData == null) {
                                SlugLog.e(TAG,"setVid response data is null");
                                return;
                            }
                            // Drops the first 13 characters and the last character, then parses
                            // what remains as a JSON object.
                            resultData = resultData.substring(13, resultData.length() - 1);
                            try {
                                jsonData = new JSONObject(resultData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SlugLog.i(TAG,"jsonData:" + jsonData);
                            try {
                                // Any exem value other than 0, or a missing exem, ends the request
                                // with only a log entry.
                                int exem = jsonData.getInt("exem");
                                if(exem != 0){
                                    SlugLog.e(TAG,"setVid failed response data exem is :" + jsonData.getInt("exem"));
                                    return;
                                }
                            } catch (JSONException e) {
                                SlugLog.e(TAG,"setVid failed message :" + e);
                                return;
                            }
                            JSONObject vlJson = null;
                            try {
                                vlJson = jsonData.getJSONObject("vl");
                                JSONArray viArray = vlJson.getJSONArray("vi");
                                // Only the first entry of vl.vi and of its ul.ui array is used.
                                JSONObject vi = viArray.getJSONObject(0);

                                JSONObject ulJsonObject = vi.getJSONObject("ul");
                                JSONArray uiJsonArray = ulJsonObject.getJSONArray("ui");
                                JSONObject ui = uiJsonArray.getJSONObject(0);
                                String videoServer = ui.getString("url");
                                String videoID= vi.getString("fn");
                                String fvkey = vi.getString("fvkey");
                                // The pieces are joined as server + fn + "?vkey=" + fvkey; for
                                // example, url "A/", fn "b.mp4" and fvkey "K" give
                                // "A/b.mp4?vkey=K".
                                videoUrl = videoServer + videoID+"?vkey="+fvkey;
                                SlugLog.i(TAG,"videoUrl:" + videoUrl);

                                if (playerTitleTextView != null) {
                                    // The TextView must be updated on the thread that owns the
                                    // view, so the change is posted to the handler.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            playerTitleTextView.setText(title);
                                        }
                                    });
                                }

                                if (mediaPlayer != null) {
                                    // Called from the worker thread; switchVid resets the player
                                    // first so it is back in the Idle state that setDataSource
                                    // requires.
                                    mediaPlayer.setDataSource(videoUrl);
                                    mediaPlayer.prepareAsync();
                                } else {
                                    SlugLog.e(TAG,"setSrc mediaPlayer is null");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SlugLog.i(TAG,"resultData:" + stringBuilder.toString());
                        }
                        @Override
                        public void failedCallback(String message) {
                            SlugLog.e(TAG,"setVid failed, message:"+message);
                        }

                        @Override
                        public String getParameter() throws IOException, SlugException {
                            return null;
                        }
                    });
                }
            });

            thread.start();
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The decoded text is only stored here; it is shown once setVid has resolved a URL.
     */
    public void setTitle(String title) {
        try {
            String s1 = SlugUtil.unicodeToString(title);
            SlugLog.i(TAG,"start setTitle title:" + title + ";decode:" + s1);
            this.title = s1;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Replaces the current video: shows the spinner, stops playback or restores the pause icon,
     * resets the player to Idle, zeroes the seek bar and both labels, then resolves the new id
     * through setVid. The title is stored as given, without the unicodeToString step that setTitle
     * applies.
     */
    public void switchVid(String vid, String title) {
        try {
            SlugLog.i(TAG,"start switchVid");
            loadingView.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "ingame_sdk_pause"));
                    replayBtnView.setVisibility(View.INVISIBLE);
                }
                mediaPlayer.reset();
                progressBarView.setMax(0);
                currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                frontIsPlaying = true;
                this.title = title;
                setVid(vid);
            } else {
                SlugLog.e(TAG,"switchVid mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Only the exact string "autoplay" has an effect, and it sets both flags to true; any other
     * value, or null, leaves them as they are.
     */
    public void setAutoplay (String auto) {
        try {
            SlugLog.i(TAG,"start setAutoplay");
            if (auto != null && auto.equals("autoplay"))
            {
                autoPlay = true;
                frontIsPlaying = true;
            } else {
                SlugLog.e(TAG,"setSrc mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Only the exact string "runloop" has an effect; other values leave runLoop as it is (true by
     * default).
     */
    public void setRunloop(String loop) {
        try {
            SlugLog.i(TAG,"start setRunloop");
            if (loop != null && loop.equals("runloop")) {
                runLoop = true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Milliseconds from the player, or 0 when there is no player or the call throws.
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return 0;
    }

    /**
     * Milliseconds, or 0 without a player; MediaPlayer itself may report -1 when no duration is
     * available.
     */
    public int getDuration() {
        try {
            SlugLog.i(TAG,"start getDuration");
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            } else {
                SlugLog.i(TAG,"start getDuration mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return 0;
    }

    /**
     * Sums finished loops and the current position: duration 10000 ms, 2 completions and position
     * 3000 ms give 2*10000+3000 = 23000 ms.
     */
    public int getTotalPlayedTime() {
        try {
            SlugLog.i(TAG,"start getTotalPlayedTime");
            if (mediaPlayer != null) {
                return playedTimes * mediaPlayer.getDuration() + mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return 0;
    }

    /**
     * Stops and releases the player, then nulls it, so the null-checked public methods do nothing
     * afterwards.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG,"start Destroy");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (handler != null) {
                // A null token removes every pending callback and message: the progress timer, the
                // hide timer and any posted UI updates.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * 对外部播放器设置回调参数
     *
     */
    MediaPlayerCallBack callBack = new MediaPlayerCallBack() {
        // Called once the player is prepared. Playback starts if autoPlay is set and either the
        // network is WiFi or the user has already agreed to play on mobile data; otherwise the
        // replay button and the mobile-data tip appear. In every case the duration labels are
        // filled, the spinner is hidden and the progress timer starts.
        @Override
        public void onPrepared(MediaPlayer mp, boolean start, boolean earlyToastNetChange) {
            try {
                SlugLog.i(TAG,"start onPrepared callBack");
                if (autoPlay && isWifi(context)) {
                    sVideo.start();
                } else if (autoPlay && !isWifi(context) && allowAutoPlayInNoWifi) {
                    sVideo.start();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            replayBtnView.setVisibility(View.VISIBLE);
                            playerTipsTextView.setVisibility(View.VISIBLE);
                            playerTipsTextView.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The duration in milliseconds becomes the seek bar max; 185000 ms gives
                        // 185 s, shown as 03:05.
                        long totalDurationTime = mp.getDuration();
                        progressBarView.setMax((int)totalDurationTime);
                        currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));

                        totalDurationTime = totalDurationTime / ONE_SECOND;
                        totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                totalDurationTime / 60, totalDurationTime % 60));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
                // Started even when playback waits for the user, so the labels refresh every
                // second from the current position.
                startPlayTimeHandler();
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }
        }

        @Override
        public void onInfoChange(MediaPlayer mp, int arg1, int arg2) {
            SlugLog.i(TAG,"onInfoChange");
        }

        @Override
        public void onCompleted(MediaPlayer mp) {
            try {
                SlugLog.i(TAG,"start onCompleted");
                if (runLoop == true) {
                    sVideo.reset();
                } else {
                    SlugLog.i(TAG,"runLoop is false");
                }
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }
        }

        @Override
        public void onErrorFn(MediaPlayer mp, int arg1, int arg2) {
            try {
                SlugLog.i(TAG,"start onErrorFn");
                if (arg1 == -38) {
                    SlugLog.e(TAG,"You need to call mediaPlayer's method in the onPrepared method ");
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                        playerTipsTextView.setText("播放失败，请重试");
                        playerTipsTextView.setVisibility(View.VISIBLE);
                        replayBtnView.setVisibility(View.VISIBLE);
                        isPlayedFailed = true;
                    }
                });
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }
        }
    };

    /**
     * Internal contract between the MediaPlayer listeners and the decision logic. The onPrepared
     * listener always passes true for both flags, and the implementation above reads neither.
     */
    public interface MediaPlayerCallBack {
        void onPrepared(MediaPlayer mp, boolean start, boolean earlyToastNetChange);

        void onInfoChange(MediaPlayer mp, int arg1, int arg2);

        void onCompleted(MediaPlayer mp);

        void onErrorFn(MediaPlayer mp, int arg1, int arg2);
    }

    // 释放播放时间

    /**
     * stop ui play timer
     */
    private void releasePlayTimeHandler() {
        // Does nothing when no timer is running; clearing the field lets startPlayTimeHandler tell
        // whether one is active.
        try {
            SlugLog.i(TAG,"start releasePlayTimeHandler");
            if(playTimeRunnable != null) {
                handler.removeCallbacks(playTimeRunnable);//释放进度条
                playTimeRunnable = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * start ui play timer
     */
    private void startPlayTimeHandler() {
        // Cancels any earlier chain first, so only one one-second tick is ever scheduled. Each
        // tick copies the player position into the time label and the seek bar, then schedules
        // itself again.
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(mediaPlayer!= null){
                            //更新进度
                            long cuurrentProgress = mediaPlayer.getCurrentPosition();
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                    (cuurrentProgress / ONE_SECOND) / 60, (cuurrentProgress / ONE_SECOND) % 60));
                            progressBarView.setProgress((int)cuurrentProgress);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }

                    // Reposts even when the player is null, so the chain stops only through
                    // releasePlayTimeHandler or destroy's removeCallbacksAndMessages.
                    handler.postDelayed(this, ONE_SECOND);//每隔一秒
                }

            };
            handler.postDelayed(playTimeRunnable, ONE_SECOND);//每隔一秒
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }
    /**
     * Cancels a pending hide before posting a new one, so the controller and title hide five
     * seconds after the latest call, not the first.
     */
    private void delayHidePlayerUi () {
        try {
            SlugLog.i(TAG,"start delayHideUi");
            if(hideUiRunnable != null) {
                handler.removeCallbacks(hideUiRunnable);
                hideUiRunnable = null;
            }
            hideUiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (playerControllerView != null) {
                            playerControllerView.setVisibility(View.INVISIBLE);
                        }
                        if (playerTitleView != null) {
                            playerTitleView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG,e);
                    }
                }

            };
            handler.postDelayed(hideUiRunnable, 5000);//五秒后隐藏控制栏
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    @Override
    public void requestLayout () {
        try {
            SlugLog.i(TAG,"start requestLayout");
            post(new Runnable() {
                @Override
                public void run() {
                    SlugLog.i(TAG,"start MeasureSpec");
                    forceViewMeasure();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

        super.requestLayout();
    }

    /**
     * Measures this view at exactly its current width and height, then lays it out at its current
     * bounds. This pushes new child params, such as the resized texture view, through measure and
     * layout without changing the view's own size.
     */
    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG,"start forceViewMeasure");
            if (sVideo == null) {
                SlugLog.i(TAG,"start MeasureSpec slugSDKVideo is null");
                return;
            }
            sVideo.measure(
                    View.MeasureSpec.makeMeasureSpec(sVideo.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(sVideo.getHeight(), View.MeasureSpec.EXACTLY));

            // Re-layout it based on its new measured width / height
            sVideo.layout(
                    sVideo.getLeft(),
                    sVideo.getTop(),
                    sVideo.getRight(),
                    sVideo.getBottom());
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result =super.onTouchEvent(event);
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
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        mGestureDispatcher = dispatcher;
    }

    /**
     * Turns lifecycle broadcasts into player actions, only for the activity whose toString()
     * matches the curActivityName extra. onRestart resumes only if the user had not paused, onStop
     * pauses, onDestroy destroys and unregisters, and onBackPressed destroys and clears sVideo but
     * keeps the registration. onOrientationChanged passes "1" or "0" to orienChanged.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG,"start LocalReceiver onReceive");
                if (intent.getAction().equals("broadcast.local.action")) {

                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG,"LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                    if (curActivityName.equals(activity.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");
                        SlugLog.i(TAG,"LocalReceiver lifecycle:" + lifecycle);
                        // A null lifecycle extra makes the string switch throw a
                        // NullPointerException, which the surrounding catch logs.
                        switch (lifecycle) {
                            case "onRestart":
                                if (sVideo != null && frontIsPlaying == true) {
                                    sVideo.start();
                                }
                                break;
                            case "onStop":
                                if (sVideo != null && sVideo.isPlaying()) {
                                    sVideo.pause();
                                }
                                break;
                            case "onDestroy":
                                if (sVideo != null) {
                                    sVideo.destroy();
                                }
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                            case "onBackPressed":
                                if (sVideo != null) {
                                    sVideo.destroy();
                                    sVideo = null;
                                }
                                break;
                            case "onOrientationChanged":
                                if (params == null) {
                                    break;
                                }
                                if (params.equals("1")) {
                                    orienChanged(1);
                                } else if (params.equals("0")) {
                                    orienChanged(0);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG,e);
            }

        }
    }
    /**
     * 0 does nothing; any other value hands orientation back to the sensor and, if in fullscreen,
     * exits through the fullscreen button. That click then restores the orientation saved on
     * entry, overriding the sensor setting set just before it.
     */
    private void orienChanged(int orienChanged) {
        try {
            SlugLog.i(TAG,"start orienChanged：" + orienChanged);
            if (orienChanged == 0) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (isFullScreen && fullScreenBtn != null) {
                fullScreenBtn.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }
}
