/*
 * isSuccessful is true only for result 0; any other value, such as -1, counts as failure.
 */
package com.tencent.estv.livesdk.httprequest.bean;

/** The server's reply: result 0 and data on success. */
public class BaseResp<T> {
    public int result;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
