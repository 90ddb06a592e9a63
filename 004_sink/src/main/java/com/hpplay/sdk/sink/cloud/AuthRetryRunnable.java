/*
 * Retry step posted by AuthRetryScheduler. Each run requests auth, advances the shared retryIndex
 * and reposts itself with the next delay. It stops once retryDelays is used up or the handler has
 * been released.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthRetryRunnable implements Runnable {
    final AuthRetryScheduler owner;

    AuthRetryRunnable(AuthRetryScheduler scheduler) {
        this.owner = scheduler;
    }

    @Override
    public void run() {
        SinkLog.i("AuthTask", "mRetryRunnable run");
        AuthManager.getInstance().requestAuth();
        AuthRetryScheduler scheduler = this.owner;
        scheduler.retryIndex++;
        // An index past the end stops the chain. After that, scheduleRetry ignores calls until
        // resetRetry runs.
        if (scheduler.handler == null || this.owner.retryIndex >= this.owner.retryDelays.length) {
            SinkLog.i("AuthTask", "mRetryRunnable complete");
        } else {
            this.owner.handler.postDelayed(this, this.owner.retryDelays[this.owner.retryIndex]);
        }
    }
}
