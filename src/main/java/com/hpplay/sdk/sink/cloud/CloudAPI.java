/*
 * Holds the cloud endpoint URLs the receiver calls, as public static strings. Each service has a
 * root host, endpoint URLs built by appending fixed paths to that root, and up to two backup
 * roots. The static initializer first chooses the auth URL from a stored preference, then builds
 * every endpoint, then lets the yundlan.cloud.host system property replace the host part of every
 * non-final string field. updateDynamicUrls rebuilds the endpoints from whatever the roots hold
 * when it is called, passes the roots to the rights and redirect components, and registers each
 * root with its backups in AsyncManager. All of this is shared mutable static state, so readers
 * see whatever the most recent assignment wrote.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.http.DomainBean;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class CloudAPI {
    private static final String TAG = "ControlCloudAPI";
    // 系统属性 yundlan.cloud.host：云端各根域名及备用域名、IP 的主机（端口和路径不变）；未设置时用下面写的主机
    private static final String CLOUD_HOST = System.getProperty("yundlan.cloud.host");
    /**
     * Assigned only by updateDomain(int). setAuthBackupDomain compares its prefix with the three
     * HOST1 values to decide which trio of hosts to register.
     */
    public static String VERIFY_URL;
    /**
     * This field is final, so setCloudHost never rewrites it; it keeps the host written here even
     * when yundlan.cloud.host is set. The same holds for every other final URL constant in this
     * class.
     */
    public static final String AUTH_PREID = "https://lic.castweb.example/dongle/";
    // 国内
    // 第一个为主域名
    public static String VERIFY_HOST1 = "http://sdkauth.castcloud.example";
    // 第二个为备用域名
    public static String VERIFY_HOST2 = "https://sdkauth.castbackup.example";
    // 第三个为ip地址
    public static String VERIFY_HOST3 = "http://203.0.113.10:80";
    // 香港
    public static String VERIFY_HK_HOST1 = "http://sdkauthhk.castcloud.example";
    /**
     * Each regional trio is passed to setBackupDomains as a group, with HOST1 as the key and first
     * entry, HOST2 second and HOST3 third.
     */
    public static String VERIFY_HK_HOST2 = "https://sdkauthhk.castbackup.example";
    public static String VERIFY_HK_HOST3 = "http://203.0.113.20:80";
    // cibn
    public static String VERIFY_CIBNTV_HOST1 = "http://sdkauth.ott.tvpartner.example";
    /**
     * The cibn backup and IP entries are the same strings as the domestic HOST2 and HOST3.
     */
    public static String VERIFY_CIBNTV_HOST2 = "https://sdkauth.castbackup.example";
    public static String VERIFY_CIBNTV_HOST3 = "http://203.0.113.10:80";

    /**
     * setDownloadBackupDomain registers this pair with an empty third entry, so HOST2 is copied
     * into the third slot as well.
     */
    public static String CDN_DOWN_HOST1 = "http://cdn.tvcdn.example";
    public static String CDN_DOWN_HOST2 = "https://image.castcloud.example";

    public static final String DOWN_SOURCE_URL = "http://cdn.tvcdn.example/release/out/weixin.html";
    public static final String IJK_FFMPEG = "http://cdn.tvcdn.example/release/out/20240603/liblbffmpeg.so";
    public static final String IJK_UPDATE = "http://cdn.tvcdn.example/release/out/ijkupdate.60010-18901.zip";


    /**
     * The endpoint fields are not final so that updateDynamicUrls can reassign them and
     * setCloudHost can rewrite their hosts through reflection. Each group is built from the Root
     * field that heads it.
     */
    public static String sReportRoot;
    public static String sReportWR;
    public static String sReportLogIn;
    public static String sReportLogOut;
    public static String sReportConnect;
    public static String sReportPush;
    public static String sReportMirror;
    public static String sReportMirrorAlive;
    public static String sReportAD;
    public static String sReportSubAD;
    public static String sScanDev;
    public static String sADScanDev;
    public static String sReportInvalidDevices;
    public static String sReportCommon;
    public static String sReportBusiness;
    public static String sReportEnv;
    public static String sReportAppList;
    public static String sReportConnectLive;
    public static String sReportPage;

    public static String sIMDNSRoot;
    public static String sIMDNS;
    public static String sIMRoot;

    public static String sGLSBRoot;
    public static String sCloudPass;
    public static String sRefreshQRUrl;

    public static String sUpdateRoot;
    public static String sUpdateUrl;

    public static String sADSSPRoot;
    public static String sADSSP;
    public static String sADScene;
    public static String sADEach;
    public static String sADPost;

    public static String sConfRoot;
    public static String sPlayerConfigUrl;
    public static String sSdkConfigUrl;
    public static String sBusinessConfig;
    public static String sPlayEndConfig;
    public static String sRedirectConfig;
    public static String sRedirectCount;
    public static String sPlayerLoadingConfig;

    public static String sPinCodeRoot;
    public static String sPinCodeUrl;
    public static String sResetPinCodeUrl;
    public static String sCastMgrUrl;


    public static String sShortLinkRoot;
    public static String sShortLinkUrl;
    public static String sMiniProgramShortLinkUrl;
    public static String sHotelLoadingDefaultUrl;
    public static String sHotelLoadingUrl;
    public static String sHotelMemberUrl;
    public static String sHotelHomePagePicUrl;
    public static String sMemberCenterUrl;

    public static String sConferenceCastCode;
    public static String sConferenceReportMirroInfo;
    public static String sConferenceUpdateState;
    public static String sConferenceServerUrl;

    public static String sVipAuthRoot;
    public static String sVipAuth;
    public static String sTemporaryAuth;


    public static String sTvAppRoot;
    public static String sVideoLogoUrl;
    public static String sDeviceFunctionListUrl;
    public static String sPluginListUrl;
    public static String sLogUploadRoot;
    public static String sDEVICE_INFO_UPLOAD_URL;
    public static String sDEVICE_SERVICE_UPLOAD_URL;


    public static String sYimMeetingUrl;
    public static String sGetMeetingMemberList;
    public static String sPlayerFeedbackUrl;
    public static String mDirectionH5Url;
    public static String mDirectionQrUrl;
    public static String sH5BuyRootUrl;

    public static String sSassResRoot;//资源中心的域名
    public static String sSassResUrl;//资源中心的地址
    public static String sUserLicenseUrl;//授权中心查询用户授权信息


    public static String sCloudServiceRoot;//开放平台新接入
    public static String sHotelInfoRoot;
    public static String sHotelRightsUrl;//查询酒店授权地址
    public static String sHotelInfoUrl;//获取酒店信息地址
    public static String sHotelCustomPostUrl;//授权异常上报地址

    // 备用域名
    public static String sReportRoot2;
    public static String sReportRoot3;
    /**
     * Each Root2/Root3 pair supplies the second and third entries for the Root of the same name.
     * Only setDynamicDomains reads them, so new values take effect on the next updateDynamicUrls
     * call.
     */
    public static String sGLSBRoot2;
    public static String sGLSBRoot3;
    public static String sIMDNSRoot2;
    public static String sIMDNSRoot3;
    public static String sUpdateRoot2;
    public static String sUpdateRoot3;
    public static String sADSSPRoot2;
    public static String sADSSPRoot3;
    public static String sConfRoot2;
    public static String sConfRoot3;
    public static String sPinCodeRoot2;
    public static String sPinCodeRoot3;
    public static String sShortLinkRoot2;
    public static String sShortLinkRoot3;
    public static String sVipAuthRoot2;
    public static String sVipAuthRoot3;
    public static String sTvAppRoot2;
    public static String sTvAppRoot3;
    public static String sLogUploadRoot2;
    public static String sLogUploadRoot3;
    public static String sIMRoot2;
    public static String sIMRoot3;

    /**
     * The static block and updateDynamicUrls share these paths, so both build the same endpoints.
     * Most paths get a trailing '?' so that callers can append query text directly.
     */
    public static final String REQUEST_PATH_REPORT_AD = "/adreport";
    public static final String REQUEST_PATH_REPORT_SUB_AD = "/subadreport";
    public static final String REQUEST_PATH_CONNECT = "/conn";
    public static final String REQUEST_PATH_COMMON = "/service";
    public static final String REQUEST_PATH_PUSH = "/push";
    public static final String REQUEST_PATH_INVALID_DEVICES = "/scan_useless";
    public static final String REQUEST_PATH_MIRROR = "/mirror";
    public static final String REQUEST_PATH_ENV = "/env";
    public static final String REQUEST_PATH_LOGOUT = "/logoutr";
    public static final String REQUEST_PATH_LOGIN = "/loginr";
    public static final String REQUEST_PATH_SCAN_DEV = "/scandev";
    public static final String REQUEST_PATH_ADDEV = "/addev";
    public static final String REQUEST_PATH_MIRROR_ALIVE = "/keepalive";
    public static final String REQUEST_PATH_APP_LIST = "/applist";
    public static final String REQUEST_PATH_CONN_LIVE = "/conn_live";
    public static final String REQUEST_PATH_MEETING = "/meeting";

    public static final String SERVER_DB_H5 = "/hotel/h5/";
    public static final String SERVER_DB_QR = "/direction/broadcast/qr/";

    public static final String HOTEL_LOADING_RELEASE = "http://h5.castcloud.example/hotel/#/";
    public static final String HOTEL_LOADING_DEBUG = "http://test01-h5.castweb.example/webapps/h5/hotel/#/";

    static {
        // This runs before any root below is assigned. It works here because the VERIFY_* and
        // CDN_* fields it reads have initializers, and those run before this block. It sets
        // VERIFY_URL, applies the host override to the fields that already hold values, and
        // registers the auth and CDN backup trios.
        updateDomain();

        // getReportUrl returns a fixed string, so the report root starts out the same on every
        // run.
        sReportRoot = getReportUrl();
        sGLSBRoot = "http://gslb.castcloud.example";
        sCloudPass = sGLSBRoot + "/PassThrough";

        /***********************************
         * REPORT/LOG
         *************************/
        sReportWR = sReportRoot + "/e?";
        // Every report endpoint is the report root plus a path plus '?'. updateDynamicUrls repeats
        // the same concatenations so that a changed sReportRoot carries through to all of them.
        sReportLogIn = sReportRoot + REQUEST_PATH_LOGIN + "?";
        sReportLogOut = sReportRoot + REQUEST_PATH_LOGOUT + "?";
        sReportConnect = sReportRoot + REQUEST_PATH_CONNECT + "?";
        sReportPush = sReportRoot + REQUEST_PATH_PUSH + "?";
        sReportMirror = sReportRoot + REQUEST_PATH_MIRROR + "?";
        sReportMirrorAlive = sReportRoot + REQUEST_PATH_MIRROR_ALIVE + "?";
        sReportAD = sReportRoot + REQUEST_PATH_REPORT_AD + "?";
        sReportSubAD = sReportRoot + REQUEST_PATH_REPORT_SUB_AD + "?";
        sScanDev = sReportRoot + REQUEST_PATH_SCAN_DEV + "?";
        sADScanDev=sReportRoot+ REQUEST_PATH_ADDEV+"?";
        sReportInvalidDevices = sReportRoot + REQUEST_PATH_INVALID_DEVICES + "?";
        sReportCommon = sReportRoot + REQUEST_PATH_COMMON + "?";
        // This is assigned only in this block. updateRedirectDynamicUrls passes this value to
        // RedirectManager.
        sReportBusiness=sReportRoot+"/business?";
        // Unlike its neighbours, sReportEnv has no trailing '?'.
        sReportEnv = sReportRoot + REQUEST_PATH_ENV;
        sReportAppList = sReportRoot + REQUEST_PATH_APP_LIST + "?";
        sReportConnectLive = sReportRoot + REQUEST_PATH_CONN_LIVE + "?";
        sReportPage = sReportRoot + "/page?";

        /***********************************
         * IMDNS/IM
         ********************************/
        sIMDNSRoot = "http://imdns.castcloud.example";
        sIMDNS = sIMDNSRoot + "/Author/GetImServer?";
        // sIMRoot starts empty, so setDynamicDomains skips the IM backup registration until a
        // non-empty value is assigned.
        sIMRoot = "";

        // Several endpoints hang off the GLSB root: QR refresh, pass-through, cast management and
        // the two device upload URLs.
        sRefreshQRUrl = sGLSBRoot + "/RefreshQRCode?";
        /****************************************
         * UPDATE/UPLOG
         ********************************/
        sUpdateRoot = "http://fix.castcloud.example:8999";
        sUpdateUrl = sUpdateRoot + "/Author/UpdateApp/?";
        /****************************************
         * AD
         *******************************/
        sADSSPRoot = "http://adeng.castcloud.example";
        sADSSP = sADSSPRoot + "/adEngine/fetchCreative";

        sADScene = sADSSPRoot + "/adEngine/scenes";
        sADEach = sADSSPRoot + "/adEngine/eachCreative";
        sADPost = sADSSPRoot + "/adEngine/queryCreative";

        /****************************************
         * CONFIG/滚动条/二维码
         *******************************/
        sConfRoot = "http://conf.castcloud.example:88";
        // The config endpoints are plain paths with no '?', so callers supply their own query or
        // body.
        sPlayerConfigUrl = sConfRoot + "/player/conf";
        sSdkConfigUrl = sConfRoot + "/receiver/conf";
        sBusinessConfig = sConfRoot + "/sender/conf";
        sPlayEndConfig = sConfRoot + "/play-end-config";//播完自停
        sRedirectConfig = sConfRoot + "/traffic-nav-config";
        sRedirectCount = sConfRoot + "/traffic-nav-stats";
        sPlayerLoadingConfig = sConfRoot + "/loading_page_resource";//播放加载页
        /**********************
         * PINCODE 私有云pin
         **********************/
        sPinCodeRoot = "http://pin.castcloud.example";
        sPinCodeUrl = sPinCodeRoot + "/code/gainCode";
        sResetPinCodeUrl = sPinCodeRoot + "/code/resetCode";

        sCastMgrUrl = sGLSBRoot + "/CastMgr";

        /**********************
         * SHORTLINK 短链
         **********************/
        sShortLinkRoot = "http://sl.castcloud.example";
        sShortLinkUrl = sShortLinkRoot + "/leboServer/shortUrl?";
        sMiniProgramShortLinkUrl =sShortLinkRoot + "/miniApp/shortUrl?";
        // Only the release hotel loading URL is used here.
        sHotelLoadingDefaultUrl = HOTEL_LOADING_RELEASE;
        /**********************
         * AUTH 鉴权
         **********************/
        sVipAuthRoot = "https://vipauth.castcloud.example";
        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";

        /**********************
         * 配置中心
         **********************/
        sTvAppRoot = "http://tvapp.castcloud.example:9779";
        // The video logo, function list and plugin list endpoints are the identical string root +
        // "/?".
        sVideoLogoUrl = sTvAppRoot + "/?";
        sDeviceFunctionListUrl = sTvAppRoot + "/?";
        // Only the log upload root is set, and it does not go through updateDynamicUrls. It is
        // still registered with its backups in setDynamicDomains.
        sLogUploadRoot = "http://logu.castcloud.example:8865";
        sPluginListUrl = sTvAppRoot + "/?";
        sDEVICE_INFO_UPLOAD_URL = sGLSBRoot + "/lebo-flux-sdk/sdk/info/upload";
        sDEVICE_SERVICE_UPLOAD_URL = sGLSBRoot + "/lebo-flux-sdk/sdk/service/upload";
        /**********************
         * MEETING 会议
         **********************/
        sYimMeetingUrl = "https://meeting.castcloud.example";
        sGetMeetingMemberList = sYimMeetingUrl + "/open/meeting/get/memberList";

        sPlayerFeedbackUrl = "http://h5.castweb.example/webapps/tv/dongle/#/faq/index";
        /**********************
         * 资源中心
         **********************/
        sSassResRoot = getSassResRoot();
        // updateDynamicUrls rebuilds this from sSassResRoot and also passes that root to
        // RightsCloudAPI.
        sSassResUrl = sSassResRoot + "/api/lebo-desk/endpoint/app-resource/";
        /**********************
         * 开放平台
         **********************/
        sUserLicenseUrl = getOpenCloudServiceRoot() + "/api/openCloudService/user/record/userLicenseItem/info";
        /**********************
         * 开放平台新接入
         **********************/
        sCloudServiceRoot = getOpenCloudServiceRoot();
        // The open-platform URLs in this group are assigned only in this block; updateDynamicUrls
        // never rebuilds them.
        sHotelInfoRoot = getOpenCloudInfoRoot();
        sHotelRightsUrl = sCloudServiceRoot + "/api/openCloudService/user/record/goodsType/list?";
        sHotelInfoUrl = sHotelInfoRoot + "/api/openCloudService/app/getHotelInfo?";
        sHotelCustomPostUrl = sCloudServiceRoot + "/api/openCloudService/user/auth/abnormal/log";

        // 备用域名
        sReportRoot2 = "https://rps.castcloud.example";
        sReportRoot3 = "http://rp.castcloud.example";

        sGLSBRoot2 = "https://gslb.castbackup.example";
        sGLSBRoot3 = "https://vipgslb.castcloud.example";

        sIMDNSRoot2 = "https://imdns.castbackup.example";
        sIMDNSRoot3 = "https://vipimdns.castcloud.example";

        sUpdateRoot2 = "https://fix.castbackup.example";
        sUpdateRoot3 = "http://fix.castcloud.example:8999";

        sADSSPRoot2 = "https://adeng.castbackup.example";
        sADSSPRoot3 = "http://adeng.castcloud.example";

        sConfRoot2 = "http://conf.castbackup.example";
        sConfRoot3 = "https://conf.castcloud.example:90";

        sPinCodeRoot2 = "https://pin.castbackup.example";
        sPinCodeRoot3 = "http://pin.castcloud.example";

        sShortLinkRoot2 = "https://sl.castbackup.example";
        sShortLinkRoot3 = "http://sl.castcloud.example";

        sVipAuthRoot2 = "https://vipauth.castbackup.example";
        sVipAuthRoot3 = "http://vipauth.castcloud.example";

        sTvAppRoot2 = "https://tvapp.castbackup.example";
        sTvAppRoot3 = "http://tvapp.castcloud.example:9780";

        sLogUploadRoot2 = "https://logu.castbackup.example";
        sLogUploadRoot3 = "http://logu.castcloud.example:8865";

        sIMRoot2 = "http://im.castbackup.example";
        sIMRoot3 = "http://im.castcloud.example";
        // This runs last so that the host override reaches every URL composed above. Fields that
        // are still null, such as sConferenceServerUrl and sH5BuyRootUrl, are skipped by the null
        // check.
        setCloudHost();
    }

    /** the URL on the host that yundlan.cloud.host gives, port and path kept; as it is when the setting is unset */
    public static String cloudHost(String url) {
        return TextUtils.isEmpty(CLOUD_HOST) ? url : url.replaceFirst("//[^/:]+", "//" + CLOUD_HOST);
    }

    /**
     * Rewrites the host of every public, non-final, non-null String field in this class. It does
     * nothing when the property is unset or empty.
     */
    private static void setCloudHost() {
        if (TextUtils.isEmpty(CLOUD_HOST)) {
            return;
        }
        try {
            // getFields returns only public fields, so the private TAG and CLOUD_HOST are never
            // visited. The modifier check also leaves the final URL constants alone.
            for (Field field : CloudAPI.class.getFields()) {
                if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers()) && field.get(null) != null) {
                    // Applying the rewrite a second time yields the same string. That makes the
                    // repeated calls from updateDomain(int) and the static block leave the values
                    // stable.
                    field.set(null, cloudHost((String) field.get(null)));
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop at the field that failed; fields handled before it
            // keep their rewritten host.
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 以下域名可能动态修改
     */
    public static void updateDynamicUrls() {
        // Recomposes the endpoint URLs from the current roots and then pushes the roots to the
        // dependent components. Call it after changing any Root field; until then the endpoint
        // fields keep their old values.
        SinkLog.i(TAG, "updateDynamicUrls");
        sReportWR = sReportRoot + "/e?";
        sReportLogIn = sReportRoot + REQUEST_PATH_LOGIN + "?";
        sReportLogOut = sReportRoot + REQUEST_PATH_LOGOUT + "?";
        sReportConnect = sReportRoot + REQUEST_PATH_CONNECT + "?";
        sReportPush = sReportRoot + REQUEST_PATH_PUSH + "?";
        sReportMirror = sReportRoot + REQUEST_PATH_MIRROR + "?";
        sReportMirrorAlive = sReportRoot + REQUEST_PATH_MIRROR_ALIVE + "?";
        sReportAD = sReportRoot + REQUEST_PATH_REPORT_AD + "?";
        sReportSubAD = sReportRoot + REQUEST_PATH_REPORT_SUB_AD + "?";
        sScanDev = sReportRoot + REQUEST_PATH_SCAN_DEV + "?";
        sADScanDev = sReportRoot + REQUEST_PATH_ADDEV + "?";
        sReportInvalidDevices = sReportRoot + REQUEST_PATH_INVALID_DEVICES + "?";
        sReportCommon = sReportRoot + REQUEST_PATH_COMMON + "?";
        sReportEnv = sReportRoot + REQUEST_PATH_ENV;
        sReportAppList = sReportRoot + REQUEST_PATH_APP_LIST + "?";
        sReportConnectLive = sReportRoot + REQUEST_PATH_CONN_LIVE + "?";
        sReportPage = sReportRoot + "/page?";
        sRefreshQRUrl = sGLSBRoot + "/RefreshQRCode?";
        sCloudPass = sGLSBRoot + "/PassThrough";
        sIMDNS = sIMDNSRoot + "/Author/GetImServer?";
        sUpdateUrl = sUpdateRoot + "/Author/UpdateApp/?";
        sADSSP = sADSSPRoot + "/adEngine/fetchCreative";
        sADScene = sADSSPRoot + "/adEngine/scenes";
        sADEach = sADSSPRoot + "/adEngine/eachCreative";
        sADPost = sADSSPRoot + "/adEngine/queryCreative";

        sPlayerConfigUrl = sConfRoot + "/player/conf";
        sSdkConfigUrl = sConfRoot + "/receiver/conf";
        sBusinessConfig = sConfRoot + "/sender/conf";
        sPlayEndConfig = sConfRoot + "/play-end-config";
        sRedirectConfig = sConfRoot + "/traffic-nav-config";
        sRedirectCount = sConfRoot + "/traffic-nav-stats";
        sPlayerLoadingConfig = sConfRoot + "/loading_page_resource";//播放加载页

        sPinCodeUrl = sPinCodeRoot + "/code/gainCode";
        sResetPinCodeUrl = sPinCodeRoot + "/code/resetCode";
        sCastMgrUrl = sGLSBRoot + "/CastMgr";

        sShortLinkUrl = sShortLinkRoot + "/leboServer/shortUrl?";
        sMiniProgramShortLinkUrl =sShortLinkRoot + "/miniApp/shortUrl?";

        // The conference URLs are assigned only here. They stay null until the first call and are
        // built from whatever sConferenceServerUrl holds at that moment.
        sConferenceCastCode = sConferenceServerUrl + "/apicode/castCode?";
        sConferenceReportMirroInfo = sConferenceServerUrl + "/apicode/appInfo?";
        sConferenceUpdateState = sConferenceServerUrl + "/apicode/updateState?";

        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";

        sVideoLogoUrl = sTvAppRoot + "/?";
        sDeviceFunctionListUrl = sTvAppRoot + "/?";
        sPluginListUrl = sTvAppRoot + "/?";

        sDEVICE_INFO_UPLOAD_URL = sGLSBRoot + "/lebo-flux-sdk/sdk/info/upload";
        sDEVICE_SERVICE_UPLOAD_URL = sGLSBRoot + "/lebo-flux-sdk/sdk/service/upload";

        sGetMeetingMemberList = sYimMeetingUrl + "/open/meeting/get/memberList";//获取会议成员列表

        sSassResUrl = sSassResRoot + "/api/lebo-desk/endpoint/app-resource/";

        // This order puts the strings in place before the roots are handed over, so RightsCloudAPI
        // and RedirectManager receive current values.
        updateRightsDynamicUrls();
        updateRedirectDynamicUrls();
        // Registering backups last means each current root, including one changed since startup,
        // is the key paired with its Root2/Root3 backups.
        setDynamicDomains();

    }

    /**
     * A fixed root; any other value has to be written to sReportRoot directly.
     */
    private static String getReportUrl() {
        return "http://rp.castcloud.example";
    }

    /**
     * This hands over sReportBusiness exactly as it stands, because updateDynamicUrls does not
     * reassign that field.
     */
    private static void updateRedirectDynamicUrls() {
        RedirectManager.getInstance().setDataReportUrl(sReportBusiness);
    }

    /**
     * Passes four roots in a fixed order; the argument positions must match RightsCloudAPI's
     * parameter order.
     */
    private static void updateRightsDynamicUrls() {
        RightsCloudAPI.updateDynamicUrls(sVipAuthRoot, sGLSBRoot, sTvAppRoot, sSassResRoot);
    }

    //影播h5返回域名
    public static String getH5BuyRoot() {
        // A null or empty override falls back to the fixed default below.
        if (!TextUtils.isEmpty(sH5BuyRootUrl)) {
            SinkLog.online(TAG, "getH5BuyRoot,url: " + sH5BuyRootUrl);
            return sH5BuyRootUrl;
        }
        return "http://h5.castweb.example/webapps/tv/casttv/#/";
    }

    //影播h5返回域名
    public static String getH5Root() {
        // Derives a host root from the override URL by cutting the URL after the ".com.cn" host
        // suffix. When there is no override, or the URL has no such suffix, the fixed default is
        // returned instead.
        String url = sH5BuyRootUrl;
        if (!TextUtils.isEmpty(url)) {
            int h5Index = url.indexOf(".com.cn/");
            if (h5Index > 0) {
                String h5Root = url.substring(0, h5Index + 8 - 1);//去掉结尾的"/"
                SinkLog.online(TAG, "getH5Root,url: " + h5Root);
                return h5Root;
            }
        }
        return "https://h5.castweb.example";
    }

    //云域名这块 3个域名切ip 第一个 第二个 第三个(ip只针对鉴权)
    private static void setBackupDomains(String url1, String url2, String url3) {
        // Registers url1 with AsyncManager as a key for one DomainBean of three hosts tried in
        // order. An empty url1 registers nothing.
        SinkLog.i(TAG, "setBackupDomains url1:" + url1 + "\nurl2:" + url2 + "\nurl3:" + url3);
        if (TextUtils.isEmpty(url1)) {
            SinkLog.w(TAG, "setBackupDomains url1 is null");
            return;
        }
        ArrayList<DomainBean> urlList = new ArrayList<>();
        // Each call builds a fresh one-element list, so registering the same url1 again passes a
        // new list to putDomain.
        DomainBean bean = new DomainBean();
        bean.domain1 = url1;
        // Empty slots fall back along the chain. ("a", "", "") gives domain2 = "a" and domain3 =
        // "a"; ("a", "b", "") gives domain3 = "b".
        if (!TextUtils.isEmpty(url2)) {
            bean.domain2 = url2;
        } else {//如果第二url为null，使用第一个备份替代
            bean.domain2 = url1;
        }
        if (!TextUtils.isEmpty(url3)) {
            bean.domain3 = url3;
        } else {//如果第三url为null，使用第二个备份替代
            bean.domain3 = bean.domain2;
        }
        urlList.add(bean);
        AsyncManager.getInstance().putDomain(url1, urlList);
    }

    //设置鉴权组合域名备份
    private static void setAuthBackupDomain() {
        // This is reached only after VERIFY_URL has been set by updateDomain(int).
        if (TextUtils.isEmpty(VERIFY_URL)) {
            SinkLog.w(TAG, "setAuthBackupDomain VERIFY_URL is null");
            return;
        }
        // The HOST1 checks run in this order and only the first match registers. Under the host
        // override every HOST1 shares one host, so the domestic branch always wins.
        if (VERIFY_URL.startsWith(VERIFY_HOST1)) {//国内环境
            setBackupDomains(VERIFY_HOST1, VERIFY_HOST2, VERIFY_HOST3);
        } else if (VERIFY_URL.startsWith(VERIFY_HK_HOST1)) {//香港环境
            setBackupDomains(VERIFY_HK_HOST1, VERIFY_HK_HOST2, VERIFY_HK_HOST3);
        } else if (VERIFY_URL.startsWith(VERIFY_CIBNTV_HOST1)) {//cibn OTT
            setBackupDomains(VERIFY_CIBNTV_HOST1, VERIFY_CIBNTV_HOST2, VERIFY_CIBNTV_HOST3);
        }
    }

    //设置下载组合域名备份
    private static void setDownloadBackupDomain() {
        // CDN_DOWN_HOST1 has an initializer, so this check only stops registration if something
        // has assigned an empty value.
        if (TextUtils.isEmpty(CDN_DOWN_HOST1)) {
            SinkLog.w(TAG, "setDownloadBackupDomain CDN_DOWN_HOST1 is null");
            return;
        }
        setBackupDomains(CDN_DOWN_HOST1, CDN_DOWN_HOST2, "");
    }

    //设置动态域名和静态域名备份
    private static void setDynamicDomains() {
        //REPORT/LOG
        if (!TextUtils.isEmpty(sReportRoot)) {
            // Every group is registered only when its root is non-empty. Backups that are
            // themselves empty are filled in from earlier entries by setBackupDomains.
            setBackupDomains(sReportRoot, sReportRoot2, sReportRoot3);
        }
        //GLSB
        if (!TextUtils.isEmpty(sGLSBRoot)) {
            setBackupDomains(sGLSBRoot, sGLSBRoot2, sGLSBRoot3);
        }
        //IMDNS/IM
        if (!TextUtils.isEmpty(sIMDNSRoot)) {
            setBackupDomains(sIMDNSRoot, sIMDNSRoot2, sIMDNSRoot3);
        }
        //AD
        if (!TextUtils.isEmpty(sADSSPRoot)) {
            setBackupDomains(sADSSPRoot, sADSSPRoot2, sADSSPRoot3);
        }
        //CONFIG/滚动条/二维码
        if (!TextUtils.isEmpty(sConfRoot)) {
            setBackupDomains(sConfRoot, sConfRoot2, sConfRoot3);
        }
        //PINCODE 私有云pin
        if (!TextUtils.isEmpty(sPinCodeRoot)) {
            setBackupDomains(sPinCodeRoot, sPinCodeRoot2, sPinCodeRoot3);
        }
        //SHORTLINK 短链
        if (!TextUtils.isEmpty(sShortLinkRoot)) {
            setBackupDomains(sShortLinkRoot, sShortLinkRoot2, sShortLinkRoot3);
        }
        // AUTH 鉴权
        if (!TextUtils.isEmpty(sVipAuthRoot)) {
            setBackupDomains(sVipAuthRoot, sVipAuthRoot2, sVipAuthRoot3);
        }
        // tvapp
        if (!TextUtils.isEmpty(sTvAppRoot)) {
            setBackupDomains(sTvAppRoot, sTvAppRoot2, sTvAppRoot3);
        }
        //logu 上传日志域名
        if (!TextUtils.isEmpty(sLogUploadRoot)) {
            setBackupDomains(sLogUploadRoot, sLogUploadRoot2, sLogUploadRoot3);
        }
        //im域名
        if (!TextUtils.isEmpty(sIMRoot)) {
            setBackupDomains(sIMRoot, sIMRoot2, sIMRoot3);
        }
    }

    /**
     * 以下域名直接写固定
     */
    public static void updateDomain() {
        // PreferenceStore supplies the stored region choice as an int. updateDomain(int) maps it
        // to VERIFY_URL.
        updateDomain(PreferenceStore.getAuthDomain());
        SinkLog.i(TAG, "updateDomain VERIFY_URL " + VERIFY_URL);
        // This must follow updateDomain(int), because it selects the backup trio from VERIFY_URL's
        // prefix.
        setAuthBackupDomain();
        setDownloadBackupDomain();
    }

    public static void updateDomain(int config) {
        SinkLog.i(TAG, "updateDomain cache " + config);
        // Per the case comments, 0 is domestic, 1 is cibn and 2 is Hong Kong. Every URL uses the
        // same "/Author/TVAuthor/?" path.
        switch (config) {
            case 0://国内环境
                VERIFY_URL = "http://sdkauth.castcloud.example/Author/TVAuthor/?";
                break;
            case 1://cibn环境
                VERIFY_URL = "http://sdkauth.ott.tvpartner.example/Author/TVAuthor/?";
                break;
            case 2://香港环境
                VERIFY_URL = "http://sdkauthhk.castcloud.example/Author/TVAuthor/?";
                break;
            // Any other value, including one that is unknown or unset, falls back to the domestic
            // auth URL.
            default:
                SinkLog.i(TAG, "updateDomain config " + "-1");
                VERIFY_URL = "http://sdkauth.castcloud.example/Author/TVAuthor/?";
                SinkLog.i(TAG, "DOMAIN_AUTH url: " + VERIFY_URL);
                break;
        }
        // This rewrites all non-final strings, not only VERIFY_URL. As a result VERIFY_URL and the
        // VERIFY_HOST fields share the overridden host, and the startsWith checks in
        // setAuthBackupDomain still compare like with like.
        setCloudHost();
    }

    /**
     * A fixed root. The static block and RightsCloudAPI receive this value through sSassResRoot.
     */
    public static String getSassResRoot() {
        String tempurl;
        tempurl = "http://saas.castcloud.example";
        return tempurl;
    }

    /**
     * Returns the same fixed string every time, so the two calls in the static block give
     * sUserLicenseUrl and sCloudServiceRoot the same host.
     */
    private static String getOpenCloudServiceRoot() {
        String tempurl;
        tempurl = "https://openuser.castcloud.example";
        return tempurl;
    }

    /**
     * A fixed root used only for the hotel info endpoint.
     */
    private static String getOpenCloudInfoRoot() {
        String tempurl;
        tempurl = "https://openapp.castcloud.example";
        return tempurl;
    }
}
