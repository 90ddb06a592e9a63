/*
 * Lazily created singleton that sends cast-process reports through DataReport.
 * reportDataWithCommon turns the params into a query-string body, optionally prefixed by
 * buildCommonParams. A params key "ipl" switches the request method to 1, and the st, sn, s and
 * uri values are kept in public fields. sendReportBean drops every report while the static switch
 * is off. Otherwise it ensures a Connection: close header, marks encryption version 2.1 and hands
 * the bean to DataReport. The uid, surveyId and hostId values are read once in the constructor, so
 * refreshUserInfo and refreshHostId must be called to pick up changes.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 投屏过程的数据上报
 */

public class CloudDataReporter2 {
    private static final String TAG = "DataReportShare";

    public Context context;
    private static CloudDataReporter2 instance;

    private String uid;
    public String surveyId;
    private String hostId;
    /**
     * Static and true by default; it gates every send, including beans passed straight to
     * sendReport.
     */
    private static boolean reportSwitch = true;

    private final int maxCacheBytes = 1024 * 1024;

    private SessionManager store;

    private CloudDataReporter2() {
        context = SinkUtils.getApplication();
        store = SessionManager.getInstance();
        uid = String.valueOf(LeboUtil.getUid(context));
        surveyId = store.getUid();
        hostId = store.getHid();
        // Field initialisers run before this constructor body, so defaultHeaders already exists
        // here even though it is declared further down.
        defaultHeaders.put("Connection", "close");
    }

    public static final String CODE_049 = "049";
    public static final String CODE_050 = "050";
    public static final String CODE_051 = "051";
    public static final String CODE_053 = "053";
    public static final String CODE_054 = "054";
    public static final String CODE_055 = "055";
    public static final String CODE_23000 = "23000";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CloudDataReporter2 getInstance() {
        if (instance == null) {
            instance = new CloudDataReporter2();
        }
        return instance;
    }

    public void setReportSwitch(boolean value) {
        SinkLog.i(TAG, "setReportSwitch,value:" + value);
        reportSwitch = value;
    }

    public String appSession = "";
    public String stateCode = "";
    public String serialNumber = "";
    public String sessionId = "";
    public String uri = "";

    private Map<String, String> defaultHeaders = new HashMap<>();

    /**
     * 上报数据
     */
    public void reportData(String url, Map<String, String> params) {
        reportDataWithCommon(url, params, true);
    }

    /**
     * 上报数据
     *
     * @param useCommonParams 是否拼接通用参数 appid uid surveyId等
     */
    public void reportDataWithCommon(String url, Map<String, String> params, boolean useCommonParams) {
        ReportBean bean = new ReportBean();
        AsyncHttpParameter httpParameter = null;
        if (useCommonParams) {
            // For example, common params "tid=...&br=X" and params {st=1} give
            // "tid=...&br=X&st=1".
            httpParameter = new AsyncHttpParameter(url, buildCommonParams() + "&" + SinkUtils.mapToQueryString(params));
        } else {
            httpParameter = new AsyncHttpParameter(url, SinkUtils.mapToQueryString(params));
        }
        // Only the presence of the key matters; its value is ignored.
        if (params != null && params.containsKey("ipl")) {
            httpParameter.in.requestMethod = 1;
            SinkLog.i(TAG, "addTask,post request");
        }
        bean.httpParameter = httpParameter;
        if (params != null) {
            // These fields are overwritten by each report with non-null params. A missing key sets
            // the matching field to null.
            stateCode = params.get("st");
            serialNumber = params.get("sn");
            sessionId = params.get("s");
            uri = params.get("uri");
        }
        sendReport(bean);
    }

    public void sendReport(ReportBean bean) {
        sendReportBean(bean, true);
    }

    public void sendReportBean(ReportBean bean, boolean insertDefalutParameter) {
        if (reportSwitch) {
            // A bean's own header map gets Connection: close added. A bean without one is given
            // the shared defaultHeaders map itself, the same instance for every such bean.
            if (bean.httpParameter.in.requestHeaders != null) {
                bean.httpParameter.in.requestHeaders.put("Connection", "close");
            } else {
                bean.httpParameter.in.requestHeaders = defaultHeaders;
            }
            bean.encryptVersion = "2.1";
            DataReport.onDataReport(bean, insertDefalutParameter);
        }
    }

    public void refreshUserInfo() {
        uid = String.valueOf(LeboUtil.getUid(context));
        surveyId = store.getUid();
    }

    public void refreshHostId() {
        hostId = store.getHid();
    }

    public String buildCommonParams() {
        // Values are concatenated as-is, so a null field appears as the text "null". appSession
        // defaults to an empty string until set.
        String params = "tid=" + store.serverPort
                + "&u=" + uid
                + "&sur=" + surveyId
                + "&v=" + "2.1"
                + "&a=" + "1001"
                + "&as=" + appSession
                + "&sc=" + store.pendingUrl
                + "&rsv=" + SinkUtils.getSdkVersionString()
                + "&hid=" + hostId
                + "&rav=" + SinkUtils.getVersionCode(context)
                + "&sv=" + Build.VERSION.SDK_INT
                + "&j=" + store.getDeviceMode()
                + "&br=" + Build.BRAND;
        return params;
    }

    public String stripColons(String mac) {
        // For example "AA:BB:CC" becomes "AABBCC"; a null or empty MAC gives "".
        return TextUtils.isEmpty(mac) ? "" : mac.replace(":", "");
    }

    /***
     * 生成固定格式的参数
     *
     * @param in 视频推送原始参数
     */
    public String buildParamString(OutParameters in) {
        // Delegates entirely to SinkUtils.getSessionId.
        return SinkUtils.getSessionId(in);
    }
}
