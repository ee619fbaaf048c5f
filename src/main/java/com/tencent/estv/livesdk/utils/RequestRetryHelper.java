/*
 * Counts reruns against a fixed cap. Callers check enableExecuteRequest, then call
 * requestWhenFailed, which raises the count before rerunning the callback. Nothing resets the
 * count.
 */
package com.tencent.estv.livesdk.utils;

public class RequestRetryHelper {

    private final int mMaxRetries;
    private int mRetryCnt = 0;

    private final RequestRetryCallback mCallback;

    public interface RequestRetryCallback {
        public void request();
    }

    public RequestRetryHelper(int maxRetries, RequestRetryCallback callback) {
        mMaxRetries = maxRetries;
        mCallback = callback;
    }

    public void requestWhenFailed() {
        mRetryCnt++;
        mCallback.request();
    }

    public boolean enableExecuteRequest() {
        return mRetryCnt < mMaxRetries;
    }

}
