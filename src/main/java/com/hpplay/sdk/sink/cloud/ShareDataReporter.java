/*
 * Builds data-report requests and sends them through DataReport from one lazily created instance.
 * reportWithParams turns a parameter map, plus optional device and session fields, into a query
 * string. prepareParams converts that string to JSON through Utils, and sendReport sets the
 * headers and version marker before handing the request off. A static switch suppresses every
 * send, and the identity fields captured at construction change only through refreshUid and
 * refreshHid.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ShareDataReporter {
    private static final String TAG = "DataReportShare";
    /**
     * Static, so setReportSwitch on the single instance affects every report.
     */
    private static boolean reportEnabled = true;
    public Context context;
    private Session session;
    public String uid;
    private String uidString;
    private String hid;
    private final int MAX_BUFFER_SIZE = 1024 * 1024;//1M
    private static ShareDataReporter instance;
    /**
     * Zero means no seed yet; getTimeSeedId fills it with the current time in milliseconds.
     */
    private AtomicLong timeSeed = new AtomicLong(0);

    public String stCode = "";
    public String snCode = "";
    public String sCode = "";
    public String reportUri = "";
    private volatile String sessionSeed = "";

    private ShareDataReporter() {
        context = Utils.getApplication();
        session = Session.getInstance();
        uidString = String.valueOf(LeboUtil.getUid(context));
        uid = session.getUid();
        hid = session.getHid();
        // defaultHeaders is declared at the end of the class, but its field initializer runs
        // before this constructor body, so it is not null here.
        defaultHeaders.put("Connection", "close");
    }

    public static synchronized ShareDataReporter getInstance() {
        if (instance == null) {
            instance = new ShareDataReporter();
        }
        return instance;
    }

    public void setReportSwitch(boolean reportSwitch) {
        SinkLog.i(TAG, "setReportSwitch,value:" + reportSwitch);
        reportEnabled = reportSwitch;
    }

    public void reportDefault(String url, Map<String, String> params) {
        reportWithParams(url, params, true, null);
    }

    public void reportWithListener(String url, Map<String, String> params, AsyncHttpRequestListener httpRequestListener) {
        reportWithParams(url, params, true, httpRequestListener);
    }

    /**
     * Common fields are added here through buildQueryParams, so prepareParams is called with false
     * to avoid adding them twice. The st, sn, s and uri values are copied into public fields and
     * overwrite the previous report's values; a missing key stores null.
     */
    public void reportWithParams(String url, Map<String, String> params, boolean isAddCommons, AsyncHttpRequestListener httpRequestListener) {
        ReportBean reportBean = new ReportBean();
        String allParams = buildQueryParams(isAddCommons, params);
        AsyncHttpParameter encryptParam = new AsyncHttpParameter(url, allParams);
        encryptParam.in.requestMethod = 1;

        reportBean.listener = httpRequestListener;
        reportBean.httpParameter = encryptParam;
        if (params != null) {
            stCode = params.get("st");
            snCode = params.get("sn");
            sCode = params.get("s");
            reportUri = params.get("uri");
        }
        prepareParams(false, reportBean);
    }

    public String buildQueryParams(boolean isAddCommons, Map<String, String> params) {
        String allParams = "";
        if (isAddCommons) {
            allParams = buildCommonParams() + "&";
        }
        allParams += Utils.getMapParams(params);
        return allParams;
    }

    public void prepareParams(boolean isAddCommons, ReportBean reportBean) {
        String allParams = reportBean.httpParameter.in.params;
        if (isAddCommons) {
            allParams = buildCommonParams() + "&" + reportBean.httpParameter.in.params;
        }
        reportBean.httpParameter.in.params = Utils.getJsonParams(allParams);
        sendReport(reportBean);
    }

    public void sendReport(ReportBean reportBean) {
        if (!reportEnabled) {
            return;
        }
        // A caller's header map gets Connection: close added. Otherwise the shared defaultHeaders
        // map is attached, and that is the same object for every report.
        if (reportBean.httpParameter.in.requestHeaders != null) {
            reportBean.httpParameter.in.requestHeaders.put("Connection", "close");
        } else {
            reportBean.httpParameter.in.requestHeaders = defaultHeaders;
        }
        // Method 1 appends the version and app id to the URL and adds ? if it is absent. Example:
        // a URL ending in /conn gains ?v=2.1&sc= plus the app id, while one already ending in ?
        // gains only the query. Other methods carry the version in encryptVersion instead.
        if (reportBean.httpParameter.in.requestMethod == 1) {
            String url = reportBean.httpParameter.in.requestUrl;
            if (!TextUtils.isEmpty(url)) {
                if (!url.endsWith("?")) {
                    reportBean.httpParameter.in.requestUrl = reportBean.httpParameter.in.requestUrl + "?";
                }
                reportBean.httpParameter.in.requestUrl = reportBean.httpParameter.in.requestUrl + "v=2.1&sc=" + Session.getInstance().mAppId;
            }
        } else {
            reportBean.encryptVersion = "2.1";
        }
        DataReport.onDataReport(reportBean, true);
    }

    public void refreshUid() {
        uidString = String.valueOf(LeboUtil.getUid(context));
        uid = session.getUid();
    }

    public void refreshHid() {
        hid = session.getHid();
    }

    /**
     * The as field comes from getTimeSeedId(false), so the seed stays the same across reports
     * until some caller asks for a new one.
     */
    public String buildCommonParams() {
        return "tid=" + session.mTID + "&u=" + uidString + "&sur=" + uid + "&v=2.1" +
                "&a=1001&as=" + getTimeSeedId(false) + "&sc=" + session.mAppId + "&rsv=" + Utils.getAllVersion() + "" + "&hid=" + hid +
                "&rav=" + Utils.getVersionCode(context) + "&sv=" + Build.VERSION.SDK_INT + "&j=" + session.getModel() +
                "&br=" + DeviceProperties.getBrand() + "&dbo=" + DeviceProperties.getMode() + "&dbr=" + DeviceProperties.getBrand() +
                "&dfa=" + DeviceProperties.getManufacturer() + "&network_carrier=&user_type=&vip_type=" +
                Preference.getInstance().getInt("sink_vip_type", 0) + "&lbid=" + Preference.getInstance().getString("user_id", "") +
                "&network_type=" + NetworkUtils2.getNetType(Utils.getApplication()) + "&promotion_channel_id=" + Utils.getPromoteChannelID();
    }

    /**
     * Example: aa:bb:cc becomes aabbcc; null or empty input gives an empty string.
     */
    public String stripColons(String mac) {
        if (TextUtils.isEmpty(mac)) return "";
        return mac.replace(":", "");
    }

    public String getSessionIdOf(OutParameters outParameters) {
        return Utils.getSessionID(outParameters);
    }

    /**
     * Double-checked lazy initialization on the volatile field: the MD5 of the time plus the uid
     * is computed once per instance and reused afterwards.
     */
    public String getSessionSeed() {
        if (TextUtils.isEmpty(sessionSeed)) {
            synchronized (this) {
                if (TextUtils.isEmpty(sessionSeed)) {
                    sessionSeed = EncryptUtil.md5EncryData(System.currentTimeMillis() + Session.getInstance().getUid());
                }
            }
        }
        return sessionSeed;
    }

    /**
     * Vendor builds ignore isNew and use the session seed. Otherwise isNew resets the seed to
     * zero, and compareAndSet lets only one concurrent caller install the time, so every caller
     * sees one value. Example: a first call at 1700 ms returns 1700, and later calls keep
     * returning it until isNew is true.
     */
    public String getTimeSeedId(boolean isNew) {
        String seedId;
        if (ConfigControl.isVendorApk) {
            seedId = getSessionSeed();
        } else {
            if (isNew) {
                timeSeed.set(0);
            }
            if (timeSeed.get() == 0) {
                timeSeed.compareAndSet(0, System.currentTimeMillis());
            }
            seedId = String.valueOf(timeSeed);
        }
        return seedId;
    }

    private Map<String, String> defaultHeaders = new HashMap<String, String>();
}
