/*
 * Sends redirect events through DataReportShare's task queue as a map of short keys taken from a
 * RedirectReport. One shared instance keeps start timestamps for three start/end event pairs, so
 * an end event reports the milliseconds elapsed since its matching start. Each task uses whatever
 * URL is set when it is queued; that URL is null until setReportUrl runs.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class RedirectDataReport {
    private static final String TAG = "RedirectDataReport";
    private static RedirectDataReport instance = null;
    private String reportUrl;

    private RedirectDataReport() {
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public synchronized static RedirectDataReport getInstance() {
        if (instance == null) {
            instance = new RedirectDataReport();
        }

        return instance;
    }

    public void setReportUrl(String value) {
        SinkLog.i(TAG, "setReportUrl,url: " + value);
        reportUrl = value;
    }

    /**
     * Start timestamps for the event pairs "1"/"2", "3"/"4" and "10"/"11". A value of 0 means no
     * start is pending.
     */
    private long appOpenStartTime = 0;
    private long appInstallStartTime = 0;
    private long appDownloadStartTime = 0;

    /**
     * Any st outside the six handled codes reports lt as 0. Example: "3" at 1000 ms followed by
     * "4" at 1500 ms reports lt 500 and resets the start, so a second "4" reports lt 0.
     */
    public void reportAppRedirect(String st, RedirectReport redirectReport) {
        SinkLog.i(TAG, "redirectAppReport,sn:" + st + " info: " + redirectReport.getInfo());
        Map<String, String> map = new HashMap<>();
        // The st key always carries REPORT_STATE_REDIRECT; the event code itself goes under sn.
        map.put("st", RedirectManager.REPORT_STATE_REDIRECT + "");
        map.put("sn", st);

        long duration = 0;
        switch (st) {
            case "1":
                appOpenStartTime = System.currentTimeMillis();
                break;
            case "2":
                if (appOpenStartTime != 0) {
                    duration = System.currentTimeMillis() - appOpenStartTime;
                    appOpenStartTime = 0;
                }
                break;
            case "3":
                appInstallStartTime = System.currentTimeMillis();
                break;
            case "4":
                if (appInstallStartTime != 0) {
                    duration = System.currentTimeMillis() - appInstallStartTime;
                    appInstallStartTime = 0;
                }
                break;
            case "10":
                appDownloadStartTime = System.currentTimeMillis();
                break;
            case "11":
                if (appDownloadStartTime != 0) {
                    duration = System.currentTimeMillis() - appDownloadStartTime;
                    appDownloadStartTime = 0;
                }
                break;
        }

        map.put("uri", redirectReport.uri);
        map.put("s", redirectReport.sessionId);
        map.put("mt", redirectReport.mimeType);
        map.put("anid", "" + redirectReport.appId);

        // Fields joined with "" + turn a null into the string "null", while uri, s and mt are put
        // as they are.
        map.put("open_type", "" + redirectReport.openType);
        map.put("sta", "" + redirectReport.status);
        map.put("et", "" + redirectReport.errorType);
        map.put("ec", "" + redirectReport.errorCode);
        map.put("lt", "" + duration);
        map.put("pap", "" + redirectReport.pap);
        map.put("chr", "" + redirectReport.chr);
        DataReportShare.getInstance().addTask(reportUrl, map);
    }

}
