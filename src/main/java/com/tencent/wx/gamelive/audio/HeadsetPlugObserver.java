package com.tencent.wx.gamelive.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Watches wired and Bluetooth headsets and tells its listener the state on each change:
 * 0 none, 1 wired, 2 Bluetooth, 3 both (as AudioCollector.getAudioDeviceConnectionState).
 */
public class HeadsetPlugObserver {
    private static final String TAG = "HeadsetPlugObserver";

    public interface HeadsetPlugListener {
        void onHeadsetPlug(int state);
    }

    private final HeadsetPlugListener mListener;
    private final Context mContext;
    private final AudioManager mAudioManager;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action) || BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = getHeadsetState();
                Log.i(TAG, "headset state: " + state);
                if (mListener != null) mListener.onHeadsetPlug(state);
            }
        }
    };

    public HeadsetPlugObserver(HeadsetPlugListener listener, Context context) {
        mListener = listener;
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerHeadsetPlugReceiver() {
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
    }

    public void unregisterHeadsetPlugReceiver() {
        if (!mRegistered) return;
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    public int getHeadsetState() {
        int state = 0;
        if (mAudioManager != null && mAudioManager.isWiredHeadsetOn()) state |= 1;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()
                    && (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)) {
                state |= 2;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "bluetooth state unreadable: " + e);
        }
        return state;
    }
}
