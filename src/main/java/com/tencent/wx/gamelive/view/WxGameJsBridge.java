/*
 * Exposes native live-push controls to JavaScript running in a web view: the page calls
 * invokeHandler with a handler name, a JSON string and a callback id, and the name is mapped to a
 * numeric request code. Every request, and every error reply, is posted as a Message to jsHandler,
 * so the actual work and all replies run on the looper thread of the thread that built the bridge,
 * not on the JavaScript binder thread. Each case parses its JSON, forwards the values to the
 * WXLivePush singleton and answers through the Callback set with setmCallback. getJsbridgeScript
 * separately loads a script file from the app assets as a string.
 */
package com.tencent.wx.gamelive.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.log.UploadLogManager;
import com.tencent.wx.gamelive.render.TextureRender;
import com.tencent.wx.gamelive.util.NetworkUtil;
import com.tencent.wx.gamelive.util.PackageMgrHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the handler-name table, the JavaScript-facing inner object and the Handler that serialises
 * requests; one instance shares its Callback and Context across all requests.
 */
public class WxGameJsBridge {
    private static final String TAG                               = "WxGameJsBridge";

    /**
     * Reply code, kept apart from the request codes 1 to 17 so jsHandler can tell a queued reply
     * from a request.
     */
    private static final int RESP_JS_Invoke = 0;
    private static final int REQ_JS_CallGame = 1;
    private static final int REQ_JS_IsWechatInstalled = 2;
    private static final int REQ_JS_IsAudioRecordGranted = 3;
    private static final int REQ_JS_GetSystemInfo = 4;
    private static final int REQ_JS_SetMicMute = 5;
    private static final int REQ_JS_SetWebViewSize = 6;
    private static final int REQ_JS_setTouchPassThrough = 7;
    private static final int REQ_JS_setMediaFormat = 8;
    private static final int REQ_JS_setWebViewFocusable = 9;
    private static final int REQ_JS_setScrollRange = 10;
    private static final int REQ_JS_setExtraSetting = 11;
    private static final int REQ_JS_setSEI = 12;
    private static final int REQ_JS_getHeadsetState = 13;
    private static final int REQ_JS_Log = 14;
    private static final int REQ_JS_uploadLog = 15;
    private static final int REQ_JS_closeActivityWebView = 16;
    private static final int REQ_JS_OpenLiveWebView = 17;
    /**
     * Used for asset loading, the package check, the activity service and the network type.
     */
    private final Context mContext;
    /**
     * Receives every reply, keyed by the callback id the page supplied; it must be set before any
     * request reaches jsHandler, because handleMessage calls it without a null check.
     */
    private Callback mCallback;

    /**
     * Created once per bridge; an inner class, so it keeps a reference to this bridge and its
     * jsHandler.
     */
    private WxGameJsCoreBridge m_jbridge = new WxGameJsCoreBridge();
    /**
     * Written only in the static block below and only read afterwards, from the JavaScript thread
     * in invokeHandler; names are matched exactly and case-sensitively.
     */
    private final static Map<String, Integer> m_jsapiname_to_num = new HashMap<>();
    static {
        m_jsapiname_to_num.put("callGame", REQ_JS_CallGame);
        m_jsapiname_to_num.put("isWechatInstalled", REQ_JS_IsWechatInstalled);
        m_jsapiname_to_num.put("isAudioRecordGranted",REQ_JS_IsAudioRecordGranted);
        m_jsapiname_to_num.put("getSystemInfo",REQ_JS_GetSystemInfo);
        m_jsapiname_to_num.put("setMicMute",REQ_JS_SetMicMute);
        // The page-side name "setSize" maps to the web-view size request, so the JavaScript name
        // and the constant name differ here.
        m_jsapiname_to_num.put("setSize",REQ_JS_SetWebViewSize);
        m_jsapiname_to_num.put("setTouchPassthrough", REQ_JS_setTouchPassThrough);
        m_jsapiname_to_num.put("setMediaFormat", REQ_JS_setMediaFormat);
        m_jsapiname_to_num.put("setWebViewFocusable", REQ_JS_setWebViewFocusable);
        m_jsapiname_to_num.put("setScrollRange", REQ_JS_setScrollRange);
        m_jsapiname_to_num.put("setExtraSetting", REQ_JS_setExtraSetting);
        m_jsapiname_to_num.put("setSEI", REQ_JS_setSEI);
        m_jsapiname_to_num.put("getHeadsetState", REQ_JS_getHeadsetState);
        m_jsapiname_to_num.put("log", REQ_JS_Log);
        m_jsapiname_to_num.put("uploadLog", REQ_JS_uploadLog);
        m_jsapiname_to_num.put("closeActivityWebView", REQ_JS_closeActivityWebView);
        m_jsapiname_to_num.put("openLiveWebView",REQ_JS_OpenLiveWebView);
    }

    public WxGameJsBridge(Context context) {
        mContext = context;
    }

    public void setmCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }


    /**
     * Reads the whole asset into memory in 2048-byte chunks and decodes it with
     * ByteArrayOutputStream.toString(), which uses the platform default charset; returns null when
     * the asset cannot be opened or read.
     */
    public String getJsbridgeScript(String fileName) {
        String jscode = null;

        InputStream in = null;
        ByteArrayOutputStream outStream = null;
        byte[] buffer = new byte[2048];
        int length = -1;
        try {
            in = mContext.getAssets().open(fileName);
            outStream = new ByteArrayOutputStream();
            // read returns -1 only at end of stream; a shorter count is written as is, so only the
            // filled part of the buffer is copied.
            while((length = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            jscode = outStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jscode;
    }

    public WxGameJsCoreBridge getJsBridge() {
        return m_jbridge;
    }

    /**
     * Queues a reply instead of calling mCallback directly, so replies built on the JavaScript
     * thread are still delivered on jsHandler's thread and in order with the requests queued
     * before them.
     */
    void invockJsapiCallback(long callbackid, String result) {
        android.os.Message msg = new android.os.Message();
        msg.what = RESP_JS_Invoke;
        Bundle bundle = new Bundle();
        bundle.putLong("callbackid", callbackid);

        bundle.putString("param", result);
        msg.obj = bundle;
        jsHandler.sendMessage(msg);
    }

    /**
     * Holds no state of its own; it only turns page calls into Messages for the outer jsHandler.
     */
    public class WxGameJsCoreBridge {
        WxGameJsCoreBridge() {

        }

        @JavascriptInterface
        public void invokeHandler(String handlerName, String jsonStr, long callbackId) {
            Log.i(TAG, "invokeHandler: " + handlerName + ", para: " + jsonStr + ", callbackid: " + callbackId);

            if (m_jsapiname_to_num.containsKey(handlerName)) {
                Message msg = new Message();
                // The map value is auto-unboxed; containsKey was checked first, so get cannot
                // return null here.
                msg.what = m_jsapiname_to_num.get(handlerName);
                Bundle data = new Bundle();
                data.putString("param", jsonStr);
                data.putLong("callbackid", callbackId);
                msg.obj = data;
                jsHandler.sendMessage(msg);
            } else {

                // An unknown name gets an error object, for example {"err_code":-1,"err_msg":"Not
                // supported this function yet:foo"} for "foo", delivered to the same callback id
                // through the RESP_JS_Invoke path.
                JSONObject retJson = new JSONObject();
                try{
                    retJson.put("err_code", -1);
                    retJson.put("err_msg", "Not supported this function yet:" + handlerName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                invockJsapiCallback(callbackId, retJson.toString());
            }
        }

    };

    /**
     * Built with the no-argument Handler constructor while the bridge is constructed, so it binds
     * to that thread's Looper; the bridge must therefore be created on a thread that has one. Each
     * case reads "param" and "callbackid" from the Bundle placed in msg.obj.
     */
    private final android.os.Handler jsHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "WxGameJsBridge handleMessage");
            Bundle bundle = (Bundle) msg.obj;
            switch (msg.what) {
                case REQ_JS_CallGame :
                    // The raw JSON string is passed through unparsed and the reply is always
                    // "true", without waiting for any result from invokeGame.
                    WXLivePush.sharedInstance().invokeGame(bundle.getString("param"));
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_IsWechatInstalled:
                    // Checks the fixed package name com.tencent.mm and answers
                    // {"isWechatInstalled":true} or false.
                    boolean installed = PackageMgrHelper.isAppInstalled(mContext, "com.tencent.mm");
                    JSONObject retJson = new JSONObject();
                    try{
                        retJson.put("isWechatInstalled", installed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mCallback.onCallback(retJson.toString(), bundle.getLong("callbackid"));
                    break;
                case REQ_JS_IsAudioRecordGranted:
                    JSONObject audioRecordGranted = new JSONObject();
                    try{
                        audioRecordGranted.put("isAudioRecordGranted", WXLivePush.sharedInstance().audioRecordGranted());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback(audioRecordGranted.toString(), bundle.getLong("callbackid"));
                    break;
                case REQ_JS_GetSystemInfo:
                    //机型，操作系统版本，渲染器信息，系统总内存，网络类型
                    String deviceModel = com.tencent.wx.gamelive.util.DeviceInfo.getDeviceModel();
                    String operatingSystem = String.format(Locale.getDefault(), "Android %s / API-%d",
                            android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);

                    // The activity service fills memInfo; totalMem is in bytes.
                    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);
                    // Integer division by 1,000,000 gives decimal megabytes truncated, for example
                    // 3,900,123,456 bytes becomes 3900.
                    long systemTotalMemorySize = memInfo.totalMem / 1000000;
                    JSONObject deviceInfoJson = new JSONObject();
                    try {
                        deviceInfoJson.put("deviceModel", deviceModel);
                        deviceInfoJson.put("hardware", TextureRender.getRenderer());
                        deviceInfoJson.put("operatingSystem", operatingSystem);
                        deviceInfoJson.put("systemMemorySize", systemTotalMemorySize);
                        deviceInfoJson.put("netType", NetworkUtil.getNetworkType(mContext));
                        // osType is a fixed 2 on this platform; apiLevel repeats SDK_INT as a
                        // number alongside the formatted operatingSystem string, which reads for
                        // example "Android 13 / API-33".
                        deviceInfoJson.put("osType", 2);
                        deviceInfoJson.put("osVersion", android.os.Build.VERSION.RELEASE);
                        deviceInfoJson.put("apiLevel",android.os.Build.VERSION.SDK_INT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "REQ_JS_GetSystemInfo: " + deviceInfoJson.toString());
                    mCallback.onCallback(deviceInfoJson.toString(), bundle.getLong("callbackid"));
                    break;
                case REQ_JS_SetMicMute:
                    String micMuteParam = bundle.getString("param");
                    try{
                        int muteInt = new JSONObject(micMuteParam).getInt("mute");
                        // Any positive value mutes, for example 2; 0 or a negative value unmutes.
                        // A missing or non-numeric "mute" throws, nothing changes, and the reply
                        // is still "true".
                        boolean isMute = (muteInt > 0) ? true : false;
                        WXLivePush.sharedInstance().muteMic(isMute);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_SetWebViewSize:
                    String webViewSizeParma = bundle.getString("param");
                    try{
                        JSONObject webViewSizeParamJson = new JSONObject(webViewSizeParma);
                        int width = webViewSizeParamJson.getInt("width");
                        int height = webViewSizeParamJson.getInt("height");
                        // Width and height are required; if either is missing the size is left as
                        // it was but the page still receives "true".
                        WXLivePush.sharedInstance().setWebViewSize(width, height);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setTouchPassThrough:
                    String touchPassThroughParam = bundle.getString("param");
                    try{
                        JSONObject touchPassThroughJSON = new JSONObject(touchPassThroughParam);
                        int enable = touchPassThroughJSON.getInt("enable");
                        // Same rule as setMicMute: enable above zero locks the web view with the
                        // reserved rectangle, anything else unlocks it.
                        boolean touchPassThroughEnable = (enable > 0) ? true : false;
                        if (touchPassThroughEnable) {
                            // reservedRect and all four edges are required only when enabling; a
                            // missing edge throws before lockWebView, leaving the previous state.
                            JSONObject rect = touchPassThroughJSON.getJSONObject("reservedRect");
                            int left = rect.getInt("left");
                            int top = rect.getInt("top");
                            int right = rect.getInt("right");
                            int bottom = rect.getInt("bottom");
                            WXLivePush.sharedInstance().lockWebView(new Rect(left, top, right, bottom));
                        } else {
                            WXLivePush.sharedInstance().unlockWebView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setMediaFormat:
                    String mediaParam = bundle.getString("param");
                    try{
                        JSONObject mediaParamJson = new JSONObject(mediaParam);
                        // Each setting falls back to its default when absent, so "{}" applies 720,
                        // 2000, 30, gop 2, sample rate 16000, mix factor 0.125, read_fbo -1 and
                        // the listed boolean defaults; only a param that is not a JSON object
                        // skips the call.
                        int videoResolution = mediaParamJson.optInt("resolution", 720);
                        int videoBitrate = mediaParamJson.optInt("bitrate", 2000);
                        int videoFps = mediaParamJson.optInt("fps", 30);
                        int gop = mediaParamJson.optInt("gop",2);
                        int audioPreprocessFlag = mediaParamJson.optInt("audio_preprocess_flag", 0);
                        int sampleRate = mediaParamJson.optInt("sample_rate", 16000);
                        float gameMixFactor = (float) mediaParamJson.optDouble("game_mix_factor", 0.125);
                        int readFrameBufferID = mediaParamJson.optInt("read_fbo", -1);
                        boolean use_srgb = mediaParamJson.optBoolean("srgb", false);
                        boolean vocalEnhance = mediaParamJson.optBoolean("vocal_enhance", false);
                        boolean isVideoCaptureInnerSourceEnabled = mediaParamJson.optBoolean("enable_inner_video_capture", true);
                        boolean isAudioCaptureInnerSourceEnabled = mediaParamJson.optBoolean("enable_inner_audio_capture", true);
                        boolean gvoiceLiveMode = mediaParamJson.optBoolean("enable_gvoice_live_mode", true);

                        Log.i(TAG, "videoResolution: " + videoResolution +  "  videoBitrate: " + videoBitrate
                                + " videoFps:" + videoFps + " gop:" + gop + " gameMixFactor："+ gameMixFactor + " sampleRate: " + sampleRate + " vocalEnhance:"+ vocalEnhance
                                + " gvoiceLiveMode:" + gvoiceLiveMode);
                        // Arguments are positional and not in the order they are read:
                        // gameMixFactor comes before sampleRate, and audioPreprocessFlag follows
                        // sampleRate, so any change to setMediaFormat's signature must keep this
                        // order in step.
                        WXLivePush.sharedInstance().setMediaFormat(videoResolution, videoBitrate, videoFps, gop,gameMixFactor,sampleRate,audioPreprocessFlag,readFrameBufferID, use_srgb,vocalEnhance, isVideoCaptureInnerSourceEnabled, isAudioCaptureInnerSourceEnabled, gvoiceLiveMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setWebViewFocusable:
                    String focusibleParam = bundle.getString("param");
                    try{
                        JSONObject focusibleParamJson = new JSONObject(focusibleParam);
                        int enable = focusibleParamJson.getInt("focusable");
                        // Only exactly 1 makes the web view focusable; 2 or any other value,
                        // unlike setMicMute, makes it non-focusable.
                        boolean webviewFocusEnable = (enable == 1) ? true : false;
                        Log.i(TAG, "setWebViewFocusable  focusable" + webviewFocusEnable);
                        WXLivePush.sharedInstance().setWebViewFocusable(webviewFocusEnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setScrollRange:
                    String scrollParam = bundle.getString("param");
                    try{
                        JSONObject scrollParamJson = new JSONObject(scrollParam);
                        // Here "enable" is read with getBoolean, so the page must send true or
                        // false (or their string forms); a number such as 1 throws, leaving the
                        // scroll range unchanged while still replying "true".
                        boolean scrollEnable = scrollParamJson.getBoolean("enable");
                        if (scrollEnable) {
                            JSONObject rectParamJson = scrollParamJson.getJSONObject("scrollRect");
                            int left = rectParamJson.getInt("left");
                            int top = rectParamJson.getInt("top");
                            int right = rectParamJson.getInt("right");
                            int bottom = rectParamJson.getInt("bottom");
                            WXLivePush.sharedInstance().setWebViewScrollRange(true, new Rect(left, top, right, bottom));
                        } else {
                            // Disabling passes a null rectangle, so scrollRect is neither read nor
                            // required in this branch.
                            WXLivePush.sharedInstance().setWebViewScrollRange(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setExtraSetting:
                    String settingParam = bundle.getString("param");
                    Log.i(TAG, "setExtraSetting  param:" + settingParam);
                    // The setting string is passed through unparsed, so any validation happens in
                    // setExtraSetting.
                    WXLivePush.sharedInstance().setExtraSetting(settingParam);
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_setSEI:
                    String seiParam = bundle.getString("param");
                    Log.i(TAG, "setSEI  param:" + seiParam);
                    // The SEI payload is forwarded as the raw string, not parsed here.
                    WXLivePush.sharedInstance().setSEI(seiParam);
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                case REQ_JS_getHeadsetState: {
                    // The reply is an immediate "true", not the headset state; -1 is passed to
                    // onNotifyHeadsetState unchanged.
                    WXLivePush.sharedInstance().onNotifyHeadsetState(-1);
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                }
                // The only request that never replies: the callback id is ignored, so the page
                // gets no answer for "log".
                case REQ_JS_Log : {
                    String logString = bundle.getString("param");
                    try{
                        JSONObject logjson = new JSONObject(logString);
                        String logMsg = logjson.getString("msg");
                        Log.i(TAG, "JS Log: " + logMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case REQ_JS_uploadLog: {
                    String logString = bundle.getString("param");
                    try{
                        JSONObject timejson = new JSONObject(logString);
                        // Both times are required strings and passed through as is; if either is
                        // missing no upload starts, but the reply is still "true".
                        String startTime = timejson.getString("startTime");
                        String endTime = timejson.getString("endTime");
                        UploadLogManager.upLoadXlog(startTime,endTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                }
                case REQ_JS_closeActivityWebView: {
                    // closeActivity runs before the reply is sent, so the reply is queued after
                    // the close has been requested.
                    WXLivePush.sharedInstance().closeActivity();
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;
                }
                case REQ_JS_OpenLiveWebView:{
                    Log.i(TAG, "h5 require to open LiveWebview");
                    String linkUrl = "";
                    String liveParam = bundle.getString("param");
                    try{
                        JSONObject liveParamJson = new JSONObject(liveParam);
                        // A missing, empty or unparsable liveUrl leaves linkUrl empty, so the
                        // previously set live URL is kept and loadLiveWidget still runs.
                        linkUrl = liveParamJson.optString("liveUrl", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!"".equals(linkUrl)){
                        WXLivePush.sharedInstance().setLiveUrl(linkUrl);
                    }
                    WXLivePush.sharedInstance().loadLiveWidget();
                    mCallback.onCallback("true", bundle.getLong("callbackid"));
                    break;

                }
                // Delivers replies queued by invockJsapiCallback; the stored string is passed on
                // unchanged.
                case RESP_JS_Invoke:
                    mCallback.onCallback(bundle.getString("param"), bundle.getLong("callbackid"));
                    break;
                // Codes outside the table cannot arrive from invokeHandler, since unknown names
                // are answered before queuing.
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by the owner to forward results to the page; result is either a JSON string or
     * the literal "true", and callbackId is the id the page passed to invokeHandler.
     */
    public interface Callback {
        public void onCallback(String result, long callbackId);
    }

}
