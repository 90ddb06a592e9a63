/*
 * Holds one process-wide single-thread ExecutorService, created on first request, so work handed
 * to it runs one task at a time in submission order.
 */
package com.hpplay.sdk.sink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadUtil {
    private static final String TAG = "SingleThreadUtil";
    private static SingleThreadUtil instance;
    private ExecutorService executor;

    public static synchronized SingleThreadUtil getInstance() {
        if (instance == null) {
            synchronized (SingleThreadUtil.class) {
                if (instance == null) {
                    instance = new SingleThreadUtil();
                }
            }
        }
        return instance;
    }

    private SingleThreadUtil() {
    }

    /**
     * The executor is never shut down here, so every caller gets the same instance for the life of
     * the process.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (SingleThreadUtil.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }
}
