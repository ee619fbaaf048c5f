/*
 * Runs one game live-streaming session as a process-wide singleton. checkSupport checks storage,
 * the OS and the installed WeChat version, then asks the server about whitelisting; a positive
 * answer calls init, which loads the widget for a pending WeChat launch message. loadLiveWidget
 * and preloadActivity show web panels backed by the ilink live library, whose events arrive in
 * LiveCallback. An RTMP URL update prepares an RtmpPusher, a live-start event publishes it, and
 * connect event 2 calls startLive, which starts GL or screen capture plus audio and sends encoded
 * frames back through the sink methods to the pusher. mState gates every step; stopLive and
 * onFrameCaptureEnd tear them down.
 */
package com.tencent.wx.gamelive;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.ilinklive.IlinkLiveCallback;
import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.audio.HeadsetPlugObserver;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.capture.AVCaptureService;
import com.tencent.wx.gamelive.capture.IAVCaptureListener;
import com.tencent.wx.gamelive.capture.IPcmDataSink;
import com.tencent.wx.gamelive.codec.IH264DataSink;
import com.tencent.wx.gamelive.codec.TextureEncoder;
import com.tencent.wx.gamelive.codec.VideoEncoderCore;
import com.tencent.wx.gamelive.event.CheckSupportCallback;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.live.activity.WxLiveActivityManager;
import com.tencent.wx.gamelive.log.UploadLogManager;
import com.tencent.wx.gamelive.pusher.OnRtmpPushEvent;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;
import com.tencent.wx.gamelive.util.DeviceInfo;
import com.tencent.wx.gamelive.util.GameEngineUtils;
import com.tencent.wx.gamelive.util.NetworkUtil;
import com.tencent.wx.gamelive.util.PackageMgrHelper;
import com.tencent.wx.gamelive.util.WxApiHelper;
import com.tencent.wx.gamelive.view.LiveControllerView;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine, capture service and pusher all call back into this one object, and the host activity
 * also forwards its lifecycle calls here. Every field is therefore shared by all these entry
 * points. Many paths cast mContext to Activity, so the context handed in must be an Activity for
 * the widget and live paths to work.
 */
public class WXLivePush implements IH264DataSink, IPcmDataSink, OnRtmpPushEvent, WXLivePushInterface {
    private static final String TAG = "WXGameLive.WXLivePush";
    /**
     * Media defaults and caps. Both setMediaFormat overloads apply the MAX_ values through
     * Math.min, which only bounds values from above; for example, a requested resolution of 1440
     * becomes 1080, and smaller values pass through as given.
     */
    private final static int DEFAULT_VIDEO_FPS = 30;
    public final static int DEFAULT_GOP = 2;
    private static final int MAX_VIDEO_RESOLUTION = 1080;
    /**
     * The bitrate cap is in kbps, because every consumer multiplies by 1000. The cap of 20000
     * therefore becomes 20,000,000 when handed to the pusher or encoder.
     */
    private static final int MAX_VIDEO_BITRATE = 20000;
    private static final int MAX_VIDEO_FPS = 60;
    private static final int MAX_GOP = 20;
    private static final float MAX_GAME_MIX_FACTOR = 1.0f;

    /**
     * Result codes passed to ICheckSupportCallback.onResult. Zero and the positive values mean
     * some feature is usable: 0 means both the live widget and the activity panel, 1 the live
     * widget only, and 2 the activity panel only. Negative values name the first check that
     * failed. onResponse runs the crash-log diagnosis only for results of LIVE_SUPPORT or higher.
     */
    public final static int LIVE_SUPPORT = 0;
    public final static int LIVE_UNSUPPORT_SDK_VERSION = -1;
    public final static int LIVE_UNSUPPORT_GL_VERSION = -2;
    public final static int LIVE_UNSUPPORT_WX_NOTFOUND = -3;
    public final static int LIVE_UNSUPPORT_WX_VERSION = -4;
    public final static int LIVE_UNSUPPORT_NOT_WHITELIST = -5;
    public final static int LIVE_UNSUPPORT_RESP_ERR = -6;
    public final static int LIVE_UNSUPPORT_JSON_INVALID = -7;
    public final static int LIVE_UNSUPPORT_NETWORK_ERR = -8;
    public final static int LIVE_UNSUPPORT_ILINK_APPID_FAIL = -9;
    public final static int LIVE_UNSUPPORT_STORAGE_ERR = -10;
    public final static int LIVE_ONLY_SUPPORT_LIVE = 1;
    public final static int LIVE_ONLY_SUPPORT_ACTIVITY = 2;

    /**
     * Engine type passed to the checkSupport overload. It is stored in WXGameDataCenter and used
     * by GameEngineUtils to find the game's Activity.
     */
    public final static int GMAE_ENGINE_TYPE_UNITY = 0;
    public static final int GMAE_ENGINE_TYPE_COCOS = 1;
    public static final int GMAE_ENGINE_TYPE_UE = 2;

    /**
     * REQUEST_AUDIO_RECORD is matched in onRequestPermissionsResult and REQUEST_SCREEN_RECORD in
     * onActivityResult. When ilink is initialised, every other request code is handed on to ilink.
     */
    private static final int REQUEST_AUDIO_RECORD = 1001;
    private static final int REQUEST_SCREEN_RECORD = 1002;
    /**
     * Values sent as the "content" string of the "applicationPause" message from
     * sendGameStatusToH5 ("0" or "1").
     */
    private static final int GAME_STATE_FOREGROUD = 0;
    private static final int GAME_STATE_BACKGROUD = 1;

    /**
     * Set by checkSupport, or lazily by startPublish, autoTest and startLive from
     * GameEngineUtils.getActivity(0).
     */
    private Context mContext;
    private LiveControllerView mLiveControllerView;
    private ILiveEventDelegate mLiveEventDelegate;
    private TextureRender mTextureRender = null;

    private TextureEncoder mVideoEncoder = null;
    private VideoEncoderCore mEncoderCore = null;
    private AVCaptureService mAVCaptureService = null;
    private ServiceConnection mAVCaptureConnection = null;
    private AudioCapture mAudioCapture = null;
    private AudioCollector mAudioCollector = null;
    private RtmpPusher mRtmpPusher = null;
    private String mRtmpUrl;
    private String mDebugLiveUrl;
    private String mLiveUrl;
    private String mGameName;
    private String mGameAppId;
    private String mIlinkAppId;
    private String mUserId;
    private String mSdkDir;
    /**
     * Raw H.264 dump stream. startLive opens it only when a "debug" directory exists under the
     * external files dir, and stopLive or onFrameCaptureEnd closes and clears it.
     */
    private OutputStream mH264File;

    /**
     * volatile so the double-checked locking in sharedInstance publishes a fully constructed
     * object.
     */
    private static volatile WXLivePush mInstance;
    /**
     * Launch message from WeChat. A non-null value marks a channel-live launch.
     * onMessageFromWeChat accepts only the first message until stopLive, onFrameCaptureEnd or
     * onDestroy clears the field.
     */
    private String mMsgFromWeChat;

    private boolean mIsIlinkInited = false;
    private boolean mIsAudioRecordGranted = false;
    /**
     * Starts muted, so voice audio is not enabled at capture start until muteMic(false) is called.
     */
    private boolean mIsMute = true;
    /**
     * Pending focus request from setWebViewFocusable, made while the activity lacked window focus.
     * onWindowFocusChanged applies and clears it.
     */
    private boolean mWebViewRequestFocus;
    /**
     * Raw server response from checkSupport, injected into the page as supportInfo. A non-null
     * value also tells onMessageFromWeChat that the support check has finished. invokeJs clears it
     * on a "finishLive" message, and onDestroy clears it too.
     */
    private String mCheckSupportInfo;
    /**
     * User info parsed in checkSupport after "renderer" is removed. invokeGame reads the partition
     * and role fields from it for "finishLoadActivity".
     */
    private JSONObject userJson;
    /**
     * 1 or 0, set by enableStartChannelLive and injected into the page as supportStartChannelLive.
     */
    private int mSupportStartChannelLive = 1;

    private LiveCallback mLiveCallback;
    private WxGameJsBridge mGameJsBridge;
    private HeadsetPlugObserver mHeadsetPlugObserver = null;
    /**
     * Whether the environment script has been injected into the current page. onWebViewPageStarted
     * resets it and onShouldInterceptRequest sets it.
     */
    private boolean mIsInjected ;
    /**
     * Only LOGINED, LOGIN_FAILED, STARTING, LIVING, PAUSE, STOPPING and IDLE are assigned in this
     * class. RECORDING can only come from setmState. onConnectEvent checks for it so a recording
     * can be interrupted before going live.
     */
    public enum LiveState {
        LIVE_STATE_IDLE,
        LIVE_STATE_INITED,
        LIVE_STATE_LOGINED,
        LIVE_STATE_LOGIN_FAILED,
        LIVE_STATE_STARTING,
        LIVE_STATE_LIVING,
        LIVE_STATE_RECORDING,
        LIVE_STATE_PAUSE,
        LIVE_STATE_STOPPING,
        LIVE_STATE_STOPPED,
    }

    /**
     * Starts null, not IDLE, so the STOPPING/IDLE early returns in the push callbacks do not apply
     * before the first login or publish.
     */
    private WXLivePush.LiveState mState;

    /**
     * This setter is the only way within this class for mState to become LIVE_STATE_RECORDING.
     */
    public void setmState(LiveState mState) {
        this.mState = mState;
    }

    /**
     * Receives ilink live events. loadLiveWidget and the preloadActivity init runnable each create
     * a new instance and register it with setCallback. Most handlers post their work to the UI
     * thread through the host Activity.
     */
    private class LiveCallback implements IlinkLiveCallback {
        /**
         * Records the login outcome in mState and shows a toast; errcode 0 means success.
         */
        @Override
        public void onLoginComplete(int errcode, int errorType, String errMsg) {
            Log.i(TAG, "onLoginComplete: " + errcode);
            if (errcode == 0) {
                Toast.makeText(mContext, "视频号登录成功！", Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGINED;
            } else {
                Toast.makeText(mContext, "视频号登录失败" + errcode, Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGIN_FAILED;
            }
        }

        @Override
        public void onLogoutComplete() {

        }

        /**
         * Called by ilink when a push URL is available.
         */
        @Override
        public void onLiveRtmpUrlUpdate(String rtmpUrl) {
            Log.i(TAG, "IlinkLiveCallback: onLiveRtmpUrlUpdate: rtmpurl: " + rtmpUrl);
            // Ignored while a stream is starting or live, because prepareRtmpPush builds a fresh
            // RtmpPusher and assigns it over the one in use.
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) return;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareRtmpPush(rtmpUrl);
                }
            });
        }

        /**
         * Publishes only if an earlier URL update has already prepared mRtmpPusher; otherwise
         * mState is left unchanged. Capture starts later, when the pusher reports connect event 2.
         */
        @Override
        public void onLiveStart() {
            Log.i(TAG, "IlinkLiveCallback: onLiveStart");
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) return;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRtmpPusher != null) {
                        mRtmpPusher.startPublish();
                        mState = LiveState.LIVE_STATE_STARTING;
                    }
                }
            });
        }

        /**
         * stopLive is a no-op unless mState is LIVING, PAUSE or STARTING, so repeated stop events
         * are harmless.
         */
        @Override
        public void onPublishStop() {
            Log.i(TAG, "IlinkLiveCallback: onPublishStop");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                }
            });
        }

        @Override
        public void onLiveStop() {
            Log.i(TAG, "IlinkLiveCallback: onLiveStop");
        }

        /**
         * The two panels are told apart by WebView identity against getWebView and
         * getActivityWebView; any other view is ignored.
         */
        @Override
        public void onRequestHideWebView(WebView webView) {
            if(webView == getWebView()){
                if (mLiveControllerView != null) {
                    mLiveControllerView.hide(true);
                }
            }else if(webView == getActivityWebView()){
                if(WxLiveActivityManager.getInstance().getmActivityWebView() != null){
                    WxLiveActivityManager.getInstance().getmActivityWebView().hide(true);
                }
            }
        }

        /**
         * Tears down whichever panel is closing. The ilink instance is shared by both panels, so
         * uninitLive runs only when the other panel is gone too.
         */
        @Override
        public void onRequestCloseWebView(WebView webView) {
            Log.i(TAG, "IlinkLiveCallback: onRequestCloseWebView");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The view is detached from ilink at once. The rest runs 200 ms later on a
                    // Handler bound to the main looper, because this runnable already runs there.
                    IlinkLiveImpl.getInstance().removeLiveWebView(webView);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Widget branch: a live stream is stopped fully. A stream still
                            // STARTING has no capture yet, so only the pusher is released and the
                            // state returns to IDLE.
                            if(webView == getWebView() ){
                                if (mState == LiveState.LIVE_STATE_LIVING) {
                                    stopLive();
                                } else if (mState == LiveState.LIVE_STATE_STARTING) {
                                    if (mRtmpPusher != null) {
                                        mRtmpPusher.uninit();
                                        mRtmpPusher = null;
                                    }
                                    mState = LiveState.LIVE_STATE_IDLE;
                                }
                                if(WxLiveActivityManager.getInstance().getmActivityWebView() ==null){
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive");
                                    IlinkLiveImpl.getInstance().uninitLive();
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive ok");
                                    mIsIlinkInited = false;
                                    Log.appenderFlush();
                                    mLiveCallback = null;
                                }
                                // Each loadLiveWidget registers a new headset observer, so closing
                                // the widget unregisters it and drops the reference.
                                mHeadsetPlugObserver.unregisterHeadsetPlugReceiver();
                                mHeadsetPlugObserver = null;

                                if(mLiveEventDelegate != null){
                                    mLiveEventDelegate.onLiveWidgetClosed();
                                }
                                if (mLiveControllerView != null) {
                                    mLiveControllerView.dismiss();
                                    mLiveControllerView = null;
                                }
                                // Cleared so a widget loaded later gets the environment script
                                // injected again.
                                mIsInjected = false;
                            }else if(webView == getActivityWebView()){
                                // Activity branch: ilink is shut down only when no widget is
                                // showing, then the activity panel is dismissed.
                                if(getWebView()==null){
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive");
                                    IlinkLiveImpl.getInstance().uninitLive();
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive ok");
                                    mIsIlinkInited = false;
                                    Log.appenderFlush();
                                    mLiveCallback = null;
                                }
                                if(WxLiveActivityManager.getInstance().getmActivityWebView() !=null){
                                    WxLiveActivityManager.getInstance().getmActivityWebView().dismiss();
                                }
                            }
                        }
                    },200);

                }
            });
        }

        /**
         * ilink asks the host Activity to launch an intent. The result returns through
         * onActivityResult, which hands non-screen-record codes back to ilink when it is
         * initialised.
         */
        @Override
        public void onStartActivityForResult(Intent intent, int requestCode) {
            Log.i(TAG, "IlinkLiveCallback: onStartActivityForResult");
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }

        /**
         * Only the first permission in the array is forwarded. It reaches the game as a
         * "requestPermission" message through requestPermissions and invokeGame.
         */
        @Override
        public void onRequestPermission(String[] permissions, int requestCode) {
            Log.i(TAG, "IlinkLiveCallback: onRequestPermission");
            requestPermissions(permissions[0], requestCode);
        }

        /**
         * Reports the log-upload result to the widget page as
         * {"type":"uploadLogStatus","code":...}.
         */
        @Override
        public void onUploadLogComplete(int code) {
            Log.i(TAG, "IlinkLiveCallback: onUploadLogComplete");
            JSONObject json = new JSONObject();
            try {
                json.put("type", "uploadLogStatus");
                json.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            invokeJs(json.toString());
        }

        /**
         * A new page load needs the environment again, so the injection flag is reset here.
         */
        @Override
        public void onWebViewPageStarted(WebView webView, String url, Bitmap bitmap) {
            mIsInjected = false;
        }

        /**
         * Injects WxGameJsCoreEnv before the page's first request for a URL ending in "js", so
         * page scripts can read it. The flag limits injection to once per page.
         */
        @Override
        public void onShouldInterceptRequest(WebView webView, WebResourceRequest request) {
            if (webView != null && !mIsInjected && request.getUrl().toString().endsWith("js")) {
                Log.i(TAG, "onShouldInterceptRequest url:" + request.getUrl().toString());
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getRealMetrics reports the full display size, system bars included, and
                        // that size is sent as windowWidth and windowHeight.
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                        manager.getDefaultDisplay().getRealMetrics(metrics);

                        // string values come from the server, the user info and an external intent, so they are inserted as escaped JS string literals
                        String javaScript = String.format("const WxGameJsCoreEnv={};WxGameJsCoreEnv.gameAppID=%s;WxGameJsCoreEnv.gameAppName=%s;WxGameJsCoreEnv.userId=%s;WxGameJsCoreEnv.windowWidth=%d;WxGameJsCoreEnv.windowHeight=%d;WxGameJsCoreEnv.supportInfo=%s;WxGameJsCoreEnv.msgFromWeChat=%s;WxGameJsCoreEnv.sdkVersion='%s';WxGameJsCoreEnv.supportStartChannelLive=%d",
                                JSONObject.quote(String.valueOf(mGameAppId)), JSONObject.quote(String.valueOf(mGameName)),
                                JSONObject.quote(String.valueOf(mUserId)), metrics.widthPixels, metrics.heightPixels,
                                JSONObject.quote(String.valueOf(mCheckSupportInfo)),
                                JSONObject.quote((mMsgFromWeChat == null) ? "" : mMsgFromWeChat), getVersion(), mSupportStartChannelLive);
                        Log.i(TAG, "evaluateJavascript:" + javaScript);
                        // The flag is set only after evaluation has been posted, on the UI thread.
                        webView.evaluateJavascript(javaScript, null);
                        mIsInjected = true;
                    }
                });
            }
        }

        @Override
        public void onFinderUserPageComplete(long reqId, String ret) {

        }

        @Override
        public void onFinderGetCommentDetailComplete(long reqId, String ret) {

        }

        /**
         * Forwarded to the widget page as a fixed JSON message.
         */
        @Override
        public void onAuthorizationExpiredEvent() {
            invokeJs("{\"type\":\"authorization_expired\"}");
        }

        /**
         * Stores the task id that authorizeFinish later consumes, then asks the game to run
         * authorization. The result arrives back through onNewIntent.
         */
        @Override
        public void requireAuthorize(long taskid) {
            mTaskId = taskid;
            Log.i(TAG, "====requireAuthorize: " + taskid);
            if (mLiveEventDelegate != null) {
                mLiveEventDelegate.onRequireAuthorize();
            }
        }

        @Override
        public void onVideoBitrateAdjustEvent(int bitrate) {
            if (mVideoEncoder != null) {
                mVideoEncoder.changeBitrate(bitrate);
            }
        }

        /**
         * Reconnect handling: state 0 forces a keyframe, so the restarted stream begins decodable,
         * and bumps the reconnect counter. Any other state is ignored.
         */
        @Override
        public void onRtmpStateNotifyEvent(int state) {
            if (mVideoEncoder == null) {
                return;
            }
            if (state == 0) {
                mVideoEncoder.requestKeyframe(true);
                mReconnectCount++;
            }
        }

        /**
         * "force_keyframe" is required. A report without it throws JSONException, which is only
         * logged.
         */
        @Override
        public void onVideoEncodeAdjustEvent(String info) {
            Log.i(TAG, "==onVideoEncodeAdjustEvent: " + info);
            try {
                JSONObject result = new JSONObject(info);
                boolean key_frame = result.getBoolean("force_keyframe");
                if (key_frame) {
                    if (mVideoEncoder != null) {
                        mVideoEncoder.requestKeyframe(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwitchToBackCamera() {

        }

        @Override
        public void onSwitchToFrontCamera() {

        }

        @Override
        public void onSwitchToHardwareCamera() {

        }

        /**
         * Stream stats reach the widget only while LIVING; "mute" is added from mIsMute before
         * sending.
         */
        @Override
        public void onRtmpReportDataEvent(String report) {
            if (mState != LiveState.LIVE_STATE_LIVING) {
                return;
            }

            try {
                JSONObject json = new JSONObject(report);
                json.put("type", "stream_info");
                json.put("mute", mIsMute);
                Log.i(TAG, "onRtmpReportDataEvent: " + json.toString());
                invokeJs(json.toString());
                mReconnectCount = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The bridge script is injected after every finished page except about:blank. Only for the
         * widget view are the current headset state and onLiveWidgetLoaded also sent.
         */
        @Override
        public void onWebViewPageFinished(WebView webView) {
            if (webView == null) return;
            if(webView.getUrl()!=null&&webView.getUrl().equals("about:blank")){
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mGameJsBridge is the bridge most recently created by loadLiveWidget or
                    // preloadActivity.
                    String js = mGameJsBridge.getJsbridgeScript("wxgame_bridge.js");
                    webView.evaluateJavascript(js, null);
                    if (webView == getWebView()) {
                        int state = mHeadsetPlugObserver.getHeadsetState();
                        onNotifyHeadsetState(state);
                        if (mLiveEventDelegate != null) {
                            mLiveEventDelegate.onLiveWidgetLoaded();
                        }
                    }
                }
            });
        }
    }

    /**
     * -1 after startLive, incremented on each reconnect notice (state 0) and reset to 0 whenever a
     * stats report arrives.
     */
    private int mReconnectCount = -1;
    private String mActivityUrl;
    /**
     * Activity-panel geometry. parseUserData sets it from server config, and showActivityWebView
     * overrides it only with positive arguments.
     */
    private int activityX=0;
    private int activityY=0;
    private int activityWidth=0;
    private int activityHeight=0;

    /**
     * Lazy singleton using double-checked locking on the class object.
     */
    public static WXLivePush sharedInstance() {
        if (mInstance == null) {
            synchronized (WXLivePush.class) {
                if (mInstance == null) {
                    mInstance = new WXLivePush();
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses mContext, not the parameter. It returns the app external files dir plus "/wxgamelive/",
     * with a trailing slash, so callers append "ilink" or "debug.h264" directly. It returns null
     * when external storage is unavailable.
     */
    private String getSdkDir(Context context) {
        File pathFile = mContext.getExternalFilesDir(null);
        if (pathFile == null) return null;
        return pathFile.getAbsolutePath() + "/wxgamelive/";
    }

    /**
     * Stores the SDK version under a fixed key in a private preferences file, and writes only when
     * the stored value differs (default "----").
     */
    private void registerBuglySdk() {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (sp.getString("02d4257c3a", "----").equals(getVersion())) return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("02d4257c3a", getVersion());
        editor.apply();
    }

    /**
     * Resets the media format to 720, 3000 kbps, the default fps and a GOP of 2. A setMediaFormat
     * call made before init, including the one reached from checkSupport's server response, is
     * overwritten.
     */
    public void init(String gameName, String gameAppId, String ilinkAppId) {
        android.util.Log.i(TAG, "gameName: " + gameName + "  gameAppId: " + gameAppId + " sdk Version: 1.3.5.202405020953");

        mGameName = gameName;
        mGameAppId = gameAppId;
        mIlinkAppId = ilinkAppId;
        mVideoResolution = 720;
        mVideoBitrate = 3000;
        mVideoFps = DEFAULT_VIDEO_FPS;
        mGop = DEFAULT_GOP;
        // The previous-session crash check runs at most once per instance; onResponse shares the
        // same flag.
        if (!isLogDiagnosed) {
            isLogDiagnosed = true;
            checkIfLastTimeLivingHasException();
        }

        // If WeChat delivered a launch message before the support check finished, the widget is
        // loaded now.
        if (mMsgFromWeChat != null) {
            loadLiveWidget();
        }
    }

    public void enableVulkan(boolean useVulkan) {
        mUseVulkan = useVulkan;
    }

    public ILiveEventDelegate getILiveEventDelegate(){
        Log.i(TAG, "getILiveEventDelegate : " + mLiveEventDelegate);
        return this.mLiveEventDelegate;
    }

    /**
     * Checks run in order: storage, OS version, WeChat presence and version, then an asynchronous
     * server query. Each failure reports its code on the main thread and returns. The callback
     * defaults to CheckSupportCallback when null. mContext is set here, so runOnMainThread works
     * for the early errors.
     */
    public void checkSupport(String userInfo, Context context, boolean testEnv, final ICheckSupportCallback callback) {
        if( context instanceof Activity) {
            Activity activity = (Activity) context;
            GameEngineUtils.set_activity(activity);
        }else{
            GameEngineUtils.getActivity(WXGameDataCenter.getInstance().getGameEngineType());
        }
        mContext = context;
        mTestEnv = testEnv;
        boolean isStartChannelLive = false;
        // Tells the server whether this launch came from WeChat, sent as 1 or 0 in the last
        // argument of checkUserLiveStatus.
        if (mMsgFromWeChat != null) isStartChannelLive = true;
        registerBuglySdk();
        ICheckSupportCallback finalCallback = (callback != null ? callback : new CheckSupportCallback());
        // the user info may carry an access token, so only its length is logged
        android.util.Log.i(TAG, "userJson length: " + (userInfo == null ? 0 : userInfo.length()));
        WXGameDataCenter.getInstance().setUserInfo(userInfo);
        // mSdkDir must be non-null before initXLog and initILink, which build their paths from it.
        mSdkDir = getSdkDir(mContext);
        if (mSdkDir == null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onResult(LIVE_UNSUPPORT_STORAGE_ERR, "Storage is not currently available!");
                }
            });
            return;
        }
        // Android 7.0 (API 24) is the minimum.
        if (Build.VERSION.SDK_INT < 24) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onResult(LIVE_UNSUPPORT_SDK_VERSION, "System Version does not support!");
                }
            });
            return;
        }
        // A null version means the WeChat package is not installed.
        String currWxVersion = PackageMgrHelper.getAppVersion(mContext, "com.tencent.mm");
        if (currWxVersion == null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onResult(LIVE_UNSUPPORT_WX_NOTFOUND, "WeChat is not installed!");
                }
            });
            return;
        }

        // Expects at least three numeric dot-separated parts. For example, "7.0.15" is rejected,
        // while "7.0.16" and "8.0.1" pass.
        String[] supportVersion = currWxVersion.split("\\.");
        int supportVersion0 = Integer.parseInt(supportVersion[0]);
        int supportVersion1 = Integer.parseInt(supportVersion[1]);
        int supportVersion2 = Integer.parseInt(supportVersion[2]);
        // WeChat 7.0.15 and older is not supported
        if (supportVersion0 < 7 || (
                (supportVersion0 == 7) && supportVersion1 == 0 && supportVersion2 <= 15)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onResult(LIVE_UNSUPPORT_WX_VERSION, "WeChat Version does not support!");
                }
            });
            return;
        }

        // Total device RAM is reported to the server in MiB: mi.totalMem >> 20 turns 8,589,934,592
        // bytes into 8192.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long totalMem = (mi.totalMem >> 20);

        String renderer = "";
        try {
            // "renderer" and "openid" are required. If "renderer" is missing, the exception skips
            // the rest, so userInfo is sent unchanged and mUserId, mGameAppId and the renderer
            // keep their old values. userJson is still assigned.
            userJson = new JSONObject(userInfo);
            renderer = userJson.getString("renderer");
            mUserId = userJson.getString("openid");
            mGameAppId = userJson.optString("appid");
            // "renderer" leaves the user info sent to the server, because it travels inside
            // deviceInfo instead.
            userJson.remove("renderer");
            userInfo = userJson.toString();
            TextureRender.setRenderer(renderer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Device description for the server, built with String.format; the renderer is read back
        // from TextureRender.
        String deviceInfo = String.format("{\"device_name\":\"%s\",\"os_version\":\"Android%s\",\"hardware\":\"%s\",\"mem\":%d,\"renderer\":\"%s\",\"brand\":\"%s\"}",
                DeviceInfo.getDeviceModel(), Build.VERSION.RELEASE, Build.HARDWARE, totalMem, TextureRender.getRenderer(), DeviceInfo.getDeviceBrand());
        android.util.Log.i(TAG, "deviceInfo: " + deviceInfo);

        // Final copies captured by the anonymous network callback below.
        int supportRet = LIVE_SUPPORT;
        String supportMsg = "";
        final ICheckSupportCallback finalCallback1 = finalCallback;
        final int finalSupportRet = supportRet;
        final String finalSupportMsg = supportMsg;
        NetworkUtil.checkUserLiveStatus(new NetworkUtil.NetworkCallback() {
            // Starts at -10; onResponse replaces it with a code between -9 and 2.
            int result = LIVE_UNSUPPORT_STORAGE_ERR;
            @Override
            public void onFailure() {
                android.util.Log.i(TAG, "onFailure");
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure reported after a response has been handled is ignored. Only
                        // when result is still -10 does the caller get LIVE_UNSUPPORT_NETWORK_ERR.
                        if(result>-10){
                            return;
                        }
                        finalCallback1.onResult(LIVE_UNSUPPORT_NETWORK_ERR, "Network/Server error!");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                android.util.Log.i(TAG, "onResponse resp: " + response);

                int supportRet1 = finalSupportRet;
                String supportMsg1 = finalSupportMsg;
                // The raw response is kept even when parsing fails, so the page's supportInfo
                // shows what the server sent.
                mCheckSupportInfo = response;
                try {
                    JSONObject resultJson = new JSONObject(response);
                    int errcode = resultJson.getInt("errcode");
                    // Outcome table for errcode 0. Widget whitelisted with an ilink app id: 0 if
                    // also activity-whitelisted, otherwise 1, and ilink logging plus init follow.
                    // Widget whitelisted without an app id: -5. Only activity-whitelisted: 2, with
                    // logging only. Neither: -5.
                    if (errcode == 0) {
                        JSONObject data = resultJson.getJSONObject("data");
                        boolean is_whitelist = data.optBoolean("is_whitelist");
                        boolean is_activity_whitelist = data.optBoolean("is_activity_whitelist",false);
                        // Runs before the whitelist test, so a server-provided ilink_appid, game
                        // name and widget/activity URLs are already in place when mIlinkAppId is
                        // checked.
                        parseUserData(data);
                        parseCloudAnsConfig(data);
                        if ( is_whitelist) {
                            if( mIlinkAppId==null || mIlinkAppId.isEmpty() ){
                                supportRet1 = LIVE_UNSUPPORT_NOT_WHITELIST;
                                supportMsg1 = "Not in whitelist: ilink_AppId is empty!";
                            } else{
                                if(is_activity_whitelist){
                                    supportRet1 = LIVE_SUPPORT;
                                }else{
                                    supportRet1=LIVE_ONLY_SUPPORT_LIVE;
                                }
                                // initXLog comes before init, so init's log diagnosis writes
                                // through an initialised logger.
                                initXLog();
                                init(mGameName, mGameAppId, mIlinkAppId);
                            }

                        } else{
                            if(is_activity_whitelist){
                                supportRet1 = LIVE_ONLY_SUPPORT_ACTIVITY;
                                initXLog();
                            }else{
                                supportRet1 = LIVE_UNSUPPORT_NOT_WHITELIST;
                                supportMsg1 = "Not in whitelist!";
                            }
                        }
                    } else {

                        // This one server errcode maps to LIVE_UNSUPPORT_ILINK_APPID_FAIL; any
                        // other non-zero errcode gives LIVE_UNSUPPORT_RESP_ERR.
                        if (errcode == -10125010) {
                            supportRet1 = LIVE_UNSUPPORT_ILINK_APPID_FAIL;
                            supportMsg1 = "Live Respond get ilink Appid failed.";
                        } else {
                            supportRet1 = LIVE_UNSUPPORT_RESP_ERR;
                            supportMsg1 = "Respond is invalid!";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    supportRet1 = LIVE_UNSUPPORT_JSON_INVALID;
                    supportMsg1 = "Json format is invalid!";
                }

                // Recorded so that a later onFailure for the same request is ignored.
                result = supportRet1;
                // Covers results of 0 or more where init did not already run the diagnosis, such
                // as LIVE_ONLY_SUPPORT_ACTIVITY.
                if (supportRet1 >= LIVE_SUPPORT && !isLogDiagnosed) {
                    isLogDiagnosed = true;
                    checkIfLastTimeLivingHasException();
                }
                final int finalResult = supportRet1;
                final String finalResultMsg = supportMsg1;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "finalResult: " + finalResult);
                        finalCallback1.onResult(finalResult, finalResultMsg);
                    }
                });
            }
        }, userInfo, deviceInfo, testEnv, isStartChannelLive ? 1 : 0);
    }

    /**
     * Stores the engine type first, because the Activity lookup and the context overload both
     * depend on it.
     */
    public void checkSupport(String userInfo , int gameEngineType , boolean testEnv, final ICheckSupportCallback callback){
        WXGameDataCenter.getInstance().setGameEngineType(gameEngineType);
        Activity act = GameEngineUtils.getActivity(gameEngineType);
        checkSupport(userInfo,act,testEnv,callback);

    }

    /**
     * Defaults the engine type to Unity (0).
     */
    public void checkSupport(String userInfo , boolean testEnv, final ICheckSupportCallback callback){
        // default unity engine type
        int gameEngineType = GMAE_ENGINE_TYPE_UNITY;
        checkSupport(userInfo,gameEngineType,testEnv,callback);
    }

    /**
     * Runnables are dropped silently while mContext is null. Otherwise a new Handler on the main
     * looper posts them.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mContext == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Chooses the test-version URLs and geometry in parseUserData, and is passed to initXlog.
     */
    private boolean mTestEnv = false;
    private boolean hasInitXlog = false;

    /**
     * Runs once per instance, and not at all until checkSupport has set mSdkDir. Both loggers
     * write under mSdkDir + "ilink".
     */
    public void initXLog() {
        if (hasInitXlog) {
            return;
        }
        if (mSdkDir == null) return;
        String ilinkDir = mSdkDir + "ilink";
        android.util.Log.i(TAG, "ilinkDir = " + ilinkDir);
        IlinkLiveImpl.getInstance().initXlog(mContext, ilinkDir, mTestEnv);

        IlinkLiveImpl.getInstance().initZlog(ilinkDir, true, 1);
        hasInitXlog = true;
    }

    public void setLiveUrl(String url) {
        if (url.length() > 8) {
            mDebugLiveUrl = url;
        } else {
            mDebugLiveUrl = null;
        }
        Log.i(TAG, "setLiveUrl: " + mDebugLiveUrl);
    }

    /**
     * Both default to true, so startLive uses the screen-capture path unless setMediaFormat or
     * these setters turn them off. With both false, startLive renders game textures through
     * TextureRender instead.
     */
    private boolean mSysSrcreenRecord = true;
    private boolean mSysAudioRecord = true;
    /**
     * Set while a screen-capture restart is in progress, so restartVideoCapture does not restart
     * again until a report shows a nonzero frame rate.
     */
    private boolean mSysRecordRestarting = false;
    public void enableSysScreenRecord(boolean enable) {
        mSysSrcreenRecord = enable;
        Log.i(TAG, "enableSysScreenRecord: " + mSysSrcreenRecord);
    }

    public void enableSysAudioRecord(boolean enable) {
        mSysAudioRecord = enable;
        Log.i(TAG, "enableSysAudioRecord: " + mSysAudioRecord);
    }

    /**
     * Unlike setLiveUrl, a short value leaves the previous activity URL in place instead of
     * clearing it.
     */
    public void setActivityUrl(String url) {
        if (url.length() > 8) {
            mActivityUrl = url;
        }
        Log.d(TAG,"setActivityUrl: "  + mActivityUrl );
    }

    @Override
    public void enableStartChannelLive(boolean enable) {
        mSupportStartChannelLive = enable ? 1 : 0;
    }

    /**
     * Only the first message is kept. With no widget, the widget loads now only if the support
     * check has finished; otherwise init loads it later. With a widget showing, the message goes
     * to both panels as "launchFromWeChat".
     */
    public void onMessageFromWeChat(String msg) {
        if (mMsgFromWeChat != null) return;
        mMsgFromWeChat = msg;
        if (mLiveControllerView == null) {
            if (mCheckSupportInfo != null) {
                loadLiveWidget();
            }
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("type", "launchFromWeChat");
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(json.toString());
        invokeActivityWebViewJs(json.toString());
    }
    @Override
    public boolean isWidgetExisted(){
        if(mLiveControllerView == null){
            return false;
        }
        return true;
    }
    @Override
    public  boolean isActivityWidgetExisted(){
        return WxLiveActivityManager.getInstance().isActivityWebViewExisted();
    }

    /**
     * Builds the widget on the UI thread: a new LiveCallback, a headset observer, ilink init if
     * needed, a JS bridge and the LiveControllerView. A second call while the widget exists and
     * ilink is initialised only toasts through the delegate.
     */
    public void loadLiveWidget() {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveControllerView != null && mIsIlinkInited) {
                    if (mLiveEventDelegate != null) {
                        mLiveEventDelegate.onToast("直播挂件已经存在！");
                    }
                    return;
                }
                mLiveCallback = new LiveCallback();
                mHeadsetPlugObserver = new HeadsetPlugObserver(new HeadsetPlugObserver.HeadsetPlugListener() {
                    @Override
                    public void onHeadsetPlug(int state) {
                        onNotifyHeadsetState(state);
                    }
                }, WXLivePush.this.mContext);
                mHeadsetPlugObserver.registerHeadsetPlugReceiver();
                // ilink may already be running for the activity panel; then only the callback is
                // replaced.
                if (!mIsIlinkInited) {
                    initILink();
                }
                IlinkLiveImpl.getInstance().setCallback(mLiveCallback);
                mGameJsBridge = new WxGameJsBridge(mContext.getApplicationContext());
                mGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String param, long callbackId) {
                        callbackToJs(param, callbackId);
                    }
                });
                mLiveControllerView = new LiveControllerView(mContext);
                // Falls back to a built-in widget page when the server supplied no widget_url
                // longer than 8 characters.
                if (mLiveUrl == null) {
                    mLiveUrl = "https://game.weixin.qq.com/cgi-bin/h5/static/ilink_live_widget/web/shipinhao/index.html";
                }
                String liveUrl = (mDebugLiveUrl != null) ? mDebugLiveUrl : mLiveUrl;
                Log.i(TAG, "LiveUrl: " + liveUrl);
                // The view is registered with ilink before the bridge interface is added and
                // before show, so ilink page events reach LiveCallback.
                IlinkLiveImpl.getInstance().addLiveWebView(mLiveControllerView.getWebView(), liveUrl, 0);
                // Page scripts reach native code through the global object "WxGameJsBridge".
                mLiveControllerView.getWebView().addJavascriptInterface(mGameJsBridge.getJsBridge(), "WxGameJsBridge");
                mLiveControllerView.show();
            }
        });
    }
    /**
     * Zero or negative arguments keep the previous value. For example, showActivityWebView(0, 0,
     * 600, 0, false) changes only the width and keeps the server-provided x, y and height.
     */
    public void  showActivityWebView(final int x,final int y,final int width,final int height,final boolean canScroll){
        if(x>0){
            activityX=x;
        }
        if(y>0){
            activityY=y;
        }
        if(width>0){
            activityWidth=width;
        }
        if(height>0){
            activityHeight=height;
        }
        Log.i(TAG,"showActivityWebView，x:%d,y:%d,width:%d,height:%d",activityX,activityY,activityWidth,activityHeight);
        WxLiveActivityManager.getInstance().showActivityWebView(activityX,activityY,activityWidth,activityHeight,canScroll);
    }
    /**
     * Creates a bridge whose callbacks go to the activity panel, replacing mGameJsBridge. The
     * runnable that initialises ilink and installs a new LiveCallback is handed to the manager
     * together with mIsIlinkInited and the game app id.
     */
    public void preloadActivity(){
        ((Activity)this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameJsBridge = new WxGameJsBridge(mContext.getApplicationContext());
                mGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String param, long callbackId) {
                        WxLiveActivityManager.getInstance().callbackToActivityWebViewJs(param,callbackId);
                    }
                });

                WxLiveActivityManager.getInstance().preLoadActivityWebView(mActivityUrl, new Runnable() {
                           @Override
                           public void run() {
                               initILink();
                               mLiveCallback = new LiveCallback();
                               IlinkLiveImpl.getInstance().setCallback(mLiveCallback);
                           }
                       }
                       ,mIsIlinkInited,mGameAppId);
            }
        });
    }
    /**
     * Activity.runOnUiThread runs at once when already on the UI thread. preloadActivity's nested
     * post therefore finishes before showActivityWebView runs.
     */
    @Override
    public void loadLiveActivity(final int x , final int y , final int width, final int height) {
        ((Activity)this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preloadActivity();
                showActivityWebView(x,y,width,height,false);
            }
        });
    }
    public  void closeActivity(){
        // Read before closing: off the UI thread the runnable runs after the panel is nulled.
        final WebView activityWebView = getActivityWebView();
        // The runnable detaches the panel from ilink, and shuts ilink down only when no widget is
        // showing.
        WxLiveActivityManager.getInstance().closeActivityWebView(new Runnable() {
            @Override
            public void run() {
                IlinkLiveImpl.getInstance().removeLiveWebView(activityWebView);
                if(mLiveControllerView == null) {
                    Log.d(TAG, "IlinkLiveCallback: uninitIlink");
                    IlinkLiveImpl.getInstance().uninitLive();
                    Log.d(TAG, "IlinkLiveCallback: uninitIlink ok");
                    mIsIlinkInited = false;
                    Log.appenderFlush();
                }
            }
        });
    }
    /**
     * Returns null when no widget exists, which the identity checks in LiveCallback rely on.
     */
    public WebView getWebView() {
        if (mLiveControllerView != null) {
            return mLiveControllerView.getWebView();
        }
        return null;
    }
    public WebView getActivityWebView() {
        return WxLiveActivityManager.getInstance().getActivityWebView();
    }

    /**
     * Zero means no authorization is pending; requireAuthorize sets it and authorizeFinish clears
     * it.
     */
    private long mTaskId = 0;

    /**
     * Completes the authorization that requireAuthorize started. The foreground notice reaches
     * ilink before the result. On success (errcode 0), both panels get "loginComplete" with flags
     * saying which panels exist.
     */
    public void authorizeFinish(int errcode, byte[] tdi_auth_buffer) {
        Log.i(TAG, "authorizeFinish  taskId: " + mTaskId + "  errcode: " + errcode + "  tdi_auth_buffer len: " + tdi_auth_buffer.length);
        // Dropped when no task is pending or ilink is not initialised, so a duplicate auth
        // response is ignored.
        if (mTaskId == 0 || !mIsIlinkInited) {
            Log.w(TAG, "ilink is not initialized or authorized");
            return;
        }
        IlinkLiveImpl.getInstance().appWillEnterForeground();
        IlinkLiveImpl.getInstance().authorizeFinish(mTaskId, errcode, tdi_auth_buffer);
        mTaskId = 0;
        if (errcode == 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "loginComplete");
                json.put("isActivityWebViewExisted",isActivityWidgetExisted());
                json.put("isWidgetExisted",isWidgetExisted());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeActivityWebViewJs(json.toString());
            invokeJs(json.toString());
        }
    }

    /**
     * PCM from the game is dropped while no AudioCapture exists, that is, outside a started
     * capture session.
     */
    public void sendGamePcm(ByteBuffer data, int size, int sampleRate, int channelCount, int audioFlag) {
        if (mAudioCapture != null) {
            mAudioCapture.sendGamePcm(data, size, sampleRate, channelCount, audioFlag);
        }
    }

    public void sendRecordPcm(ByteBuffer data, int size, int sampleRate, int channelCount) {
        if (mAudioCapture != null) {
            mAudioCapture.sendVoicePcm(data, size, sampleRate, channelCount);
        }
    }

    public void sendRemotePcm(ByteBuffer data, int size, int sampleRate, int channelCount) {
        if (mAudioCapture != null) {
            mAudioCapture.sendTeamVoicePcm(data, size, sampleRate, channelCount);
        }
    }

    /**
     * Reported to the page as sdkVersion and stored by registerBuglySdk.
     */
    public String getVersion() {
        return "1.3.5.202405020953";
    }

    /**
     * Manual push path. The context is taken from the engine-type-0 activity, a URL of 8
     * characters or fewer is refused with a toast, and capture begins only when the pusher reports
     * connect event 2.
     */
    public void startPublish(final String rtmpUrl) {
        mContext = GameEngineUtils.getActivity(0);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtmpUrl == null || rtmpUrl.length() <= 8) {
                    Toast.makeText(mContext, "请先设置正确的推流地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                prepareRtmpPush(rtmpUrl);
                mRtmpPusher.startPublish();
                mState = LiveState.LIVE_STATE_STARTING;
            }
        });
    }

    /**
     * Besides stopping, this flushes and closes the log appender, so later log calls rely on it
     * being opened again.
     */
    public void stopPublish() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLive();
                Log.appenderFlush();
                Log.appenderClose();
            }
        });
    }

    private String currentRoundId = "";

    /**
     * Test helper: records one round whose id is "Roundtest" plus the current milliseconds and
     * stops it after 15000 ms.
     */
    public void autoTest(final int testMode) {
        Log.i(TAG, "autoTest  invoke in java mode = %d", testMode);
        initXLog();
        currentRoundId = "Roundtest" + System.currentTimeMillis();
        WxGameAwesome.startRecording(currentRoundId, false, true);
        if (mContext == null) {
            mContext = GameEngineUtils.getActivity(0);
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "自动化录制中,15秒后结束", Toast.LENGTH_LONG).show();
                WxGameAwesome.recordAwesomeGameEvent(0, "自动化录制");
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WxGameAwesome.stopRecording(currentRoundId);
                Toast.makeText(mContext, "自动化录制已完成", Toast.LENGTH_LONG).show();
            }
        }, 15000);
    }

    /**
     * The bitrate is in kbps. These defaults apply until init sets 720/3000/30/2 or setMediaFormat
     * sets its values.
     */
    private int mVideoResolution = 720;
    private int mVideoBitrate = 2000;
    private int mTargetVideoBitrate = 0;
    private int mVideoFps = 30;
    private int mGop = 2;
    /**
     * Share of game audio in the mix, capped at 1.0 by setMediaFormat.
     */
    private float mGameMixFactor = 0.25f;
    private int mAudioProcessFlag = 0;
    /**
     * Passed unchanged to AudioCollector.startAudio with the sample rate.
     */
    private int mAudioProcessFlagHw = 8;
    private boolean mEnableInnerAudioRecord = false;
    private boolean mEnableInnerAudioAuth = true;
    private boolean mGvoiceLiveMode = false;
    private int mSampleRate = 16000;
    /**
     * Passed unchanged to TextureRender.start on the GL capture path.
     */
    private int mReadFbo = 0;
    private boolean mSRGB = true;
    private boolean mUseVulkan = false;
    private boolean mVocalEnhance = false;

    /**
     * Used by startLive only when greater than 0, and reset to 0 when a session stops. It has to
     * be set again before each session.
     */
    public void setAudioProcessFlag(int audioProcessFlag) {
        Log.i(TAG, "setAudioProcessFlag: " + audioProcessFlag);
        mAudioProcessFlag = audioProcessFlag;
    }

    public void setInnerAudioFlagHw(int audioProcessFlagHw) {
        Log.i(TAG, "setAudioProcessFlagHw: " + audioProcessFlagHw);
        mAudioProcessFlagHw = audioProcessFlagHw;
    }

    /**
     * When enabled, startLive and the service connection create an AudioCollector, and the long
     * setMediaFormat forces voice-chat live mode off.
     */
    public void enableInnerAudioCapture(boolean record) {
        Log.i(TAG, "enableInnerAudioRecord: " + record);
        mEnableInnerAudioRecord = record;
    }

    /**
     * When false, a first-time microphone request is not shown; the game just gets
     * onStartLive(false, ...).
     */
    public void authorizeInnerAudio(boolean auth) {
        mEnableInnerAudioAuth = auth;
    }

    /**
     * Asks the app class loader for the "nativeCapture" native library path, which findLibrary
     * resolves to libnativeCapture.so or null. The cast assumes the Android app class loader.
     */
    public String getNativeCaptureLibPath() {
        ClassLoader classLoader = mContext.getClassLoader();
        return ((BaseDexClassLoader) classLoader).findLibrary("nativeCapture");
    }

    public String getServerConfigInfo() {
        return mCheckSupportInfo;
    }

    /**
     * -1 means "unknown": the current state is read from the headset observer when one exists. The
     * value is sent to the widget as "headset_state".
     */
    public void onNotifyHeadsetState(int headsetState) {
        if (headsetState == -1) {
            if (mHeadsetPlugObserver != null) {
                headsetState = mHeadsetPlugObserver.getHeadsetState();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", "headset_state");
            json.put("state", headsetState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onHeadsetPlug: " + json.toString());
        invokeJs(json.toString());
    }

    /**
     * Builds a new pusher for the URL. The kbps setting is converted to bps (3000 becomes
     * 3,000,000), this object becomes its event listener, and any stored extra setting is applied.
     * The return value is always 0.
     */
    private int prepareRtmpPush(String rtmpUrl) {
        mRtmpPusher = new RtmpPusher();
        mRtmpPusher.init(rtmpUrl, mSdkDir, mVideoBitrate*1000);
        mRtmpPusher.setOnRtmpPushEvent(this);
        if (mExtraSettingParam != null) {
            mRtmpPusher.setExtraSetting(mExtraSettingParam);
        }
        return 0;
    }

    /**
     * Tells the game, through onExtraEvent, that the system microphone dialog is about to appear.
     */
    private void onShowPermissionDialog(){
        if(mLiveEventDelegate ==null){
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", "micPermission");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != mLiveEventDelegate) {
            mLiveEventDelegate.onExtraEvent(json.toString());
        }
    }
    /**
     * Three outcomes. Granted: the game gets onStartLive(true, ...), and the collector, voice
     * audio (if unmuted) and system audio capture start. Denied with rationale: onStartLive(false,
     * ...). Never asked: the system dialog, answered later in onRequestPermissionsResult, unless
     * inner-audio auth is disabled.
     */
    private void checkAudioRecordPermission(){
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "android.permission.RECORD_AUDIO is granted");
            mIsAudioRecordGranted = true;
            if (null != mLiveEventDelegate) {
                mLiveEventDelegate.onStartLive(true, mVideoFps, mSysSrcreenRecord, mSysAudioRecord);
            }
            if (null != mAudioCollector) {
                mAudioCollector.startAudio(mAudioProcessFlagHw, mSampleRate);
            }
            // In voice-chat live mode the user id is passed; otherwise null is passed. Voice stays
            // off while the mic is muted.
            if (!mIsMute) {
                // mAudioCapture must exist here; both callers create it before calling this
                // method.
                mAudioCapture.enableVoiceAudio(mGvoiceLiveMode ? mUserId : null, mEnableCloudAns, mAnsSender);
            }
            // System audio frames come back to onGamePcmData, because this object is the sink.
            if (mAVCaptureService != null && mSysAudioRecord) {
                mAVCaptureService.startAudioCapturing();
                mAVCaptureService.setAudioDataSink(WXLivePush.this);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "android.permission.RECORD_AUDIO has denied");
                if (null != mLiveEventDelegate) {
                    mLiveEventDelegate.onStartLive(false, mVideoFps, mSysSrcreenRecord, mSysAudioRecord);
                }
            } else {
                if (mEnableInnerAudioAuth) {
                    Log.i(TAG, "requestPermissions : android.permission.RECORD_AUDIO ");
                    onShowPermissionDialog();
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_RECORD);
                } else {
                    if (null != mLiveEventDelegate) {
                        mLiveEventDelegate.onStartLive(false, mVideoFps, mSysSrcreenRecord, mSysAudioRecord);
                    }
                }
            }
        }
    }

    /**
     * Called on connect event 2. The widget becomes non-focusable so touches go to the game. With
     * both system capture flags off, GL capture and audio start here; otherwise screen-capture
     * consent is requested and capture starts in the service connection. mState becomes LIVING
     * even before consent returns.
     */
    private int startLive() {
        if (mState == LiveState.LIVE_STATE_LIVING) {
            Log.e(TAG, "startLive failed: invalid state. mState: " + mState);
            return -1;
        }
        if (mLiveControllerView != null) {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        if (mContext == null) {
            mContext = GameEngineUtils.getActivity(0);
        }

        // The debug dump is switched on by the presence of "<external files>/debug". Frames then
        // go to mSdkDir + "debug.h264", and open failures are only logged.
        try {
            File debugFile = mContext.getExternalFilesDir(null);
            String debugFilePath = debugFile == null ? null : debugFile.getAbsolutePath() + "/debug";
            Log.i(TAG, "debugFilePath: " + debugFilePath);
            boolean isDebug;
            if (debugFilePath != null && new File(debugFilePath).exists()) {
                Log.w(TAG, "save A/V frames to files");
                isDebug = true;
            } else {
                Log.w(TAG, "do not save A/V frames to files");
                isDebug = false;
            }

            if (isDebug) {
                String h264FilePath = mSdkDir + "debug.h264";
                mH264File = new FileOutputStream(h264FilePath);
            }
        } catch(FileNotFoundException e){
            e.printStackTrace();
        }

        // Cleared so a low-bitrate status from a previous session does not turn connect events
        // into status 5.
        mTargetVideoBitrate = 0;
        // Resolution is fixed at 540 on this hardware name, whatever was configured.
        if (Build.HARDWARE.contentEquals("hi3650")) {
            mVideoResolution = 540;
        }
        // GL path: the game draws through onDraw into TextureRender. The audio setup matches the
        // service path, except that Wwise audio is always on here.
        if (!mSysSrcreenRecord && !mSysAudioRecord) {
            mTextureRender = new TextureRender();
            mTextureRender.start(mVideoResolution, mVideoFps, mVideoBitrate, mGop, mReadFbo, mSRGB, mUseVulkan, mSdkDir);
            mAudioCapture = new AudioCapture();
            if (mEnableInnerAudioRecord) {
                mAudioCollector = new AudioCollector(mContext);
            }
            // Called before the mix factor and preprocessing settings below, so voice may be
            // enabled on a capture not yet configured or started.
            checkAudioRecordPermission();
            mAudioCapture.setGameMixFactor(mGameMixFactor);
            mAudioCapture.setSampleRate(mSampleRate);
            Log.i(TAG, "mAudioProcessFlag: " + mAudioProcessFlag);
            if (mAudioProcessFlag > 0) {
                Log.i(TAG, "enablePreprocess: " + mAudioProcessFlag);
                mAudioCapture.enablePreprocess(mContext, mAudioProcessFlag);
            }
            mAudioCapture.enableVocalEnhance(mVocalEnhance);
            mAudioCapture.enableWwiseAudio(true);
            mAudioCapture.startCapture(mSdkDir);
        } else {
            // Screen-capture path: the consent result is handled in onActivityResult under
            // REQUEST_SCREEN_RECORD.
            MediaProjectionManager projectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            ((Activity) mContext).startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_RECORD);
        }
        // Marks a live session so the next launch can tell whether it ended abnormally; pause,
        // stop and onFrameCaptureEnd remove the mark.
        UploadLogManager.getInstance(mContext).markStartLivingForDiagnosis();
        mState = LiveState.LIVE_STATE_LIVING;
        mReconnectCount = -1;
        return 0;
    }

    /**
     * Maps pusher connect events to widget "push_status" messages. Events 1 and 3 keep their own
     * numbers. Events 2 and 4 become status 5 when the target bitrate is below 80% of the
     * configured one; for example, 3000 configured and 2000 targeted gives 2000 < 2400, so status
     * 5. Events arriving while STOPPING or IDLE are ignored.
     */
    @Override
    public void onConnectEvent(int event) {
        Log.i(TAG, "onConnectEvent  event: " + event);
        if (mState == LiveState.LIVE_STATE_STOPPING || mState == LiveState.LIVE_STATE_IDLE) return;

        JSONObject json = new JSONObject();
        try {
            json.put("type", "push_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Event 1 goes to both panels; the other events go to the widget only.
        switch (event) {
            case 1:
                try {
                    json.put("status", 1);
                    Log.i(TAG, "onConnectEvent: " + json.toString());
                    invokeJs(json.toString());
                    invokeActivityWebViewJs(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Event 2 starts capture: from STARTING at once, or from RECORDING after interrupting
            // the recording and waiting 1000 ms.
            case 2:
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == LiveState.LIVE_STATE_STARTING) {
                            startLive();
                        } else if (mState == LiveState.LIVE_STATE_RECORDING) {
                            WxGameAwesome.onAwesomeRecordingInterrupt("prepare start living");
                            Handler mHandler = new Handler(mContext.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLive();
                                }
                            }, 1000);
                        }
                    }
                });
                try {
                    if (mTargetVideoBitrate > 0 && mTargetVideoBitrate < mVideoBitrate*0.8) {
                        json.put("status", 5);
                    } else {
                        json.put("status", 2);
                    }
                    Log.i(TAG, "onConnectEvent: " + json.toString());
                    invokeJs(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Event 3 releases the pusher on the UI thread, so a new URL update or startPublish is
            // needed to push again.
            case 3:
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRtmpPusher != null) {
                            mRtmpPusher.uninit();
                            mRtmpPusher = null;
                        }
                    }
                });
                try {
                    json.put("status", 3);
                    Log.i(TAG, "onConnectEvent: " + json.toString());
                    invokeJs(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Event 4 forces a keyframe on whichever encoder path is active.
            case 4:
                if (mTextureRender != null) {
                    mTextureRender.forceKeyframe();
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.requestKeyframe(true);
                }
                try {
                    if (mTargetVideoBitrate > 0 && mTargetVideoBitrate < mVideoBitrate*0.8) {
                        json.put("status", 5);
                    } else {
                        json.put("status", 4);
                    }
                    Log.i(TAG, "onConnectEvent: " + json.toString());
                    invokeJs(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event 1 carries the pusher's target bitrate in bps, stored in kbps. For example, 1,800,000
     * becomes 1800, below 80% of 3000, so status 5 is sent. The bps value goes straight to the
     * render or encoder.
     */
    @Override
    public void onStreamPushEvent(int event, int value) {
        Log.i(TAG, "onStreamPushEvent  event: " + event + " value: " + value);
        if (mState == LiveState.LIVE_STATE_STOPPING || mState == LiveState.LIVE_STATE_IDLE) return;

        switch (event) {
            case 1:
                mTargetVideoBitrate = value / 1000;
                if (mTextureRender != null) {
                    mTextureRender.changeBitrate(value);
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.changeBitrate(value);
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "push_status");
                    if (mTargetVideoBitrate < mVideoBitrate*0.8) {
                        json.put("status", 5);
                    } else {
                        json.put("status", 2);
                    }
                    Log.i(TAG, "onStreamPushEvent: " + json.toString());
                    invokeJs(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kept so that a pusher created later by prepareRtmpPush receives it; cleared when a session
     * ends.
     */
    private String mExtraSettingParam = null;

    /**
     * Watchdog on stats reports received while LIVING: an average fps of 0 triggers one
     * screen-capture restart, and a nonzero fps re-arms it. The report then goes to the widget
     * with "type" and "mute" added.
     */
    @Override
    public void onRtmpDataReportEvent(final String report) {
        if (mState != LiveState.LIVE_STATE_LIVING) return;

        try {
            JSONObject json = new JSONObject(report);
            int videoFps = json.optInt("avg_video_fps", 0);
            if (videoFps == 0) {
                Log.e(TAG, "Error: no video stream");
                restartVideoCapture();
            } else {
                mSysRecordRestarting = false;
            }
            json.put("type", "stream_info");
            json.put("mute", mIsMute);
            invokeJs(json.toString());
            mReconnectCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the dump file is open, SPS and PPS are written before any frame. array() writes the
     * whole backing array and needs array-backed buffers.
     */
    @Override
    public void onSpsPpsData(ByteBuffer sps, ByteBuffer pps) {
        if (mH264File != null) {
            try {
                mH264File.write(sps.array());
                mH264File.write(pps.array());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.sendSpsPps(sps, pps);
        }
    }

    /**
     * Voice PCM from the capture service is not used.
     */
    @Override
    public void onVoicePcmData(ByteBuffer pcm, int size, int sampleRate, int channelCount) {
    }

    /**
     * System-captured game audio goes into the same mix path as game PCM, with audio flag 0.
     */
    @Override
    public void onGamePcmData(ByteBuffer pcm, int size, int sampleRate, int channelCount) {
        int audioFlag = 0;
        sendGamePcm(pcm, size, sampleRate, channelCount, audioFlag);
    }

    /**
     * Tells the widget whether captured game audio has gone silent.
     */
    @Override
    public void onGamePcmSilence(boolean silence) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "game_audio_silence");
            json.put("is_silence", silence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "game_audio_silence: " + json.toString());
        invokeJs(json.toString());
    }

    /**
     * Frames are pushed only while LIVING, so none are sent during PAUSE or before startLive. Only
     * the first size bytes of the backing array are dumped.
     */
    @Override
    public void onH264Data(ByteBuffer buf, int size, long pts, boolean is_key_frame) {
        if (mState != LiveState.LIVE_STATE_LIVING) return;

        if (mH264File != null) {
            try {
                mH264File.write(buf.array(), 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.sendH264VideoData(buf, size, pts, is_key_frame);
        }
    }

    @Override
    public void unInit() {

    }

    /**
     * Accepted only from LIVING, PAUSE or STARTING. STOPPING is set first, so pusher callbacks
     * arriving during teardown return early. Capture service, render, audio, dump file, encoder
     * and pusher are released in that order, and the state ends IDLE.
     */
    private void stopLive() {
        if (mState != LiveState.LIVE_STATE_LIVING && mState != LiveState.LIVE_STATE_PAUSE && mState != LiveState.LIVE_STATE_STARTING) {
            Log.e(TAG, "stopLive failed: invalid state. mState: " + mState);
            return;
        }
        mState = LiveState.LIVE_STATE_STOPPING;
        Log.i(TAG, "WXLivePush stopLive");
        if (mAVCaptureService != null) {
            if (mSysSrcreenRecord) {
                mAVCaptureService.stopScreenCapturing();
            }
            if (mSysAudioRecord) {
                mAVCaptureService.stopAudioCapturing();
            }
        }
        // Only the screen-capture path notifies onStopLive here. The GL path gets it from
        // onFrameCaptureEnd after TextureRender stops.
        if (mAVCaptureConnection != null) {
            mContext.unbindService(mAVCaptureConnection);
            mAVCaptureConnection = null;
            mAVCaptureService = null;
            if (mSysSrcreenRecord) {
                if (mLiveEventDelegate != null) {
                    mLiveEventDelegate.onStopLive();
                }
            }
        }
        // TextureRender stops asynchronously, and its listener triggers onFrameCaptureEnd, which
        // repeats the cleanup below; each step there checks for null.
        if (mTextureRender != null) {
            mTextureRender.stop(new TextureRender.StopListener() {
                @Override
                public void onStopEnd() {
                    Log.d(TAG, "TextureRender.StopListener callback");
                    onFrameCaptureEnd();
                }
            });
        }

        if (mAudioCapture != null) {
            mAudioCapture.disableVoiceAudio();
            mAudioCapture.stopCapture();
            mAudioCapture = null;
        }
        if (mAudioCollector != null) {
            // stopAudio is called only if startAudio could have run, which requires the microphone
            // grant.
            if (mIsAudioRecordGranted) {
                mAudioCollector.stopAudio();
            }
            mAudioCollector = null;
        }

        // Cleared so that a later WeChat launch message is accepted.
        mMsgFromWeChat = null;
        if (mH264File != null) {
            try {
                Log.i(TAG, "Finish video record ");
                mH264File.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mH264File = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder = null;
            mEncoderCore = null;
        }
        if (mRtmpPusher != null) {
            mRtmpPusher.uninit();
            mRtmpPusher = null;
        }

        mExtraSettingParam = null;
        mEncoderCore = null;
        // The preprocessing flag does not carry over to the next session.
        mAudioProcessFlag = 0;
        mState = LiveState.LIVE_STATE_IDLE;
        UploadLogManager.getInstance(mContext).deleteLivingDiagnosisMark();
        Log.appenderFlush();
    }

    /**
     * Repeated values are ignored. The voice channel changes at once only while capture exists and
     * the microphone is granted; otherwise the value applies when capture next starts.
     */
    public void muteMic(boolean mute) {
        if (mIsMute == mute) return;
        mIsMute = mute;
        if (mAudioCapture != null && mIsAudioRecordGranted) {
            if (mIsMute) {
                mAudioCapture.disableVoiceAudio();
            } else {
                mAudioCapture.enableVoiceAudio(mGvoiceLiveMode ? mUserId : null, mEnableCloudAns, mAnsSender);
            }
        }
    }

    /**
     * Clamps the video values and stores every setting. System audio capture stays off below
     * Android 10, and voice-chat live mode is forced off when inner audio recording is enabled. A
     * running render, encoder or audio capture gets the new bitrate (kbps × 1000) and audio
     * settings at once.
     */
    public void setMediaFormat(int resolution, int bitrate, int fps, int gop, float gameMixFactor, int sampleRate,
                               int audioProcessFlag, int readFbo, boolean useSRGB,boolean vocalEnhance,
                               boolean sysSrcreenRecord, boolean sysAudioRecord, boolean gvoiceLiveMode) {
        mVideoResolution = Math.min(resolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(bitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(fps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(gameMixFactor, MAX_GAME_MIX_FACTOR);
        mAudioProcessFlag = audioProcessFlag;
        mSampleRate = sampleRate;
        mReadFbo = readFbo;
        mSRGB = useSRGB;
        mVocalEnhance=vocalEnhance;
        mSysSrcreenRecord = sysSrcreenRecord;
        mSysAudioRecord = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? sysAudioRecord : false; // enable audio capture on Android 10 and plus
        mGvoiceLiveMode = (mEnableInnerAudioRecord) ? false : gvoiceLiveMode;

        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }
        if (mAudioCapture != null) {
            mAudioCapture.setGameMixFactor(mGameMixFactor);
            // Unlike startLive, this applies the preprocess flag even when it is 0.
            mAudioCapture.enablePreprocess(mContext, audioProcessFlag);
            mAudioCapture.enableVocalEnhance(mVocalEnhance);
        }
    }

    /**
     * Short overload that leaves the capture-mode, preprocessing and voice settings alone. Its
     * sampleRate comes before gameMixFactor, the reverse of the long overload, so callers must
     * match the order.
     */
    public void setMediaFormat(int resolution, int bitrate, int fps, int gop, int sampleRate, float gameMixFactor) {
        Log.i(TAG, "setMediaFormatDebug resolution: " + resolution + " bitrate: " + bitrate + "  fps: " + fps + "  sampleRate: " + sampleRate + "  gameMixFactor: " + gameMixFactor);
        mVideoResolution = Math.min(resolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(bitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(fps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(gameMixFactor, MAX_GAME_MIX_FACTOR);
        mSampleRate = sampleRate;
        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }
    }

    /**
     * Stored for later pushers and applied at once to a current one.
     */
    public void setExtraSetting(String param) {
        mExtraSettingParam = param;
        if (mRtmpPusher != null) {
            mRtmpPusher.setExtraSetting(mExtraSettingParam);
        }
    }

    /**
     * The SEI text is sent Base64-encoded with default flags. Bad input is logged and dropped, and
     * the decoded bytes become a String in the platform default charset before reaching the
     * pusher.
     */
    public void setSEI(String sei) {
        byte[] output;
        try {
            output = Base64.decode(sei, 0);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "invalid sei");
            return;
        }
        if (mRtmpPusher != null) {
            mRtmpPusher.sendSEI(new String(output));
        }
    }

    /**
     * Focusable is applied at once only if the activity has window focus; otherwise the request
     * waits for onWindowFocusChanged. FLAG_NOT_FOCUSABLE plus FLAG_NOT_TOUCH_MODAL lets touches
     * and keys outside the widget reach the game.
     */
    public void setWebViewFocusable(boolean focusable) {
        if (mLiveControllerView == null) {
            return;
        }
        mWebViewRequestFocus = focusable;
        if (focusable) {
            Log.i(TAG, "setWebViewFocusable: " + focusable + "  hasWindowFocus: " + ((Activity) mContext).hasWindowFocus());
            if (((Activity) mContext).hasWindowFocus()) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            } else {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        } else {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    /**
     * This and the lock and scroll helpers below do nothing when no widget is showing.
     */
    public void setWebViewSize(int width, int height) {
        if (mLiveControllerView != null) {
            mLiveControllerView.setSize(width, height);
        }
    }

    public void lockWebView(Rect frame) {
        if (mLiveControllerView != null) {
            mLiveControllerView.lock(frame);
        }
    }

    public void unlockWebView() {
        if (mLiveControllerView != null) {
            mLiveControllerView.unlock();
        }
    }

    /**
     * true pushes a scroll rectangle and false pops the latest one; scrollRect is ignored on pop.
     */
    public void setWebViewScrollRange(boolean operator, Rect scrollRect) {
        if (mLiveControllerView != null) {
            if (operator) {
                mLiveControllerView.pushScrollRect(scrollRect);
            } else {
                mLiveControllerView.popScrollRect();
            }
        }
    }

    /**
     * Handles intents that WeChat delivers to the running game. Messages containing the
     * channel-live marker become launch messages. Otherwise a non-empty auth buffer completes
     * authorization, with the error code defaulting to -1 when absent.
     */
    public void onNewIntent(Intent data) {
        Log.i(TAG, "onNewIntent");
        if (data == null) {
            Log.i(TAG, "onNewIntent  intent is null ");
            return; 
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            Log.i(TAG, "onNewIntent  bundle is null ");
            return;
        }
        Log.i(TAG, "onNewIntent: " + bundle.toString());
        String platform = bundle.getString("platform", "");
        if (platform.equals("WeChat")) {
            String msgFromWeChat = bundle.getString("_wxobject_message_ext", "");
            if (msgFromWeChat.contains("WeChatLive_ShiPinHao")) {
                onMessageFromWeChat(msgFromWeChat);
            } else {
                byte[] byteBuffer = bundle.getByteArray("_wxapi_sendauth_resp_tdi_buffer");
                if (byteBuffer != null && byteBuffer.length > 0) {
                    int errCode = bundle.getInt("_wxapi_baseresp_errcode", -1);
                    authorizeFinish(errCode, byteBuffer);
                }
            }
        }
    }

    private void restartVideoCapture() {
        //当没有视频流时，重启录屏
        if (!mSysSrcreenRecord || mSysRecordRestarting) return;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing to restart while no capture service is bound.
                if (mAVCaptureService == null) return;
                // The stop-start pair runs once until onRtmpDataReportEvent sees a nonzero frame
                // rate and clears the flag.
                Log.w(TAG, "restart ScreenCapturing...");
                mSysRecordRestarting = true;
                mAVCaptureService.stopScreenCapturing();
                mAVCaptureService.startScreenCapturing();
            }
        });
    }

    private boolean mFirstLaunch = true;
    /**
     * The launch intent is read only on the first call, for a WeChat channel-live message. Later
     * calls re-lay out the activity panel and, when a widget exists, resume capture and tell the
     * panels the game is in the foreground.
     */
    public void onResume(Intent launchIntent) {
        Log.i(TAG, "onResume");
        if (mFirstLaunch) {
            mFirstLaunch = false;
            if (launchIntent != null) {
                Bundle bundle = launchIntent.getExtras();
                if (bundle != null) {
                    android.util.Log.i(TAG, "onResume: " + bundle.toString());
                    String platform = bundle.getString("platform", "");
                    if (platform.equals("WeChat")) {
                        String msgFromWeChat = bundle.getString("_wxobject_message_ext", "");
                        if (msgFromWeChat.contains("WeChatLive_ShiPinHao")) {
                            onMessageFromWeChat(msgFromWeChat);
                        }
                    }
                }
            }
        }
        if (getActivityWebView()!=null&&getActivityWebView().isAttachedToWindow()) {
            WxLiveActivityManager.getInstance().getmActivityWebView().updateViewLayout();
        }
        if (mLiveControllerView == null) {
            return;
        }

        // A paused session becomes LIVING again and gets its diagnosis mark back, so onH264Data
        // resumes pushing.
        if (mState == LiveState.LIVE_STATE_PAUSE) {
            UploadLogManager.getInstance(mContext).markStartLivingForDiagnosis();
            mState = LiveState.LIVE_STATE_LIVING;
        }

        Log.w(TAG, "mSysAudioRecord:"+mSysAudioRecord + "  mSysSrcreenRecord: " + mSysSrcreenRecord + "  mAVCaptureService: " + mAVCaptureService);
        if (mAVCaptureService != null) {
            if (mSysSrcreenRecord) {
                mAVCaptureService.resumeScreenCapturing();
            }

            // pauseAudioCapturing(false) resumes system audio, which only started if the
            // microphone was granted.
            if (mSysAudioRecord && mIsAudioRecordGranted) {
                mAVCaptureService.pauseAudioCapturing(false);
            }
        }
        if (mAudioCapture != null) {
            mAudioCapture.resumeCapture();
        }
        if (mTextureRender != null) {
            mTextureRender.resume();
        }
        sendGameStatusToH5(GAME_STATE_FOREGROUD);

        // A keyframe after resume lets viewers decode at once, without waiting for the next GOP.
        if (mVideoEncoder != null) {
            mVideoEncoder.requestKeyframe(true);
        }
    }

    /**
     * Mirror of onResume, done only when a widget exists. The widget stops taking focus, LIVING
     * becomes PAUSE with the diagnosis mark removed, all capture pauses and the panels learn the
     * game is in the background.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        if (mLiveControllerView == null) {
            return;
        }

        mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        if (mState == LiveState.LIVE_STATE_LIVING) {
            UploadLogManager.getInstance(mContext).deleteLivingDiagnosisMark();
            mState = LiveState.LIVE_STATE_PAUSE;
        }
        if (mAVCaptureService != null) {
            if (mSysSrcreenRecord) {
                mAVCaptureService.pauseScreenCapturing();
            }
            if (mSysAudioRecord) {
                mAVCaptureService.pauseAudioCapturing(true);
            }
        }
        if (mAudioCapture != null) {
            mAudioCapture.pauseCapture();
        }
        if (mTextureRender != null) {
            mTextureRender.pause();
        }
        sendGameStatusToH5(GAME_STATE_BACKGROUD);
    }

    public boolean audioRecordGranted() {
        return mIsAudioRecordGranted;
    }

    /**
     * state is GAME_STATE_FOREGROUD (0) or GAME_STATE_BACKGROUD (1), sent as the string "0" or "1"
     * to both panels.
     */
    private void sendGameStatusToH5(int state) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "applicationPause");
            json.put("content", String.format(Locale.getDefault(), "%d", state));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        invokeJs(json.toString());
        invokeActivityWebViewJs(json.toString());
    }

    /**
     * param is placed into the script as-is, so it must be a valid JavaScript expression such as
     * JSON. The typeof guard prevents script errors before the page has defined
     * WxGameJsCoreBridge.
     */
    public void callbackToJs(String param, long callbackId) {
        if (mLiveControllerView == null) {
            return;
        }
        final String js = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(%d, %s)", callbackId, param);
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the widget may have been dismissed after
                // posting.
                if (mLiveControllerView != null && mLiveControllerView.getWebView()!=null) {
                    mLiveControllerView.getWebView().evaluateJavascript(js, null);
                }
            }
        });
    }

    /**
     * Sends a message to the widget page. Any message containing "finishLive" clears the stored
     * support info, so a later WeChat message will not auto-load the widget until checkSupport
     * runs again. Messages are dropped while no widget exists.
     */
    public void invokeJs(String param) {
        if (param.contains("finishLive")) {
            mCheckSupportInfo = null;
        }
        if (mLiveControllerView == null) {
            return;
        }

        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String js = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler(%s)", param);
                Log.i(TAG, "invokeJs: " + param);
                if (mLiveControllerView != null && mLiveControllerView.getWebView()!=null) {
                    mLiveControllerView.getWebView().evaluateJavascript(js, null);
                }
            }
        });
    }
    public void invokeActivityWebViewJs(String param){
        WxLiveActivityManager.getInstance().invokeActivityWebViewJs(param);
    }

    /**
     * Handles requests from the pages; nothing happens without a delegate. startChannelLive tries
     * WxApiHelper first and falls back to the delegate when that returns false. openUrl defaults
     * screenType to 1 and isFullScreen to true. finishLoadActivity sends the user's game info to
     * the activity panel. Any other type goes to onExtraEvent.
     */
    public  void invokeGame(String param){
        Log.i(TAG, "invokeGame  param: " + param + "  mLiveEventDelegate: " + mLiveEventDelegate);
        if (mLiveEventDelegate == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            String type = json.getString("type");

            if (type.equals("startChannelLive")) {
                String liveJsonInfo = json.getString("liveJsonInfo");
                String openID = json.getString("openID");
                boolean retval = WxApiHelper.sharedInstance().startChannelLive(liveJsonInfo, openID);
                if (!retval) {
                    mLiveEventDelegate.onStartChannelLive(param);
                }
            } else if (type.equals("openUrl")) {
                String url = json.getString("url");
                boolean isBrowser = json.getBoolean("isBrowser");
                int screenType = json.optInt("screenType", 1);
                boolean isFullScreen = json.optBoolean("isFullScreen", true);
                mLiveEventDelegate.onOpenUrl(url, screenType, isFullScreen, isBrowser);
            } else if (type.equals("finishLoadActivity")) {
                JSONObject content = new JSONObject();
                JSONObject object = new JSONObject();
                content.put("appid", mGameAppId);
                content.put("plattype", 1);
                // Without parsed user info, no userGameInfo is sent.
                if (userJson == null) return;
                content.put("partition", userJson.optInt("partition_id"));
                content.put("partition_name", userJson.optString("partition_name"));
                content.put("roleid", userJson.optString("role_id"));
                content.put("rolename", userJson.optString("role_name"));
                content.put("is_qq", userJson.optBoolean("is_qq"));
                content.put("access_token", userJson.optString("access_token"));
                content.put("openid", userJson.optString("openid"));
                object.put("type", "userGameInfo");
                object.put("content", content);
                WXLivePush.sharedInstance().invokeActivityWebViewJs(object.toString());
            } else {
                mLiveEventDelegate.onExtraEvent(param);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * stopLive only acts if a session is active; the loggers and ilink are then shut down, and the
     * launch and support state is cleared.
     */
    public void onDestroy() {
        stopLive();
        IlinkLiveImpl.getInstance().uninitZlog();
        IlinkLiveImpl.getInstance().uninitXlog();
        IlinkLiveImpl.getInstance().uninitLive();
        mIsIlinkInited = false;
        mMsgFromWeChat = null;
        mCheckSupportInfo = null;
        mLiveCallback = null;
    }

    /**
     * Applies a deferred focus request once the activity regains window focus; it is ignored
     * before ilink is initialised or without a widget.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!mIsIlinkInited) {
            return;
        }
        Log.i(TAG, "onWindowFocusChanged: " + hasFocus);
        if(hasFocus&&mLiveControllerView!=null){
            Log.i(TAG, "onWindowFocusChanged: " + hasFocus + "  hasWindowFocus: " + ((Activity) mContext).hasWindowFocus());
            if (mWebViewRequestFocus) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            }
        }
    }

    /**
     * For screen-capture consent, a non-OK result reports error 10003 to the widget. Otherwise the
     * capture size is derived from the real display and mVideoResolution, which caps the short
     * side. For example, 2400x1080 landscape at 720 gives 1600x720, and 1080x2400 portrait at 720
     * gives 720x1600.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "===onActivityResult requestCode: " + requestCode);
        if (requestCode == REQUEST_SCREEN_RECORD) {
            if (resultCode != Activity.RESULT_OK) {
                onErrorReport(10003);
                return;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int dpi = metrics.densityDpi;
            float displayRatio = (float)width / height;
            // sizes are aligned down to multiples of 16
            if (displayRatio > 1.0f) {
                // A resolution above the screen's short side keeps the native size aligned to 16.
                // For example, a 1440 request on 2400x1080 captures 2400x1072, because 1080 >> 4
                // << 4 is 1072.
                if (mVideoResolution > height) {
                    width = width >> 4 << 4;
                    height = height >> 4 << 4;
                } else {
                    width = Math.round(mVideoResolution * displayRatio) >> 4 << 4;
                    height = mVideoResolution;
                }
            } else {
                if (mVideoResolution > width) {
                    width = width >> 4 << 4;
                    height = height >> 4 << 4;
                } else {
                    width = mVideoResolution;
                    height = Math.round(mVideoResolution / displayRatio) >> 4 << 4;
                }
            }
            Log.i(TAG, "start screen capture, width: " + width + "  height: " + height + "  dpi: " + dpi);
            // The capture service is bound only on Android 8.0 and later; capture starts in
            // AVCaptureServiceConnection.onServiceConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(mContext, AVCaptureService.class);
                serviceIntent.putExtra("resultCode", resultCode);
                serviceIntent.putExtra("data", data);
                serviceIntent.putExtra("videoWidth", width);
                serviceIntent.putExtra("videoHeight", height);
                serviceIntent.putExtra("dpi", dpi);
                serviceIntent.putExtra("fps", mVideoFps);
                mAVCaptureConnection = new AVCaptureServiceConnection();
                mContext.bindService(serviceIntent, mAVCaptureConnection, Context.BIND_AUTO_CREATE);
            }
        } else if (mIsIlinkInited) {
            IlinkLiveImpl.getInstance().onReceiveActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bridges the bound capture service to the session. On connect it starts screen capture, or GL
     * rendering when screen recording is off, then sets up audio as startLive does. It reports
     * disconnection as error 10008 and passes capture errors through as given.
     */
    private class AVCaptureServiceConnection implements ServiceConnection, IAVCaptureListener {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAVCaptureService = ((AVCaptureService.ScreenCaptureBinder) service).getService();
            mAVCaptureService.setCaptureListener(this);
            Log.i(TAG, "ScreenCaptureService onServiceConnected");

            if (!mSysSrcreenRecord) {
                mTextureRender = new TextureRender();
                mTextureRender.start(mVideoResolution, mVideoFps, mVideoBitrate, mGop, mReadFbo, mSRGB, mUseVulkan, mSdkDir);
            } else {
                mAVCaptureService.startScreenCapturing();
            }
            mAudioCapture = new AudioCapture();
            if (mEnableInnerAudioRecord) {
                mAudioCollector = new AudioCollector(mContext);
            }
            checkAudioRecordPermission();
            mAudioCapture.setGameMixFactor(mGameMixFactor);
            mAudioCapture.setSampleRate(mSampleRate);
            Log.i(TAG, "mAudioProcessFlag: " + mAudioProcessFlag);
            if (mAudioProcessFlag > 0) {
                Log.i(TAG, "enablePreprocess: " + mAudioProcessFlag);
                mAudioCapture.enablePreprocess(mContext, mAudioProcessFlag);
            }
            mAudioCapture.enableVocalEnhance(mVocalEnhance);
            // Wwise audio is enabled only when system audio capture is off, so game audio is not
            // taken from both sources.
            mAudioCapture.enableWwiseAudio(mSysAudioRecord ? false : true);
            mAudioCapture.startCapture(mSdkDir);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "ScreenCaptureService onServiceDisconnected");
            mAVCaptureService = null;
            onErrorReport(10008);
        }

        @Override
        public void onAVCaptureError(int errorCode) {
            onErrorReport(errorCode);
        }
    }

    /**
     * Every result goes to ilink first; nothing is processed before ilink is initialised. Audio
     * results need a live capture and REQUEST_AUDIO_RECORD. A grant starts what
     * checkAudioRecordPermission would have started, and a denial reports onStartLive(false, ...).
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!mIsIlinkInited) {
            return;
        }
        IlinkLiveImpl.getInstance().onReceiveRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mAudioCapture == null) {
            return;
        }
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.RECORD_AUDIO) && requestCode == REQUEST_AUDIO_RECORD) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mIsAudioRecordGranted = true;
                    if (null != mAudioCollector) {
                        mAudioCollector.startAudio(mAudioProcessFlagHw, mSampleRate);
                    }
                    if (!mIsMute) {
                        mAudioCapture.enableVoiceAudio(mGvoiceLiveMode ? mUserId : null, mEnableCloudAns, mAnsSender);
                    }
                    if (mAVCaptureService != null && mSysAudioRecord) {
                        mAVCaptureService.startAudioCapturing();
                        mAVCaptureService.setAudioDataSink(WXLivePush.this);
                    }
                    if (null != mLiveEventDelegate) {
                        mLiveEventDelegate.onStartLive(true, mVideoFps, mSysSrcreenRecord, mSysAudioRecord);
                    }

                } else {
                    if (null != mLiveEventDelegate) {
                        mLiveEventDelegate.onStartLive(false, mVideoFps, mSysSrcreenRecord, mSysAudioRecord);
                    }
                }
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A storage denial under request code 7 shows a toast through the delegate; -1 is
                // PackageManager.PERMISSION_DENIED.
                if (requestCode == 7) {
                    if (grantResults[i] == -1) {
                        if (null != mLiveEventDelegate) {
                            mLiveEventDelegate.onToast("没有获得存储权限哦～\n请到系统设置修改游戏的存储权限吧 ");
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the game each frame; it returns false when not LIVING, so the game can skip
     * capture work.
     */
    public boolean onDraw() {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return false;
        }
        if (mTextureRender != null) {
            mTextureRender.onDraw();
        }
        return true;
    }

    /**
     * Repeated calls reuse the existing encoder and return its surface. Otherwise the encoder is
     * created with the current bitrate, fps and GOP, with this object as its H.264 sink; creation
     * failures are logged and return null.
     */
    public Surface prepareEncoderInputSurface(int width, int height) {
        if (mEncoderCore != null) {
            return mEncoderCore.getInputSurface();
        }
        try {
            mEncoderCore = new VideoEncoderCore(width, height, mVideoBitrate, mVideoFps, mGop, this);
            mVideoEncoder = new TextureEncoder(mEncoderCore);
            return mEncoderCore.getInputSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Releases only the texture encoder; the pusher and capture stay as they are.
     */
    public void destroyEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder = null;
            mEncoderCore = null;
        }
    }

    /**
     * Encoder frames are signalled only while LIVING.
     */
    public void onFrameAvailableSoon() {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.frameAvailableSoon();
        }
    }
    /**
     * Reports an error code to the widget as {"type":"onError","code":...}. This class raises
     * 10003 when screen consent is refused and 10008 when the capture service disconnects.
     */
    public  void onErrorReport(int errorCode){
        Log.e(TAG, "onErrorReport:"+errorCode);
        JSONObject object=new JSONObject();
        try {
            object.put("type","onError");
            object.put("code",errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(object.toString());
    }

    /**
     * Runs after TextureRender stops. After 10 ms on the main looper it notifies onStopLive,
     * releases the render and repeats the stopLive cleanup, each step guarded by null checks. It
     * ends in IDLE and removes the diagnosis mark.
     */
    public void onFrameCaptureEnd(){
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mLiveEventDelegate) {
                    mLiveEventDelegate.onStopLive();
                }
                if (mTextureRender != null) {
                    mTextureRender.release();
                    mTextureRender = null;
                }
                if (mAudioCollector != null) {
                    if (mIsAudioRecordGranted) {
                        mAudioCollector.stopAudio();
                    }
                    mAudioCollector = null;
                }
                if (mAudioCapture != null) {
                    mAudioCapture.disableVoiceAudio();
                    mAudioCapture.stopCapture();
                    mAudioCapture = null;
                }

                mMsgFromWeChat = null;
                if (mH264File != null) {
                    try {
                        Log.i(TAG, "Finish video record ");
                        mH264File.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mH264File = null;
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.stopRecording();
                    mVideoEncoder = null;
                    mEncoderCore = null;
                }
                if (mRtmpPusher != null) {
                    mRtmpPusher.uninit();
                    mRtmpPusher = null;
                }

                mExtraSettingParam = null;
                mEncoderCore = null;
                mAudioProcessFlag = 0;
                mState = LiveState.LIVE_STATE_IDLE;
                UploadLogManager.getInstance(mContext).deleteLivingDiagnosisMark();
                Log.appenderFlush();
            }
        }, 10);
    }

    /**
     * Passed to the game through invokeGame. The type "requestPermission" matches none of
     * invokeGame's named types, so it reaches onExtraEvent.
     */
    public void requestPermissions(String permission, int requestCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "requestPermission");
            json.put("permission", permission);
            json.put("requestCode", requestCode);
            Log.i(TAG, "onRequestPermission: " + json.toString());
            invokeGame(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LiveState getState() {
        return mState;
    }

    public boolean isIlinkInited() {
        return mIsIlinkInited;
    }

    /**
     * Needs mSdkDir and mContext from checkSupport. The presence of "<external files>/testEnv"
     * selects initLiveWithDebug and shows a toast; otherwise initLive runs. The user id comes from
     * the parsed user info.
     */
    public void initILink() {
        String ilinkDir = mSdkDir + "ilink";
        Log.i(TAG, "initILink  mUserId: " + mUserId);
        //just for test
        File testEnvFile = mContext.getExternalFilesDir(null);
        String testEnvPath = testEnvFile == null ? null : testEnvFile.getAbsolutePath() + "/testEnv";
        if (testEnvPath != null && new File(testEnvPath).exists()) {
            android.util.Log.w(TAG, "Enter Test Env");
            IlinkLiveImpl.getInstance().initLiveWithDebug(mContext, ilinkDir, mIlinkAppId, 1, 0, mUserId, 0, 0);
            Toast.makeText(mContext, "Test Env", Toast.LENGTH_LONG).show();
        } else {
            android.util.Log.w(TAG, "Enter Release Env");
            IlinkLiveImpl.getInstance().initLive(mContext, ilinkDir, mIlinkAppId, 1, 0, mUserId, 0, 0);
        }
        mIsIlinkInited = true;
    }

    public void setLiveEventDelegate(ILiveEventDelegate delegate) {
        Log.i(TAG, "setILiveEventDelegate : " + delegate);
        this.mLiveEventDelegate = delegate;
    }
    /**
     * Shows the activity panel if it already exists; otherwise it loads it first through
     * loadLiveActivity.
     */
    public void showActivity(final int x , final int y , final int width, final int height){
        if(WxLiveActivityManager.getInstance().getmActivityWebView()!=null){
           showActivityWebView(x, y, width, height,false);
        }else{
            loadLiveActivity(x,y,width,height);
        }
    }
    public void hideActivity(){
        WxLiveActivityManager.getInstance().hideActivityWebView();
    }
    /**
     * Sets the same field as setAudioProcessFlag.
     */
    public void setInnerAudioFlag(int flag) {
        Log.i(TAG, "setAudioProcessFlag: " + flag);
        mAudioProcessFlag = flag;
    }

    /**
     * Set once the previous-session diagnosis has run, whether from init or from the support
     * response.
     */
    private boolean isLogDiagnosed = false;

    /**
     * Server cloud ANS settings, passed to enableVoiceAudio whenever voice audio is switched on.
     */
    private boolean mEnableCloudAns = false;
    private String mAnsSender = null;

    /**
     * Skipped while a stream is starting. disableLogUpload comes from the server's
     * comm_extra_info.
     */
    public void checkIfLastTimeLivingHasException() {
        if (mState == LiveState.LIVE_STATE_STARTING) return;

        UploadLogManager.getInstance(mContext).checkLogUploadExpected(disableLogUpload);
    }

    private boolean disableLogUpload = false;
    /**
     * Applies server config. Game name and ilink app id are overwritten when game_app_info is
     * present, a log upload or status check is triggered from comm_extra_info, and widget/activity
     * URLs and activity geometry come from the test or release keys depending on mTestEnv.
     */
    private void parseUserData(JSONObject data) {
        if (data == null) return;

        JSONObject comm_extra_info = data.optJSONObject("comm_extra_info");
        JSONObject game_app_info = data.optJSONObject("game_app_info");
        if (game_app_info != null) {
            mGameName = game_app_info.optString("game_name");
            mIlinkAppId = game_app_info.optString("ilink_appid");
        }

        UploadLogManager logManager = UploadLogManager.getInstance(mContext);
        if (comm_extra_info != null) {
            boolean is_upload_log = comm_extra_info.optBoolean("is_upload_log", false);
            disableLogUpload = comm_extra_info.optBoolean("disable_log_auto_upload",false);
            if (is_upload_log) {
                // Without a "log_time", the upload uses today's date as yyyyMMdd.
                String log_time = comm_extra_info.optString("log_time",
                        new SimpleDateFormat("yyyyMMdd").format(new Date(new Date().getTime())));
                logManager.uploadLog(log_time);
            } else if (comm_extra_info.optBoolean("is_allow_log_check", false)) {
                logManager.checkLogUploadStatus();
            }
        }

        String widgetUrl;
        String activityUrl;
        android.util.Log.i(TAG, "testEnv: " + mTestEnv);
        if(mTestEnv) {
            widgetUrl = data.optString("widget_test_version_url");
            activityUrl = data.optString("activity_test_version_url");
            activityX = data.optInt("activity_test_version_x",0);
            activityY = data.optInt("activity_test_version_y",0);
            activityWidth=data.optInt("activity_test_version_width",0);
            activityHeight=data.optInt("activity_test_version_height",0);
        }
        else {
            widgetUrl = data.optString("widget_url");
            activityUrl = data.optString("activity_url");
            activityX = data.optInt("activity_x",0);
            activityY = data.optInt("activity_y",0);
            activityWidth=data.optInt("activity_width",0);
            activityHeight=data.optInt("activity_height",0);
        }
        // URLs of 8 characters or fewer, including the empty default from optString, leave the
        // current URLs in place.
        if(widgetUrl.length()>8){
            mLiveUrl=widgetUrl;
        }
        if(activityUrl.length()>8){
            mActivityUrl=activityUrl;
        }
    }

    /**
     * Without "cloud_ans_conf", the previous values stay, initially false and null.
     */
    private void parseCloudAnsConfig(JSONObject data) {
        if (data == null) return;

        JSONObject object = data.optJSONObject("cloud_ans_conf");
        if (object != null){
            mEnableCloudAns = object.optBoolean("enable_cloud_ans");
            mAnsSender = object.optString("ans_sender");
        }
    }
}
