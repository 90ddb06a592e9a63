/*
 * Decides whether a cast should be handed to another app, installed or to be downloaded, and
 * reports each step. setRedirectConfig stores a parsed RedirectConfigBean in a static field.
 * getRedirectAppInfo picks the single entry whose NavLogic matches the cast's sender id and play
 * URL. redirectToApp then fills a RedirectBean, asks the Session's redirect listener to play or
 * download, and reports events through RedirectDataReport. RedirectResultControl later reports the
 * end of accepted requests, and checkRedirectUrl posts an encrypted count request whose reply goes
 * to RedirectCountListener.
 */
package com.hpplay.sdk.sink.redirect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RedirectManager {
    private static final String TAG = "RedirectManager";
    /**
     * volatile pairs with the double-checked lock in getInstance so other threads see a fully
     * built instance.
     */
    private volatile static RedirectManager instance;

    /**
     * Used as both the connect and the read timeout, in ms, by checkRedirectUrl.
     */
    private static final int HTTP_TIMEOUT_MS = 5000;
    private static final int RETRY_COUNT = 1;
    private static final int REQUEST_METHOD_GET = 0;

    /**
     * Reports the end events "11" and "4" for requests the listener accepted; it is built with
     * this manager.
     */
    public IRedirectAppResultControl resultControl = new RedirectResultControl(this);
    /**
     * Keyed by urlID; removeAppInfo drops an entry.
     */
    public HashMap<String, RedirectConfigBean.RedirectAppInfo> appInfoMap = new HashMap<>();

    /**
     * Static and replaced as a whole by setRedirectConfig; getRedirectAppInfo reads it.
     */
    private static RedirectConfigBean configBean;
    public static final int REPORT_STATE_REDIRECT = 1001;
    /**
     * Results of checkRedirectResult and redirectToApp. RESULT_NONE means no listener call was
     * made.
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_DOWNLOAD_NEEDED = 1;
    public static final int RESULT_DOWNLOAD_STARTED = 2;
    public static final int RESULT_PLAY_NEEDED = 3;
    public static final int RESULT_PLAYING = 4;

    public static RedirectManager getInstance() {
        if (instance == null) {
            synchronized (RedirectManager.class) {
                if (instance == null) {
                    instance = new RedirectManager();
                }
            }
        }

        return instance;
    }

    /**
     * True only when the package is installed and apkMinVersion is a nonzero number no greater
     * than the installed version code. Example: apkMinVersion "120" with version 125 installed
     * gives true, while "" or "abc" gives 0 and so false even when the app is installed. A missing
     * package makes getPackageInfo throw, which is caught and returns false.
     */
    public boolean isRedirectAppInstalled(Context context, RedirectConfigBean.RedirectAppInfo redirectAppInfo) {
        if (context == null || redirectAppInfo == null || TextUtils.isEmpty(redirectAppInfo.packetName)) {
            SinkLog.w(TAG, "isInstallRedirectApp,value is invalid");
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(redirectAppInfo.packetName, 0);
            long versionCode;
            // getLongVersionCode exists from API 28; the int versionCode is used on older
            // releases.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            int configAppVersionCode = Utils.isDigitsOnly(redirectAppInfo.apkMinVersion) ? Integer.parseInt(redirectAppInfo.apkMinVersion) : 0;

            SinkLog.i(TAG, "isInstallRedirectApp,configAppVersionCode: " + configAppVersionCode + " versionCode:" + versionCode);
            if (configAppVersionCode != 0 && versionCode >= configAppVersionCode) {
                SinkLog.i(TAG, "isInstallRedirectApp,had installed app,appID: " + redirectAppInfo.apkId);
                return true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return false;
    }


    /**
     * Needs the Session's mRedirectListener, the app info and the bean, otherwise it returns
     * RESULT_NONE. An installed app leads to onNotifyPlay and a missing one to
     * onNotifyDownloadApp. A true reply selects RESULT_PLAYING or RESULT_DOWNLOAD_STARTED, and
     * false selects the matching NEEDED code. With afterInstall set and the app still not
     * installed, no listener call is made and RESULT_NONE is returned.
     */
    private int checkRedirectResult(OutParameters outParameters, Context context, RedirectBean redirectBean, RedirectConfigBean.RedirectAppInfo redirectAppInfo, boolean afterInstall) {
        SinkLog.i(TAG, "checkRedirectResult,isPullAppAfterInstall: " + afterInstall);
        if (Session.getInstance().mRedirectListener != null && redirectAppInfo != null && redirectBean != null) {
            redirectBean.appType = Utils.isDigitsOnly(redirectAppInfo.apkId) ? Integer.parseInt(redirectAppInfo.apkId) : 0;
            redirectBean.metaData = outParameters.mediaAssets == null ? null : new String(outParameters.mediaAssets);
            redirectBean.appVersionCode = Utils.isDigitsOnly(redirectAppInfo.apkMinVersion) ? Integer.parseInt(redirectAppInfo.apkMinVersion) : 0L;
            redirectBean.appParam = redirectAppInfo.apkPara;

            if (isRedirectAppInstalled(context, redirectAppInfo)) {
                SinkLog.i(TAG, "checkRedirectResult,redirectBean: " + redirectBean.toString());
                if (Session.getInstance().mRedirectListener.onNotifyPlay(redirectBean)) {
                    return RESULT_PLAYING;
                } else {
                    return RESULT_PLAY_NEEDED;
                }
            } else {
                if (!afterInstall) {
                    if (Session.getInstance().mRedirectListener.onNotifyDownloadApp(redirectBean)) {
                        return RESULT_DOWNLOAD_STARTED;
                    } else {
                        return RESULT_DOWNLOAD_NEEDED;
                    }
                }
            }
        }

        return RESULT_NONE;
    }

    /**
     * First attempt, made before any install.
     */
    public int redirectToApp(Context context, OutParameters outParameters, RedirectConfigBean.RedirectAppInfo redirectAppInfo) {
        return redirectToApp(context, outParameters, redirectAppInfo, false);
    }


    /**
     * openType is 0 for a retry after install and 1 otherwise. When the listener returns false,
     * the start and end events are reported back to back with status FLAG_OFF, so lt is near 0.
     * RESULT_NONE reports nothing.
     */
    public int redirectToApp(Context context, OutParameters outParameters, RedirectConfigBean.RedirectAppInfo redirectAppInfo, boolean afterInstall) {
        RedirectBean bean = new RedirectBean();
        // A non-numeric apkId gives appType 0.
        bean.appType = Utils.isDigitsOnly(redirectAppInfo.apkId) ? Integer.parseInt(redirectAppInfo.apkId) : 0;
        bean.url = outParameters.getPlayUrl();
        bean.sessionKey = Utils.getSessionID(outParameters);
        bean.key = outParameters.urlID;
        bean.mineType = "" + outParameters.mimeType;
        if (afterInstall) {
            bean.openType = 0;
        } else {
            bean.openType = 1;
        }

        int result = checkRedirectResult(outParameters, context, bean, redirectAppInfo, afterInstall);
        SinkLog.i(TAG, "isRedirectToOtherApp,checkRedirectResult " + result);

        RedirectReport report = new RedirectReport();
        report.appId = redirectAppInfo.apkId;
        report.mimeType = "" + outParameters.mimeType;
        report.sessionId = Utils.getSessionID(outParameters);
        report.uri = outParameters.urlID;

        switch (result) {
            // Listener declined to play: start "3" and end "4" are sent together.
            case RESULT_PLAY_NEEDED:
                report.status = RedirectConstants.FLAG_OFF;
                RedirectDataReport.getInstance().reportAppRedirect("3", report);
                RedirectDataReport.getInstance().reportAppRedirect("4", report);
                break;
            // The end "4" is sent later by RedirectResultControl.setAppOpenResult.
            case RESULT_PLAYING:
                RedirectDataReport.getInstance().reportAppRedirect("3", report);
                break;
            // The end "11" is sent later by RedirectResultControl.setAppDownloadResult.
            case RESULT_DOWNLOAD_STARTED:
                if (!afterInstall) {
                    RedirectDataReport.getInstance().reportAppRedirect("10", report);
                }
                break;
            // Listener declined the download: start "10" and end "11" are sent together.
            case RESULT_DOWNLOAD_NEEDED:
                if (!afterInstall) {
                    report.status = RedirectConstants.FLAG_OFF;
                    RedirectDataReport.getInstance().reportAppRedirect("10", report);
                    RedirectDataReport.getInstance().reportAppRedirect("11", report);
                }
                break;
        }

        return result;
    }

    /**
     * Fills mimeType, uri and sessionId from outParameters, overwriting any values already in the
     * report. Passing null creates an empty report.
     */
    public void reportRedirect(String st, OutParameters outParameters, RedirectReport redirectReport) {
        if (redirectReport == null) {
            redirectReport = new RedirectReport();
        }

        redirectReport.mimeType = "" + outParameters.mimeType;
        redirectReport.uri = outParameters.urlID;
        redirectReport.sessionId = Utils.getSessionID(outParameters);

        RedirectDataReport.getInstance().reportAppRedirect(st, redirectReport);
    }

    /**
     * Sets the URL used by every later report.
     */
    public void setDataReportUrl(String url) {
        SinkLog.debug(TAG, "setDataReportUrl," + url);
        RedirectDataReport.getInstance().setReportUrl(url);
    }

    /**
     * An empty value keeps the previous config. Otherwise parse's result replaces it, and that
     * result is never null here because parse returns null only for empty input.
     */
    public void setRedirectConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.i(TAG, "setRedirectConfig,value is invalid");
            return;
        }

        SinkLog.i(TAG, "setRedirectConfig,value: " + value);
        configBean = RedirectConfigBean.parse(value);
    }


    /**
     * Walks apkInfoList in order and returns the one entry whose rules match. A second match ends
     * the walk with null, as does a missing config or an empty list. Entries with a blacklisted
     * uid or no navCondition are skipped.
     */
    public RedirectConfigBean.RedirectAppInfo getRedirectAppInfo(OutParameters outParameters) {
        if (outParameters == null || configBean == null || configBean.data == null
                || configBean.data.apkInfoList == null || configBean.data.apkInfoList.size() == 0) {
            SinkLog.i(TAG, "getRedirectAppInfo,value is invalid");
            return null;
        }

        SinkLog.i(TAG, "getRedirectAppInfo: size: " + configBean.data.apkInfoList.size());
        RedirectConfigBean.RedirectAppInfo redirectAppInfo = null;
        // 同时匹配到多个应用时不跳转
        for (RedirectConfigBean.RedirectAppInfo info : configBean.data.apkInfoList) {
            // The session uid is tested by substring containment in the raw uidLimit string.
            if (!TextUtils.isEmpty(info.uidLimit) && info.uidLimit.contains(Session.getInstance().getUid())) {
                SinkLog.w(TAG, "getRedirectAppInfo," + info.apkId + " ,uid is black");
                continue;
            }
            if (info.navLogic == null || TextUtils.isEmpty(info.navLogic.navCondition)) {
                SinkLog.i(TAG, "getRedirectAppInfo,navCondition value is invalid 1");
                continue;
            }

            // A navCondition containing both "0" and "1" combines the sender and URL tests. Logic
            // "1" needs both tests to pass, "0" needs either, and any other value skips the entry.
            // Example: "0,1" with logic "0" matches when only the sender id agrees.
            if (info.navLogic.navCondition.contains("0") && info.navLogic.navCondition.contains("1")) {
                if (TextUtils.isEmpty(info.navLogic.navConditionLogic)) {
                    SinkLog.w(TAG, "getRedirectAppInfo,appID,navConditionLogic is invalid");
                    continue;
                }
                if (RedirectConstants.VALUE_TRUE.equalsIgnoreCase(info.navLogic.navConditionLogic)) {
                    if (isValidSenderAppId(outParameters.sourceChannel, info) && isValidUrl(outParameters.getPlayUrl(), info)) {
                        if (redirectAppInfo != null) {
                            SinkLog.w(TAG, "getRedirectAppInfo,more appInfo 3");
                            return null;
                        }
                    } else {
                        continue;
                    }
                } else if (RedirectConstants.VALUE_FALSE.equalsIgnoreCase(info.navLogic.navConditionLogic)) {
                    if (isValidSenderAppId(outParameters.sourceChannel, info) || isValidUrl(outParameters.getPlayUrl(), info)) {
                        if (redirectAppInfo != null) {
                            SinkLog.w(TAG, "getRedirectAppInfo,more appInfo 4");
                            return null;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                // Reached only when the combined test passed and no earlier entry matched.
                redirectAppInfo = info;
            } else if (info.navLogic.navCondition.contains("0")) {
                if (isValidSenderAppId(outParameters.sourceChannel, info)) {
                    if (redirectAppInfo != null) {
                        SinkLog.w(TAG, "getRedirectAppInfo,more appInfo 1");
                        return null;
                    }

                    redirectAppInfo = info;
                }
            } else if (info.navLogic.navCondition.contains("1")) {
                if (isValidUrl(outParameters.getPlayUrl(), info)) {
                    if (redirectAppInfo != null) {
                        SinkLog.w(TAG, "getRedirectAppInfo,more appInfo 2");
                        return null;
                    }
                    redirectAppInfo = info;
                }
            }
        }

        return redirectAppInfo;
    }


    /**
     * Fails for an empty sender id, even when the config holds the "-1" wildcard. Otherwise it
     * matches "-1" or an id equal ignoring case; for example, sender "abc" against "ABC" passes.
     */
    private boolean isValidSenderAppId(String senderAppID, RedirectConfigBean.RedirectAppInfo redirectAppInfo) {
        if (TextUtils.isEmpty(senderAppID) ||
                !(RedirectConstants.FLAG_UNSET.equalsIgnoreCase(redirectAppInfo.navLogic.navSenderAppidstr) ||
                        senderAppID.equalsIgnoreCase(redirectAppInfo.navLogic.navSenderAppidstr))) {
            SinkLog.i(TAG, "isValidSenderAppID,false, appID:" + redirectAppInfo.apkId);
            return false;
        }

        SinkLog.i(TAG, "isValidSenderAppID,true" + redirectAppInfo.apkId);
        return true;
    }

    /**
     * Both a host test and a marker test must pass. For the host, an empty navUrlHost accepts any
     * host; otherwise the URL's host must contain one comma-separated entry, so host
     * "v.example.com" against "example.com,cdn.net" passes. For the marker, an empty navUrlMarker
     * accepts; otherwise the whole URL must contain one entry. An empty URL always fails, and so
     * do an unparsable URL or a missing host when navUrlHost is set.
     */
    private boolean isValidUrl(String url, RedirectConfigBean.RedirectAppInfo redirectAppInfo) {
        if (TextUtils.isEmpty(url)) {
            SinkLog.i(TAG, "isValidUrl,value is invalid");
            return false;
        }

        boolean isValidUrlHost = false;
        if (TextUtils.isEmpty(redirectAppInfo.navLogic.navUrlHost)) {
            isValidUrlHost = true;
        } else {
            try {
                URL urlHost = new URL(url);
                String host = urlHost.getHost();
                if (TextUtils.isEmpty(host)) {
                    return false;
                }

                // String.split drops trailing empty strings, so "a,b," yields two entries.
                String[] hosts = redirectAppInfo.navLogic.navUrlHost.split(RedirectConstants.LIST_SEPARATOR);
                for (String urlHost2 : hosts) {
                    if (host.contains(urlHost2)) {
                        isValidUrlHost = true;
                        break;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return false;
            }
        }

        if (!isValidUrlHost) {
            SinkLog.i(TAG, "isValidUrl,domain host is invalid, appID:" + redirectAppInfo.apkId);
            return false;
        }

        boolean isValidUrlMarker = false;
        if (!TextUtils.isEmpty(redirectAppInfo.navLogic.navUrlMarker)) {
            String[] markers = redirectAppInfo.navLogic.navUrlMarker.split(RedirectConstants.LIST_SEPARATOR);
            for (String s : markers) {
                if (url.contains(s)) {
                    isValidUrlMarker = true;
                    break;
                }
            }
        } else {
            isValidUrlMarker = true;
        }

        return isValidUrlMarker;
    }

    /**
     * Posts uid, appId and packageName, encrypted by HttpEncrypt, to the URL in value with one try
     * and 5 s timeouts. The same HttpEncrypt, the cast, the app info and the callback go to
     * RedirectCountListener, which handles the reply.
     */
    public void checkRedirectUrl(OutParameters outParameters, RedirectConfigBean.RedirectAppInfo redirectAppInfo, String value, RedirectCallback callback) {
        SinkLog.i(TAG, "checkRedirectUrl");
        String paramsTmp;
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", session.getUid());
        params.put("appId", session.mAppId);
        params.put("packageName", redirectAppInfo.packetName);

        paramsTmp = Utils.getMapParams(params);
        SinkLog.i(TAG, "checkRedirectUrl,url: " + value + "?" + paramsTmp);

        HttpEncrypt httpEncrypt = new HttpEncrypt();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(value, httpEncrypt.encode(paramsTmp));
        httpParameter.in.requestMethod = 1;
        httpParameter.in.connectTimeout = HTTP_TIMEOUT_MS;
        httpParameter.in.readTimeout = HTTP_TIMEOUT_MS;
        httpParameter.in.tryCount = RETRY_COUNT;
        httpParameter.in.requestHeaders = httpEncrypt.buildHeader();

        RedirectCountListener redirectCountListener = new RedirectCountListener(this, httpEncrypt, outParameters, redirectAppInfo, callback);
        AsyncManager.getInstance().exeHttpTaskMainCallback("rqRedirectCount", httpParameter, redirectCountListener);
    }

    public void removeAppInfo(String urlID) {
        SinkLog.i(TAG, "clear,urlID: " + urlID);
        appInfoMap.remove(urlID);
    }

    /**
     * Result hook carried through checkRedirectUrl to RedirectCountListener.
     */
    public interface RedirectCallback {
        void onResult(boolean value, String type);
    }
}
