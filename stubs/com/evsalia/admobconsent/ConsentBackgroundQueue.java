package com.evsalia.admobconsent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the consent library's background queue: one thread that runs what is posted, in
 * order.
 */
public final class ConsentBackgroundQueue {
    public static final ConsentBackgroundQueue INSTANCE = new ConsentBackgroundQueue();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ConsentBackgroundQueue");
        thread.setDaemon(true);
        return thread;
    });

    private ConsentBackgroundQueue() {
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
