/*
 * Ends one upload of a stored entry: a result type of 0 removes the entry by key through the
 * owner, while any other result or a missing one logs the key and keeps it. Both paths return the
 * permit and let the owner send a pending report.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UploadCallback implements AsyncHttpRequestListener {
    final ReportCache owner;
    final String key;

    UploadCallback(ReportCache owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter params) {
        if (params.out != null && (params.out.resultType == 0)) {
            ReportCache.removeCache(owner, key);
        } else {
            SinkLog.i("SinkDataCache", "upload fail :" + key);
        }
        owner.uploadPermits.release();
        owner.drainPending();
    }
}
