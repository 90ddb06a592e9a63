/*
 * Resets the upgrade state through a new Upgrade built on ServerBusiness's context when a timeout
 * of type 1 or 3 fires. Other timeout types and the string argument are ignored.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class UpgradeTimeOutListener implements TimeOutCheckUtil.OnTimeOutListener {

    final ServerBusiness serverBusiness;

    UpgradeTimeOutListener(ServerBusiness business) {
        this.serverBusiness = business;
    }

    @Override
    public void onTimeOut(String str, int type) {
        if (type == 1 || type == 3) {
            Upgrade upgrade = new Upgrade(serverBusiness.context);
            upgrade.reset();
        }
    }
}
