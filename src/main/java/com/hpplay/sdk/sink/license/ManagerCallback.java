/*
 * Adapts license outcomes to ServerTaskManager: success goes to onAuthSDK(0, 4), and failures
 * become SDK error codes passed to onError(0, 60000, ...).
 */
package com.hpplay.sdk.sink.license;

import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ManagerCallback implements LicenseCallback {
    final LicenseManager manager;

    ManagerCallback(LicenseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("LicenseManager", "requestLicense, onSuccess");
        ServerTaskManager.getInstance().onAuthSDK(0, 4);
    }

    @Override
    public void onError2(int errCode) {
        SinkLog.i("LicenseManager", "requestLicense, onError" + errCode);
        int result;
        // Maps 1 to 4 onto -2008 to -2011 and the listeners' -100 request failure onto -2012;
        // anything else becomes -1, so authCode 3 reports -2010 and 7 reports -1.
        switch (errCode) {
            case 1:
                result = -2008;
                break;
            case 2:
                result = -2009;
                break;
            case 3:
                result = -2010;
                break;
            case 4:
                result = -2011;
                break;
            case -100:
                result = -2012;
                break;
            default:
                result = -1;
                break;
        }
        // Hotel charge mode is read again at callback time, so a mode change during the request
        // also suppresses the error.
        if (!manager.isHotelChargeMode()) {
            ServerTaskManager.getInstance().onError(0, 60000, result);
        }

    }
}
