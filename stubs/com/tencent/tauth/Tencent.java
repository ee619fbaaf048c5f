// Stand-in for the QQ app's SDK (its sign-in and share, another app, not rebuilt): it records the
// user's consent flag, and prints each share request it is given (app id, QQ or QZone, title,
// target URL) and sends none (the QQ app is not here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is ignored here, while the QQ SDK reports each share's outcome to it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        print("QQ", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        print("QZone", params);
    }

    private void print(String scene, Bundle params) {
        System.out.println("QQ app request not sent (" + appId + "): share to " + scene + ", title "
                + params.getString("title") + ", target " + params.getString("targetUrl"));
    }
}
