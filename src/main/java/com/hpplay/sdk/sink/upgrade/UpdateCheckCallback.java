/*
 * Handles the update server's reply to the BU update check. A reply leads to a download only when
 * the request succeeded, it holds a usable file url and md5, and its bversion is above
 * Upgrade.buVersion. Every other case is logged and dropped.
 */
package com.hpplay.sdk.sink.upgrade;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Reads the update server's answer and downloads the offered BU when it is newer than the running one.
 */
class UpdateCheckCallback implements AsyncHttpRequestListener {
    private static final String TAG = "Upgrade";
    final Upgrade upgrade;

    UpdateCheckCallback(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // A result type other than 0 is taken as a failed request.
        if (parameter.out.resultType != 0) {
            SinkLog.w(TAG, "requestUpdateZip failed: " + parameter.out.resultType);
            return;
        }
        SinkLog.i(TAG, "requestUpdateZip result: " + parameter.out.result);
        ModuleBean moduleBean = JsonWrapper.fromJson(parameter.out.result, ModuleBean.class);
        // The reply counts as an offer only with status 200, a data block and non-empty furl and
        // fmd5.
        if (moduleBean == null || moduleBean.status != 200 || moduleBean.data == null
                || TextUtils.isEmpty(moduleBean.data.furl) || TextUtils.isEmpty(moduleBean.data.fmd5)) {
            SinkLog.i(TAG, "requestUpdateZip no update");
            return;
        }
        // Only a strictly newer version downloads: with bversion 5 and buVersion 5 nothing
        // happens.
        if (moduleBean.data.bversion <= Upgrade.buVersion) {
            SinkLog.i(TAG, "requestUpdateZip already at " + Upgrade.buVersion);
            return;
        }
        // The whole ModuleBean is passed on with the url.
        upgrade.downloadUpdateFile(moduleBean, moduleBean.data.furl);
    }
}
