// Stand-in for the comm library's network status helper (outside code), on ConnectivityManager.
package com.tencent.mars.ilink.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusUtil {
    public static final int NON_NETWORK = -1;
    public static final int WIFI = 0;
    public static final int MOBILE = 1;

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Any connected network other than Wi-Fi gives MOBILE here, while the comm library sorts
     * mobile networks into finer types.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) return NON_NETWORK;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(int netType) {
        return netType == WIFI;
    }
}
