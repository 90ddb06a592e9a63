/*
 * Keeps a single authentication session between this sink SDK and its cloud auth service, and fans
 * the answer out to the rest of the SDK. On construction it restores the cached server id,
 * service-URL list and switch data, so CloudConfig and SwitchManager hold usable values before any
 * request. requestAuth runs ConfigRefreshTask on AsyncManager; doAuth builds and sends a signed
 * request, and onAuthResult stores the returned identity, URLs and switches, then schedules a
 * refresh or retry on retryTimer and starts the IM, QR, control, data and USB services. Delayed
 * work goes through a main-looper handler, and release undoes the started services and listeners.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.auth.TempAuthSdk;
import com.hpplay.sdk.sink.auth.VipAuthCallback;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.SDKConfigDataBean;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.control.ControlCloudAPI;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.loader.FfmpegChecker;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.resource.ResPositionManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.service.ServiceRunner;
import com.hpplay.sdk.sink.store.IdentityStore;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.store.UsbFunctionStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AuthManager {
    /**
     * Every log line from this class uses this tag.
     */
    private final String TAG = "AuthSDK";
    private Handler handler;
    /**
     * Message codes posted to handler; CloudMessageHandler receives them on the main looper.
     * MSG_USB_TIP carries its tip text in Message.obj.
     */
    private final int MSG_QR = 2;
    private final int MSG_USB_TIP = 3;
    private final int MSG_SEND_CHECK = 4;
    /**
     * Set false before each request and on transport failure or release, and true once any HTTP
     * response arrives, even one whose status is not 200. ensureAuthConnected tests it.
     */
    private boolean connected = false;
    /**
     * Set true when a parsed URL list has an "im" entry, which connects PublicCastClient there;
     * after that, onAuthResult skips startIMTask. Cleared only by release.
     */
    private boolean imConnected = false;
    private IMTask imTask;
    /**
     * 1000 * 60 * 3 = 180000 ms, the quiet period doAuth keeps after a 401 or 402 answer.
     */
    private static final int AUTH_FAIL_WAIT_MS = 1000 * 60 * 3;
    /**
     * Static, so it outlives reset() and a new instance. Set true on a 401 or 402 status and false
     * on a 200; while true, onAuthRetry does nothing and onAuthResult stops early for any
     * completed response.
     */
    private static boolean authFailed = false;

    public static boolean isAuthFailed() {
        return authFailed;
    }

    /**
     * Holds the server's tip from the last 401 or 402 answer, or the "auth_failed" resource text
     * when the server sent none; null before any such answer.
     */
    public String getFailTip() {
        return failTip;
    }

    private String failTip;
    /**
     * Version of the last URL list accepted by analysisUrlData, sent back as "sever_ver" in the
     * next auth body.
     */
    private String serverVersion = "";

    private static AuthManager instance;
    /**
     * The pending auth request; doAuth cancels it before sending another, release cancels it, and
     * onAuthResult clears it.
     */
    private AsyncTask authTask;

    /**
     * With maxRetry 3, onAuthRetry raises retryCount to 1 and 2 and requests auth on both; from
     * the third call on, count >= 3 and nothing is requested. Within this class nothing lowers
     * retryCount.
     */
    private int maxRetry = 3;
    private AuthRetryScheduler retryTimer;
    private int retryCount = 0;

    private AuthManager() {
        // Built on the main looper, so delayed QR, USB-tip and check messages run on the UI thread
        // whatever thread posts them.
        handler = new Handler(Looper.getMainLooper(), new CloudMessageHandler(this));
        retryTimer = new AuthRetryScheduler();
        // The cache is read before the listeners are registered, so callbacks see restored URLs
        // and switches.
        loadCache();
        registerListeners();
    }

    /**
     * Synchronized lazy creation; the first call runs the constructor, which reads preferences and
     * registers the VIP and temp-auth listeners.
     */
    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void loadCache() {
        // The cached tid goes back into SessionManager.serverPort; an empty value leaves whatever
        // is there.
        String cacheTid = SinkPreferences.getAuthTid();
        if (!TextUtils.isEmpty(cacheTid)) {
            SessionManager.getInstance().serverPort = cacheTid;
        }
        String cacheUrlData = SinkPreferences.getAuthUrl();
        if (!TextUtils.isEmpty(cacheUrlData)) {
            // Parsing the cached list fills CloudConfig URLs and serverVersion, and an "im" entry
            // connects PublicCastClient at once. The URL list is parsed before the cached switches
            // below, so any isRestricted check in it sees SwitchManager as it was before
            // loadSwitchCache.
            boolean urlValid = analysisUrlData(cacheUrlData);
            SinkLog.i(TAG, "readCacheData urlValid: " + urlValid);
        }
        loadSwitchCache();
        CloudConfig.feedbackUrl = SinkPreferences.getFeedbackUrl();

    }

    /**
     * Applies the cached switch JSON; analysisVerifyData also calls it to fall back to the last
     * good data when a fresh switch block fails to parse.
     */
    private void loadSwitchCache() {
        String cacheSwitchData = SinkPreferences.getAuthSwitch();
        if (!TextUtils.isEmpty(cacheSwitchData)) {
            SinkLog.i(TAG, "readCacheData switchData: " + cacheSwitchData);
            boolean switchValid = SwitchManager.getInstance().parseSwitch(cacheSwitchData);
            SinkLog.i(TAG, "readCacheData switchValid: " + switchValid);
            // The player flag and control URLs are only applied from switch data that parsed.
            if (switchValid) {
                applyDouyuTvPlayer();
                applyCibnBk();
            }
        }
    }

    public void ensureAuthConnected() {
        if (!connected) {
            SinkLog.i(TAG, "checkAuthConnected not connected yet, trig AuthSDK");
            // Dropping any pending scheduled refresh or retry first, so it cannot fire on top of
            // this request.
            if (retryTimer != null) {
                retryTimer.release();
            }
            requestAuth();
        } else {
            SinkLog.i(TAG, "checkAuthConnected already connected");
        }
    }

    /**
     * Called between attempts; gives at most two extra requests, counted by retryCount, and none
     * while the last answer was a 401 or 402.
     */
    public void onAuthRetry() {
        if (!authFailed) {
            retryCount++;
            if (retryCount < maxRetry) {
                requestAuth();
            }
        }
    }

    public void requestAuth() {
        // The work runs on AsyncManager rather than on the caller's thread.
        Runnable authRunnable = new ConfigRefreshTask(this);
        AsyncManager.getInstance().exeRunnable(authRunnable, null);
    }

    final void doAuth() {
        // Skip while the last rejected auth is still recent
        long authLastFailTime = Preference.getInstanceFromApp().getLong("auth_fail_time", 0L);
        long nowTime = System.currentTimeMillis();
        if ((nowTime - authLastFailTime) < AUTH_FAIL_WAIT_MS) {
            SinkLog.w(TAG, "authInSubThread ignore : " + (nowTime - authLastFailTime));
            return;
        }
        if (authTask != null) {
            // Only one auth request is kept in flight; the older one is cancelled.
            authTask.cancel(true);
        }

        Context context = SessionManager.getInstance().appContext;
        // Cleared before sending, so ensureAuthConnected sees the session as down until a response
        // arrives.
        connected = false;

        // These keys go into the query string and are also copied into the JSON body below.
        Map<String, String> authParamsForUrl = new HashMap<>();
        authParamsForUrl.put("uid", "" + SessionManager.getInstance().getUid());
        authParamsForUrl.put("appid", SessionManager.getInstance().pendingUrl);
        authParamsForUrl.put("prot_ver", "4.1");
        authParamsForUrl.put("version", SinkUtils.getSdkVersionString());
        if (ConfigControl.isLeboApk) {
            authParamsForUrl.put("apk_ver", String.valueOf(SinkUtils.getVersionCode(context)));
        }
        // A domain setup is tried once; if the URL is still empty after it, nothing is sent and no
        // retry is scheduled here.
        if (TextUtils.isEmpty(CloudConfig.authUrl)) {
            SinkLog.i(TAG, "authSDK init domain first");
            CloudConfig.initDomain();
        }
        if (TextUtils.isEmpty(CloudConfig.authUrl)) {
            SinkLog.e(TAG, "authSDK ignore, never should be here");
            return;
        }
        String url = CloudConfig.authUrl + SinkUtils.mapToQueryString(authParamsForUrl);
        SinkLog.debug(TAG, "authSDK url = " + url);

        // The body starts as a copy of the query parameters, so uid and appid hold the same values
        // in both.
        Map<String, String> authBodyMap = new HashMap<>(authParamsForUrl);
        authBodyMap.put("package", context.getPackageName());
        // The timestamp must be in the map before signStr is built, since the signature covers
        // this exact value.
        authBodyMap.put("timestamp", "" + System.currentTimeMillis());
        authBodyMap.put("language", Resource.getLanguage(context));
        authBodyMap.put("sever_ver", serverVersion);
        authBodyMap.put("switch_ver", SwitchManager.getInstance().version);
        authBodyMap.put("mac", DeviceIdUtil.getMac(context).toUpperCase());
        authBodyMap.put("hid", SessionManager.getInstance().getHid());
        authBodyMap.put("cpu_id", DeviceUtil.getCPUSerial());
        authBodyMap.put("serial", SinkUtils.urlEncode(DeviceUtil.getAndroidSerial()));
        authBodyMap.put("board", Build.BOARD);
        authBodyMap.put("android_id", DeviceUtil.getAndroidID(context));
        authBodyMap.put("facturer", SessionManager.getInstance().getManufacturer());
        authBodyMap.put("brand", Build.BRAND);
        authBodyMap.put("model", SessionManager.getInstance().getDeviceMode());

        String regTime = SessionManager.getInstance().getRegTime();
        if (!TextUtils.isEmpty(regTime)) {
            authBodyMap.put("reg_time", regTime);
        }
        String dlnaConfigJson = SessionManager.getInstance().getDlnaConfig();
        if (!TextUtils.isEmpty(dlnaConfigJson)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity entity = JsonMapper.fromJson(dlnaConfigJson,
                    AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            // entity.ver + "" is never an empty string, so dconf_ver is added whenever the stored
            // config parses to a non-null entity.
            if (entity != null && !TextUtils.isEmpty(entity.ver + "")) {
                authBodyMap.put("dconf_ver", entity.ver + "");
            }
        }
        // The signature is the MD5 of uid, appid, package and timestamp concatenated in that
        // order, followed by the SDK secret; the server side must rebuild the same string.
        String signStr = authBodyMap.get("uid") + authBodyMap.get("appid") + authBodyMap.get("package") + authBodyMap.get("timestamp");
        signStr += SinkUtils.getSdkSecret();
        authBodyMap.put("sign", EncryptUtil.md5EncryData(signStr));
        String httpBodyStr = SinkUtils.mapToJson(authBodyMap);
        SinkLog.debug(TAG, "authSDK,authBody: " + httpBodyStr);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, httpBodyStr);
        httpParameter.in.requestMethod = 1;
        // A default timeout of 0 leaves the connect timeout of AsyncHttpParameter unchanged.
        if (FeatureSupport.getDefaultTimeout() != 0) {
            httpParameter.in.connectTimeout = FeatureSupport.getDefaultTimeout();
            SinkLog.i(TAG, "authSDK connectTimeout = " + httpParameter.in.connectTimeout);
        }
        // The response is handed to AsyncResultDispatcher; the returned task is kept so a later
        // doAuth or release can cancel it.
        AsyncResultDispatcher listener = new AsyncResultDispatcher(this);
        authTask = AsyncManager.getInstance().exeHttpTask(httpParameter, listener);
    }

    /**
     * Handles a finished auth request by resultType: 2 is a cancel and does nothing, 0 is a
     * received response, any other value a transport failure. Cancel returns at once; a 401 or
     * 402, or any response while authFailed is set, returns after reporting; every other case goes
     * on to the follow-up block.
     */
    private void onAuthResult(AsyncHttpParameter httpParameter) {
        SinkLog.debug(TAG, "authSDK onRequestResult = " + httpParameter.out.result);
        // Both stay 1 unless a 200 answer replaces them; imRoot becomes the refresh interval
        // passed to scheduleRefresh and token the delay passed to startQrTask.
        int imRoot = 1;
        int token = 1;
        authTask = null;
        if (httpParameter.out.resultType == 2) {
            SinkLog.w(TAG, "authSDK cancel request");
        } else {
            Context context = SessionManager.getInstance().appContext;
            if (httpParameter.out.resultType == 0) {
                // Any received response counts as connected, including error statuses and bodies
                // that fail to parse.
                connected = true;
                AuthSDKBean authSDKBean = JsonMapper.fromJson(
                        httpParameter.out.result, AuthSDKBean.class);
                if (authSDKBean != null) {
                    if (authSDKBean.status == 200) {
                        // Server-issued uid, hid and registration time replace the local ones both
                        // in preferences and in IdentityStore, under kinds 1, 2 and 3.
                        if (!TextUtils.isEmpty(authSDKBean.data.uid)) {
                            SinkLog.w(TAG, "uid reduplicate with other device, use server uid instead");
                            SinkPreferences.setServerUid(authSDKBean.data.uid);
                            IdentityStore.saveId(context, authSDKBean.data.uid, 1);
                        }
                        if (!TextUtils.isEmpty(authSDKBean.data.hid)) {
                            SinkLog.w(TAG, "hid reduplicate with other device, use server hid instead");
                            SinkPreferences.setServerHid(authSDKBean.data.hid);
                            IdentityStore.saveId(context, authSDKBean.data.hid, 2);
                        }
                        if (!TextUtils.isEmpty(authSDKBean.data.reg_time)) {
                            SinkLog.w(TAG, "regTime reduplicate with other device, use server regTime instead");
                            SinkPreferences.setRegTime(authSDKBean.data.reg_time);
                            IdentityStore.saveId(context, authSDKBean.data.reg_time, 3);
                            SessionManager.getInstance().updateRegTime();
                        }
                        // The live SessionManager uid and hid are only swapped while no protocol
                        // session exists; otherwise the new ids are stored but not applied in this
                        // call.
                        if (ProtocolManager.getInstance().sessions.size() == 0) {
                            if (!TextUtils.isEmpty(authSDKBean.data.hid)) {
                                SessionManager.getInstance().updateHid(context);
                            }
                            if (!TextUtils.isEmpty(authSDKBean.data.uid)) {
                                String oldUid = SessionManager.getInstance().getUid();
                                SessionManager.getInstance().updateUid(context);
                                // The server is restarted only when the uid actually changed, so a
                                // repeat of the same uid costs nothing.
                                if (!authSDKBean.data.uid.equals(oldUid)) {
                                    SinkLog.w(TAG, "update uid, restart server");
                                    ServerTaskManager.getInstance().stopServer();
                                    ServerTaskManager.getInstance().startServer();
                                }
                            }
                        }

                        analysisVerifyData(authSDKBean);

                        imRoot = authSDKBean.data.token_time;
                        token = authSDKBean.data.expire_time;
                        // expire_time is kept in SessionManager.mediaType and server_time in
                        // lastActiveTime.
                        SessionManager.getInstance().mediaType = token;
                        SessionManager.getInstance().lastActiveTime = authSDKBean.data.server_time;
                        authFailed = false;
                        ServerTaskManager.getInstance().onAuthSDK(0, 1);
                        requestLogo();
                        requestSdkConfig();
                    } else {
                        if (authSDKBean.status == 401
                                || authSDKBean.status == 402) {
                            authFailed = true;
                            failTip = authSDKBean.data.tip;
                            if (TextUtils.isEmpty(failTip)) {
                                failTip = Resource.getString("auth_failed");
                            }
                            // This stored time is what doAuth compares against AUTH_FAIL_WAIT_MS.
                            Preference.getInstanceFromApp().putLong2(
                                    "auth_fail_time", System.currentTimeMillis());
                        }
                        SinkLog.e(TAG, "no crash,AuthSDK auth failed"
                                + " status:" + authSDKBean.status + " msg:" + authSDKBean.data.msg);
                        ServerTaskManager.getInstance().onAuthSDK(0, 2);
                        // authFailed may also be left over from an earlier rejection, so any
                        // non-200 status returns here while it is set; no refresh or retry is
                        // scheduled and no services start.
                        if (authFailed) {
                            return;
                        }
                    }
                } else {
                    // An unparsable body is reported as code 2 like a rejection, but processing
                    // continues into the follow-up block.
                    ServerTaskManager.getInstance().onAuthSDK(0, 2);
                }
            } else {
                // -1 marks server time as unknown after a transport failure.
                SessionManager.getInstance().lastActiveTime = -1;
                SinkLog.i(TAG, "authSDK auth failed");
                ServerTaskManager.getInstance().onAuthSDK(0, 3);
                connected = false;
            }
            // Reached with authFailed set only after an unparsable body or a transport failure,
            // since a parsed response returns earlier in that state.
            if (authFailed) {
                SinkLog.e(TAG, "authSDK auth failed and close data report!");
                CloudDataReporter.getInstance().sendCachedReports();
                PublicCastClient.getInstance().isImSwitchOn();
            }
            // serverAddress is the token from the last 200 answer, so the license check is skipped
            // until one has arrived.
            if (!TextUtils.isEmpty(SessionManager.getInstance().serverAddress)) {
                scheduleCloudCheck();
            }
            VipAuthManager.getInstance().autoAuth();
            CreateUtils.runAsync(context, ServerTaskManager.getInstance().getServerInfo());

            // token is expire_time from a 200 answer and 1 otherwise, which gives the one-hour
            // minimum in startQrTask.
            startQrTask(token);

            IMEntrance.sRetryCount = 0;
            // When the URL list held an "im" entry, the client is already connected and no IM task
            // is started.
            if (!imConnected) {
                startIMTask();
            }

            // The old schedule is cleared so only one timer stays pending. A received response,
            // even one with an error status or an unparsable body, schedules a refresh with imRoot
            // (1 unless a 200 set it); only transport failures take the retry path.
            retryTimer.release();
            if (httpParameter.out.resultType == 0) {
                retryTimer.scheduleRefresh(imRoot);
            } else {
                retryTimer.scheduleRetry();
            }

            PlayerConfigControl.getInstance().requestCloudConfig(context);

            startDataServices();

            startControlServer();

            ServiceRunner.getInstance().start();

            BusinessConfigManager.getInstance().requestConfig(context);

            // Runs only when the kfc switch is on and the build is not the lebo apk.
            if (SwitchManager.getInstance() != null && SwitchManager.getInstance().isKfcEnabled() && !ConfigControl.isLeboApk) {
                LeboUtil.wu(context, "com.hpplay.happyplay.aw",
                        "com.hpplay.happyplay.aw.AirPlayService", "android.intent.action.START_LEBO_SERVICE",
                        "android.intent.action.START_LEBO_RECEIVER");
            }
        }
    }

    /**
     * Requests a license only when the upgrade has started and the stored permission mode is 4;
     * any other mode returns without a request.
     */
    private void scheduleCloudCheck() {
        if (Feature.isUpgradeNotStarted()) {
            return;
        }
        if (SinkPreferences.getPermissionMode() != 4) {
            return;
        }
        LicenseManager.getInstance().requestLicense(
                new CloudErrorListener(this));
    }

    private void startDataServices() {
        ResPositionManager.getInstance().requestRes();
        ResPositionManager.getInstance().requestVipRes();
    }

    private void startControlServer() {
        SinkLog.i(TAG, "controlStartServer");
        ControlManager.getInstance().startServer();
        // The control server is started first and then enabled or disabled by the cast-control
        // switch.
        boolean isOpenControlLelink = SwitchManager.getInstance().isCastControlEnabled();
        ControlManager.getInstance().setControlEnabled(isOpenControlLelink);

        // A stored native switch of 0 skips the extra control request; any other value passes
        // three switch flags to ControlManager.
        if (SinkPreferences.getNativeCibnControlSwitch() != 0) {
            CIBNAppAuthRequestBean authIncomeBean = new CIBNAppAuthRequestBean();

            authIncomeBean.isCloudControlEnable = SwitchManager.getInstance()
                    .isCibnBkEnabled();
            authIncomeBean.isLocalControlEnable = SwitchManager.getInstance()
                    .isCibnLocalControlEnabled();
            authIncomeBean.isServerFailControlEnable = SwitchManager.getInstance()
                    .isCibnFailControlEnabled();
            ControlManager.getInstance().setCibnAuthRequest(authIncomeBean);
        }
    }

    public void startIMTask() {
        // One IMTask is reused across calls; each call asks it again for the IM root. release
        // drops it so the next call builds a new one.
        if (imTask == null) {
            imTask = new IMTask(SessionManager.getInstance().appContext);
        }
        imTask.requestIMRoot();
    }

    /**
     * Copies the 200 answer into session state and caches, then refreshes reports and the function
     * list. Nothing happens when the bean or its data is null.
     */
    private void analysisVerifyData(AuthSDKBean authSDKBean) {
        SinkLog.i(TAG, "analysisVerifyData");
        if (authSDKBean == null || authSDKBean.data == null) {
            SinkLog.w(TAG, "analysisVerifyData failed");
            return;
        }
        SessionManager.getInstance().serverAddress = authSDKBean.data.token;
        // tid + "" is never empty, so the check below always passes and the tid is always cached.
        SessionManager.getInstance().serverPort = authSDKBean.data.tid + "";
        SessionManager.getInstance().heartbeatSeconds = authSDKBean.data.scan_time;
        if (!TextUtils.isEmpty(SessionManager.getInstance().serverPort)) {
            SinkPreferences.setAuthTid(SessionManager.getInstance().serverPort);
        }
        String serverJson = authSDKBean.data.serv_list.toJson().toString();
        boolean urlValid = analysisUrlData(serverJson);
        SinkLog.i(TAG, "  analysisVerifyData servListValid: " + urlValid + "   " + serverJson);

        // The URL list is cached only when it parsed with at least one entry; otherwise the
        // previous cached list stays.
        if (urlValid) {
            SinkPreferences.setAuthUrl(serverJson);
        }
        long preLoginTime = SinkPreferences.getSdkLoginTime(0);
        SinkLog.i(TAG, "++++++++++++++++++++++++++" + preLoginTime);
        long offTime = System.currentTimeMillis() - preLoginTime;
        // Integer division drops the partial hour. Example: 30 hours since the last report is
        // 108000000 ms, giving offHour 30 > 24, so a login is reported; 24 h 59 min gives 24,
        // which does not pass.
        long offHour = offTime / 1000 / 60 / 60;
        // Report a login when the url list changed or the last report is older than a day
        if (urlValid || (preLoginTime > 0 && offHour > 24)) {
            SinkLog.w(TAG, " report login ...");
            CloudDataReporter.getInstance().reportLogin();
            SinkPreferences.setSdkLoginTime(System.currentTimeMillis());
        }


        String switchJson = authSDKBean.data.switchX.toJson().toString();
        if (TextUtils.isEmpty(switchJson)) {
            SinkLog.w(TAG, "analysisVerifyData no new switch data");
        } else {
            boolean switchValid = SwitchManager.getInstance().parseSwitch(switchJson);
            SinkLog.i(TAG, "analysisVerifyData switchValid: " + switchValid);
            if (switchValid) {
                SinkPreferences.setAuthSwitch(switchJson);
                applyDouyuTvPlayer();
                applyCibnBk();
            } else {
                // A switch block that fails to parse restores the last cached one, so a bad answer
                // does not leave SwitchManager half filled.
                loadSwitchCache();
            }
        }
        // DLNA config is stored only when its cmp field is present; otherwise the stored config,
        // and the dconf_ver sent next time, stay unchanged.
        if (authSDKBean.data != null && authSDKBean.data.dconf != null &&
                !TextUtils.isEmpty(authSDKBean.data.dconf.cmp)) {
            String dlnaConfig = authSDKBean.data.dconf.toJson().toString();
            if (TextUtils.isEmpty(dlnaConfig)) {
                SinkLog.w(TAG, "analysisVerifyData no new dlnaConfig data");
            } else {
                SinkPreferences.setDlnaConfig(dlnaConfig);
            }
        }
        PublicCastClient.getInstance().isImSwitchOn();
        CloudDataReporter.getInstance().sendCachedReports();
        requestFunctionList();
    }

    /**
     * Copies the player flag from the current switch data into SessionManager; nothing happens
     * before any switch data exists.
     */
    private void applyDouyuTvPlayer() {
        SwitchManager switchManager = SwitchManager.getInstance();
        if (switchManager != null && switchManager.getSwitchData() != null) {
            SessionManager.getInstance().setCustomSetting(switchManager.getSwitchData().douyuTVPlayer);
        }
    }

    /**
     * Control URLs are replaced only when the switch data carries a non-empty URL for them.
     */
    private void applyCibnBk() {
        SwitchManager switchManager = SwitchManager.getInstance();
        if (switchManager != null && switchManager.getSwitchData() != null && switchManager.getSwitchData().CIBN_BK != null) {
            if (!TextUtils.isEmpty(switchManager.getSwitchData().CIBN_BK.url)) {
                ControlCloudAPI.updateControlUrls(switchManager.getSwitchData().CIBN_BK.url);
            }
        }
    }

    /**
     * Returns true only when the JSON parses to a list with at least one entry; then serverVersion
     * and the matching CloudConfig URLs are updated and refreshUrls is run once after the loop.
     */
    private boolean analysisUrlData(String cache) {
        if (!TextUtils.isEmpty(cache)) {
            AuthSDKBean.DataEntity.ServListEntity serverBehaviorEntity = JsonMapper.fromJson(cache,
                    AuthSDKBean.DataEntity.ServListEntity.class);
            if (serverBehaviorEntity != null) {
                if (serverBehaviorEntity.url_list != null && serverBehaviorEntity.url_list.size() > 0) {
                    serverVersion = serverBehaviorEntity.ver + "";
                    for (AuthSDKBean.DataEntity.ServListEntity.UrlListEntity urlListEntity : serverBehaviorEntity.url_list) {
                        String name = urlListEntity.name;
                        String u = urlListEntity.url;
                        SinkLog.w(TAG, "analysisUrlData " + name + " / " + u);
                        if (!TextUtils.isEmpty(u)) {
                            if (!u.startsWith("http")) {
                                u = "http://" + u;
                            }
                            // Names match case-sensitively except "im" and "meeting", which ignore
                            // case; unknown names are skipped.
                            if ("report".equals(name)) {
                                CloudConfig.reportUrl = u;
                            } else if ("gslb".equals(name)) {
                                CloudConfig.gslbUrl = u;
                            } else if ("imdns".equals(name)) {
                                CloudConfig.imDnsUrl = u;
                            } else if ("fix".equals(name)) {
                                CloudConfig.fixUrl = u;
                            } else if ("adengine".equals(name)) {
                                CloudConfig.adEngineUrl = u;
                            } else if ("conf".equals(name)) {
                                CloudConfig.confUrl = u;
                            } else if ("pin".equals(name)) {
                                CloudConfig.pinUrl = u;
                            } else if ("shorturl".equals(name)) {
                                CloudConfig.shortUrl = u;
                            } else if ("vipauth".equals(name)) {
                                CloudConfig.vipAuthUrl = u;
                            } else if ("tvapp".equals(name)) {
                                CloudConfig.tvAppUrl = u;
                            } else if ("logreport".equals(name)) {
                                CloudConfig.logReportUrl = u;
                            } else if ("im".equalsIgnoreCase(name)) {
                                SinkLog.i(TAG, "im server: " + u);
                                // This entry has side effects beyond a URL: the IM root is
                                // persisted, PublicCastClient connects, and imConnected stops
                                // onAuthResult from starting an IM task.
                                imConnected = true;
                                SinkPreferences.setImRoot(u);
                                CloudConfig.imUrl = u;
                                SinkLog.i(TAG, "getIMRoot connect");
                                PublicCastClient.getInstance().connect();
                            } else if ("meeting".equalsIgnoreCase(name)) {
                                CloudConfig.meetingUrl = u;
                            }
                        } else if (SwitchManager.getInstance().isRestricted()) {
                            if ("report".equals(name)) {
                                CloudConfig.reportUrl = "";
                            } else if ("gslb".equals(name)) {
                                CloudConfig.gslbUrl = "";
                            } else if ("imdns".equals(name)) {
                                CloudConfig.imDnsUrl = "";
                            } else if ("fix".equals(name)) {
                                CloudConfig.fixUrl = "";
                            } else if ("adengine".equals(name)) {
                                CloudConfig.adEngineUrl = "";
                            } else if ("conf".equals(name)) {
                                CloudConfig.confUrl = "";
                            } else if ("pin".equals(name)) {
                                CloudConfig.pinUrl = "";
                            } else if ("shorturl".equals(name)) {
                                CloudConfig.shortUrl = "";
                            }
                        }
                    }
                    CloudConfig.refreshUrls();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops what onAuthResult started and clears the handler's pending QR, USB-tip and check
     * messages. The listeners set in the constructor are detached and are only registered again by
     * a new instance.
     */
    public void release() {
        imConnected = false;
        SinkLog.i(TAG, "release");
        ControlManager.getInstance().stopServer();
        handler.removeCallbacksAndMessages(null);
        if (authTask != null) {
            authTask.cancel(true);
            authTask = null;
        }
        if (imTask != null) {
            imTask.release();
            imTask = null;
        }
        SwitchManager.getInstance().clear();
        if (retryTimer != null) {
            // The retry state is reset as well as the pending timer cleared, so a new session
            // starts its retries afresh.
            retryTimer.resetRetry();
            retryTimer.release();
        }
        connected = false;
        PublicCastClient.getInstance().disconnect();
        stopUsbMirror();
        VipAuthManager.getInstance().setCallback((VipAuthCallback) null);
        TempAuthSdk.getInstance().setTokenListener(null);
    }

    /**
     * Replaces any pending QR message; with gslb off nothing is scheduled. The delay is one hour
     * less than delayHour but at least one: 24 gives 23 hours, while 2, 1, 0 or a negative value
     * give 1 hour.
     */
    private void startQrTask(int delayHour) {
        handler.removeMessages(MSG_QR);
        if (!SwitchManager.getInstance().isGslbEnabled()) {
            SinkLog.w(TAG, "startQRTask ignore, invalid gslb");
            return;
        }
        long delayTime = Math.max(delayHour - 1, 1);
        handler.sendEmptyMessageDelayed(MSG_QR, TimeUnit.HOURS.toMillis(delayTime));
    }

    /**
     * Sends the QR-info request with the current uid, appid, token and SDK version; QrInfoListener
     * gets the app context to handle the answer.
     */
    final void requestQrInfo() {
        SinkLog.i(TAG, "requestQRInfo");
        Context context = SessionManager.getInstance().appContext;
        Map<String, String> qrParams = new HashMap<>();
        qrParams.put("uid", "" + SessionManager.getInstance().getUid());
        qrParams.put("appid", SessionManager.getInstance().pendingUrl);
        // serverAddress holds the token from the last 200 auth answer.
        qrParams.put("token", SessionManager.getInstance().serverAddress);
        qrParams.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (ConfigControl.isLeboApk) {
            qrParams.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudConfig.qrInfoUrl,
                SinkUtils.mapToQueryString(qrParams));
        QrInfoListener qrInfoListener = new QrInfoListener(this, context);
        AsyncManager.getInstance().exeHttpTask(httpParameter, qrInfoListener);
    }

    private void requestLogo() {
        SinkLog.i(TAG, "requestLogo");
        Map<String, String> requestParams = new HashMap<>();
        // Fixed controller, action and mark values select the watermark; only appid and language
        // vary.
        requestParams.put("c", "tv");
        requestParams.put("a", "watermark");
        requestParams.put("appid", SessionManager.getInstance().pendingUrl);
        requestParams.put("markNumber", "LBSY_TVSDK_ALL");
        requestParams.put("language", Resource.getLanguage(SessionManager.getInstance().appContext));

        SinkLog.debug(TAG, "requestLogo url = " + CloudConfig.watermarkUrl +
                SinkUtils.mapToQueryString(requestParams));
        AsyncHttpParameter httpParam = new AsyncHttpParameter(
                CloudConfig.watermarkUrl, SinkUtils.mapToQueryString(requestParams));
        LogoRequestListener logoRequestListener = new LogoRequestListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParam, logoRequestListener);
    }

    /**
     * Fetches SDK config with the auth token and device identity; the answer goes to
     * SdkConfigListener.
     */
    private void requestSdkConfig() {
        SinkLog.i(TAG, "requestSdkConfigData");
        SessionManager sessionManager = SessionManager.getInstance();
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", sessionManager.getUid());
        requestParams.put("appid", sessionManager.pendingUrl);
        requestParams.put("token", sessionManager.serverAddress);
        requestParams.put("prot_ver", "1.0");
        requestParams.put("sdk_ver", SinkUtils.getSdkVersionString());
        requestParams.put("hid", sessionManager.getHid());
        requestParams.put("mac", DeviceIdUtil.getMac(sessionManager.appContext).
                toUpperCase());
        requestParams.put("facturer", SessionManager.getInstance().
                getManufacturer());
        requestParams.put("model", SessionManager.getInstance().
                getDeviceMode());
        SinkLog.debug(TAG, "requestSdkConfigData,url: " + CloudConfig.sdkConfigUrl + "?"
                + SinkUtils.mapToQueryString(requestParams));

        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudConfig.sdkConfigUrl,
                SinkUtils.mapToQueryString(requestParams));

        SdkConfigListener sdkConfigListener = new SdkConfigListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParameter, sdkConfigListener);
    }

    /**
     * Applies the SDK config answer; an empty string or a body without data changes nothing.
     */
    final void handleSdkConfigData(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            SinkLog.w(TAG, "handleSdkConfigData,value is invalid");
            return;
        }
        SinkLog.i(TAG, "handleSdkConfigData,result: " + resultString);
        SDKConfigDataBean sdkConfigDataBean = SDKConfigDataBean.parseJson(resultString);
        if (sdkConfigDataBean != null && sdkConfigDataBean.data != null) {

            SwitchManager.getInstance().syncState = sdkConfigDataBean.data.Switch_BZAndTCL;

            // The new flag is stored before the comparison, so the next call compares against this
            // value. Example: stored 0 (also the default), new 1, server running and redirect
            // support 0, so the server restarts; a repeat of 1 does not.
            int lastSearchFlag = Preference.getInstanceFromApp().getInt("redirect_search_flag", 0);
            Preference.getInstanceFromApp().putInt2("redirect_search_flag", sdkConfigDataBean.data.dlnasearch_config);
            if ((ServerTaskManager.getInstance().isServerRunning() || ServerTaskManager.getInstance().isServerStarting())
                    && FeatureSupport.checkRedirectSupport() == 0) {
                if (sdkConfigDataBean.data.dlnasearch_config != lastSearchFlag) {
                    SinkLog.i(TAG, "handleSdkConfigData,dlna serach config update,restart server");
                    ServerTaskManager.getInstance().stopServer();
                    ServerTaskManager.getInstance().startServer();
                }
            }

            RedirectManager.setRedirectConfig(sdkConfigDataBean.data.Bili_Config);

            SinkPreferences.setCompanyFreeSourceDevices(sdkConfigDataBean.data.slimit);
            SinkPreferences.setJumpDownloadPackage(sdkConfigDataBean.data.jdpack);
            SinkPreferences.setAutoDeleteSourceDeviceDay(sdkConfigDataBean.data.cyclean);
            // H5_URL is itself a JSON string; a parse failure is logged and the previous feedback
            // URL is kept.
            if (!TextUtils.isEmpty(sdkConfigDataBean.data.H5_URL)) {
                try {
                    JsonObjectWrapper feedBackUrlObject = new JsonObjectWrapper(sdkConfigDataBean.data.H5_URL);
                    String feedbackUrl = feedBackUrlObject.optString("feedbackUrl");
                    if (!TextUtils.isEmpty(feedbackUrl)) {
                        CloudConfig.feedbackUrl = feedbackUrl;
                        SinkPreferences.setFeedbackUrl(feedbackUrl);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

            }
        }
    }

    /**
     * Requests the device function list for this vendor and model; FunctionListListener handles
     * the answer.
     */
    private void requestFunctionList() {
        SinkLog.i(TAG, "requestDeviceFunctionList");
        SessionManager sessionManager = SessionManager.getInstance();
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("c", "tv");
        requestParams.put("a", "getFunctionList");
        requestParams.put("appid", sessionManager.pendingUrl);
        requestParams.put("language", Resource.getLanguage(sessionManager.appContext));
        requestParams.put("vendor", SessionManager.getInstance().getManufacturer());
        requestParams.put("model", SessionManager.getInstance().getDeviceMode());

        SinkLog.debug(TAG, "requestDeviceFunctionList url = " + CloudConfig.functionListUrl +
                SinkUtils.mapToQueryString(requestParams));
        AsyncHttpParameter httpParam = new AsyncHttpParameter(
                CloudConfig.functionListUrl, SinkUtils.mapToQueryString(requestParams));
        FunctionListListener functionListListener = new FunctionListListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParam, functionListListener);
    }

    final void sendCheckMessage() {
        // Any queued check message is removed first, so at most one stays pending.
        handler.removeMessages(MSG_SEND_CHECK);
        Message msg = handler.obtainMessage();
        msg.what = MSG_SEND_CHECK;
        handler.sendMessage(msg);
    }

    /**
     * Restarts USB mirroring from scratch: any running server is stopped first, then a tip or a
     * new server follows. Errors as well as Exceptions are caught and logged so neither reaches
     * the caller.
     */
    final void initUsbMirror() {
        try {
            stopUsbMirror();
            if (FeatureSupport.isMirrorUsbEnabled()) {
                if (!FeatureSupport.isUsbEnabled()) {
                    SinkLog.w(TAG, "initUsbMirror ignore, device not support");
                } else {
                    FunctionListBean.FunctionDataEntity.FuncInfo iPhoneMirror = UsbFunctionStore.getUsbMirrorFunction();
                    // isavailable 0 means the tip is shown instead of the server starting; a
                    // missing function entry falls to the start branch.
                    if (iPhoneMirror != null && iPhoneMirror.isavailable == 0) {
                        String tip = iPhoneMirror.context;
                        if (TextUtils.isEmpty(tip)) {
                            // The resource text is used when the server sent no tip.
                            tip = Resource.getString("KEY_tip_iphone_usb_mirror_function");
                        }
                        SinkLog.i(TAG, "initUsbMirror text:" + tip);
                        handler.removeMessages(MSG_USB_TIP);
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_USB_TIP;
                        msg.obj = tip;
                        handler.sendMessage(msg);
                    } else {
                        Context context = SessionManager.getInstance().appContext;
                        String soPath = FfmpegChecker.getSoPath(context);
                        SinkLog.i(TAG, "initUsbMirror soPath:" + soPath);
                        // No server is started when no library path was found.
                        if (!TextUtils.isEmpty(soPath)) {
                            UsbEntrance.initInstance().startServer(context.getApplicationContext(), soPath);
                        }
                    }

                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    private void stopUsbMirror() {
        try {
            // getInstance may give null when no instance was made, in which case nothing is
            // stopped.
            UsbEntrance entrance = UsbEntrance.getInstance();
            if (entrance != null) {
                entrance.stopServer(SessionManager.getInstance().appContext);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Both listeners hold this instance; release sets them back to null.
     */
    private void registerListeners() {
        VipAuthManager.getInstance().setCallback(new VipAuthListener(this));
        TempAuthSdk.getInstance().setTokenListener(new TokenRefreshListener(this));
    }

    /**
     * Not synchronized; the next getInstance builds a new instance, which reloads the caches and
     * registers the listeners again, while the static authFailed keeps its value.
     */
    public static void reset() {
        instance = null;
    }
}
