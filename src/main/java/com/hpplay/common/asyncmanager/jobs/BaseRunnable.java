package com.hpplay.common.asyncmanager.jobs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * A task run by AsyncManager. It remembers its Future so that it can be cancelled, and hands its
 * result back either on the worker thread or, when built with a main-thread callback, through the
 * main looper.
 */
public abstract class BaseRunnable implements Runnable {
    private static Handler sMainHandler;

    protected final String mTag;
    private final boolean mMainCallback;
    private volatile Future<?> mFuture;
    private volatile boolean mCancelled;
    private volatile boolean mDone;

    protected BaseRunnable(String tag, boolean mainCallback) {
        mTag = tag;
        mMainCallback = mainCallback;
    }

    public void setFuture(Future<?> future) {
        mFuture = future;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Stops the task: a queued task never starts, a running one is interrupted when
     * mayInterruptIfRunning; a request or download that was under way reports RESULT_TYPE_CANCEL.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        Future<?> future = mFuture;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isDone() {
        return mDone;
    }

    @Override
    public final void run() {
        if (mCancelled) {
            return;
        }
        try {
            execute();
        } finally {
            mDone = true;
        }
    }

    protected abstract void execute();

    /** Runs the listener call where the caller asked for it: on the main looper or right here. */
    protected void deliver(final Runnable callback) {
        if (mMainCallback && Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(callback);
        } else {
            callback.run();
        }
    }

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
