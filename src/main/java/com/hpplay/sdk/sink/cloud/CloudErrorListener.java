/*
 * Translates a license error code into a sink error code and reports it to ServerTaskManager with
 * 0 and 60000 as the first two arguments.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.license.LicenseCallback;
import com.hpplay.sdk.sink.service.ServerTaskManager;

class CloudErrorListener implements LicenseCallback {
    final AuthManager owner;

    CloudErrorListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code) {
        // Stays -1 for any code without a case; for example code 3 is reported as -2010.
        int errorCode = -1;
        switch (code) {
            case -100:
                errorCode = -2012;
                break;
            case 1:
                errorCode = -2008;
                break;
            case 2:
                errorCode = -2009;
                break;
            case 3:
                errorCode = -2010;
                break;
            case 4:
                errorCode = -2011;
                break;
        }
        ServerTaskManager.getInstance().onError(0, 60000, errorCode);
    }
}
