/*
 * Static probes that name the current network: the active connection's info, the Wi-Fi SSID, and
 * the operator codes of the registered network and the SIM. Each tag helper falls back to the same
 * UNKNOW marker when its system service is missing or returns null or an empty string, so a tag is
 * never null.
 */
package com.tencent.tkd.downloader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    private static final String UNKNOWN = "UNKNOW";

    private NetworkUtils() {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The Wi-Fi network's SSID without quotes. */
    public static String getWifiTag(Context context) {
        // The Wi-Fi service is taken from the application context, not from the caller's context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Every double quote is removed, so "HomeNet" becomes HomeNet. When Android withholds the
        // real SSID it reports a placeholder name instead, and that placeholder passes through
        // unchanged.
        return ssid == null || ssid.isEmpty() ? UNKNOWN : ssid.replace("\"", "");
    }

    /** The operator (MCC and MNC) of the network the phone is registered on. */
    public static String getPrimaryTag(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = phone == null ? null : phone.getNetworkOperator();
        return operator == null || operator.isEmpty() ? UNKNOWN : operator;
    }

    /** The operator (MCC and MNC) of the SIM. */
    public static String getSecondaryTag(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = phone == null ? null : phone.getSimOperator();
        return operator == null || operator.isEmpty() ? UNKNOWN : operator;
    }
}
