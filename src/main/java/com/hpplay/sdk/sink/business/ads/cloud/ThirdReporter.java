/*
 * Builds third-party ad monitoring URLs by replacing placeholder tokens in a partner's URL
 * template with device, session and ad values, then sends one asynchronous HTTP request per URL.
 * The public report fills IP, MAC, UID, HID, CID, ADS and APPID, and also DURATION for dwell
 * reports. reportToast fills only UID, HID, CID, ADS and APPID. Both pass the finished URL and an
 * optional user agent to the private report, which sets the header and hands the request to the
 * shared AsyncManager. Device and session values come from the Session singleton.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方上报类 用于合作商监控
 * <p>
 * 用于上报第三方合作商监控数据,目前包括展示监控、Toast监控、停留监控
 */
public class ThirdReporter {
    private final String TAG = "AD_ThirdReporter";

    /**
     * Literal tokens that may appear in a monitor URL template; replaceHolder substitutes every
     * occurrence of each one.
     */
    private static final String PLACEHOLDER_IP = "__IP__";
    private static final String PLACEHOLDER_MAC = "__MAC__";
    private static final String PLACEHOLDER_UID = "__UID__";
    private static final String PLACEHOLDER_HID = "__HID__";
    private static final String PLACEHOLDER_CID = "__CID__";
    private static final String PLACEHOLDER_APPID = "__APPID__";
    private static final String PLACEHOLDER_DURATION = "__DURATION__";
    private static final String PLACEHOLDER_ADS = "__ADS__";// ADS广告唯一标识
    private static final int MAX_REPORT_COUNT = 3;
    private int mReportCount = 0;

    /**
     * 第三方监控数据上报入口
     *
     * @param context         上下文参数
     * @param bean            广告数据对象，包含UA数据和广告会话
     * @param pvMonitorUrl    展示监控地址
     * @param duration        true 上报停留时长 false 上报展示数据
     * @param durationMinutes 停留时长
     */
    public void report(Context context, EffectiveBean bean, String pvMonitorUrl, boolean duration, int durationMinutes) {
        // A null or empty template returns before any Session lookup, so nothing is sent.
        if (TextUtils.isEmpty(pvMonitorUrl)) {
            SinkLog.w(TAG, "reportShowAD ignore,reason: monitor url is empty");
            return;
        }
        mReportCount = 0;
        Session session = Session.getInstance();
        // __IP__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_IP, session.getIPAddress(context), pvMonitorUrl);
        // __MAC__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_MAC, convertMac(context), pvMonitorUrl);
        // __UID__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_UID, session.getUid(), pvMonitorUrl);
        // __HID__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_HID, session.getHid(), pvMonitorUrl);
        // __CID__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_CID, String.valueOf(bean.mainADId), pvMonitorUrl);
        // __ADS__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_ADS, bean.adSession, pvMonitorUrl);
        // __APPID__
        pvMonitorUrl = replaceHolder(PLACEHOLDER_APPID, session.mAppId, pvMonitorUrl);
        String ua = "";
        // 停留监控
        if (duration) {
            SinkLog.i(TAG, "thirdReport duration: " + durationMinutes);
            // The __DURATION__ token is substituted only for dwell reports; for example,
            // durationMinutes 5 becomes "5". In a display report the token is left in the URL as
            // is.
            pvMonitorUrl = replaceHolder(PLACEHOLDER_DURATION, durationMinutes + "", pvMonitorUrl);
        }
        // ua
        ua = (bean.isThirdReportUA ? bean.sourceUserAgent : ua);
        report(pvMonitorUrl, ua);
    }

    /**
     * 上报Toast遮罩数据
     *
     * @param context      上下文环境
     * @param toastMonitor Toast监控检测地址
     * @param bean         广告数据结构
     */
    public void reportToast(Context context, String toastMonitor, EffectiveBean bean) {
        Session session = Session.getInstance();
        // The empty check comes after the Session lookup here, and __IP__, __MAC__ and
        // __DURATION__ are not substituted, so any such tokens stay literal in toast URLs.
        if (TextUtils.isEmpty(toastMonitor)) {
            SinkLog.w(TAG, "reportToast ignore,reason: monitor url is empty");
            return;
        }
        // __UID__
        toastMonitor = replaceHolder(PLACEHOLDER_UID, session.getUid(), toastMonitor);
        // __HID__
        toastMonitor = replaceHolder(PLACEHOLDER_HID, session.getHid(), toastMonitor);
        // __CID__
        toastMonitor = replaceHolder(PLACEHOLDER_CID, String.valueOf(bean.mainADId), toastMonitor);
        // __ADS__
        toastMonitor = replaceHolder(PLACEHOLDER_ADS, bean.adSession, toastMonitor);
        // __APPID__
        toastMonitor = replaceHolder(PLACEHOLDER_APPID, session.mAppId, toastMonitor);
        String ua = "";
        // ua
        ua = (bean.isThirdReportUA ? bean.sourceUserAgent : ua);
        report(toastMonitor, ua);
    }

    /**
     * 真正的上报执行
     */
    private void report(final String pvMonitorUrl, String ua) {
        SinkLog.i(TAG, "reportShowAD pvMonitorUrl: " + pvMonitorUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(pvMonitorUrl, null);
        // One attempt per report.
        parameter.in.tryCount = 1;
        Map<String, String> map = new HashMap<>();
        // The header is always present: a null or empty ua becomes "".
        map.put("User-agent", TextUtils.isEmpty(ua) ? "" : ua);
        parameter.in.requestHeaders = map;
        final AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter p) {
                // resultType 0 is logged as success and a 302 response is logged separately; other
                // outcomes are not logged.
                if (p.out.resultType == 0) {
                    SinkLog.i(TAG, "reportShowAD success");
                } else if (p.out.responseCode == 302) {
                    SinkLog.i(TAG, "reportShowAD callback 302");
                }
            }
        };
        // The call is queued under the tag "thrdRpt" and the result arrives later through the
        // listener.
        AsyncManager.getInstance().exeHttpTask("thrdRpt", parameter, listener);
    }


    /**
     * 将地址中的全部占位符替换为真实数据；占位符与真实数据相同时直接返回。
     */
    private String replaceHolder(String holder, String realData, String resultUrl) {
        // A null or empty token or URL is returned unchanged.
        if (TextUtils.isEmpty(holder) || TextUtils.isEmpty(resultUrl)) return resultUrl;
        // 避免死循环
        if (TextUtils.equals(holder, realData)) return resultUrl;
        // String.replace already swaps every occurrence, so "a=__UID__&b=__UID__" with uid "42"
        // becomes "a=42&b=42" in a single pass.
        while (resultUrl.contains(holder)) {
            resultUrl = resultUrl.replace(holder, realData);
        }
        return resultUrl;
    }

    /**
     * mac规则：大写，无冒号，md5加密，再大写
     */
    private String convertMac(Context context) {
        // Rule: take the colon-free MAC, uppercase it, MD5 it, then uppercase the digest. If the
        // MAC or the digest is empty, "" is returned, so __MAC__ is replaced with nothing.
        String mac = MacUtil.getActiveMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) return "";
        mac = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (TextUtils.isEmpty(mac)) return "";
        mac = mac.toUpperCase();
        return mac;
    }
}
