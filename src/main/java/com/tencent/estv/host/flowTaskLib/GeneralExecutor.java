/*
 * One process-wide cached thread pool, which creates threads on demand and reuses idle ones for
 * background work.
 */
package com.tencent.estv.host.flowTaskLib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The host's shared background executor. */
public class GeneralExecutor {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor executor() {
        return EXECUTOR;
    }
}
