/*
 * Singleton facade that loads the native live-streaming libraries, starts the native ilink live
 * instance and hosts the WebViews that run its H5 pages. initLive or initLiveWithDebug must run
 * before the other calls, because they set the context, sdk directory and JS bridge, and for
 * ilinkVersion 0 a background HandlerThread that is handed to PlatformComm; uninitLive undoes all
 * of this. Calls from the app, such as login, media frames and settings, are forwarded to
 * IlinkliveInstance. The On* methods receive native events and relay them to the registered
 * IlinkLiveCallback, turning handle ids into WebViews through the shared m_webview_map_. Scripts
 * bound for a WebView are posted to the main looper instead of being run on the caller's thread.
 */
package com.tencent.ilinklive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.ilinklive.interfaces.IlinkLive;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.comm.PlatformComm;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.mars.ilink.xlog.Xlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IlinkLiveImpl implements IlinkLiveInterface {
    private final String TAG = "IlinkLiveImpl";
    private Context m_context_;

    private String m_sdkdir_;
    private IlinkLiveCallback m_callback_ = null;
    /**
     * Guards both init methods against a second run, and makes uninitLive and authorizeFinish
     * return early before init.
     */
    private boolean m_isinited_ = false;

    /**
     * Only created when ilinkVersion is 0. Its looper backs the Handler given to PlatformComm, and
     * uninitLive quits and joins it.
     */
    private HandlerThread m_task_thread_ = null;

    /**
     * Maps the handle id passed to addLiveWebView to its WebView. Every scan of the map is wrapped
     * in synchronized on the map itself, so lookups, blanking and removal do not interleave with
     * each other.
     */
    private ConcurrentHashMap<Integer, WebView> m_webview_map_ = new ConcurrentHashMap<>();
    private IlinkLiveJsapiBridge m_jsapi_bridge_ = null;

    /**
     * Written at the end of every addLiveWebView and read in onPageFinished to log load time. It
     * is shared by all views, so the most recent add sets the start time.
     */
    private long star_timeStamp;

    private Xlog m_xlog = new Xlog();

    /**
     * Holds one of USE_Hardware_Camera, USE_Front_Camera or USE_Back_Camera. It starts at 1, which
     * equals USE_Hardware_Camera, so the first OnSwitchToHardwareCamera does nothing.
     */
    private int m_use_which_camera = 1;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that creation happen once across threads.
     */
    private static class SingletonLoader {
        private static IlinkLiveImpl singletonStatic = new IlinkLiveImpl();
    }

    public static IlinkLiveImpl getInstance() {
        return SingletonLoader.singletonStatic;
    }

    public Context getContext() {
        return m_context_;
    }

    public String getSdkdir() {
        return m_sdkdir_;
    }

    public void setCallback(IlinkLiveCallback callback) {
        m_callback_ = callback;
    }

    private int USE_Inside_Publish = 0;
    private int USE_Outside_Publish = 1;
    private int USE_Hardware_Camera = 1;
    private int USE_Front_Camera = 2;
    private int USE_Back_Camera = 3;
    /**
     * Copied from camera_publish_mode in init. The camera-switch handlers only call
     * changePublishMode when this equals USE_Outside_Publish, which is 1.
     */
    private int m_hardware_camera_publish_mode = 0;
    /**
     * Set when ilinkVersion is 0. It decides whether init starts the task thread and whether
     * uninitLive tears down that thread and the log implementation.
     */
    private boolean m_init_ilink2_ = false;

    /**
     * Production init that passes is_inside_publish false to the native side. Native libraries
     * load before any native call: the C++ runtime first, then owl and ilink_network for
     * ilinkVersion 0, then ilink_live_game. A second call while inited only logs and returns.
     */
    public void initLive(Context context, String sdkdir, String roominfo, int camera_publish_mode, int ilinkVersion, String ilinkUsername, int livetype, long sdkAppId) {
        if (m_isinited_) {
            Log.d(TAG, "Already inited!");
            return;
        }
        m_context_ = context;
        m_sdkdir_ = sdkdir;

        System.loadLibrary("c++_shared");
        if (ilinkVersion == 0) {
            m_init_ilink2_ = true;
            System.loadLibrary("owl");
            System.loadLibrary("ilink_network");
        }
        System.loadLibrary("ilink_live_game");

        // 这里为pictures下创建的目录
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.exists()) {
            // The mkdirs result is stored but never checked, so a failure to create the directory
            // goes unreported.
            boolean xx= directory.mkdirs();
        }

        // init platform
        if(m_init_ilink2_ == true){
            // Background priority thread whose looper runs PlatformComm's work. It must be started
            // before getLooper, or getLooper would wait for a looper that never comes.
            m_task_thread_ = new HandlerThread("IlinkThread", Process.THREAD_PRIORITY_BACKGROUND);
            m_task_thread_.start();
            PlatformComm.init(m_context_, new Handler(m_task_thread_.getLooper()));
            if (Log.getImpl() == null) {
                // uninitLive drops the log implementation, so a later init makes a new one.
                m_xlog = new Xlog();
                Log.setLogImp(m_xlog);
            }
        }

        // The bridge must exist before SetIlinkLiveCallback and before addLiveWebView, which
        // attaches the bridge's JS object to each view.
        m_jsapi_bridge_ = new IlinkLiveJsapiBridge(m_context_);
        m_hardware_camera_publish_mode = camera_publish_mode;

        boolean is_inside_publish = false;
        IlinkliveInstance.getInstance().InitIlinkLive(sdkdir, roominfo, camera_publish_mode, ilinkVersion, is_inside_publish, ilinkUsername, livetype, sdkAppId);
        IlinkliveInstance.getInstance().SetIlinkLiveCallback(m_jsapi_bridge_);

        // delete all old files
        File tmpFile = new File(m_sdkdir_, "tmppic");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        } else {
            deleteFile(tmpFile);
        }

        // Set only after every step succeeds, so if a library fails to load this stays false and
        // init can be tried again.
        m_isinited_ = true;
    }

    /**
     * Sets up file logging without a full init. It loads the native libraries and calls
     * PlatformComm.init with a null handler. It installs m_xlog only when no log implementation is
     * set, then opens Xlog under logdir + "/logs"; for example, "/data/app" gives
     * "/data/app/logs". Debug passes level argument 1 and turns on console echo, while the other
     * mode passes 2 with no console echo.
     */
    public void initXlog(Context context, String logdir, boolean debug) {
        System.loadLibrary("ilink_network");
        System.loadLibrary("ilink_live_game");
        // platform init.
        PlatformComm.init(context, null);
        if (Log.getImpl() == null) {
            Log.setLogImp(m_xlog);
        }
        if (debug) {
            Xlog.open(false, 1, 0, logdir + "/logs",
                    logdir + "/logs", "Logs",
                    "1aee6c1d19ac4865e89c8898343c047ba99bd17808567cdb3e5c07b769a52715942a76a0cc54f5311f3bc4a6ac59feb2257f1c05e224b55833bc2ea1ce1eed59"
            );
            Log.setConsoleLogOpen(true);
        } else {
            Xlog.open(false, 2, 0, logdir + "/logs",
                    logdir + "/logs", "Logs",
                    "1aee6c1d19ac4865e89c8898343c047ba99bd17808567cdb3e5c07b769a52715942a76a0cc54f5311f3bc4a6ac59feb2257f1c05e224b55833bc2ea1ce1eed59"
            );
        }
    }

    /**
     * ilink_live_game is loaded before jniInitZlog, because that native method lives in this
     * library; the call goes through a fresh IlinkLive object.
     */
    public void initZlog(String logPath, boolean isDebug, int logLevel) {
        System.loadLibrary("ilink_live_game");
        new IlinkLive().jniInitZlog(logPath, isDebug, logLevel);
    }

    public void uninitZlog() {
        new IlinkLive().jniUninitZlog();
    }

    public void flushXlog() {
        Log.appenderFlush();
    }

    /**
     * Flushes before closing so buffered lines reach the file. Clearing the implementation makes
     * Log.getImpl null, so a later initXlog or initLive installs one again.
     */
    public void uninitXlog() {
        Log.appenderFlush();
        Log.appenderClose();
        Log.setLogImp(null);
    }

    /**
     * Same steps as initLive with two differences: is_inside_publish is true, and the log
     * implementation is installed whatever the ilinkVersion. uninitLive clears the log
     * implementation only in the ilinkVersion 0 case.
     */
    public void initLiveWithDebug(Context context, String sdkdir, String roominfo, int camera_publish_mode, int ilinkVersion, String ilinkUsername, int livetype, long sdkAppId) {
        if (m_isinited_) {
            Log.d(TAG, "Already inited!");
            return;
        }
        m_context_ = context;
        m_sdkdir_ = sdkdir;

        System.loadLibrary("c++_shared");

        if (ilinkVersion == 0) { // ilink2
            m_init_ilink2_ = true;
            System.loadLibrary("owl");
            System.loadLibrary("ilink_network");
        }

        System.loadLibrary("ilink_live_game");

        // 这里为pictures下创建的目录
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.exists()) {
            boolean xx= directory.mkdirs();
        }

        // init platform
        if (m_init_ilink2_ == true){
            m_task_thread_ = new HandlerThread("IlinkThread", Process.THREAD_PRIORITY_BACKGROUND);
            m_task_thread_.start();
            PlatformComm.init(m_context_, new Handler(m_task_thread_.getLooper()));
        }

        if (Log.getImpl() == null) {
            m_xlog = new Xlog();
            Log.setLogImp(m_xlog);
        }

        m_jsapi_bridge_ = new IlinkLiveJsapiBridge(m_context_);

        m_hardware_camera_publish_mode = camera_publish_mode;

        boolean is_inside_publish = true;
        IlinkliveInstance.getInstance().InitIlinkLive(sdkdir, roominfo, camera_publish_mode, ilinkVersion, is_inside_publish, ilinkUsername, livetype, sdkAppId);
        IlinkliveInstance.getInstance().SetIlinkLiveCallback(m_jsapi_bridge_);

        // delete all old files
        File tmpFile = new File(m_sdkdir_, "tmppic");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        } else {
            deleteFile(tmpFile);
        }

        m_isinited_ = true;
    }

    /**
     * Recursive walk that deletes only regular files. Directories, including the starting one, are
     * left in place, so tmppic survives emptying.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    /**
     * Teardown runs in a set order. The flag is cleared first so repeat calls and authorizeFinish
     * return early. Then each WebView is blanked and the map cleared, and the bridge is stopped.
     * For ilinkVersion 0 the task thread is quit and joined, so it has finished before the native
     * instance is uninitialized last.
     */
    public void uninitLive() {
        if (!m_isinited_) {
            return;
        }

        m_isinited_ = false;

        synchronized (m_webview_map_) {
            for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                // Loading a blank page unloads the H5 page before the bridge it talks to is
                // stopped.
                entry.getValue().loadUrl("about:blank");
            }
            m_webview_map_.clear();
        }
        m_jsapi_bridge_.StopJsapiBridge();
        m_jsapi_bridge_ = null;

        if (m_init_ilink2_ == true) {
            try {
                // quit ends the looper, and join waits for the thread to exit. An interrupt is
                // logged, and teardown carries on regardless.
                m_task_thread_.quit();
                m_task_thread_.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Log.e(TAG, "failed to join thread:" + ex);
            }

            m_task_thread_ = null;
            // Dropping the implementation here is why a later init builds a new Xlog.
            Log.setLogImp(null);
            m_xlog = null;
        }

        m_init_ilink2_ = false;
        IlinkliveInstance.getInstance().UninitIlinkLive();
    }

    public boolean canAutoLogin() {
        return IlinkliveInstance.getInstance().ilinklive.canAutoLogin();
    }

    public void autoLogin() {
        // Auto login passes 0 and an empty byte array, whereas thirdAppLogin passes the caller's
        // authinfo.
        IlinkliveInstance.getInstance().ilinklive.autoLogin(0, new byte[0]);
    }

    public void thirdAppLogin(byte[] authinfo) {
        IlinkliveInstance.getInstance().ilinklive.thirdAppLogin(0, authinfo, 0);
    }

    public void logout() {
        IlinkliveInstance.getInstance().ilinklive.logout(0);
    }

    public void loadLiveWebView(WebView liveWebView, String h5Url) {
        // Registers the view under handle 0, replacing any view already stored under 0.
        addLiveWebView(liveWebView, h5Url, 0);
    }

    /**
     * Runnable that carries a WebView and a script. evaluateJavascript runs on whatever thread
     * executes it, so callers post it to the main looper, since Android WebView calls belong on
     * the UI thread. The null result callback means the script's return value is discarded.
     */
    private class WebViewScriptRunner implements Runnable {
        WebView m_webview_;
        String m_scripts_;

        public WebViewScriptRunner setWebViewScript(WebView webview, String scripts) {
            m_webview_ = webview;
            m_scripts_ = scripts;
            return this;
        }

        @Override
        public void run() {
            m_webview_.evaluateJavascript(m_scripts_, null);
        }
    }

    /**
     * Requires init, since m_jsapi_bridge_ is dereferenced here. put replaces any view already
     * stored under the same handleId. The view gets its settings, the bridge object as
     * "IlinkJSCore" and both clients before the URL loads, so the first page already sees the
     * bridge and the page hooks.
     */
    public void addLiveWebView(WebView liveWebView_, String h5Url_, int handleId) {
        m_webview_map_.put(new Integer(handleId), liveWebView_);

        WebSettings webSettings = liveWebView_.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        liveWebView_.setBackgroundColor(0);
        liveWebView_.addJavascriptInterface(m_jsapi_bridge_.GetJsBridge(), "IlinkJSCore");

        liveWebView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (m_callback_ != null) {
                    m_callback_.onWebViewPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                synchronized (m_webview_map_) {
                    for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                        if (entry.getValue().equals(view)) {
                            WebViewScriptRunner runner = new WebViewScriptRunner();
                            runner.setWebViewScript(view, m_jsapi_bridge_.GetJsbridgeScript(entry.getKey()));
                            new Handler(Looper.getMainLooper()).post(runner);
                        }
                    }
                }
                if (m_callback_ != null) {
                    m_callback_.onWebViewPageFinished(view);
                }
                // Duration is measured from the latest addLiveWebView. For example, a start of
                // 1000 and a finish of 1850 log a cost of 850 ms.
                long end_timeStamp = System.currentTimeMillis();
                long duration = end_timeStamp - star_timeStamp;
                Log.i(TAG, "start timestamp: " + star_timeStamp + ", end timestamp: " + end_timeStamp + ", cost time: " + duration);
                System.out.println("start timestamp: " + star_timeStamp + ", end timestamp: " + end_timeStamp + ", cost time: " + duration);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error shows a short toast and then asks the host to close this view.
                Toast.makeText(m_context_, "Error: " + description, Toast.LENGTH_SHORT).show();
                if (m_callback_ != null) {
                    m_callback_.onRequestCloseWebView(view);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (m_callback_ != null) {
                    m_callback_.onShouldInterceptRequest(view, request);
                }
                String url=request.getUrl().toString();

                IlinkLiveJsapiBridge bridge_=m_jsapi_bridge_;
                Log.i(TAG, "shouldInterceptRequest:"+url);
                if(url.contains("https://ilinklivelocal"))
                {
                    String localfilepath=url.replace("https://ilinklivelocal","");
                    try
                    {
                        if (!IlinkLiveJsapiBridge.isInImageDir(localfilepath.trim())) {
                            return super.shouldInterceptRequest(view, request);
                        }
                        FileInputStream fis = new FileInputStream(new File(localfilepath.trim()));
                        // The open stream is handed to the response, and the WebView reads from
                        // it.
                        WebResourceResponse response=new WebResourceResponse("image/jpg","UTF-8",fis);
                        return response;
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view,request);
            }
        });

        liveWebView_.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d(TAG, "onReceivedTitle: " + title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("onConsoleMessage", cm.message());
                return super.onConsoleMessage(cm);
            }
        });
        // Passing true also removes cached disk files, so the page is fetched afresh.
        liveWebView_.clearCache(true);

        WebView.setWebContentsDebuggingEnabled(true);

        // An empty URL loads the built-in default page and tells native not to use the game-live
        // API. A non-empty URL loads that page with the API on. updateH5Url keeps the native side
        // told which page is showing.
        if (h5Url_.isEmpty()) {
            IlinkliveInstance.getInstance().ilinklive.useGameLiveApi(false);
             liveWebView_.loadUrl("https://channels.weixin.qq.com/web/pages/extLive");
             IlinkliveInstance.getInstance().ilinklive.updateH5Url("https://channels.weixin.qq.com/web/pages/extLive");
        } else{
            IlinkliveInstance.getInstance().ilinklive.useGameLiveApi(true);
            liveWebView_.loadUrl(h5Url_);
            IlinkliveInstance.getInstance().ilinklive.updateH5Url(h5Url_);
        }

        // 获取当前时间戳
        star_timeStamp = System.currentTimeMillis();
        Log.i(TAG, "start timestamp: " + star_timeStamp);
    }

    /**
     * Blanks and removes the first entry that holds this view, then stops scanning. A view stored
     * under several ids keeps its other entries.
     */
    public void removeLiveWebView(WebView liveWebView_) {
        synchronized (m_webview_map_) {
            for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                if (entry.getValue().equals(liveWebView_)) {
                    entry.getValue().loadUrl("about:blank");
                    m_webview_map_.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * The media-frame methods forward their buffers and metadata to the native instance unchanged.
     */
    public void sendAACAudioData(ByteBuffer aacData) {
        IlinkliveInstance.getInstance().SendAACAudioData(aacData);
    }

    public void sendH264VideoData(ByteBuffer h264Data, boolean keyFrame, long timestamp) {
        IlinkliveInstance.getInstance().SendH264VideoData(h264Data, keyFrame, timestamp);
    }

    @Override
    public void sendPCMAudioData(ByteBuffer data) {
        IlinkliveInstance.getInstance().SendPCMAudioData(data);
    }

    @Override
    public void sendRGBAVideoData(ByteBuffer data, int width, int height, boolean keyFrame, int timestamp) {
        IlinkliveInstance.getInstance().SendRGBAVideoData(data, width, height, keyFrame, timestamp);
    }

    /**
     * Both result handlers pass through to the bridge, which exists only between init and
     * uninitLive.
     */
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        m_jsapi_bridge_.onReceiveActivityResult(requestCode, resultCode, data);
    }

    public void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_jsapi_bridge_.onReceiveRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void uploadLogfiles(int lastdays, int logfileCnt) {
        IlinkliveInstance.getInstance().ilinklive.uploadLogfiles(lastdays, logfileCnt);
    }

    public void setAudioSampleRate(int sampleRate) {
        IlinkliveInstance.getInstance().ilinklive.setAudioSampleRate(sampleRate);
    }

    /**
     * A single slot, written by OnRequireAuthorize and read by authorizeFinish, so only the most
     * recent authorization request's WebView handle is kept.
     */
    private int m_authorize_webview_handlerId_ = 0;
    /**
     * A non-zero errorcode is sent back to JS as a JSON error. For example, -2 gives
     * {"err_code":-2,"err_msg":...}, routed to requestId in the stored WebView. Zero passes the
     * code to jsThirdAppLogin for the same request and view. Exceptions, such as a JSON failure,
     * are logged and swallowed.
     */
    public void authorizeFinish(long requestId, int errorcode, byte[] code) {
        if (!m_isinited_) {
            return;
        }

        try {
            if (errorcode != 0) {
                JSONObject errobj = new JSONObject();
                errobj.put("err_code", errorcode);
                errobj.put("err_msg", "wechat authorize failed!");
                m_jsapi_bridge_.invockJsapiCallback(requestId, errobj.toString(), m_authorize_webview_handlerId_);
                return;
            }

            IlinkliveInstance.getInstance().ilinklive.jsThirdAppLogin(requestId, m_authorize_webview_handlerId_, code, 0);
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.toString());
        }
    }

    public void setVideoMaxBitrate(int videoMaxBitrate) {
        IlinkliveInstance.getInstance().ilinklive.setVideoMaxBitrate(videoMaxBitrate);
    }

    public void setExtraSetting(String settings) {
        IlinkliveInstance.getInstance().ilinklive.setExtraSetting(settings);
    }

    public void appWillEnterForeground() {
        IlinkliveInstance.getInstance().ilinklive.appWillEnterForeground();
    }

    public void finderGetCommentDetail(long itemIdentifier, String postId) {
        IlinkliveInstance.getInstance().ilinklive.finderGetCommentDetail(itemIdentifier, postId);
    }

    public void finderUserPage(long itemIdentifier, String feedId) {
        IlinkliveInstance.getInstance().ilinklive.finderUserPage(itemIdentifier, feedId);
    }

    public boolean isLogined() {
        return IlinkliveInstance.getInstance().ilinklive.isLogined();
    }

    public long getIlinkAppSessionIdent() {
        return IlinkliveInstance.getInstance().ilinklive.getIlinkAppSessionIdent();
    }

    /**
     * Posts the script to the view registered under index; keys are unique, so at most one view
     * runs it. An unknown index does nothing.
     */
    public void InvockJsScript(String script, int index) {
        synchronized (m_webview_map_) {
            for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                if (entry.getKey().equals(index)) {
                    WebViewScriptRunner runner = new WebViewScriptRunner();
                    runner.setWebViewScript(entry.getValue(), script);
                    new Handler(Looper.getMainLooper()).post(runner);
                }
            }
        }
    }

    /**
     * These On* relays pass native events to the host callback and drop them silently when none is
     * set.
     */
    public void OnLoginComplete(int errcode, final int errtype, String errmsg) {
        if (m_callback_ != null) {
            m_callback_.onLoginComplete(errcode, errtype, errmsg);
        }
    }

    public void OnLogoutComplete() {
        if (m_callback_ != null) {
            m_callback_.onLogoutComplete();
        }
    }

    public void OnLiveRtmpUrlUpdate(String rtmpurl) {
        if (m_callback_ != null) {
            m_callback_.onLiveRtmpUrlUpdate(rtmpurl);
        }
    }

    public void OnLiveStart() {
        if (m_callback_ != null) {
            m_callback_.onLiveStart();
        }
    }

    public void OnPublishStop() {
        if (m_callback_ != null) {
            m_callback_.onPublishStop();
        }
    }

    public void OnLiveStop() {
        if (m_callback_ != null) {
            m_callback_.onLiveStop();
        }
    }

    /**
     * Turns the handle id into its WebView. With no callback or no view at that index, the event
     * is dropped.
     */
    public void OnRequestHideWebView(int index) {
        if (m_callback_ != null) {
            synchronized (m_webview_map_) {
                for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                    if (entry.getKey().equals(index)) {
                        m_callback_.onRequestHideWebView(entry.getValue());
                        break;
                    }
                }
            }
        }
    }

    public void OnRequestCloseWebView(int index) {
        if (m_callback_ != null) {
            synchronized (m_webview_map_) {
                for (Map.Entry<Integer, WebView> entry : m_webview_map_.entrySet()) {
                    if (entry.getKey().equals(index)) {
                        m_callback_.onRequestCloseWebView(entry.getValue());
                        break;
                    }
                }
            }
        }
    }

    public void OnStartActivityForResult(Intent intent, int requestCode) {
        if (m_callback_ != null) {
            m_callback_.onStartActivityForResult(intent, requestCode);
        }
    }

    public void OnRequestPermission(String[] permissions, int requestCode) {
        if (m_callback_ != null) {
            m_callback_.onRequestPermission(permissions, requestCode);
        }
    }

    public void OnUploadLogComplete(int errtype) {
        Log.i(TAG, "OnUploadLogComplete:" + errtype);
        if (m_callback_ != null) {
            m_callback_.onUploadLogComplete(errtype);
        }
    }

    /**
     * Acts only on a real change of source. In outside-publish mode it switches the native publish
     * mode to 1 before notifying the host.
     */
    public void OnSwitchToHardwareCamera()
    {
        if (m_use_which_camera != USE_Hardware_Camera) {
            if (m_hardware_camera_publish_mode == USE_Outside_Publish) {
                IlinkliveInstance.getInstance().ilinklive.changePublishMode(1);
            }
            if (m_callback_ != null) {
                m_callback_.onSwitchToHardwareCamera();
            }
            m_use_which_camera = USE_Hardware_Camera;
        }
    }

    /**
     * Leaving the hardware camera notifies the host and, in outside-publish mode, sets publish
     * mode 0. Moving from back to front only updates the state. For example, starting at 1 and
     * switching to front fires the callback and mode 0, leaving 2; a following back switch just
     * sets 3.
     */
    public void OnSwitchToFrontCamera()
    {
        if (m_use_which_camera != USE_Front_Camera) {
            if (m_use_which_camera == USE_Hardware_Camera) {
                if (m_callback_ != null) {
                    m_callback_.onSwitchToFrontCamera();
                }
                if (m_hardware_camera_publish_mode == USE_Outside_Publish) {
                    IlinkliveInstance.getInstance().ilinklive.changePublishMode(0);
                }
            }
            m_use_which_camera = USE_Front_Camera;
        }
    }

    /**
     * Mirror of OnSwitchToFrontCamera, with USE_Back_Camera as the target state.
     */
    public void OnSwitchToBackCamera()
    {
        if (m_use_which_camera != USE_Back_Camera) {
            if (m_use_which_camera == USE_Hardware_Camera) {
                if (m_callback_ != null) {
                    m_callback_.onSwitchToBackCamera();
                }
                if (m_hardware_camera_publish_mode == USE_Outside_Publish) {
                    IlinkliveInstance.getInstance().ilinklive.changePublishMode(0);
                }
            }
            m_use_which_camera = USE_Back_Camera;
        }
    }

    public void OnRtmpStateNotifyEven(int state) {
        if (m_callback_ != null) {
            m_callback_.onRtmpStateNotifyEvent(state);
        }
    }

    public void OnVideoBitrateAdjustEvent(int bitrate) {
        if (m_callback_ != null) {
            m_callback_.onVideoBitrateAdjustEvent(bitrate);
        }
    }

    public void OnVideoEncodeAdjustEvent(String msg) {
        if (m_callback_ != null) {
            m_callback_.onVideoEncodeAdjustEvent(msg);
        }
    }

    public void OnRtmpReportDataEvent(String msg) {
        if (m_callback_ != null) {
            m_callback_.onRtmpReportDataEvent(msg);
        }
    }

    public void OnRequireAuthorize(long reqid, int webviewhandlerid) {
        // Stores the handle so that a later authorizeFinish can route its result to this WebView.
        m_authorize_webview_handlerId_ = webviewhandlerid;
        if (m_callback_ != null) {
            m_callback_.requireAuthorize(reqid);
        }
    }

    public void OnAuthorizationExpiredEvent() {
        if (m_callback_ != null) {
            m_callback_.onAuthorizationExpiredEvent();
        }
    }

    public void OnFinderGetCommentDetailComplete(long itemIdentifier, String postId) {
        if (m_callback_ != null) {
            m_callback_.onFinderGetCommentDetailComplete(itemIdentifier, postId);
        }
    }

    public void OnFinderUserPageComplete(long itemIdentifier, String feedId) {
        if (m_callback_ != null) {
            m_callback_.onFinderUserPageComplete(itemIdentifier, feedId);
        }
    }
}
