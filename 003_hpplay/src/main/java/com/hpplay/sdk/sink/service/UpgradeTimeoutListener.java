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
        // An upgrade check runs only for timeout reasons 1 and 3; other reasons are ignored.
        if (reason == 1 || reason == 3) {
            new Upgrade(business.context).checkUpgrade();
        }
    }

}
