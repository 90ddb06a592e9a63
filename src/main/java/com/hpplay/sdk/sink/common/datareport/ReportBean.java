package com.hpplay.sdk.sink.common.datareport;

import java.util.Map;

/**
 * One statistics event for WrSinkDataReport: its fields, and where it goes. A null url sends it to
 * the batch report's default path; reportIndependent sends it alone instead of in a batch;
 * reportAuthSessionId adds the auth session id.
 */
public class ReportBean {
    public String url;
    public Map<String, String> params;
    public boolean reportIndependent;
    public boolean reportAuthSessionId;

    public ReportBean(Map<String, String> params) {
        this.params = params;
    }
}
