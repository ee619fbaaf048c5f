/*
 * Reports the device's connectivity as a NetworkType and pushes changes to registered listeners.
 * The constructor reads the starting type into currentType and registers a receiver for
 * connectivity-change broadcasts. Each broadcast re-queries getNetworkType and, only when the
 * result differs from currentType, calls every listener under the listeners lock before storing
 * the new type; addListener takes the same lock. getNetworkTag builds a descriptive string from
 * the cached currentType plus an APN tag and NetworkUtils tags.
 */
package com.tencent.tkd.downloader.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tencent.tkd.downloader.network.NetworkMonitor.OnNetworkChangeListener;

import java.util.ArrayList;
import java.util.List;

public final class NetworkStateMonitor implements NetworkMonitor {
    private final Context context;
    private ConnectivityManager connectivityManager;
    final List<OnNetworkChangeListener> listeners = new ArrayList();
    NetworkType currentType;

    public NetworkStateMonitor(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Seeding currentType here means the first broadcast notifies listeners only if the type
        // differs from what was seen at construction.
        this.currentType = getNetworkType();
        context.registerReceiver(new BroadcastReceiver() {

            public final void onReceive(Context context, Intent intent) {
                NetworkStateMonitor monitor = NetworkStateMonitor.this;
                // These checks keep a null intent or any other action from triggering a re-query.
                if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    NetworkType networkType = monitor.getNetworkType();
                    // Repeated broadcasts with the same type, for example WIFI followed by WIFI,
                    // notify nobody.
                    if (networkType != monitor.currentType) {
                        synchronized (monitor.listeners) {
                            for (OnNetworkChangeListener listener : monitor.listeners) {
                                listener.onNetworkChanged(networkType);
                            }
                        }
                        // This is stored after the loop, so listeners running inside it still see
                        // the previous type through currentType and getNetworkTag.
                        monitor.currentType = networkType;
                    }
                }
            }
        }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override // com.tencent.tkd.downloader.network.NetworkMonitor
    public final NetworkType getNetworkType() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        // A missing ConnectivityManager gives UNKNOWN rather than NO_NETWORK.
        if (connectivityManager == null) {
            return NetworkType.UNKNOWN;
        }
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return NetworkType.NO_NETWORK;
            }
            // Type 1 is reported as WIFI, and any other connected type is reported as MOBILE.
            return activeNetworkInfo.getType() == 1 ? NetworkType.WIFI : NetworkType.MOBILE;
        } catch (Exception e) {
            e.printStackTrace();
            return NetworkType.UNKNOWN;
        }
    }

    @Override // com.tencent.tkd.downloader.network.NetworkMonitor
    public final void addListener(OnNetworkChangeListener onNetworkChangeListener) {
        synchronized (this.listeners) {
            // Adding a listener that is already present, as judged by equals, keeps a single
            // entry, so it is notified once per change.
            if (!this.listeners.contains(onNetworkChangeListener)) {
                this.listeners.add(onNetworkChangeListener);
            }
        }
    }

    @Override // com.tencent.tkd.downloader.network.NetworkMonitor
    public final String getNetworkTag() {
        String tag;
        // This uses the cached currentType, not a fresh query, so the tag reflects the last type
        // seen by the constructor or the receiver.
        if (this.currentType == NetworkType.WIFI) {
            tag = NetworkUtils.getWifiTag(this.context);
        } else {
            NetworkInfo info = NetworkUtils.getNetworkInfo(this.context);
            String extraInfo;
            if (info == null || TextUtils.isEmpty(extraInfo = info.getExtraInfo())) {
                // Missing network info or empty extra info gives the literal tag UNKNOW.
                tag = "UNKNOW";
            } else {
                String lowerCase = extraInfo.toLowerCase();
                // The first known APN name contained in the extra info wins
                if (lowerCase.contains("cmwap")) {
                    tag = "cmwap";
                } else if (lowerCase.contains("uniwap")) {
                    tag = "uniwap";
                } else if (lowerCase.contains("3gwap")) {
                    tag = "3gwap";
                } else if (lowerCase.contains("ctwap")) {
                    tag = "ctwap";
                } else if (lowerCase.contains("cmnet")) {
                    tag = "cmnet";
                } else if (lowerCase.contains("uninet")) {
                    tag = "uninet";
                } else if (lowerCase.contains("3gnet")) {
                    tag = "3gnet";
                } else if (lowerCase.contains("ctnet")) {
                    tag = "ctnet";
                } else {
                    // Extra info that contains none of the known names becomes the tag itself in
                    // lower case, so "MyApn" becomes "myapn".
                    tag = lowerCase.contains("ctlte") ? "ctlte" : lowerCase;
                }
            }
        }
        // For example, currentType MOBILE with extra info "CMNET" yields the string form of
        // MOBILE, then "_cmnet_", the primary tag, "_", the secondary tag and a closing "#".
        return this.currentType + "_" + tag + "_" + NetworkUtils.getPrimaryTag(this.context) + "_" + NetworkUtils.getSecondaryTag(this.context) + "#";
    }
}
