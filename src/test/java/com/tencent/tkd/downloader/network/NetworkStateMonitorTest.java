/*
 * Checks that NetworkStateMonitor reads the active network kind, reports changes from connectivity
 * broadcasts to its listeners once each, and keeps a tag prefixed with the kind.
 */
package com.tencent.tkd.downloader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {
    @Test
    public void aChangeOfNetworkKindReachesTheListenersAndTheTag() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateMonitor monitor = new NetworkStateMonitor(context);
        // Robolectric's default active network is mobile, so the tag starts "MOBILE_" and ends
        // with "#".
        assertEquals(NetworkType.MOBILE, monitor.getNetworkType());
        assertTrue(monitor.getNetworkTag(), monitor.getNetworkTag().startsWith("MOBILE_") && monitor.getNetworkTag().endsWith("#"));

        List<NetworkType> seen = new ArrayList<>();
        monitor.addListener(seen::add);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two broadcasts but one WIFI entry: a broadcast that leaves the kind unchanged is not
        // reported again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(NetworkType.WIFI), seen);
        assertTrue(monitor.getNetworkTag().startsWith("WIFI_"));

        // No active network at all maps to NO_NETWORK.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(NetworkType.WIFI, NetworkType.NO_NETWORK), seen);
    }
}
