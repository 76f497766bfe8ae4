/*
 * Creates fixed-size pools of daemon threads with numbered names.
 */
package com.zalvono.sylib.syhttp3.relay.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RelayExecutors {
    /**
     * A fixed pool of daemon threads named "name-1", "name-2", ...
     */
    public static ExecutorService newFixedThreadPool(final String name, int threads) {
        // There is one counter per pool, so names start at name-1 and a replacement thread gets
        // the next number.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Idle threads then never block the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
    }
}
