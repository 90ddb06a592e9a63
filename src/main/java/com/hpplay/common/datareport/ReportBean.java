package com.hpplay.common.datareport;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

/**
 * One report for DataReport: the request to send, who hears the answer, and the version of the
 * report format the server is told of (null when the url carries it).
 */
public class ReportBean {
    public AsyncHttpParameter httpParameter;
    public AsyncHttpRequestListener listener;
    public String encryptVersion;
}
