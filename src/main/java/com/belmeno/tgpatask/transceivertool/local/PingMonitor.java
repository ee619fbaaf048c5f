/*
 * Runs repeated single pings of one ip on a worker thread, logging each result and passing it to
 * the callback, until the duration ends or stopMonitor runs.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

/** Pings an ip every freqMs for durationSec on its own thread, until stopped. */
public class PingMonitor {
    private volatile boolean running;
    private Thread thread;

    public void startMonitor(final String ip, final int durationSec, final int freqMs, final String tag, final VmpCallback callback) {
        running = true;
        thread = new Thread(() -> {
            // 1000L keeps the deadline math in long; e.g. durationSec 5 and freqMs 1000 give a
            // 5000 ms window, so at most about five rounds, each with a 1000 ms sleep.
            long end = System.currentTimeMillis() + durationSec * 1000L;
            while (running && System.currentTimeMillis() < end) {
                String result = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(), 1, freqMs, freqMs);
                LogUtil.d("TGPATask", "ping " + ip + " " + tag + " " + result);
                if (callback != null) callback.notifySystemInfo(String.valueOf(result));
                try {
                    Thread.sleep(freqMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "PingMonitor-" + ip);
        thread.start();
    }

    public void stopMonitor() {
        running = false;
        // The interrupt cuts a sleep short, so the worker exits at once.
        if (thread != null) thread.interrupt();
    }

}
