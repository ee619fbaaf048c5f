package com.tencent.wx.gamelive.event;

/**
 * The one answer to a support check, delivered on the main looper.
 */
public interface ICheckSupportCallback {
    void onResult(int code, String msg);
}
