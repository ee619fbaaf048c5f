/*
 * Queries the active network on every call and caches nothing. Any connected network that is not
 * Wi-Fi, Ethernet included, is reported as MOBILE.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network the device is on: "WIFI", "MOBILE", or null when offline. */
public class SlugNetWork {
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return null;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
