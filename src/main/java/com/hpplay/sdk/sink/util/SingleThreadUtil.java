/*
 * Lazily creates one process-wide single-thread ExecutorService behind a singleton. Tasks
 * submitted through it run one at a time, in submission order, on the same worker thread.
 */
package com.hpplay.sdk.sink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadUtil {
    private static final String TAG = "SingleThreadUtil";
    private ExecutorService singleThreadExecutor;
    private static SingleThreadUtil mInstance;

    /**
     * The method is synchronized, so the inner null check and class lock only repeat that
     * guarantee.
     */
    public static synchronized SingleThreadUtil getInstance() {
        if (mInstance == null) {
            synchronized (SingleThreadUtil.class) {
                if (mInstance == null) {
                    mInstance = new SingleThreadUtil();
                }
            }
        }

        return mInstance;
    }

    private SingleThreadUtil() {
    }

    /**
     * Created on first request and reused afterwards; every caller shares this executor, so
     * shutting it down affects all of them.
     */
    public synchronized ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            synchronized (SingleThreadUtil.class) {
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singleThreadExecutor;
    }
}
