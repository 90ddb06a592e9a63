/*
 * Times repeated calls to AuthManager.requestAuth on the main looper. scheduleRefresh posts a
 * single refresh ahead of the given validity in hours. scheduleRetry starts a back-off chain that
 * AuthRetryRunnable drives through the shared retryIndex and handler. release removes both tasks
 * and drops the handler, so at most one is pending.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;

public class AuthRetryScheduler {
    private final String logTag = "AuthTask";
    // Delays in milliseconds between successive auth retries
    int[] retryDelays = new int[]{600000, 1800000, 3600000, 5400000};
    /**
     * Shared with AuthRetryRunnable, which advances it. With four delays the chain requests auth
     * at most four times, after waits of 10, 30, 60 and 90 minutes, until resetRetry.
     */
    int retryIndex = 0;
    Handler handler = null;
    private Runnable retryRunnable = new AuthRetryRunnable(this);
    private Runnable refreshRunnable = new AuthRefreshRunnable(this);

    public void scheduleRefresh(int hours) {
        release();
        // Refreshes one hour early, but never sooner than one hour. For example, 24 gives 23
        // hours, and 1 or less gives 1 hour.
        int delayHours = Math.max(hours - 1, 1);
        SinkLog.i("AuthTask", "refreshAuth " + delayHours);
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(this.refreshRunnable, TimeUnit.HOURS.toMillis(delayHours));
        resetRetry();
    }

    /**
     * Does not advance retryIndex; the chain resumes at the current index. Once all delays are
     * used, the call does nothing.
     */
    public void scheduleRetry() {
        if (this.retryIndex >= this.retryDelays.length) {
            SinkLog.i("AuthTask", "reAuth ignore");
            return;
        }
        release();
        this.handler = new Handler(Looper.getMainLooper());
        SinkLog.i("AuthTask", "reAuth " + this.retryDelays[this.retryIndex]);
        this.handler.postDelayed(this.retryRunnable, this.retryDelays[this.retryIndex]);
    }

    private boolean hasPendingRetry() {
        return this.handler != null && this.retryIndex < this.retryDelays.length;
    }

    public void resetRetry() {
        this.retryIndex = 0;
    }

    public void release() {
        if (this.handler != null) {
            SinkLog.i("AuthTask", "release");
            this.handler.removeCallbacks(this.retryRunnable);
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler = null;
        }
    }
}
