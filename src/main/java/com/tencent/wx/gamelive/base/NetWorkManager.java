/*
 * Listens for Wi-Fi and connectivity broadcasts through one shared static receiver. It retries
 * pending video uploads only when the network type changes to a connected Wi-Fi network. Each
 * broadcast is handed to AwesomeRecordManager's IO executor. The current network type is then
 * compared with preNetState, and the retry runs only when the type has changed. Calls to
 * startListen and stopListen should be paired on the same context.
 */
package com.tencent.wx.gamelive.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.tencent.mars.ilink.comm.NetStatusUtil;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.AwesomeRecordManager;

/**
 * Listens for network changes and retries uploading videos once the network switches to wifi
 */
public class NetWorkManager {
    private static final String TAG = "WXGameLive.NetWorkManager";

    private static BroadcastReceiver mNetChangedReceiver;
    /**
     * Last network type seen. It is static and not reset by stopListen, so its value carries over
     * when listening restarts.
     */
    private static int preNetState;

    public static void startListen(Context context) {
        if (mNetChangedReceiver == null) {
            mNetChangedReceiver = new NetChangedReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // A failed registration is only logged, so the caller cannot tell whether listening
        // actually started.
        try {
            context.registerReceiver(mNetChangedReceiver, intentFilter);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    public static void stopListen(Context context) {
        if (mNetChangedReceiver != null) {
            try {
                context.unregisterReceiver(mNetChangedReceiver);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Cleared even when unregistering failed, so the next startListen builds a fresh receiver.
        mNetChangedReceiver = null;
    }

    private static class NetChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The network queries and the retry run on the IO executor rather than in onReceive
            // itself.
            AwesomeRecordManager.getInstance(context).getIoThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int netState = NetStatusUtil.getNetType(context);
                    // One network change can fire several of the three registered actions.
                    // Comparing against the last type makes only the first one act. A disconnected
                    // type is recorded too, so reconnecting to Wi-Fi afterwards still counts as a
                    // change.
                    if (netState == preNetState) {
                        // network type unchanged, ignore duplicate notify.
                        return;
                    }
                    preNetState = netState;
                    Log.i(TAG, "onNetStateChange, netState = " + netState);

                    if (!NetStatusUtil.isConnected(context)) {
                        // no network, wait for network retry.
                        Log.w(TAG, "network is not connected");
                        return;
                    }

                    // A switch to mobile data updates preNetState but does not retry anything.
                    // Only Wi-Fi triggers a retry.
                    if (NetStatusUtil.isWifi(netState)) {
                        // notify to upload all wifi tasks.
                        Log.d(TAG, "onNetStateChange, 流量切换到wifi ");
                        AwesomeRecordManager.getInstance(context).retryUploadVideoInWifi();
                    }

                }
            });


        }
    }

}
