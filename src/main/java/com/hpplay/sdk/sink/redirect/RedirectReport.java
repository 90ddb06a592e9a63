package com.hpplay.sdk.sink.redirect;

/**
 * One redirect event for RedirectDataReport: the cast (uri, sessionId, mimeType), the target app
 * (appId) and the outcome (status, errorType, errorCode).
 */
public class RedirectReport {
    public String uri;
    public String sessionId;
    public String mimeType;
    public String appId;
    public String openType;
    /** RedirectConstants.FLAG_ON when the step succeeded. */
    public String status;
    public String errorType;
    public String errorCode;
    public String pap;
    public String chr;

    /**
     * A report of a redirect check: its status ("1" passed, "2" failed), the error code that tells
     * why it failed, and the app it was for.
     */
    public static RedirectReport buildInfo(String status, String errorCode, String appId) {
        RedirectReport report = new RedirectReport();
        report.status = status;
        report.errorCode = errorCode;
        report.appId = appId;
        return report;
    }

    public String getInfo() {
        return "uri=" + uri + ",s=" + sessionId + ",mt=" + mimeType + ",anid=" + appId + ",open_type=" + openType
                + ",sta=" + status + ",et=" + errorType + ",ec=" + errorCode + ",pap=" + pap + ",chr=" + chr;
    }
}
