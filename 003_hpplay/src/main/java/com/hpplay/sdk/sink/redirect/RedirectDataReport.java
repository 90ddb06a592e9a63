/*
 * Sends redirect events to a report URL through a lazily created singleton. RedirectManager and
 * DefaultRedirectResultControl call reportRedirectApp with a state code. Each call builds a small
 * parameter map from the RedirectBean and hands it, with the URL set through setDataReportUrl, to
 * ShareDataReporter.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.cloud.ShareDataReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class RedirectDataReport {
    private static final String TAG = "RedirectDataReport";
    /**
     * Passed to reportDefault as whatever it holds, which is null until setDataReportUrl is
     * called.
     */
    private String mDataReportUrl;
    private static RedirectDataReport sInstance;

    public static synchronized RedirectDataReport getInstance() {
        if (sInstance == null) {
            sInstance = new RedirectDataReport();
        }
        return sInstance;
    }

    private RedirectDataReport() {
    }

    public void setDataReportUrl(String dataReportUrl) {
        mDataReportUrl = dataReportUrl;
    }

    public void reportRedirectApp(String stateCode, RedirectBean bean) {
        SinkLog.i(TAG, "redirectAppReport");
        Map<String, String> params = new HashMap<>();
        params.put("st", "13504");
        params.put("sn", stateCode);
        // A null bean still produces a report, with empty uri and s values.
        params.put("uri", bean == null ? "" : bean.key);
        params.put("s", bean == null ? "" : bean.sessionKey);
        ShareDataReporter.getInstance().reportDefault(mDataReportUrl, params);
    }
}
