/*
 * Timeout callback that starts an IjkUpgrade using the context of the ServerBusiness given at
 * construction.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class IjkUpgradeTimeOutListener implements TimeOutCheckUtil.OnTimeOutListener {
    final ServerBusiness business;

    IjkUpgradeTimeOutListener(ServerBusiness business) {
        this.business = business;
    }

    @Override
    public void onTimeOut(String key, int reason) {
        // Reasons 1 and 3 trigger the upgrade check; any other reason does nothing.
        if (reason == 1 || reason == 3) {
            // Each qualifying timeout builds and starts a fresh IjkUpgrade, and business.context
            // is read only at this point.
            new IjkUpgrade(business.context).start();
        }
    }

}
