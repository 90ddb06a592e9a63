/*
 * Schedules later authSDK calls on a main-looper handler. refreshAuth plans one refresh some hours
 * ahead, while reAuth retries on a backoff of 10, 30, 60 and 90 minutes. Both runnables share the
 * handler and the interval index, and each scheduling call first removes both pending runnables.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Looper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.concurrent.TimeUnit;

public class AuthTask {
    private final String TAG = "AuthTask";
    int[] INTERVAL_ARR = new int[]{ 600000,1800000, 3600000, 5400000};  // 10 分钟，半小时，  1小时，  1.5 小时
    int mIntervalIndex = 0;
    LBHandler mHandler;

    public AuthTask() {
        mHandler = new LBHandler(Looper.getMainLooper(), "AuthTask");
    }

    /**
     * Each run calls authSDK, advances the index and reposts itself with the next delay. After the
     * 90-minute step the index reaches 4, the chain stops, and isWorking stays false until
     * resetIntervalIndex.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mRetryRunnable run");
            AuthSDK.getInstance().authSDK();
            mIntervalIndex++;
            if (mIntervalIndex < INTERVAL_ARR.length) {
                mHandler.postDelayed(this, INTERVAL_ARR[mIntervalIndex]);
            } else {
                SinkLog.i(TAG, "mRetryRunnable complete");
            }
        }
    };


    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mRefreshRunnable run");
            AuthSDK.getInstance().authSDK();

        }
    };

    public void refreshAuth(int hour) {
        release();
        // Schedules one hour earlier than the given count but never less than one hour: 5 gives 4
        // hours, while 1 or 0 give 1 hour.
        hour = Math.max(hour - 1, 1);
        SinkLog.i(TAG, "refreshAuth " + hour);
        mHandler.postDelayed(mRefreshRunnable, TimeUnit.HOURS.toMillis(hour));
        resetIntervalIndex();
    }

    public void reAuth() {
        // Once the backoff has run out, further failures schedule nothing until refreshAuth or
        // resetIntervalIndex sets the index back to 0.
        if (!isWorking()) {
            SinkLog.i(TAG, "reAuth ignore");
            return;
        }
        release();
        SinkLog.i(TAG, "reAuth " + INTERVAL_ARR[mIntervalIndex]);
        mHandler.postDelayed(mRetryRunnable, INTERVAL_ARR[mIntervalIndex]);
    }

    private boolean isWorking() {
        return mIntervalIndex < INTERVAL_ARR.length;
    }

    public void resetIntervalIndex() {
        mIntervalIndex = 0;
    }

    public void release() {
        if (mHandler != null) {
            SinkLog.i(TAG, "release");
            mHandler.removeCallbacks(mRetryRunnable);
            mHandler.removeCallbacks(mRefreshRunnable);
        }
    }
}
