/*
 * Runs one retry step: it starts an auth task, advances the scheduler's shared retryIndex, and
 * reposts itself with the next delay until the interval table runs out.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthRetryRunnable implements Runnable {

    private final AuthScheduler scheduler;

    AuthRetryRunnable(AuthScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        SinkLog.i("AuthTask", "mRetryRunnable run");
        AuthSdkManager.getInstance().startAuthTask();
        // The index is advanced before the bounds check, so the run at the last interval ends the
        // chain instead of reposting.
        scheduler.retryIndex++;
        if (scheduler.retryIndex < scheduler.retryIntervals.length) {
            scheduler.handler.postDelayed(this, scheduler.retryIntervals[scheduler.retryIndex]);
        } else {
            SinkLog.i("AuthTask", "mRetryRunnable complete");
        }
    }
}
