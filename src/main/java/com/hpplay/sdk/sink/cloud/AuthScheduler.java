/*
 * Times re-authentication on a handler bound to the main looper. scheduleRefresh books a refresh
 * shortly before the auth expires. scheduleRetry starts a retry chain, which AuthRetryRunnable
 * continues by reading and advancing retryIndex and retryIntervals here. Each schedule call first
 * cancels anything either runnable has pending. scheduleRefresh also resets the retry index, so a
 * later failure starts again from the first interval.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Looper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.concurrent.TimeUnit;

public class AuthScheduler {

    private final String tag = "AuthTask";
    // 重试时间（毫秒）10分钟、30分钟、60分钟、90分钟
    int[] retryIntervals = new int[]{10 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000};
    /**
     * Index into retryIntervals for the next retry delay. AuthRetryRunnable advances it after each
     * run, and once it reaches the array length retrying stops until resetRetry.
     */
    int retryIndex = 0;
    LBHandler handler = new LBHandler(Looper.getMainLooper(), tag);
    private Runnable retryRunnable = new AuthRetryRunnable(this);
    private Runnable refreshRunnable = new AuthRefreshRunnable(this);

    public AuthScheduler() {

    }

    public void scheduleRefresh(int expireTime) {
        release();
        // Refreshes one hour before expireTime, which is in hours, with a floor of one hour: 24
        // gives 23 hours, while 1, 0 or a negative value gives 1 hour.
        int time = Math.max(expireTime - 1, 1);
        SinkLog.i(tag, "refreshAuth " + time);
        handler.postDelayed(refreshRunnable, TimeUnit.HOURS.toMillis(time));
        resetRetry();
    }

    public void scheduleRetry() {
        // Once all four intervals are used, later calls do nothing until resetRetry or
        // scheduleRefresh sets the index back to 0.
        if (!hasMoreRetry()) {
            SinkLog.i(tag, "reAuth ignore");
            return;
        }
        release();
        SinkLog.i(tag, "reAuth " + retryIntervals[retryIndex]);
        // Traced from index 0: the first wait is 10 minutes, then AuthRetryRunnable reposts itself
        // after 30, 60 and 90 minutes, for four auth attempts in all.
        handler.postDelayed(retryRunnable, retryIntervals[retryIndex]);
    }

    private boolean hasMoreRetry() {
        return retryIndex < retryIntervals.length;
    }

    public void resetRetry() {
        retryIndex = 0;
    }

    public void release() {
        if (null != handler) {
            SinkLog.i(tag, "release");
            handler.removeCallbacks(retryRunnable);
            handler.removeCallbacks(refreshRunnable);
        }
    }
}
