// Stand-in for the video site's sign-in SDK (a sign-in service of another app, not rebuilt): the
// site's app is not here, so a sign-in ends with no code and an error, unless a test's own call to
// answerNextWith gives the next one a code.
package com.bilibili.lib.accountoauth;

import android.app.Activity;
import android.content.Intent;

public class OAuthManager {
    private static String nextCode;
    private final Activity activity;
    private final String clientId;
    private IOauthCallback callback;

    public interface IOauthCallback {
        void onGetCode(String code, String errorMsg);
    }

    public OAuthManager(Activity activity, String clientId, String packageName) {
        this.activity = activity;
        this.clientId = clientId;
    }

    public void setOAuthCallback(IOauthCallback callback) {
        this.callback = callback;
    }

    public void startOauth() {
        String code = nextCode;
        nextCode = null;
        if (callback != null) callback.onGetCode(code, code == null ? "not signed in (" + clientId + ")" : null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void finish() {
        callback = null;
    }

    /** For a test's own call only: the next sign-in gives this code. */
    public static void answerNextWith(String code) {
        nextCode = code;
    }
}
