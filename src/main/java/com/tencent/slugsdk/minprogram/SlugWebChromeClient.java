/*
 * Holds only the activity, which is how the page's orientation requests take effect.
 */
package com.tencent.slugsdk.minprogram;

import android.content.pm.ActivityInfo;
import android.webkit.WebChromeClient;

/** A mini-program page's chrome client. */
public class SlugWebChromeClient extends WebChromeClient {
    private final SlugMiniProgramActivity activity;

    public SlugWebChromeClient(SlugMiniProgramActivity activity, SlugWebView webView, SlugWebViewFragment fragment) {
        this.activity = activity;
    }

    /** As the video views take it: 1 lets the sensor turn the page; 0 changes nothing. */
    public void onOrientationChanged(int orientation) {
        // Any value other than 1 is ignored, so once the orientation is set to sensor it stays
        // that way.
        if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
