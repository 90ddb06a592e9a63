/*
 * Thin singleton front for data reporting. It forwards report beans to the batch reporter,
 * choosing the queue and the entry point by whether the bean has a URL and whether it is marked
 * independent. Session ids are looked up through the cloud reporter. Error reports are built as a
 * field map and sent through the same addTask path.
 */
package com.hpplay.sdk.sink.common.datareport;

import com.hpplay.sdk.sink.cloud.BatchDataReport;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class WrSinkDataReport {
    private static final String TAG = ("SinkDataReport");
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

    public void initCommonParams(String userId) {
        BatchDataReport.getInstance().setLeboUserID(userId);
    }

    /**
     * Four routes: with no URL the params go out with the auth-session flag, with a URL they go to
     * that URL, and in either case reportIndependent picks the independent queue over the normal
     * one. A null bean is ignored.
     */
    public void addTask(ReportBean data) {
        if (data != null) {
            if (data.url == null) {
                if (data.reportIndependent) {
                    BatchDataReport.getInstance().addIndependentTask(data.params, data.reportAuthSessionId);
                } else {
                    BatchDataReport.getInstance().addTask(data.params, data.reportAuthSessionId);
                }
            } else {
                if (data.reportIndependent) {
                    BatchDataReport.getInstance().addIndependentTask(data.url, data.params);
                } else {
                    BatchDataReport.getInstance().addTask(data.url, data.params);
                }
            }
        }
    }

    public String getConnectSid(String key) {
        return CloudDataReport.getInstance().getConnectSid(key);
    }

    /**
     * The "st" field tags this map as an app error. It travels through addTask like any other
     * bean.
     */
    public void reportSDKError(String type, int errorcode, String error_message) {
        SinkLog.i(TAG, "reportSDKError,errorCode: " + errorcode);
        Map<String, String> data = new HashMap<>();
        data.put("st", "app_error");
        data.put("error_type", type);
        data.put("error_code", "" + errorcode);
        data.put("error_message", error_message);
        addTask(new ReportBean(data));
    }
}
