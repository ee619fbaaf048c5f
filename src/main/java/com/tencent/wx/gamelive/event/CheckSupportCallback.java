package com.tencent.wx.gamelive.event;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Used when the game passes no callback to checkSupport: the answer is only logged.
 */
public class CheckSupportCallback implements ICheckSupportCallback {
    private static final String TAG = "CheckSupportCallback";

    @Override
    public void onResult(int code, String msg) {
        Log.i(TAG, "checkSupport result code: " + code + " msg: " + msg);
    }
}
