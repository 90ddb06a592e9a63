/*
 * Receives the user license HTTP reply and passes its raw text to UserLicense.parseLicense; a
 * failed request or a rejected reply becomes onError2(-100).
 */
package com.hpplay.sdk.sink.license;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UserLicenseListener implements AsyncHttpRequestListener {
    final UserLicense owner;
    final LicenseCallback callback;

    UserLicenseListener(UserLicense owner, LicenseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // Unlike the online path, nothing is decoded: the result string is parsed as returned.
        if (param != null && param.out != null
                && param.out.resultType == 0) {
            String result = param.out.result;
            SinkLog.online("UserLicenseManager", "requestLicense result: " + result);
            // True means parseLicense already invoked the callback, so no -100 is sent.
            if (owner.parseLicense(result, callback)) {
                return;
            }
        }
        SinkLog.w("UserLicenseManager", "requestLicense result error");
        if (callback != null) {
            callback.onError2(-100);
        }
    }
}
