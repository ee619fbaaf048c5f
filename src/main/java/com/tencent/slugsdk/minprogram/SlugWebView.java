/*
 * A web view with scripts and file access turned on, so a page in the local mini-program directory
 * can load and run. The callback id fields start as null and only store values; nothing here reads
 * them.
 */
package com.tencent.slugsdk.minprogram;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/** A mini-program page's web view; the page's script registers its lifecycle callbacks' ids here. */
public class SlugWebView extends WebView {
    public String onAppShowCallbackId;
    public String onAppHideCallbackId;
    public String onPageShowCallbackId;
    public String onPageHideCallbackId;
    public String onAppLaunchCallbackId;

    @SuppressLint("SetJavaScriptEnabled")
    public SlugWebView(SlugMiniProgramActivity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
    }
}
