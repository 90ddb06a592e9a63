/*
 * Receives the online license HTTP reply, decodes it with the encoder that built the request and
 * passes it to OnlineLicense.parseLicense. A transport failure or a rejected reply becomes
 * onError2(-100).
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class OnlineLicenseListener implements AsyncHttpRequestListener {
    final OnlineLicense owner;
    final HttpEncrypt encrypt;
    final String sn;
    final Session session;
    final LicenseCallback callback;

    OnlineLicenseListener(OnlineLicense owner, HttpEncrypt encrypt, String sn,
                          Session session, LicenseCallback callback) {
        this.owner = owner;
        this.encrypt = encrypt;
        this.sn = sn;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // Only resultType 0 with an output counts as a reply; anything else skips parsing and
        // reports -100.
        if (param != null && param.out != null
                && param.out.resultType == 0) {
            String result = encrypt.decode(param.out);
            SinkLog.online("SDKLicenseManager", "requestLicense result: " + result);
            // With no serial configured, the uid takes its place in the signature check, the same
            // value that was sent as lbsn.
            String license = TextUtils.isEmpty(sn) ? session.getUid() : sn;
            // A true result means the callback was already invoked, so -100 must not follow.
            if (owner.parseLicense(result, license, callback)) {
                return;
            }
        }
        SinkLog.w("SDKLicenseManager", "requestLicense result error");
        if (callback != null) {
            callback.onError2(-100);
        }
    }
}
