/*
 * Runs a Callable on an executor thread and reports its value, unless the job was cancelled first.
 */
package com.hpplay.common.asyncmanager.jobs;

import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncCallableListener;
import com.hpplay.common.asyncmanager.AsyncRunnableListener;

import java.util.concurrent.Callable;

/**
 * Runs a Callable and hands its value (or null after a failure) to the listener with a result
 * code of AsyncRunnableListener.RESULT_OK or RESULT_FAILED.
 */
public class AsyncCallableJob extends BaseRunnable {
    private static final String TAG = "AsyncCallableJob";
    private final Callable<?> mCallable;
    private final AsyncCallableListener mListener;

    public AsyncCallableJob(String tag, Callable<?> callable, AsyncCallableListener listener, boolean mainCallback) {
        super(tag, mainCallback);
        mCallable = callable;
        mListener = listener;
    }

    @Override
    protected void execute() {
        // A failed call leaves value null and sets RESULT_FAILED; Throwable is caught, so Errors
        // thrown by the callable are reported too instead of ending the thread.
        Object value = null;
        int code = AsyncRunnableListener.RESULT_OK;
        try {
            value = mCallable.call();
        } catch (Throwable e) {
            Log.w(TAG, mTag + " " + e);
            code = AsyncRunnableListener.RESULT_FAILED;
        }
        // A cancelled job, or one with no listener, reports nothing at all, unlike the http and
        // file jobs, which report a cancel code.
        if (mListener == null || isCancelled()) {
            return;
        }
        // Final copies let the anonymous Runnable capture the outcome.
        final Object result = value;
        final int resultCode = code;
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onCallResult(resultCode, result);
            }
        });
    }
}
