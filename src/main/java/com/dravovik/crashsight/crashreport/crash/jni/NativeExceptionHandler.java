/*
 * Receives the signal name, thread name and stack text of a native crash that has been caught.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

/** What the native library calls when it has caught a native crash. */
public interface NativeExceptionHandler {
    void handleNativeException(String signal, String threadName, String stack);
}
