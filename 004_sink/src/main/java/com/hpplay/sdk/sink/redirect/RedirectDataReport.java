/*
 * Sends redirect events to a cloud reporter. Each event carries the fixed st code, an event number
 * and the bean's key and session key, and goes to the url set through setReportUrl.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.cloud.CloudDataReporter2;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class RedirectDataReport {
    public static final String REPORT_ST = "13504";
    private static final String logTag = "RedirectDataReport";
    private static RedirectDataReport instance;
    /**
     * Null until setReportUrl is called. report passes it on unchanged.
     */
    private String reportUrl;

    public static synchronized RedirectDataReport getInstance() {
        if (instance == null) {
            instance = new RedirectDataReport();
        }
        return instance;
    }

    private RedirectDataReport() {

    }

    public void setReportUrl(String url) {
        this.reportUrl = url;
    }

    /**
     * sn carries the event number, uri the bean key and s its session key. A null bean sends empty
     * strings for the last two.
     */
    public void report(int event, RedirectBean bean) {
        SinkLog.i(logTag, "redirectAppReport");
        Map<String, String> report = new HashMap<>();
        report.put("st", REPORT_ST);
        report.put("sn", event + "");
        report.put("uri", bean == null ? "" : bean.key);
        report.put("s", bean == null ? "" : bean.sessionKey);
        CloudDataReporter2.getInstance().reportData(reportUrl, report);
    }
}
