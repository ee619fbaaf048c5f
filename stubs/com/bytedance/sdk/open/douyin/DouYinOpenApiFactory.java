// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): the video app is not here, so each request
// is answered at once by starting the caller's entry activity with a "cancelled" share or a refused
// sign-in, unless a test's own call to answerNextWith sets the next answer.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    static DouYinOpenConfig config;
    static boolean debuggable;
    /** The next answer's error code and auth code; null means the default refusal. */
    static Object[] next;

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }

    /** The answer set for the next request, once. */
    public static synchronized Object[] takeNextAnswer() {
        Object[] answer = next;
        next = null;
        return answer;
    }

    /** For a test's own call only: the next share or sign-in succeeds, a sign-in with this code. */
    public static synchronized void answerNextWith(String authCode) {
        next = new Object[]{authCode};
    }
}
