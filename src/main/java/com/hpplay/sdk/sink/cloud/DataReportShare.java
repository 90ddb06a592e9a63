/*
 * Builds and queues HTTP analytics reports. A singleton caches identity values (the two uid forms
 * and the hid) from Session when it is created; updateUID and updateHID refresh them. A report map
 * is turned into a query string, optionally prefixed with the common parameters from
 * getPreParameter, converted by Utils.getJsonParams, and then finished by addTask(ReportBean).
 * That last step adds the Connection: close header, version and app id, and hands the bean to
 * DataReport. The static switch gates all sending, and the public last-report fields hold st, sn,
 * s and uri from the latest map-based report.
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
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DataReportShare {
    private static final String TAG = "DataReportShare";
    private final int ENV_MAX_REPORT_LENGTH = 1024 * 1024;
    /**
     * Static and checked only in addTask(ReportBean). When it is false, every report is dropped at
     * that point, after the last-report fields have already been updated.
     */
    private static boolean mReportSwitch = true;

    public Context mContext;
    public String mUid64;
    private String mUid32;
    private String mHid;
    private Session mSession;
    private static DataReportShare sInstance;
    /**
     * 0 means no auth session has been assigned yet; the first use stores the current time in
     * milliseconds.
     */
    private AtomicLong authSessionId = new AtomicLong(0);

    /**
     * These are set only by the map-based addTask when params is non-null. A key absent from the
     * map sets its field to null.
     */
    public String mLastST = "";
    public String mLastSN = "";
    public String mLastSessionId = "";
    public String mLastUri = "";
    /**
     * Volatile for the double-checked lazy initialization in getLaunchId.
     */
    private volatile String mLaunchID = "";
    /**
     * This single map becomes the headers of each bean that arrives without headers, so those
     * requests all share the same object.
     */
    private Map<String, String> mConnectHeader = new HashMap<String, String>();

    /**
     * The context and Session must be available here, because the uid and hid are read once and
     * then cached until updateUID or updateHID is called.
     */
    private DataReportShare() {
        mContext = Utils.getApplication();
        mSession = Session.getInstance();
        mUid32 = String.valueOf(LeboUtil.getUid(mContext));
        mUid64 = mSession.getUid();
        mHid = mSession.getHid();
        mConnectHeader.put("Connection", "close");
    }

    public static synchronized DataReportShare getInstance() {
        if (sInstance == null) {
            sInstance = new DataReportShare();
        }
        return sInstance;
    }

    public void setReportSwitch(boolean value) {
        SinkLog.i(TAG, "setReportSwitch,value:" + value);
        mReportSwitch = value;
    }

    public void addTask(String uri, Map<String, String> params) {
        addTask(uri, params, true, null);
    }

    public void addTask(String uri, Map<String, String> params, AsyncHttpRequestListener httpRequestListener) {
        addTask(uri, params, true, httpRequestListener);
    }

    /**
     * When editPreParams is true, the common prefix is added here. The call below passes false so
     * the prefix is not added a second time.
     */
    public void addTask(String uri, Map<String, String> params, boolean editPreParams, AsyncHttpRequestListener httpRequestListener) {
        ReportBean requestBean = new ReportBean();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(uri, getParams(editPreParams, params));
        // request method 1: parameters go in the url
        httpParameter.in.requestMethod = 1;
        requestBean.listener = httpRequestListener;
        requestBean.httpParameter = httpParameter;

        if (params != null) {
            mLastST = params.get("st");
            mLastSN = params.get("sn");
            mLastSessionId = params.get("s");
            mLastUri = params.get("uri");
        }

        addTaskConvertToJSON(false, requestBean);
    }

    /**
     * With a prefix, the result is the prefix string, an ampersand, then whatever
     * Utils.getMapParams makes of the map.
     */
    public String getParams(boolean editPreParams, Map<String, String> params) {
        String stringParameter = "";
        if (editPreParams) {
            stringParameter = getPreParameter()
                    + "&" + Utils.getMapParams(params);
        } else {
            stringParameter = Utils.getMapParams(params);
        }
        return stringParameter;
    }

    /**
     * The entry point for beans built elsewhere: with editPreParams true, the common prefix is put
     * in front of the bean's existing params string before the JSON conversion.
     */
    public void addTaskConvertToJSON(boolean editPreParams, ReportBean requestBean) {
        String p = requestBean.httpParameter.in.params;
        if (editPreParams) {
            p = getPreParameter() + "&" + requestBean.httpParameter.in.params;
        }
        p = Utils.getJsonParams(p);
        requestBean.httpParameter.in.params = p;
        addTask(requestBean);
    }

    public void addTask(ReportBean requestBean) {
        if (!mReportSwitch) { // 重点：根据开关决定是否进行上报
            return;
        }
        // Beans with their own headers keep them, with Connection forced to close; beans without
        // headers get the shared map.
        if (requestBean.httpParameter.in.requestHeaders != null) {
            requestBean.httpParameter.in.requestHeaders.put("Connection", "close");
        } else {
            requestBean.httpParameter.in.requestHeaders = mConnectHeader;
        }
        // For method 1, a "?" is appended unless the URL already ends in one, then "v=2.1&sc="
        // plus the app id. For example, a URL ending in "/report" becomes
        // "/report?v=2.1&sc=<appId>". Every other method sets encryptVersion to "2.1" instead.
        if (requestBean.httpParameter.in.requestMethod == 1) {
            String url = requestBean.httpParameter.in.requestUrl;
            if (!TextUtils.isEmpty(url)) {
                if (!url.endsWith("?")) {
                    requestBean.httpParameter.in.requestUrl = requestBean.httpParameter.in.requestUrl + "?";
                }
                requestBean.httpParameter.in.requestUrl = requestBean.httpParameter.in.requestUrl + "v=2.1&sc=" + Session.getInstance().mAppId;
            }
        } else {
            requestBean.encryptVersion = "2.1";
        }

        DataReport.onDataReport(requestBean, true);
    }

    /**
     * Only prefixes built after this call see the new uid values.
     */
    public void updateUID() {
        mUid32 = String.valueOf(LeboUtil.getUid(mContext));
        mUid64 = mSession.getUid();
    }

    public void updateHID() {
        mHid = mSession.getHid();
    }

    /**
     * Built afresh on each call so that lts, network type, vip type and lbid are current. vip type
     * and lbid fall back to 0 and "" when they are unset, and network_carrier and user_type are
     * always sent empty.
     */
    public String getPreParameter() {
        StringBuffer preParameter = new StringBuffer();
        preParameter.append("tid=").append(mSession.mTID);
        preParameter.append("&u=").append(mUid32);
        preParameter.append("&sur=").append(mUid64);
        preParameter.append("&v=").append("2.1");
        preParameter.append("&a=").append("1001");
        // false keeps the current auth session instead of starting a new one.
        preParameter.append("&as=").append(getAuthSession(false));
        preParameter.append("&sc=").append(mSession.mAppId);
        preParameter.append("&rsv=").append(Utils.getAllVersion());
        preParameter.append("&hid=").append(mHid);
        preParameter.append("&rav=").append(Utils.getVersionCode(mContext));
        preParameter.append("&sv=").append(Build.VERSION.SDK_INT);
        preParameter.append("&j=").append(mSession.getModel());
        preParameter.append("&br=").append(DeviceProperties.getBrand());
        preParameter.append("&dbo=").append(DeviceProperties.getMode());
        preParameter.append("&dbr=").append(DeviceProperties.getBrand());
        preParameter.append("&dfa=").append(DeviceProperties.getManufacturer());
        preParameter.append("&network_carrier=");
        preParameter.append("&user_type=");
        preParameter.append("&vip_type=").append(Preference.getInstance().getInt("sink_vip_type", 0));
        preParameter.append("&lbid=").append(Preference.getInstance().getString("user_id", ""));
        preParameter.append("&network_type=").append(NetworkUtils.getNetType(Utils.getApplication()));
        preParameter.append("&promotion_channel_id=").append(Utils.getPromoteChannelID());
        preParameter.append("&lts=").append(System.currentTimeMillis());
        return preParameter.toString();
    }

    /**
     * Removes every colon; for example, "AA:BB:CC" becomes "AABBCC". A null or empty input gives
     * "".
     */
    public String getNoneColonValue(String preValue) {
        if (TextUtils.isEmpty(preValue)) {
            return "";
        }
        return preValue.replace(":", "");
    }

    public String getSessionID(OutParameters parameters) {
        return Utils.getSessionID(parameters);
    }

    /**
     * Double-checked locking makes the id an MD5 of the current time concatenated with the uid,
     * computed once per instance and then reused.
     */
    public String getLaunchId() {
        if (TextUtils.isEmpty(mLaunchID)) {
            synchronized (this) {
                if (TextUtils.isEmpty(mLaunchID)) {
                    mLaunchID = EncryptUtil.md5EncryData(System.currentTimeMillis() + Session.getInstance().getUid());
                }
            }
        }
        return mLaunchID;
    }

    /**
     * When isLeboApk is set, the launch id is returned and update is ignored. Otherwise update
     * resets the value to 0, and compareAndSet ensures that only one thread's timestamp wins when
     * several see 0 at once.
     */
    public String getAuthSession(boolean update) {
        if (ConfigControl.isLeboApk) {
            return getLaunchId();
        }
        if (update) {
            authSessionId.set(0);
        }
        if (authSessionId.get() == 0) {
            authSessionId.compareAndSet(0, System.currentTimeMillis());
        }
        return String.valueOf(authSessionId);
    }
}
