/*
 * Callback for launch results: an error code and message, success, or a change of FloatStatus.
 */
package com.tencent.screenrecorder.interfaces;

import com.tencent.screenrecorder.FloatStatus;

public interface LaunchStatusListener {


    void onError(int errorCode, String errorMsg);
    void onSuccess();

    void onFloatStatus(FloatStatus status);
    
}
