/*
 * Posts tasks after a delay to a single handler on the main looper.
 */
package com.tencent.estv.livesdk.gameproc;

import android.os.Handler;
import android.os.Looper;

public class Delayer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after delayMs. */
    public static void doDelay(long delayMs, Runnable task) {
        // The delay counts from now; zero or a negative value runs on the next pass of the loop.
        MAIN.postDelayed(task, delayMs);
    }
}
