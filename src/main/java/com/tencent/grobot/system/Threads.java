/*
 * Lazily creates one main-thread handler and one handler on a started background thread. The
 * methods are synchronized, so concurrent first calls cannot create two of either.
 */
package com.tencent.grobot.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Threads {
    private static Handler main;
    private static Handler network;

    public static synchronized Handler mainThread() {
        if (main == null) main = new Handler(Looper.getMainLooper());
        return main;
    }

    public static synchronized Handler networkThread() {
        if (network == null) {
            HandlerThread thread = new HandlerThread("grobot-network");
            thread.start();
            // The background thread is not quit anywhere here, so once created it lives for the
            // rest of the process.
            network = new Handler(thread.getLooper());
        }
        return network;
    }
}
