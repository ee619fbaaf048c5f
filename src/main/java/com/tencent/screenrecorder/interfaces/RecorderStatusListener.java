/*
 * Receives recorder events: back to app, service close, start, stop and continue with a file path,
 * errors and float-window status.
 */
package com.tencent.screenrecorder.interfaces;

import com.tencent.screenrecorder.FloatStatus;

public interface RecorderStatusListener {
    void backApp();

    void closeService();

    void onStart(String path);

    void onStop(String path);

    void onContinue(String path);

    void onError(int errorCode, String errorMsg);

    void onFloatStatus(FloatStatus status);
}
