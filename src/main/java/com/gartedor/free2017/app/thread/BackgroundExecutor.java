/*
 * Process-wide lazy singleton wrapping a cached thread pool. Tasks run on reused idle threads, or
 * on new threads when none are idle.
 */
package com.gartedor.free2017.app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private final ExecutorService service;

    private BackgroundExecutor() {
        // A cached pool has no fixed size, so tasks never wait for a free worker.
        service = Executors.newCachedThreadPool();
    }

    public synchronized static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    /**
     * 关闭线程池
     */
    public synchronized static void reset() {
        // After shutdown, this pool refuses new tasks. The next getInstance builds a fresh one, so
        // callers should not keep old references.
        if (instance != null) {
            instance.service.shutdown();
            instance = null;
        }
    }

    public void execute(Runnable runnable) {
        service.execute(runnable);
    }

    /**
     * Same as execute.
     */
    public void run(Runnable runnable) {
        execute(runnable);
    }
}
