/*
 * Callers receive decoded data of type T through onResult, and failures through onError.
 */
package com.tencent.estv.livesdk.httprequest;

/** A request's answer: its data, or an error code and message. */
public interface BaseResult<T> {
    void onResult(T data);

    void onError(int code, String msg);
}
