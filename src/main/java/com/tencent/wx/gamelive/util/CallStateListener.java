/*
 * Watches telephony call state and tells WxGameAwesome that recording was interrupted, but only
 * when the phone starts ringing; idle and off-hook states are only logged.
 */
package com.tencent.wx.gamelive.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WxGameAwesome;

public class CallStateListener extends PhoneStateListener {
    private static final String TAG = "WxGameLive.CallStateListener";

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                //电话处于空闲状态
                Log.d(TAG, "电话空闲");
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                //电话铃声响起的那个时候
                Log.i(TAG, "phone ringing call number = " + incomingNumber);
                // Fires on every transition into ringing, so each incoming call reports its own
                // interruption; incomingNumber is only logged.
                WxGameAwesome.onAwesomeRecordingInterrupt("phone ringing");
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                //电话摘机的时候，接通状态
                Log.d(TAG, "电话接通");
                break;
            }
            default:
                break;
        }

    }
}
