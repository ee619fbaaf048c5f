/*
 * Eager singleton around one cached thread pool, which reuses idle threads and starts new ones as
 * needed, so submitted tasks never wait behind each other.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService cached = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeTaskByCachedExecutor(Runnable task) {
        cached.execute(task);
    }
}
