package com.quavoto.plugins;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared executor for background work of the plugin.
 */
public class ThreadPool {
    /**
     * A cached pool starts new threads as needed and reuses idle ones, so tasks never wait in a
     * queue.
     */
    private static final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return mThreadPool;
    }
}
