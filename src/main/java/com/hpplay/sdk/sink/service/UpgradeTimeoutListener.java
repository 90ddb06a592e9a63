/*
 * Timeout callback that resets an Upgrade built from the context of the ServerBusiness given at
 * construction.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.util.TimeOutListener;

class UpgradeTimeoutListener implements TimeOutListener {
    final ServerBusiness business;

    UpgradeTimeoutListener(ServerBusiness business) {
        this.business = business;
    }

    @Override
    public void onTimeOut(String key, int reason) {
        // Reasons 1 and 3 reset the upgrade state; other reasons are ignored.
        if (reason == 1 || reason == 3) {
            // A fresh Upgrade is created for each qualifying timeout, and business.context is read
            // only when it fires.
            new Upgrade(business.context).reset();
        }
    }

}
