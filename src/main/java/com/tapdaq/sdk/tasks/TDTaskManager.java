package com.tapdaq.sdk.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network and caching work on one background thread, one task after another in
 * the order they were queued.
 */
public final class TDTaskManager {

    private static TDTaskManager instance;

    /**
     * A single thread keeps tasks in order. A task queued from inside another runs only after that
     * one ends. If a task throws, a new thread takes over for the rest.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TDTaskManager() {
    }

    /**
     * Synchronized so that two threads cannot each create an executor.
     */
    public static synchronized TDTaskManager getInstance() {
        if (instance == null) {
            instance = new TDTaskManager();
        }
        return instance;
    }

    public void executeInQueue(Runnable task) {
        executor.execute(task);
    }
}
