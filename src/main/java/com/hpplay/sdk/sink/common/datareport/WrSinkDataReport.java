/*
 * Forwards report records to BatchDataReport, choosing which call to make from the fields of a
 * ReportBean. It also passes connect session id lookups through to SinkDataReport. reportSDKError
 * builds an app_error record and sends it through the same addTask routing.
 */
package com.hpplay.sdk.sink.common.datareport;

import com.hpplay.sdk.sink.cloud.BatchDataReport;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * description:SDK数据上报包装类
 */
public class WrSinkDataReport {
    private static final String TAG = "SinkDataReport";
    private static WrSinkDataReport sInstance;

    private WrSinkDataReport() {
    }

    public static WrSinkDataReport getInstance() {
        if (sInstance == null) {
            synchronized (WrSinkDataReport.class) {
                if (sInstance == null) {
                    sInstance = new WrSinkDataReport();
                }
            }
        }
        return sInstance;
    }

    public void initCommonParams(String leboUserID) {
        BatchDataReport.getInstance().setLeboUserID(leboUserID);
    }

    /**
     * A null url sends only the params, together with the reportAuthSessionId flag; otherwise url
     * and params are sent without that flag. In both cases reportIndependent picks the
     * independent-task method over the plain addTask.
     */
    public void addTask(ReportBean reportBean) {
        if (reportBean == null) {
            return;
        }
        if (reportBean.url == null) {
            if (reportBean.reportIndependent) {
                BatchDataReport.getInstance().addIndependentTask(reportBean.params
                        , reportBean.reportAuthSessionId);
            } else {
                BatchDataReport.getInstance().addTask(reportBean.params
                        , reportBean.reportAuthSessionId);
            }
        } else {
            if (reportBean.reportIndependent) {
                BatchDataReport.getInstance().addIndependentTask(reportBean.url
                        , reportBean.params);
            } else {
                BatchDataReport.getInstance().addTask(reportBean.url
                        , reportBean.params);
            }
        }

    }

    public String getConnectSid(String uid) {
        return SinkDataReport.getInstance().getConnectSid(uid);
    }

    /**
     * SDK错误上传
     */
    public void reportSDKError(String errorType, int errorCode, String errorMessage) {
        // Only the error code is logged locally; the type and message go into the report params.
        SinkLog.i(TAG, "reportSDKError,errorCode: " + errorCode);
        Map<String, String> params = new HashMap<>();
        params.put("st", "app_error");
        params.put("error_type", errorType);
        params.put("error_code", errorCode + "");
        params.put("error_message", errorMessage);
        addTask(new ReportBean(params));
    }
}
