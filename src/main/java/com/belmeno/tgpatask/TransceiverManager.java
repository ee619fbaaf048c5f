/*
 * Holds the transceiver module's shared state in one eagerly built instance: the application
 * context, the base and control configs, the callback that carries task results, and the current
 * network type. init must run before getAppContext is useful or refreshNetworkInfo is called,
 * since both rely on the stored context. refreshNetworkInfo rewrites netaccesstype, which
 * CustomPipeReq later copies into each request body.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;

/** The transceiver module's state: the app context, its configs, the result pipe and the network type. */
public class TransceiverManager {
    private static final TransceiverManager INSTANCE = new TransceiverManager();

    private Context appContext;
    /**
     * The config objects are created with the instance, so they can be used even before init.
     */
    private final BaseConfig baseConfig = new BaseConfig();
    private final ControlConfig controlConfig = new ControlConfig();

    /** Receives each local task's result as JSON. */
    public VmpCallback signalPipeCallback;

    /** "4G", "5G", "3G", "2G", "WIFI" or "NONE"; refreshNetworkInfo keeps it current. */
    public String netaccesstype = "NONE";

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, VmpCallback callback) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not hold on to an activity.
        appContext = context.getApplicationContext();
        signalPipeCallback = callback;
    }

    public Context getAppContext() {
        return appContext;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void refreshNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "NONE"; any connected type other
        // than mobile, such as Ethernet, is reported as "WIFI".
        if (info == null || !info.isConnected()) {
            netaccesstype = "NONE";
        } else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            netaccesstype = "WIFI";
        } else {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager the type is taken as unknown, which falls to the default
            // branch and reads as "3G".
            int type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    netaccesstype = "5G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    netaccesstype = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    netaccesstype = "2G";
                    break;
                // Every mobile type not listed above, including unknown ones, counts as "3G".
                default:
                    netaccesstype = "3G";
            }
        }
    }
}
