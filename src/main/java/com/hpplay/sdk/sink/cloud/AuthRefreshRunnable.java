/*
 * One-shot task posted by AuthRetryScheduler.scheduleRefresh. It requests auth once and, unlike
 * the retry task, never reposts itself or touches retryIndex.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthRefreshRunnable implements Runnable {
    final AuthRetryScheduler owner;

    AuthRefreshRunnable(AuthRetryScheduler scheduler) {
        this.owner = scheduler;
    }

    @Override
    public void run() {
        SinkLog.i("AuthTask", "mRefreshRunnable run");
        AuthManager.getInstance().requestAuth();
    }
}
