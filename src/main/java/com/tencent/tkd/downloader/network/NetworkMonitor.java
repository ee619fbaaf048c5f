/*
 * Defines the interface only: getNetworkType gives the current kind, and each listener added
 * through addListener is told every new NetworkType.
 */
package com.tencent.tkd.downloader.network;

/**
 * Tells the downloader the kind of network it is on and when that kind changes.
 */
public interface NetworkMonitor {
    interface OnNetworkChangeListener {
        void onNetworkChanged(NetworkType networkType);
    }

    NetworkType getNetworkType();

    void addListener(OnNetworkChangeListener onNetworkChangeListener);

    /** Identifies the network the device is on, for keys that must change with it. */
    String getNetworkTag();
}
