/*
 * Builds a full-size web view with scripts enabled. It stores that view under one of two getters,
 * chosen once at construction by SlugConfig's SDK flag. Exactly one of getNewestWebView and
 * getStableWebView returns the view and the other returns null, so callers must check the flag or
 * check for null first. The gesture dispatcher is only stored here, so the UI engine can read it
 * back.
 */
package com.tencent.slugsdk.hippy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.config.SlugConfig;

/**
 * The web component: one web view, the newest SDK's or the stable one's as SlugConfig says, that
 * opens links inside itself.
 */
public class SlugSDKWebview extends FrameLayout implements HippyViewBase {
    private WebView newestWebView;
    private WebView stableWebView;
    private NativeGestureDispatcher mGestureDispatcher;

    @SuppressLint("SetJavaScriptEnabled")
    public SlugSDKWebview(Context context, Activity activity) {
        super(context);
        // The activity is used as the view's context when one is given; otherwise the plain
        // context is used.
        WebView webView = new WebView(activity != null ? activity : context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A bare WebViewClient makes clicked links load in this view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (SlugConfig.getInstance().isNewVersionSDK()) {
            newestWebView = webView;
        } else {
            stableWebView = webView;
        }
    }

    public WebView getNewestWebView() {
        return newestWebView;
    }

    public WebView getStableWebView() {
        return stableWebView;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        mGestureDispatcher = dispatcher;
    }
}
