/*
 * Shows the shared spinner when a CDN page starts loading and hides it when any page finishes.
 * LoadingView keeps a single global slot, so a finish on any page clears whatever spinner is
 * showing.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A mini-program page's client: a CDN page shows the loading view until it has loaded. */
public class SlugWebViewClient extends WebViewClient {
    private final Activity activity;
    private final boolean isCDNPage;

    public SlugWebViewClient(Activity activity, boolean isCDNPage) {
        this.activity = activity;
        this.isCDNPage = isCDNPage;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (isCDNPage) {
            LoadingView.show(activity);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LoadingView.hide();
    }
}
