/*
 * Two shared executors for subtitle work: main-thread execution posts each command through a
 * main-looper Handler, and io execution uses one background thread.
 */
package com.hpplay.sdk.sink.subtitle.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where subtitle work runs: loading and parsing off the main thread, showing on it.
 */
public class AppTaskExecutor {
    private static final Executor sMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };
    /**
     * A single thread, so subtitle loads run one at a time in the order they were submitted.
     */
    private static final ExecutorService sIoThread = Executors.newSingleThreadExecutor();

    public static Executor mainThread() {
        return sMainThread;
    }

    public static Executor ioThread() {
        return sIoThread;
    }
}
