/*
 * Owns a single floating web panel for an activity page and the JavaScript bridge between that
 * page and native code, all held in one process-wide instance. preLoadActivityWebView must run
 * first: it builds the bridge and the view, configures the view, registers it with the ilink live
 * plugin and exposes the bridge to page scripts. Native results flow back through
 * callbackToActivityWebViewJs, and pushed messages through invokeActivityWebViewJs; both are
 * evaluated as script on the UI thread. Each public method except the getters returns early while
 * no view exists, and closeActivityWebView clears the view so a later preload builds a new one.
 */
package com.tencent.wx.gamelive.live.activity;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.WxGameAndroidContext;
import com.tencent.wx.gamelive.view.ActivityControllerView;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

public class WxLiveActivityManager {
    public final static String TAG = "WXGameLive.WxLiveActivityManager";
    /**
     * Set by preLoadActivityWebView and cleared by closeActivityWebView; its null state is what
     * the other methods check before acting.
     */
    private ActivityControllerView mActivityWebView;
    /**
     * Recreated on each preload that gets past the early return; its callback routes native
     * results to callbackToActivityWebViewJs.
     */
    private WxGameJsBridge mActivityGameJsBridge;

    /**
     * volatile so that the double-checked locking in getInstance never hands a partly built
     * instance to another thread.
     */
    private volatile static WxLiveActivityManager instance;

    private WxLiveActivityManager() {
    }

    public static WxLiveActivityManager getInstance() {
        if (instance == null) {
            synchronized (WxLiveActivityManager.class) {
                if (instance == null) {
                    instance = new WxLiveActivityManager();
                }
            }
        }
        return instance;
    }

    public boolean isActivityWebViewExisted() {
        return mActivityWebView != null;
    }

    /**
     * Called only from the preload runnable after mActivityWebView is assigned; the settings lines
     * dereference it without a null check, so calling this before the view exists would throw.
     * Scripts and script-opened windows are enabled, and file access is allowed, but file URLs may
     * not reach other files or origins.
     */
    void initActivityView() {

        final Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        WebSettings activityWebSettings = mActivityWebView.getActivityWebView().getSettings();
        activityWebSettings.setJavaScriptEnabled(true);
        activityWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        activityWebSettings.setSupportMultipleWindows(true);
        activityWebSettings.setAllowUniversalAccessFromFileURLs(false);
        activityWebSettings.setAllowFileAccess(true);
        activityWebSettings.setAllowFileAccessFromFileURLs(false);
    }

    public void onActivityWebViewPageFinished() {
        if (mActivityWebView == null) {
            return;
        }
        final Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String template = mActivityGameJsBridge.getJsbridgeScript("wxgame_bridge.js");
                // The view is checked again inside the runnable because closeActivityWebView may
                // clear it between posting and running; the bridge script is injected after each
                // finished page load.
                if (mActivityWebView != null && mActivityWebView.getActivityWebView() != null) {
                    Log.i(TAG, "onWebViewPageFinished");
                    mActivityWebView.getActivityWebView().evaluateJavascript(template, null);
                }
            }
        });
    }

    public void preLoadActivityWebView(String mActivityUrl, Runnable initILinkTask, boolean mIsIlinkInited, String mGameAppId) {
        final Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "preLoadActivityWebView");
                // A repeat call is skipped only when a view exists and ilink is already up; if
                // ilink was not yet initialised, the init task runs and a fresh bridge and view
                // replace any existing ones.
                if (mActivityWebView != null && mIsIlinkInited) {
                    return;
                }
                if (!mIsIlinkInited) {
                    initILinkTask.run();
                }

                mActivityGameJsBridge = new WxGameJsBridge(activity.getApplicationContext());
                mActivityGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String param, long callbackId) {
                        callbackToActivityWebViewJs(param, callbackId);
                    }
                });

                mActivityWebView = new ActivityControllerView(activity);
                String liveTaskUrl = mActivityUrl;
                Log.d(TAG, "ActivityUrl: " + liveTaskUrl);
                // Must follow the assignment above, since initActivityView reads mActivityWebView.
                initActivityView();
                // A null URL falls back to the default task page for mGameAppId.
                if (liveTaskUrl == null) {
                    liveTaskUrl = "https://game.weixin.qq.com/cgi-bin/h5/static/gamelivetask/livetask.html?appid="
                            + mGameAppId;
                }

                // 活动页加入ilink直播插件中显示
                IlinkLiveImpl.getInstance().addLiveWebView(mActivityWebView.getActivityWebView(), liveTaskUrl, 1);

                // Page scripts reach the native bridge through the global JavaScript object named
                // WxGameJsBridge.
                mActivityWebView.getActivityWebView().addJavascriptInterface(mActivityGameJsBridge.getJsBridge(),
                        "WxGameJsBridge");
            }
        });
    }

    public void callbackToActivityWebViewJs(final String param, final long callbackId) {
        Log.i(TAG, "callbackToActivityWebViewJs param :%s , callbackId : %s", param, callbackId);

        if (mActivityWebView == null) {
            return;
        }
        Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // param is pasted unquoted into the script, so it must already be a JavaScript
                // expression such as JSON; for callbackId 5 and param {"ok":1} the script ends in
                // invokeCallbackHandler(5, {"ok":1}). The typeof guard turns the call into a no-op
                // when the page has not yet defined WxGameJsCoreBridge.
                String javascriptTemplate = String.format("typeof WxGameJsCoreBridge !== 'undefined' && "
                        + "WxGameJsCoreBridge.invokeCallbackHandler(%d, %s)", callbackId, param);
                if (mActivityWebView != null && mActivityWebView.getActivityWebView() != null) {
                    mActivityWebView.getActivityWebView().evaluateJavascript(javascriptTemplate, null);
                }
            }
        });
    }

    public void closeActivityWebView(Runnable runnable) {
        Log.i(TAG, "onRequestCloseActivityWebView");

        if (mActivityWebView == null) {
            return;
        }

        Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it; in the queued case it runs after the view below has been dismissed and the field
        // cleared.
        activity.runOnUiThread(runnable);
        mActivityWebView.dismiss();
        mActivityWebView = null;
    }

    public void invokeActivityWebViewJs(final String param) {
        if (mActivityWebView == null) {
            return;
        }
        Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same unquoted insertion as in callbackToActivityWebViewJs: param becomes the
                // single argument of messageHandler.
                String javascriptTemplate = String.format("typeof WxGameJsCoreBridge !== 'undefined' && "
                        + "WxGameJsCoreBridge.messageHandler(%s)", param);
                Log.i(TAG, "invokeJs: " + param);
                if (mActivityWebView != null && mActivityWebView.getActivityWebView() != null) {
                    mActivityWebView.getActivityWebView().evaluateJavascript(javascriptTemplate, null);
                }
            }
        });
    }

    public void showActivityWebView(final int activityX, final int activityY, final int activityWidth,
                                    final int activityHeight, final boolean canDrag) {
        Log.i(TAG, "showActivityWebView，x:%d,y:%d,width:%d,height:%d",
                activityX, activityY, activityWidth, activityHeight);
        if (mActivityWebView == null) {
            return;
        }
        Activity activity = WxGameAndroidContext.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the view may be closed between posting and running.
                if (mActivityWebView == null) {
                    return;
                }
                mActivityWebView.show(activityX, activityY, activityWidth, activityHeight, canDrag);
                // hide(false) follows show and is the counterpart of the hide(true) call in
                // hideActivityWebView.
                mActivityWebView.hide(false);
            }
        });
    }

    public void hideActivityWebView() {
        Log.i(TAG, "hideActivityWebView");
        if (mActivityWebView == null) {
            return;
        }
        // Unlike the other view methods, this runs on the caller's thread instead of being posted
        // to the UI thread.
        mActivityWebView.hide(true);
    }

    /**
     * Returns null when no view has been preloaded or the view was closed.
     */
    public WebView getActivityWebView() {
        if (mActivityWebView != null) {
            return mActivityWebView.getActivityWebView();
        }
        return null;
    }

    public ActivityControllerView getmActivityWebView() {
        return mActivityWebView;
    }
}
