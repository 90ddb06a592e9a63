package com.hpplay.common.asyncmanager.jobs;

import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncRunnableListener;

/**
 * Runs a plain Runnable and tells the listener, if any, whether it ended normally.
 */
public class AsyncRunnableJob extends BaseRunnable {
    private static final String TAG = "AsyncRunnableJob";
    private final Runnable mRunnable;
    private final AsyncRunnableListener mListener;

    public AsyncRunnableJob(String tag, Runnable runnable, AsyncRunnableListener listener, boolean mainCallback) {
        super(tag, mainCallback);
        mRunnable = runnable;
        mListener = listener;
    }

    @Override
    protected void execute() {
        int result = AsyncRunnableListener.RESULT_OK;
        try {
            mRunnable.run();
        } catch (Throwable e) {
            Log.w(TAG, mTag + " " + e);
            result = AsyncRunnableListener.RESULT_FAILED;
        }
        if (mListener == null || isCancelled()) {
            return;
        }
        final int code = result;
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onRunResult(code);
            }
        });
    }
}
