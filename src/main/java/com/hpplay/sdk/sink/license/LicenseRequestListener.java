/*
 * Receives the license HTTP reply for LicenseManager and clears its pending task. A successful
 * body goes to parseLicense. A transport failure or a body that parseLicense rejects reports -100
 * to the callback.
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LicenseRequestListener implements AsyncHttpRequestListener {
    final LicenseManager manager;
    final String sn;
    final SessionManager session;
    final LicenseCallback callback;

    LicenseRequestListener(LicenseManager manager, String sn, SessionManager session, LicenseCallback callback) {
        this.manager = manager;
        this.sn = sn;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // Cleared first so a later requestLicense does not try to cancel a finished task.
        manager.requestTask = null;
        // Only a resultType of 0 passes the body on to parsing.
        if (param != null && param.out != null && param.out.resultType == 0) {
            SinkLog.debug("LicenseManager", "requestLicense result: " + param.out.result);
            // With no permission sn, the uid is used in the signature check, matching a request
            // sent without tsn.
            String mySn = TextUtils.isEmpty(sn) ? session.getUid() : sn;
            if (manager.parseLicense(param.out.result, mySn, callback)) {
                return;
            }
        }
        SinkLog.w("LicenseManager", "requestLicense result error");
        // With a null callback, a failure is only logged.
        if (callback != null) {
            callback.onError(-100);
        }
    }
}
