/*
 * The kinds a NetworkMonitor reports; UNKNOWN is kept separate from NO_NETWORK.
 */
package com.tencent.tkd.downloader.network;

public enum NetworkType {
    UNKNOWN, NO_NETWORK, WIFI, MOBILE
}
