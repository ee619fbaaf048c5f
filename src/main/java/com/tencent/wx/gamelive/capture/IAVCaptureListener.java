/*
 * Reports capture failures to the owner as the integer codes 10003 to 10009 declared here, through
 * onAVCaptureError.
 */
package com.tencent.wx.gamelive.capture;

public interface IAVCaptureListener {
    int CREATE_CAPTURE_SERVICE_ERROR = 10003;
    int CREATE_AUDIO_RECORD_ERROR = 10004;
    int CREATE_VIRTUAL_DISPLAY_ERROR = 10005;
    int CREATE_OFFSCREEN_SURFACE_ERROR = 10006;
    int CREATE_WINDOW_SURFACE_ERROR = 10007;
    int CAPTURE_SERVICE_DISCONNECT = 10008;
    int CAPTURE_SERVICE_STOPPED = 10009;

    void onAVCaptureError(int errCode);
}
