/*
 * Receives the final data when the flow finishes, or an error message.
 */
package com.tencent.estv.host.flowTaskLib;

/** The flow's end, told on the main thread. */
public interface FlowTaskResult<T> {
    void onResult(T data);

    void onError(String error);
}
