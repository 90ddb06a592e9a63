/*
 * Holds the process-wide endpoint table: public static host fields and the full request URLs
 * derived from them by appending fixed paths. The static block picks the auth URL from a cached
 * preference code and registers backup domains for auth and downloads. It then fills the hosts,
 * the derived URLs and the backup host/IP pairs. After any host field changes, updateDynamicUrls
 * must be called to rebuild the derived URLs, push hosts to HostConfig and ServiceConfig, and
 * register each primary host with its backup pair in AsyncManager. All state is unsynchronized
 * static fields that every reader shares.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.http.DomainBean;
import com.hpplay.sdk.sink.host.HostConfig;
import com.hpplay.sdk.sink.serviceconfig.ServiceConfig;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;

public class ImConfig {
    private static final String LOG_TAG = "ControlCloudAPI";


    public static final String IJK_UPDATE_URL = "http://vendor.cdn.partner.example/release/out/ijkupdate.60010-18901.zip";
    public static final String DONGLE_LICENSE_URL = "https://lic.vendor-portal.example/dongle/";
    public static final String WEIXIN_PAGE_URL = "http://vendor.cdn.partner.example/release/out/weixin.html";
    public static final String LIB_FFMPEG_URL = "http://image.vendor.example/release/out/20230717/liblbffmpeg.so";


    public static String gslbHost;
    public static String vipAuthHost;
    public static String slHost;
    public static String tvAppHost;
    public static String logHost;
    public static String imHost;
    /**
     * These auth hosts, and cdnHost and imageHost below, have initializers because updateDomain
     * reads them from the static block. Java runs static initializers and static blocks in textual
     * order, so these are already set when the block runs.
     */
    public static String sdkAuthHost = "http://sdkauth.vendor.example";
    public static String sdkAuthHkHost = "http://sdkauthhk.vendor.example";
    public static String otTAuthHost = "http://sdkauth.cp66.ott.partnertv.example";

    /**
     * Backup pairs for the three auth hosts; setAuthBackupDomain registers only the pair whose
     * primary is a prefix of verifyUrl.
     */
    public static String sdkAuthBackupHost = "https://sdkauth.vendor-backup.example:82";
    public static String sdkAuthBackupIp = "http://203.0.113.10:80";
    public static String sdkAuthHkBackupHost = "https://sdkauthhk.vendor-backup.example:82";
    public static String sdkAuthHkBackupIp = "http://203.0.113.11:80";
    public static String otTAuthBackupHost = "https://sdkauth.vendor-backup.example:82";
    public static String otTAuthBackupIp = "http://203.0.113.10:80";


    public static String rpHost;
    public static String cdnHost = "http://vendor.cdn.partner.example";
    public static String imageHost = "https://image.vendor.example";
    public static String refreshQrCodeUrl;
    public static String passThroughUrl;
    public static String eUrl;
    public static String loginUrl;
    public static String logoutUrl;
    public static String connUrl;
    public static String pushUrl;
    public static String mirrorUrl;
    public static String keepaliveUrl;
    public static String adReportUrl;
    public static String subAdReportUrl;
    public static String scanDevUrl;
    public static String addDevUrl;
    public static String scanUselessUrl;
    public static String serviceUrl;
    public static String envUrl;
    public static String appListUrl;
    public static String connLiveUrl;
    public static String imServerUrl;
    /**
     * Set to an empty string in the static block, so setHostBackupDomains skips its backup
     * registration unless a non-empty host is assigned first.
     */
    public static String defaultHost;

    public static String updateAppUrl;

    public static String playerConfUrl;
    public static String receiverConfUrl;
    public static String senderConfUrl;
    public static String playEndConfigUrl;

    public static String fetchCreativeUrl;
    public static String adSceneUrl;
    public static String eachCreativeUrl;
    public static String queryCreativeUrl;

    public static String gainCodeUrl;
    public static String castMgrUrl;

    public static String createSessionHost;
    public static String castCodeUrl;
    public static String appInfoUrl;
    public static String updateStateUrl;

    /**
     * Chosen by updateAuthDomain from a cached code; setAuthBackupDomain compares its prefix
     * against the auth hosts.
     */
    public static String verifyUrl;
    public static String sessionUrl;
    /**
     * These paths are joined to rpHost, mostly with a trailing ? so callers can append a query
     * string directly.
     */
    public static final String BROADCAST_QR_PATH = "/direction/broadcast/qr/";
    public static final String MEETING_PATH = "/meeting";
    public static final String PUSH_PATH = "/push";
    public static final String MIRROR_PATH = "/mirror";
    public static final String LOGIN_PATH = "/loginr";
    public static final String LOGOUT_PATH = "/logoutr";
    public static final String CONN_PATH = "/conn";
    public static final String KEEPALIVE_PATH = "/keepalive";
    public static final String AD_REPORT_PATH = "/adreport";
    public static final String SUB_AD_REPORT_PATH = "/subadreport";
    public static final String SCAN_DEV_PATH = "/scandev";
    public static final String ADD_DEV_PATH = "/addev";
    public static final String SCAN_USELESS_PATH = "/scan_useless";
    public static final String SERVICE_PATH = "/service";
    public static final String ENV_PATH = "/env";
    public static final String APP_LIST_PATH = "/applist";
    public static final String CONN_LIVE_PATH = "/conn_live";
    public static String pinHost;
    public static String fixHost;
    public static String adEngineHost;
    public static String confHost;

    public static String serverShortUrl;

    public static String miniAppShortUrl;

    public static String vipAuthUrl;

    public static String tempAuthUrl;

    public static String tvAppUrl;

    public static String tvAppUrlAlt;

    public static String tvAppUrlAlt2;

    public static String sdkInfoUploadUrl;

    public static String serviceUploadUrl;


    public static String meetingHost;
    public static String memberListUrl;
    public static String faqUrl;

    public static String saasHost;
    public static String appResourceUrl;

    static {
        // 设置认证域名
        updateDomain();
        // The auth setup above runs first and reads only fields that have initializers. The static
        // block never calls setHostBackupDomains, so service-host backups are registered only once
        // updateDynamicUrls runs.
        rpHost = getRpHost();
        eUrl = rpHost + "/e?";
        //登录
        loginUrl = rpHost + LOGIN_PATH + "?";
        //退出登录
        logoutUrl = rpHost + LOGOUT_PATH + "?";
        connUrl = rpHost + CONN_PATH + "?";
        pushUrl = rpHost + PUSH_PATH + "?";
        mirrorUrl = rpHost + MIRROR_PATH + "?";
        keepaliveUrl = rpHost + KEEPALIVE_PATH + "?";
        adReportUrl = rpHost + AD_REPORT_PATH + "?";
        subAdReportUrl = rpHost + SUB_AD_REPORT_PATH + "?";
        scanDevUrl = rpHost + SCAN_DEV_PATH + "?";
        addDevUrl = rpHost + ADD_DEV_PATH + "?";
        scanUselessUrl = rpHost + SCAN_USELESS_PATH + "?";
        serviceUrl = rpHost + SERVICE_PATH + "?";
        // envUrl gets no trailing ?, unlike its neighbours; updateDynamicUrls builds it the same
        // way.
        envUrl = rpHost + ENV_PATH;
        appListUrl = rpHost + APP_LIST_PATH + "?";
        connLiveUrl = rpHost + CONN_LIVE_PATH + "?";

        imHost = "http://imdns.vendor.example";
        imServerUrl = imHost + "/Author/GetImServer?";
        defaultHost = "";

        gslbHost = "http://gslb.vendor.example";
        passThroughUrl = gslbHost + "/PassThrough";
        refreshQrCodeUrl = gslbHost + "/RefreshQRCode?";

        fixHost = "http://fix.vendor.example:8999";
        updateAppUrl = fixHost + "/Author/UpdateApp/?";

        adEngineHost = "http://adeng.vendor.example";
        fetchCreativeUrl = adEngineHost + "/adEngine/fetchCreative";
        adSceneUrl = adEngineHost + "/adEngine/scenes";
        eachCreativeUrl = adEngineHost + "/adEngine/eachCreative";
        queryCreativeUrl = adEngineHost + "/adEngine/queryCreative";

        confHost = "http://conf.vendor.example:88";
        playerConfUrl = confHost + "/player/conf";
        receiverConfUrl = confHost + "/receiver/conf";
        senderConfUrl = confHost + "/sender/conf";
        playEndConfigUrl = confHost + "/play-end-config";

        pinHost = "http://pin.vendor.example";
        gainCodeUrl = pinHost + "/code/gainCode";
        // castMgrUrl is built on gslbHost, not pinHost.
        castMgrUrl = gslbHost + "/CastMgr";

        slHost = "http://sl.vendor.example";
        serverShortUrl = slHost + "/vendorServer/shortUrl?";
        miniAppShortUrl = slHost + "/miniApp/shortUrl?";

        vipAuthHost = "https://vipauth.vendor.example";
        vipAuthUrl = vipAuthHost + "/VipAuth";
        tempAuthUrl = vipAuthHost + "/TempAuth";

        tvAppHost = "http://tvapp.vendor.example:9779";
        // tvAppUrl and both alternates are identical strings built from tvAppHost.
        tvAppUrl = tvAppHost + "/?";
        tvAppUrlAlt = tvAppHost + "/?";

        // logHost gets no derived URL; in this class it is read only for backup registration in
        // setHostBackupDomains.
        logHost = "http://logu.vendor.example:8865";
        tvAppUrlAlt2 = tvAppHost + "/?";
        sdkInfoUploadUrl = gslbHost + "/vendor-flux-sdk/sdk/info/upload";
        serviceUploadUrl = gslbHost + "/vendor-flux-sdk/sdk/service/upload";

        meetingHost = "https://meeting.vendor.example";
        memberListUrl = meetingHost + "/open/meeting/get/memberList";

        faqUrl = "http://h5.vendor-portal.example/webapps/tv/dongle/#/faq/index";

        saasHost = getSaasHost();
        appResourceUrl = saasHost + "/api/vendor-desk/endpoint/app-resource/";


        // These backup pairs are consumed by setHostBackupDomains, which runs only from
        // updateDynamicUrls.
        rpBackupHost = "https://rp.vendor-backup.example";
        rpBackupIp = "http://203.0.113.12:80";
        gslbBackupHost = "https://gslb.vendor-backup.example:83";
        gslbBackupIp = "http://203.0.113.13:80";
        imBackupHost = "https://imdns.vendor-backup.example:82";
        imBackupIp = "http://203.0.113.14:80";
        fixBackupHost = "https://fix.vendor-backup.example:8991";
        fixBackupIp = "http://203.0.113.10:8999";
        adEngineBackupHost = "https://adeng.vendor-backup.example:82";
        adEngineBackupIp = "http://203.0.113.15:88";
        confBackupHost = "https://conf.vendor-backup.example:88";
        confBackupIp = "http://203.0.113.16:88";
        pinBackupHost = "https://pin.vendor-backup.example:9998";
        pinBackupIp = "http://203.0.113.16:9998";
        slBackupHost = "https://sl.vendor-backup.example:8998";
        slBackupIp = "http://203.0.113.16:8998";
        vipAuthBackupHost = "https://vipauth.vendor-backup.example:8041";
        vipAuthBackupIp = "http://203.0.113.16:8041";
        tvAppBackupHost = "https://tvapp.vendor-backup.example:9779";
        tvAppBackupIp = "http://203.0.113.16:9779";
        logBackupHost = "https://logu.vendor-backup.example:8865";
        logBackupIp = "http://203.0.113.16:8865";
        imBackupHost2 = "http://im.vendor-backup.example:8080";
        imBackupIp2 = "http://203.0.113.17:8080";
    }

    /**
     * Rebuilds every derived URL from the current host fields, so callers change hosts first and
     * call this afterwards; URLs read before the call still hold the old hosts. The concatenation
     * does not check the hosts, so a null host yields a URL that begins with the text null.
     */
    public static void updateDynamicUrls() {
        SinkLog.i(LOG_TAG, "updateDynamicUrls");
        eUrl = rpHost + "/e?";
        loginUrl = rpHost + LOGIN_PATH + "?";
        logoutUrl = rpHost + LOGOUT_PATH + "?";
        connUrl = rpHost + CONN_PATH + "?";
        pushUrl = rpHost + PUSH_PATH + "?";
        mirrorUrl = rpHost + MIRROR_PATH + "?";
        keepaliveUrl = rpHost + KEEPALIVE_PATH + "?";
        adReportUrl = rpHost + AD_REPORT_PATH + "?";
        subAdReportUrl = rpHost + SUB_AD_REPORT_PATH + "?";
        scanDevUrl = rpHost + SCAN_DEV_PATH + "?";
        addDevUrl = rpHost + ADD_DEV_PATH + "?";
        scanUselessUrl = rpHost + SCAN_USELESS_PATH + "?";
        serviceUrl = rpHost + SERVICE_PATH + "?";
        envUrl = rpHost + ENV_PATH;
        appListUrl = rpHost + APP_LIST_PATH + "?";
        connLiveUrl = rpHost + CONN_LIVE_PATH + "?";
        refreshQrCodeUrl = gslbHost + "/RefreshQRCode?";
        passThroughUrl = gslbHost + "/PassThrough";
        imServerUrl = imHost + "/Author/GetImServer?";
        updateAppUrl = fixHost + "/Author/UpdateApp/?";
        fetchCreativeUrl = adEngineHost + "/adEngine/fetchCreative";
        adSceneUrl = adEngineHost + "/adEngine/scenes";
        eachCreativeUrl = adEngineHost + "/adEngine/eachCreative";
        queryCreativeUrl = adEngineHost + "/adEngine/queryCreative";
        playerConfUrl = confHost + "/player/conf";
        receiverConfUrl = confHost + "/receiver/conf";
        senderConfUrl = confHost + "/sender/conf";
        playEndConfigUrl = confHost + "/play-end-config";
        gainCodeUrl = pinHost + "/code/gainCode";
        castMgrUrl = gslbHost + "/CastMgr";
        serverShortUrl = slHost + "/vendorServer/shortUrl?";
        miniAppShortUrl = slHost + "/miniApp/shortUrl?";
        // These three need createSessionHost assigned before this call; this class never assigns
        // it.
        castCodeUrl = createSessionHost + "/apicode/castCode?";
        appInfoUrl = createSessionHost + "/apicode/appInfo?";
        updateStateUrl = createSessionHost + "/apicode/updateState?";
        vipAuthUrl = vipAuthHost + "/VipAuth";
        tempAuthUrl = vipAuthHost + "/TempAuth";
        tvAppUrl = tvAppHost + "/?";
        tvAppUrlAlt = tvAppHost + "/?";
        tvAppUrlAlt2 = tvAppHost + "/?";
        sdkInfoUploadUrl = gslbHost + "/vendor-flux-sdk/sdk/info/upload";
        serviceUploadUrl = gslbHost + "/vendor-flux-sdk/sdk/service/upload";
        memberListUrl = meetingHost + "/open/meeting/get/memberList";
        appResourceUrl = saasHost + "/api/vendor-desk/endpoint/app-resource/";
        // Propagation runs only after all URLs are rebuilt: HostConfig gets the auth, gslb and
        // tvapp hosts, ServiceConfig gets the rebuilt serviceUrl, and then backups are
        // re-registered for the current primaries.
        updateHostConfig();
        updateServiceUrl();
        setHostBackupDomains();
    }

    private static void updateServiceUrl() {
        ServiceConfig.setServiceUrl(serviceUrl);
    }

    private static void updateHostConfig() {
        HostConfig.updateHosts(vipAuthHost, gslbHost, tvAppHost);
    }

    /**
     * Used only by the static block; updateDynamicUrls reads the rpHost field instead, so a
     * reassigned rpHost is not reset from here.
     */
    private static String getRpHost() {
        return "http://rp.vendor.example";
    }

    private static String getSaasHost() {
        return "http://saas.vendor.example";
    }

    /**
     * Registers one DomainBean with AsyncManager, keyed by domain1. Empty slots cascade: a missing
     * domain2 becomes domain1 and a missing domain3 becomes domain2, so all three slots end up
     * filled. Example: setDownloadBackupDomain passes an empty third value, so domain3 becomes
     * imageHost. An empty domain1 logs a warning and registers nothing.
     */
    private static void setBackupDomain(String domain1, String domain2, String domain3) {
        SinkLog.i(LOG_TAG, "setBackupDomains url1:" + domain1 + "\nurl2:" + domain2 + "\nurl3:" + domain3);
        if (TextUtils.isEmpty(domain1)) {
            SinkLog.w(LOG_TAG, "setBackupDomains url1 is null");
            return;
        }
        ArrayList<DomainBean> domainBeanList = new ArrayList<>();
        DomainBean domainBean = new DomainBean();
        domainBean.domain1 = domain1;
        if (!TextUtils.isEmpty(domain2)) {
            domainBean.domain2 = domain2;
        } else {
            domainBean.domain2 = domain1;
        }
        if (!TextUtils.isEmpty(domain3)) {
            domainBean.domain3 = domain3;
        } else {
            domainBean.domain3 = domainBean.domain2;
        }
        domainBeanList.add(domainBean);
        AsyncManager.getInstance().putDomain(domain1, domainBeanList);
    }

    /**
     * These declarations must stay without initializers. An initializer here would run after the
     * static block, which comes earlier in the text, and would replace its values.
     */
    public static String rpBackupHost;
    public static String rpBackupIp;

    public static String gslbBackupHost;
    public static String gslbBackupIp;

    public static String imBackupHost;
    public static String imBackupIp;

    public static String fixBackupHost;
    public static String fixBackupIp;

    public static String adEngineBackupHost;

    public static String adEngineBackupIp;

    public static String confBackupHost;

    public static String confBackupIp;

    public static String pinBackupHost;

    public static String pinBackupIp;

    public static String slBackupHost;

    public static String slBackupIp;

    public static String vipAuthBackupHost;

    public static String vipAuthBackupIp;

    public static String tvAppBackupHost;

    public static String tvAppBackupIp;

    public static String logBackupHost;

    public static String logBackupIp;
    /**
     * Paired with defaultHost, not imHost, in setHostBackupDomains.
     */
    public static String imBackupHost2;
    public static String imBackupIp2;

    // Registers backup host and IP for every configured service host (the fix host is not included)
    private static void setHostBackupDomains() {
        // The emptiness check before each call skips unset primaries quietly; setBackupDomain
        // would otherwise log a warning for each one.
        if (!TextUtils.isEmpty(rpHost)) {
            setBackupDomain(rpHost, rpBackupHost, rpBackupIp);
        }
        if (!TextUtils.isEmpty(gslbHost)) {
            setBackupDomain(gslbHost, gslbBackupHost, gslbBackupIp);
        }
        if (!TextUtils.isEmpty(imHost)) {
            setBackupDomain(imHost, imBackupHost, imBackupIp);
        }
        if (!TextUtils.isEmpty(adEngineHost)) {
            setBackupDomain(adEngineHost, adEngineBackupHost, adEngineBackupIp);
        }
        if (!TextUtils.isEmpty(confHost)) {
            setBackupDomain(confHost, confBackupHost, confBackupIp);
        }
        if (!TextUtils.isEmpty(pinHost)) {
            setBackupDomain(pinHost, pinBackupHost, pinBackupIp);
        }
        if (!TextUtils.isEmpty(slHost)) {
            setBackupDomain(slHost, slBackupHost, slBackupIp);
        }
        if (!TextUtils.isEmpty(vipAuthHost)) {
            setBackupDomain(vipAuthHost, vipAuthBackupHost, vipAuthBackupIp);
        }
        if (!TextUtils.isEmpty(tvAppHost)) {
            setBackupDomain(tvAppHost, tvAppBackupHost, tvAppBackupIp);
        }
        if (!TextUtils.isEmpty(logHost)) {
            setBackupDomain(logHost, logBackupHost, logBackupIp);
        }
        if (!TextUtils.isEmpty(defaultHost)) {
            setBackupDomain(defaultHost, imBackupHost2, imBackupIp2);
        }
    }

    /**
     * Reads the cached auth domain code, sets verifyUrl from it, then registers the auth and
     * download backups. verifyUrl must be set before setAuthBackupDomain runs, because that method
     * matches on its prefix.
     */
    public static void updateDomain() {
        final int cacheAuthDomain = PreferenceStore.getAuthDomain();
        updateAuthDomain(cacheAuthDomain);
        SinkLog.i(LOG_TAG, "updateDomain VERIFY_URL " + verifyUrl);
        // 设置认证域名的备用域名
        setAuthBackupDomain();

        // 设置下载域名的备用域名
        setDownloadBackupDomain();
    }

    /**
     * None of the three auth hosts is a prefix of another, so the order of the checks does not
     * change which one matches. If verifyUrl starts with none of them, nothing is registered.
     */
    private static void setAuthBackupDomain() {
        if (TextUtils.isEmpty(verifyUrl)) {
            SinkLog.w(LOG_TAG, "setAuthBackupDomain VERIFY_URL is null");
            return;
        }
        if (verifyUrl.startsWith(sdkAuthHost)) {
            setBackupDomain(sdkAuthHost, sdkAuthBackupHost, sdkAuthBackupIp);
        } else if (verifyUrl.startsWith(sdkAuthHkHost)) {
            setBackupDomain(sdkAuthHkHost, sdkAuthHkBackupHost, sdkAuthHkBackupIp);
        } else if (verifyUrl.startsWith(otTAuthHost)) {
            setBackupDomain(otTAuthHost, otTAuthBackupHost, otTAuthBackupIp);
        }

    }

    /**
     * The CDN host gets imageHost as its second domain and, through the empty third argument,
     * imageHost again as its third.
     */
    private static void setDownloadBackupDomain() {
        if (TextUtils.isEmpty(cdnHost)) {
            SinkLog.w(LOG_TAG, "setDownloadBackupDomain CDN_DOWN_HOST1 is null");
            return;
        }
        setBackupDomain(cdnHost, imageHost, "");
    }

    /**
     * Maps the code to verifyUrl: 0, 1 and 2 select the three auth hosts. Any other code falls
     * into a nested switch on the constant 0, which yields the same URL as code 0. Example: code 7
     * logs config 0 and sets the code-0 URL. This method only sets verifyUrl; updateDomain
     * registers the backups for the new host.
     */
    public static void updateAuthDomain(int code) {
        SinkLog.i(LOG_TAG, "updateDomain cache " + code);
        switch (code) {
            case 0:
                verifyUrl = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                break;
            case 1:
                verifyUrl = "http://sdkauth.cp66.ott.partnertv.example/Author/TVAuthor/?";
                break;
            case 2:
                verifyUrl = "http://sdkauthhk.vendor.example/Author/TVAuthor/?";
                break;
            default:
                SinkLog.i(LOG_TAG, "updateDomain config " + 0);
                switch (0) {
                    case 0:
                        verifyUrl = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                        break;
                    case 1:
                        verifyUrl = "http://sdkauth.cp66.ott.partnertv.example/Author/TVAuthor/?";
                        break;
                    case 2:
                        verifyUrl = "http://sdkauthhk.vendor.example/Author/TVAuthor/?";
                        break;
                    case 100:
                        verifyUrl = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                        break;
                    case 101:
                        verifyUrl = "http://dev.vendor.example:90/Author/TVAuthor/?";
                        break;
                    default:
                        verifyUrl = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                        break;
                }
                break;
        }
    }
}
