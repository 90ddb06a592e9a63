/*
 * Bridges license check results into ServerTaskManager: onError turns the license error code into
 * a server error code and reports it, and onSuccess reports that auth is done.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.license.LicenseCallback;
import com.hpplay.sdk.sink.service.ServerTaskManager;

class AuthCallbackAdapter implements LicenseCallback {

    final private AuthSdkManager mgr;

    AuthCallbackAdapter(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void onError(int errorCode) {
        int err;
        // Each listed license code maps to its own server code; for example 2 becomes -2009 and
        // -100 becomes -2012. Any code not listed, 0 included, becomes -1.
        switch (errorCode) {
            case -100:
                err = -2012;
                break;
            case 1:
                err = -2008;
                break;
            case 2:
                err = -2009;
                break;
            case 3:
                err = -2010;
                break;
            case 4:
                err = -2011;
                break;
            default:
                err = -1;
                break;
        }
        ServerTaskManager.getInstance().onError(0, 60000, err);
    }

    @Override
    public void onSuccess() {
        ServerTaskManager.getInstance().onAuthSDK(0, 4);
    }
}
