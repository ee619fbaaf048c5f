/*
 * Keeps at most one connectivity broadcast receiver for the process-wide singleton; each broadcast
 * asks the shared parameter holder to refresh its network state.
 */
package com.tencent.box.trackLite.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.box.trackLite.CommParamHolder;

/** Refreshes the reports' network field on each connectivity change. */
public class NetStateHelper {
    private static final NetStateHelper INSTANCE = new NetStateHelper();
    private BroadcastReceiver receiver;

    public static NetStateHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void registerBroadcast(Context context) {
        // Repeated registration is ignored until unRegisterBroadcast clears the receiver; both
        // methods lock on the instance.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                CommParamHolder.getInstance().refreshNetworkState();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unRegisterBroadcast(Context context) {
        // A null context leaves the receiver registered and the field set.
        if (receiver == null || context == null) return;
        context.unregisterReceiver(receiver);
        // Clearing the field lets a later registerBroadcast create a new receiver.
        receiver = null;
    }
}
