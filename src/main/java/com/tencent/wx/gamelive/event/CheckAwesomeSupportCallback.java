package com.tencent.wx.gamelive.event;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Used when the game passes no callback to checkAwesomeSupport: the answer is only logged.
 */
public class CheckAwesomeSupportCallback implements ICheckSupportCallback {
    private static final String TAG = "CheckAwesomeSupportCallback";

    @Override
    public void onResult(int code, String msg) {
        Log.i(TAG, "checkAwesomeSupport result code: " + code + " msg: " + msg);
    }
}
