// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): an app registers with a non-empty key; the
// note app is not here, so a share is answered as cancelled (-20400003), unless a test's own call to
// answerNextWithSuccess makes the next one succeed.
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.UUID;

public class XhsShareSdk {
    private static String appKey;
    private static XhsShareCallback shareCallback;
    private static boolean succeedNext;

    /** Answers on the main thread, after the caller has set up. */
    public static void registerApp(Context context, String key, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key == null || key.isEmpty()) {
                callback.onError(-1, "no app key", null);
                return;
            }
            appKey = key;
            callback.onSuccess();
        });
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        XhsShareCallback callback = shareCallback;
        if (callback == null) return;
        String session = UUID.randomUUID().toString();
        if (succeedNext) {
            succeedNext = false;
            callback.onSuccess(session);
        } else {
            callback.onError2(session, -20400003, -1, "share cancelled", null);
        }
    }

    /** For a test's own call only: the next share succeeds. */
    public static void answerNextWithSuccess() {
        succeedNext = true;
    }
}
