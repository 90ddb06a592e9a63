/*
 * Sends third-party ad monitoring pings. A monitor URL has placeholder tokens such as __UID__
 * replaced with session, device and ad values, then goes out once through AsyncManager with the
 * ad's user agent as a header. reportAd covers show and end events and reportToast covers clicks;
 * both share replaceMacro and sendPing.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyReporter {
    private final String LOG_TAG = "AD_ThirdReporter";
    /**
     * Each macro is a literal token searched for in the monitor URL and replaced wherever it
     * appears.
     */
    private static final String IP_MACRO = "__IP__";
    private static final String MAC_MACRO = "__MAC__";
    private static final String DURATION_MACRO = "__DURATION__";
    private static final String UID_MACRO = "__UID__";// uid
    private static final String HID_MACRO = "__HID__";// hid
    private static final String CID_MACRO = "__CID__";// cid
    private static final String ADS_MACRO = "__ADS__";
    private static final String APPID_MACRO = "__APPID__";
    private static final int MAX_TRY_COUNT = 3;

    /**
     * Reset to 0 at the start of each reportAd; the listener created in sendPing receives this
     * instance.
     */
    private int retryCount;

    public ThirdPartyReporter() {
        retryCount = 0;
    }

    /**
     * An empty URL returns before any lookup. adInfoBean must be non-null, since its creativeId
     * and sessionId are read. __DURATION__ is filled only for an end report (append true).
     */
    public void reportAd(Context mContext, ADInfo adInfoBean,
                         String reportUrl, boolean append, int duration) {
        if (TextUtils.isEmpty(reportUrl)) {
            SinkLog.w(LOG_TAG, "reportShowAD ignore,reason: monitor url is empty");
            return;
        }
        retryCount = 0;
        Session session = Session.getInstance();
        reportUrl = replaceMacro(IP_MACRO, Session.getInstance().getIPAddress(mContext), reportUrl);
        // The MAC token gets the hashed form from getHashedMac, not the raw address.
        reportUrl = replaceMacro(MAC_MACRO, getHashedMac(mContext), reportUrl);
        reportUrl = replaceMacro(UID_MACRO, session.getUid(), reportUrl);
        reportUrl = replaceMacro(HID_MACRO, session.getHid(), reportUrl);
        reportUrl = replaceMacro(CID_MACRO, String.valueOf(adInfoBean.creativeId), reportUrl);
        reportUrl = replaceMacro(ADS_MACRO, adInfoBean.sessionId, reportUrl);
        reportUrl = replaceMacro(APPID_MACRO, session.mAppId, reportUrl);
        if (append) {
            SinkLog.i(LOG_TAG, "thirdReport duration: " + duration);
            reportUrl = replaceMacro(DURATION_MACRO, duration + "", reportUrl);
        }
        // The ad's own user agent is used only when hasUserAgent is set; otherwise the header is
        // empty.
        String ua = adInfoBean.hasUserAgent ? adInfoBean.userAgent : "";
        sendPing(reportUrl, ua);
    }

    /**
     * Fills only the UID, HID, CID, ADS and APPID tokens, so IP, MAC and DURATION tokens stay
     * literal in click URLs.
     */
    public void reportToast(Context mContext, String urlValue, ADInfo adInfoBean) {
        Session session = Session.getInstance();
        if (TextUtils.isEmpty(urlValue)) {
            SinkLog.w(LOG_TAG, "reportToast ignore,reason: monitor url is empty");
            return;
        }
        urlValue = replaceMacro(UID_MACRO, session.getUid(), urlValue);
        urlValue = replaceMacro(HID_MACRO, session.getHid(), urlValue);
        urlValue = replaceMacro(CID_MACRO, String.valueOf(adInfoBean.creativeId), urlValue);
        urlValue = replaceMacro(ADS_MACRO, adInfoBean.sessionId, urlValue);
        urlValue = replaceMacro(APPID_MACRO, session.mAppId, urlValue);
        String ua = adInfoBean.hasUserAgent ? adInfoBean.userAgent : "";
        sendPing(urlValue, ua);
    }

    private void sendPing(String url, String ua) {
        SinkLog.i(LOG_TAG, "reportShowAD pvMonitorUrl: " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, null);
        // The ping is a single attempt with no body, and its only header is the "User-agent" entry
        // built below.
        parameter.in.tryCount = 1;
        AsyncHttpParameter.In in = parameter.in;
        Map<String, String> map = new HashMap<>();
        map.put("User-agent", TextUtils.isEmpty(ua) ? "" : ua);
        in.requestHeaders = map;
        ThirdReportListener listener = new ThirdReportListener(this);
        AsyncManager.getInstance().exeHttpTask("thrdRpt", parameter, listener);
    }


    /**
     * Uppercases the raw MAC before hashing and the hex digest after it; returns "" when either
     * the MAC or the digest is empty.
     */
    private String getHashedMac(Context context) {
        String rawMac = MacAddressUtil.getRawMacAddress(context);
        if (TextUtils.isEmpty(rawMac)) {
            return "";
        }
        String safeMac = EncryptUtil.md5EncryData(rawMac.toUpperCase());
        if (TextUtils.isEmpty(safeMac)) {
            return "";
        }
        return safeMac.toUpperCase();
    }


    /**
     * Replaces every occurrence of macro with value. For example, "a=__UID__&b=__UID__" with uid
     * "42" gives "a=42&b=42". The URL is returned unchanged when macro or url is empty, or when
     * value equals macro, since swapping a token for itself would keep the while loop running
     * forever.
     */
    private String replaceMacro(String macro, String value, String url) {
        if (TextUtils.isEmpty(macro) || TextUtils.isEmpty(url) || TextUtils.equals(macro, value)) {
            return url;
        }
        while (url.contains(macro)) {
            url = url.replace(macro, value);
        }
        return url;
    }


}
