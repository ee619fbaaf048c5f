/*
 * Hosts one mini-program page in a SlugWebView inside a RelativeLayout, records how long the page
 * stays visible, and forwards lifecycle events to JavaScript callbacks registered by the page.
 * init builds the view tree and starts the first load, and onCreateView only hands back that
 * prebuilt wrapper, so init must run before the fragment is shown. onResume and onPause drive the
 * visibility timing and the page show or hide callbacks, and the activity's top fragment is the
 * only one allowed to fire them. A local broadcast receiver registered in onCreateView relays
 * app-level events, such as app show, pause, launch and orientation change, into the page.
 */
package com.tencent.slugsdk.minprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlugWebViewFragment extends Fragment {
    private static final String TAG = "SlugWebViewFragmentSlugWebViewFragment";
    private SlugMiniProgramActivity activity;
    private SlugWebView webView;
    private SlugWebChromeClient chromeClient;
    private SlugWebViewClient viewClient;
    private String pageUrl;
    private RelativeLayout webviewWrap;
    /**
     * Uptime in milliseconds when the page last became visible. A value of 0 means no visible
     * interval is being timed, so a hide with no earlier show adds nothing to the totals.
     */
    public long pageShowStartTime = 0;
    public long pageStayTime = 0;
    /**
     * Grows by exactly the same amounts as pageStayTime. Nothing in this class ever resets either
     * total.
     */
    public long replacePageStayTime = 0;
    public boolean isReplacePage = false; // 当前页面是否是replace跳转的新页面
    public boolean isCDNPage = false; // 当前页面是否是cdn 小程序页面
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    /**
     * Makes webViewLoadPage send the visit_page report at most once per fragment instance, even
     * when the page is loaded again.
     */
    private boolean reportVistedPage = false;
    /**
     * Load timeout in milliseconds, so 60 seconds after each webViewLoadPage call.
     */
    private static final int TIMEOUT = 60000;
    private Handler handler;

    /**
     * isCDNPage is read here, both for the back button and for the client, so it must be set
     * before this call. Because a boolean is passed by value, SlugWebViewClient keeps the value it
     * had at this point, and later changes to the field don't reach it.
     */
    public void init(SlugMiniProgramActivity activity, String pageUrl) {
        this.activity = activity;
        this.pageUrl = pageUrl;
        webviewWrap = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewWrap.setLayoutParams(params);

        webView = new SlugWebView(activity);
        if (SlugConfig.getInstance() != null) {
            webView.setBackgroundColor(SlugConfig.getInstance().getBackgroundColor());
        }
        chromeClient = new SlugWebChromeClient(activity, webView, SlugWebViewFragment.this);
        viewClient = new SlugWebViewClient(activity, isCDNPage);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);

        webviewWrap.addView(webView, SlugUtil.getLayoutParams(activity));

        // Only CDN pages get a back button. It steps back through the WebView history while there
        // is history, and only then asks the activity to pop one page.
        if (isCDNPage) {
            BackButton backButton = new BackButton(activity, new BackButton.Callback() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start BackButton onClick");
                        if (webView != null && webView.canGoBack()) {
                            SlugLog.i(TAG, "webView go back");
                            webView.goBack();
                        } else {
                            SlugLog.i(TAG, "webView close");
                            activity.pageGoBack(1);
                        }
                    } catch (Exception exception) {
                        SlugLog.e(TAG, exception);
                    }

                }
            });
            // Wrap-content size, anchored to the bottom-right corner of the wrapper so it floats
            // over the WebView.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webviewWrap.addView(backButton, params1);
        }

        // An empty pageUrl leaves the WebView blank until webViewLoadPage is called later.
        if (SlugUtil.strNotEmpty(pageUrl)) {
            webViewLoadPage(pageUrl);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            SlugLog.i(TAG, "start onCreateView,pageUrl:" + pageUrl + ";isCDNPage:" + isCDNPage);
            attachBroadCastReceiver();
            return webviewWrap;
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            return null;
        }
    }

    // 计算fragment栈顶页面（fragment）生命周期
    public void computedTopFragmentLogic(boolean isHide) {
        try {
            SlugLog.i(TAG, "start computedTopFragmentLogic");
            computedTopFragmentLogic(isHide, false);
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * When isHide is true, the visible interval is added to both stay totals. For example, shown
     * at uptime 10000 and hidden at 13500, each total grows by 3500 and the start time is reset to
     * 0. isfromgoback bypasses the top-fragment check, so a page revealed by going back can
     * restart its timer and fire its show callback.
     */
    public void computedTopFragmentLogic(boolean isHide, boolean isfromgoback) {
        try {
            SlugLog.i(TAG, "start computedTopFragmentLogic force:" + isfromgoback);
            if (!isTopWebView() && !isfromgoback) {
                SlugLog.i(TAG, "start computedTopFragmentLogic not top fragment");
                return;
            }
            SlugLog.i(TAG, "start computedTopFragmentLogic is top fragment");
            if (isHide) {
                if (pageShowStartTime != 0) {
                    pageStayTime = pageStayTime + (SystemClock.uptimeMillis() - pageShowStartTime);
                    replacePageStayTime = replacePageStayTime + (SystemClock.uptimeMillis() - pageShowStartTime);
                    pageShowStartTime = 0;
                    SlugLog.i(TAG, "computed stayTime:" + pageStayTime + ";replacePageStayTime:" + replacePageStayTime);
                }
                onPageHideFn();
            } else {
                // Each show restarts the clock, so time spent hidden is never counted.
                pageShowStartTime = SystemClock.uptimeMillis();
                SlugLog.i(TAG, "computed pageShowStartTime:" + pageShowStartTime);
                onPageShowFn(isfromgoback);
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            SlugLog.i(TAG, "start fragment onResume");
            computedTopFragmentLogic(false);
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            SlugLog.i(TAG, "start fragment onPause");
            computedTopFragmentLogic(true);
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Releases the WebView, the pending timeout handler, the local receiver and the static
     * BackButton handler. Each step is null-guarded because init or onCreateView may never have
     * run.
     */
    @Override
    public void onDestroy() {
        try {
            SlugLog.i(TAG, "start onDestroy");
            super.onDestroy();
            if (webView != null) {
                webView.destroy();
            }
            if (handler != null) {
                SlugUtil.removeHandler(handler);
            }
            if (localBroadcastManager != null && localReceiver != null) {
                localBroadcastManager.unregisterReceiver(localReceiver);
            }
            if (BackButton.backButtonHandler != null) {
                SlugUtil.removeHandler(BackButton.backButtonHandler);
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    @Override
    public void onDetach() {
        try {
            SlugLog.i(TAG, "start onDetach");
            super.onDetach();
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    public void webViewLoadPage(String url) {
        try {
            SlugLog.i(TAG, "start webViewLoadPage url:" + url);
            if (SlugUtil.strIsEmpty(url)) {
                SlugLog.i(TAG, "url is empty, url:" + url);
                return;
            }
            String tempUrl = url.toLowerCase();
            if (!isCDNPage) {
                if (!tempUrl.startsWith("file:")) {
                    url = "file://" + url;
                }
                if (tempUrl.indexOf(".html") == -1) {
                    url = url + ".html";
                }
            } else {
                if (!tempUrl.startsWith("https")) {
                    SlugLog.i(TAG, "url is error, url:" + url);
                    return;
                }
            }
            pageUrl = url;
            if (webView != null) {
                webView.loadUrl(url);
            } else {
                SlugLog.e(TAG, "webViewLoadPage webView is null");
            }
            // Sixty seconds after the load call, an error dialog is shown if the WebView's
            // progress is still below 100. Each call replaces the handler field, and onDestroy
            // clears only the latest one.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (webView != null && webView.getProgress() < 100) {
                        LoadingView.showErrorDialog("加载超时");
                    }
                }
            }, TIMEOUT);

            try {
                // about:blank loads are never reported. Reporting stops after the first success
                // because reportVistedPage is set only once report returns without throwing.
                if (url.indexOf("about:blank") > -1) {
                    SlugLog.i(TAG, "about:blank page");
                    return;
                }
                if (reportVistedPage) {
                    SlugLog.i(TAG, "had reported visit page");
                    return;
                }
                SlugLog.i(TAG, "start report visit page url");
                // Restarts the visibility clock, because the page counts as visible from the
                // moment it is loaded.
                pageShowStartTime = SystemClock.uptimeMillis();
                List<SlugWebViewFragment> list = activity.getValidFragments();
                String prevPageUrl = "";
                // The previous page is the second-to-last entry in the activity's valid fragment
                // list. With zero or one entries it stays an empty string.
                if (list.size() > 1) {
                    prevPageUrl = list.get(list.size() - 2).getPagePath();
                }

                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appid", activity.miniProgramAppid);
                jsonObject.put("event", "visit_page");
                // Epoch time in seconds, not milliseconds.
                jsonObject.put("time", System.currentTimeMillis() / 1000);
                jsonObject.put("path", getPagePath());
                jsonObject.put("prev_page", prevPageUrl);
                array.put(0, jsonObject);

                MinProgramReport.report(array, activity);
                reportVistedPage = true;
            } catch (Exception exception) {
                SlugLog.e(TAG, exception);
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Returns "/" when pageUrl is empty or an exception occurs. For CDN pages it returns the full
     * https URL. For local pages it returns the text after the first occurrence of the appid, up
     * to any '?'. For example, with appid "abc", ".../abc/pages/index.html?x=1" gives
     * "/pages/index.html". Invalid URLs return a descriptive error string instead of a path, and
     * that string also ends up in visit_page reports.
     */
    public String getPagePath() {
        String path = "/";
        try {
            SlugLog.i(TAG, "start getPagePath");
            String localDir = MinProgramConfig.localminiprogramDir + File.separator + activity.miniProgramAppid;
            if (SlugUtil.strNotEmpty(pageUrl)) {
                if (isCDNPage) {
                    if (pageUrl.toLowerCase().startsWith("https")) {
                        path = pageUrl;
                    } else {
                        SlugLog.e(TAG, "error page url:" + pageUrl);
                        return "error cdn page url " + pageUrl;
                    }
                } else {
                    if (pageUrl.indexOf(localDir) == -1) {
                        SlugLog.e(TAG, "error page url:" + pageUrl);
                        return "error page url " + pageUrl;
                    }
                    // Uses the first occurrence of the appid, so the result is wrong if the appid
                    // text also appears earlier in the directory part of the path.
                    int startPos = pageUrl.indexOf(activity.miniProgramAppid) + activity.miniProgramAppid.length();
                    if (pageUrl.indexOf("?") > -1) {
                        path = pageUrl.substring(startPos, pageUrl.indexOf("?"));
                    } else {
                        path = pageUrl.substring(startPos);
                    }
                    SlugLog.i(TAG, "path:" + path);
                }
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
        return path;
    }

    /**
     * The getters only log and return the field, so their catch blocks only handle failures in
     * logging.
     */
    public SlugWebView getWebView() {
        try {
            SlugLog.i(TAG, "start getWebView");
            return webView;
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            return null;
        }
    }

    public SlugWebChromeClient getChromeClient() {
        try {
            SlugLog.i(TAG, "start getChromeClient");
            return chromeClient;
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            return null;
        }
    }

    public SlugWebViewClient getWebViewClient() {
        try {
            SlugLog.i(TAG, "start getWebViewClient");
            return viewClient;
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            return null;
        }
    }

    /**
     * Each registration creates a new receiver and replaces the field, and onDestroy unregisters
     * only the receiver held at that point.
     */
    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Relays activity lifecycle broadcasts to the page. An intent whose curActivityName differs
     * from this activity's toString is ignored, so only fragments of the sending activity react. A
     * missing lifecycle extra makes the String switch throw a NullPointerException, which is
     * caught and logged.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                if (intent.getAction().equals("broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                    if (!curActivityName.equals(activity.toString())) return;
                    String lifecycle = intent.getStringExtra("lifecycle");
                    String param = intent.getStringExtra("params");
                    SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);
                    switch (lifecycle) {
                        // onAppShow and onRestart share one branch. Only the top fragment runs the
                        // callback stored under onAppShowCallbackId. The injected script first
                        // checks that customBrowserInterface.callbackIds holds that id, so a
                        // missing callback does nothing on the JavaScript side.
                        case "onAppShow":
                        case "onRestart":
                            SlugLog.i(TAG, "isTopWebView:" + isTopWebView() + ";onAppShowCallbackId: " + webView.onAppShowCallbackId);
                            if (isTopWebView() && SlugUtil.strNotEmpty(webView.onAppShowCallbackId)) {
                                webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + webView.onAppShowCallbackId + "']){customBrowserInterface.callbackIds['" + webView.onAppShowCallbackId + "']();}", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                            break;
                        case "onPause":
                            // Same pattern for app hide, keyed by onAppHideCallbackId.
                            if (isTopWebView() && SlugUtil.strNotEmpty(webView.onAppHideCallbackId)) {
                                webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + webView.onAppHideCallbackId + "']){customBrowserInterface.callbackIds['" + webView.onAppHideCallbackId + "']();}", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                            break;
                        case "onPageShow":
                            SlugLog.i(TAG, "isTopWebView:" + isTopWebView() + ";onPageShowCallbackId: " + webView.onPageShowCallbackId);
                            // No top check is needed here because onPageShowFn with false already
                            // requires this fragment to be on top.
                            onPageShowFn(false);
                            break;
                        case "onAppLaunch":
                            SlugLog.i(TAG, "onAppLaunch callback:" + webView.onAppLaunchCallbackId);
                            // The launch callback is fired only for the top page, and only if the
                            // page registered one.
                            if (isTopWebView() && SlugUtil.strNotEmpty(webView.onAppLaunchCallbackId)) {
                                webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + webView.onAppLaunchCallbackId + "']){customBrowserInterface.callbackIds['" + webView.onAppLaunchCallbackId + "']();}", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                            break;
                        case "onOrientationChanged":
                            // The param must be a decimal integer. Any other text throws
                            // NumberFormatException, which the surrounding catch logs.
                            if (SlugUtil.strNotEmpty(param)) {
                                chromeClient.onOrientationChanged(Integer.parseInt(param));
                            }
                            break;
                    }
                }
            } catch (Exception exception) {
                SlugLog.e(TAG, exception);
            }
        }
    }

    /**
     * Fires the page show callback when this fragment is on top, or unconditionally when it is
     * revealed by going back. The result callback is empty because the script's return value is
     * not used.
     */
    private void onPageShowFn(boolean isfromgoback) {
        try {
            SlugLog.i(TAG, "start onPageShowFn");
            if ((isfromgoback || isTopWebView()) && SlugUtil.strNotEmpty(webView.onPageShowCallbackId)) {
                webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + webView.onPageShowCallbackId + "']){customBrowserInterface.callbackIds['" + webView.onPageShowCallbackId + "']();}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Unlike onPageShowFn, this has no override, so a fragment that is no longer on top never
     * receives its hide callback.
     */
    private void onPageHideFn() {
        try {
            SlugLog.i(TAG, "start onPageHideFn");
            if (isTopWebView() && SlugUtil.strNotEmpty(webView.onPageHideCallbackId)) {
                webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + webView.onPageHideCallbackId + "']){customBrowserInterface.callbackIds['" + webView.onPageHideCallbackId + "']();}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Compares the activity's top fragment's WebView with this fragment's own. The result is false
     * when there is no top fragment or when any step throws, for example if the top fragment's
     * WebView is null.
     */
    public boolean isTopWebView() {
        boolean isTopWebView = false;
        try {
            SlugLog.i(TAG, "start isTopWebView");
            SlugWebViewFragment topFragment = activity.getTopFragment();
            if (topFragment != null) {
                isTopWebView = topFragment.getWebView().equals(webView);
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            isTopWebView = false;
        }
        return isTopWebView;
    }
}
