package com.elrorix.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small fixed pool of worker threads for fetches that should not pile up threads.
 */
public class WorkerThreads {

    private static final WorkerThreads INSTANCE = new WorkerThreads();

    private final ExecutorService workers = Executors.newFixedThreadPool(3);

    private WorkerThreads() {
    }

    public static WorkerThreads instance() {
        return INSTANCE;
    }

    public void invokeLater(Runnable runnable) {
        workers.execute(runnable);
    }
}
