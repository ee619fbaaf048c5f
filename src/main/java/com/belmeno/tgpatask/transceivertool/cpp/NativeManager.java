/*
 * Eager singleton with no state whose only job is to forward ping arguments to native code and
 * return its text result to Java callers such as PingMonitor.
 */
package com.belmeno.tgpatask.transceivertool.cpp;

/** The module's native half. */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /** Pings ip count times, intervalMs apart, each waiting timeoutMs; the results as text. */
    public native String ping(String ip, byte[] payload, int count, int intervalMs, int timeoutMs);
}
