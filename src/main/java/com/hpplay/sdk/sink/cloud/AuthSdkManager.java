/*
 * Authenticates this receiver with a cloud auth service and uses the reply to configure the rest
 * of the SDK. A lazily created singleton first restores the cached tid, server URL list and switch
 * data. startAuthTask then queues a runnable through AsyncManager, and authInSubThread posts a
 * signed JSON request whose reply reaches onAuthResult through AuthResultListener. That method
 * stores identity and token data and rewrites ImConfig hosts through analysisUrlData and
 * assignUrl. It then starts the QR refresh, the IM task, the control server and follow-up
 * requests, and arms AuthScheduler for a refresh or a retry. Delayed work runs as messages on a
 * main-looper LBHandler created on demand, and release stops what the instance started.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.auth.TempAuthManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.control.CibnControl;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.resource.ResPositionRequest;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.CacheFileHelper;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Instance members are reached through getInstance. authFailed and lastAuthHour are static, so
 * they outlive reset(), which only drops the instance reference.
 */
public class AuthSdkManager {
    private static final String SSL2_SUFFIX = "_ssl2";

    private final static String TAG = "AuthSDK";
    /**
     * Message codes for the main-looper handler: a QR refresh delayed by startQRTask, a USB tip
     * posted by initUsbMirror, and an auth refresh posted by sendRefreshMessage.
     * AuthMessageCallback receives this instance to act on them.
     */
    private final int MSG_QR_TASK = 2;
    private final int MSG_USB_TIP = 3;
    private final int MSG_REFRESH_AUTH = 4;
    private static AuthSdkManager instance;
    /**
     * The in-flight auth HTTP job. A new auth cancels it first, onAuthResult clears it, and
     * release cancels it.
     */
    private AsyncHttpJob authJob;
    private String authTip;
    /**
     * Set only when the server answers with status 401 or 402, and cleared by a 200 reply. While
     * it is set, retryAuth does nothing and a rejected reply returns before the follow-up setup.
     */
    private static boolean authFailed = false;
    public static boolean isAuthFailed() {
        return authFailed;
    }
    /**
     * authConnected becomes true once any reply arrives with resultType 0, even one whose status
     * is not 200. imConnected becomes true when assignUrl applies an im or im_ssl2 URL, and it
     * keeps onAuthResult from starting IMTask again.
     */
    private boolean authConnected = false;
    private boolean imConnected = false;
    private volatile LBHandler handler;
    private IMTask imTask;
    /**
     * Version of the last parsed server URL list; it is sent back as sever_ver in the next auth
     * request.
     */
    private String serverVer = "";
    /**
     * retryAuth increments retryCount before comparing it, so with a maximum of 3 it restarts auth
     * only at counts 1 and 2.
     */
    private int maxRetryCount = 3;
    private int retryCount = 0;
    /**
     * Hours until the scheduled auth refresh. A 200 reply replaces it with token_time, and the
     * value is passed to AuthScheduler.scheduleRefresh.
     */
    private int tokenValidHours = 1;
    private static final int DEFAULT_EXPIRE_HOURS = 1;
    /**
     * 3 * 60 * 1000 = 180000 ms. After a 401/402 rejection, auth attempts within three minutes of
     * the stored failure time are skipped.
     */
    private static final int AUTH_FAIL_INTERVAL_MS = 3 * 60 * 1000;
    /**
     * Whole hours since the epoch (millis / 1000 / 60 / 60) at the last reply that carried a
     * token. Zero means no token has arrived yet, and checkAuthToken then does nothing.
     */
    private static long lastAuthHour = 0;

    private AuthScheduler authTimer;


    /**
     * Builds the scheduler, restores cached tid, URL list and switch data into Session, ImConfig
     * and CloudSwitch, and then registers the VIP and temp-auth listeners. Loading the cache here
     * puts hosts in place before the first auth reply.
     */
    private AuthSdkManager() {
        authTimer = new AuthScheduler();
        loadCacheData();
        registerCallbacks();
    }

    /**
     * Synchronized lazy creation. Only the first call runs the constructor, which reads
     * preferences and applies cached hosts.
     */
    public synchronized static AuthSdkManager getInstance() {
        if (instance == null) {
            instance = new AuthSdkManager();
        }
        return instance;
    }

    /**
     * Creates the handler on the main looper only when it is missing, so QR, refresh and USB tip
     * messages are handled on the main thread. release nulls it, and the next send recreates it.
     */
    private void ensureHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (handler == null) {
            handler = new LBHandler(Looper.getMainLooper(), TAG, new AuthMessageCallback(this));
            SinkLog.i(TAG, "checkHandler,create handler");
        }
    }

    /**
     * The server tip from a 401/402 reply, or the localized auth_failed string when that tip is
     * empty. It stays null until such a reply arrives.
     */
    public String getAuthTip() {
        return authTip;
    }

    /**
     * A non-empty cached tid goes to Session.mTID. A cached URL list is reparsed into ImConfig
     * hosts without being stored again, and the switch data is reloaded. faqUrl is assigned
     * whatever value is stored, even an empty one.
     */
    public void loadCacheData() {
        String tid = PreferenceStore.getAuthTid();
        if (!TextUtils.isEmpty(tid)) {
            Session.getInstance().mTID = tid;
        }
        String cacheInfo = PreferenceStore.getAuthUrl();
        if (!TextUtils.isEmpty(cacheInfo)) {
            boolean parseHost = analysisUrlData(cacheInfo);
            SinkLog.i(TAG, "readCacheData urlValid: " + parseHost);
        }
        loadSwitchData();
        ImConfig.faqUrl = PreferenceStore.getFeedbackUrl();
    }

    /**
     * Only a switch string that CloudSwitch accepts updates the app-id list and the control URL.
     * An invalid cached string leaves both untouched. analysisVerifyData also falls back here when
     * a new switch string is rejected.
     */
    private void loadSwitchData() {
        String authSwitch = PreferenceStore.getAuthSwitch();
        if (!TextUtils.isEmpty(authSwitch)) {
            SinkLog.i(TAG, "readCacheData switchData: " + authSwitch);
            boolean switchValid = CloudSwitch.getInstance().parseSwitch(authSwitch);
            SinkLog.i(TAG, "readCacheData switchValid: " + switchValid);
            if (switchValid) {
                applyDouYuAppIds();
                applyCibnUrl();
            }
        }
    }

    public boolean isAuthConnected() {
        return authConnected;
    }

    /**
     * When not connected, clears pending scheduler work and then starts a fresh auth. When already
     * connected, only logs.
     */
    public void checkAuthConnected() {
        if (!authConnected) {
            SinkLog.i(TAG, "checkAuthConnected not connected yet, trig AuthSDK");
            if (authTimer != null) {
                authTimer.release();
            }
            startAuthTask();
        } else {
            SinkLog.i(TAG, "checkAuthConnected already connected");
        }
    }

    /**
     * Example: retryCount goes from 0 to 1, and since 1 < 3 auth restarts; at 2 it restarts again;
     * at 3 it stops. Nothing happens while authFailed is set.
     */
    public void retryAuth() {
        if (!authFailed) {
            retryCount++;
            if (retryCount < maxRetryCount) {
                startAuthTask();
            }
        }
    }

    /**
     * Queues an AuthStartRunnable holding this instance on AsyncManager under the tag authSdk.
     */
    public void startAuthTask() {
        AsyncManager.getInstance().exeRunnable("authSdk", new AuthStartRunnable(this), null);
    }

    final void authInSubThread() {
        // Throttle based on the stored failure time. Example: failure stored at 1000000 and now
        // 1120000 gives 120000 < 180000, so the call returns; at 1180000 it proceeds. With no
        // stored time the default 0 lets it proceed.
        long lastFailTime = Preference.getInstance().getLong("auth_fail_time", 0L);
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastFailTime) < AUTH_FAIL_INTERVAL_MS) {
            SinkLog.w(TAG, "authInSubThread ignore : " + (currentTime - lastFailTime));
            return;
        }
        // Cancelling the previous job keeps a single auth request in flight. authConnected stays
        // false until a reply arrives.
        if (authJob != null) {
            authJob.cancel(true);
        }
        Context context = Session.getInstance().mContext;
        authConnected = false;
        Map<String, String> body = new HashMap<>();
        // These fields form both the URL query string and the base of the JSON body.
        body.put("uid", Session.getInstance().getUid() + "");
        body.put("appid", Session.getInstance().mAppId);
        body.put("prot_ver", "4.1");
        body.put("version", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APK) {
            body.put("apk_ver", String.valueOf(Utils.getVersionCode(context)));
        }
        // When ImConfig has no auth URL yet, initDomain is tried once. If the URL is still empty,
        // the request is dropped without reaching onAuthResult, so no refresh or retry gets
        // scheduled.
        if (TextUtils.isEmpty(ImConfig.authUrl)) {
            SinkLog.i(TAG, "authSDK init domain first");
            ImConfig.initDomain();
        }
        if (TextUtils.isEmpty(ImConfig.authUrl)) {
            SinkLog.e(TAG, "authSDK ignore, never should be here");
            return;
        }
        String url = ImConfig.authUrl +
                Utils.getMapParams(body);
        SinkLog.debug(TAG, "authSDK url = " + url);
        // The JSON body copies the query fields and adds the package, timestamp, locale, device
        // identifiers, and the versions of the cached server list and switch data.
        Map<String, String> map = new HashMap<>(body);
        map.put("package", context.getPackageName());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("language", Resource.getLanguageCode(context));
        map.put("sever_ver", serverVer);
        map.put("switch_ver", CloudSwitch.getInstance().ver);
        map.put("mac", MacAddressUtil.getMacAddress(context).toUpperCase());
        map.put("hid", Session.getInstance().getHid());
        map.put("cpu_id", DeviceUtil.getCPUSerial());
        map.put("serial", Utils.encodeUrlField(DeviceProperties.getSerial()));
        map.put("board", DeviceProperties.getBoard());
        map.put("android_id", DeviceProperties.getAndroidId(context));
        map.put("facturer", Session.getInstance().getManufacturer());
        map.put("brand", DeviceProperties.getBrand());
        map.put("model", Session.getInstance().getModel());
        // reg_time and dconf_ver are sent only when cached values exist. dconf_ver is read by
        // parsing the cached DLNA config JSON.
        String regTime = Session.getInstance().getRegTime();
        if (!TextUtils.isEmpty(regTime)) {
            map.put("reg_time", regTime);
        }
        String dlna = Session.getInstance().getDlnaConfig();
        if (!TextUtils.isEmpty(dlna)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity dlnaConfig = JsonWrapper.fromJson(dlna, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (dlnaConfig != null && !TextUtils.isEmpty(dlnaConfig.ver + "")) {
                map.put("dconf_ver", "" + dlnaConfig.ver);
            }
        }
        // The sign field is the MD5 of uid, appid, package and timestamp concatenated in that
        // order, followed by the app secret. Example: uid 42, appid 7, package a.b and timestamp
        // 1000 give the string 427a.b1000, to which the secret is appended before hashing.
        StringBuilder builder = new StringBuilder();
        builder.append(map.get("uid"));
        builder.append(map.get("appid"));
        builder.append(map.get("package"));
        builder.append(map.get("timestamp"));
        String sign = builder.toString();
        map.put("sign", EncryptUtil.md5EncryData(sign + Utils.getAppSecret()));
        String data = Utils.transformMapToJson(map);
        SinkLog.debug(TAG, "authSDK,authBody: " + data);
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        // The same HttpRequestBuilder builds the body and headers and is passed to
        // AuthResultListener, so onAuthResult parses the reply with it.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, httpRequestBuilder.buildBody(data));
        httpParameter.in.requestMethod = 1;
        httpParameter.in.requestHeaders = httpRequestBuilder.buildHeaders();
        // A zero timeout from Feature2 leaves the AsyncHttpParameter default in place.
        if (Feature2.getTimeout() != 0) {
            httpParameter.in.connectTimeout = Feature2.getTimeout();
            SinkLog.i(TAG, "authSDK connectTimeout = " + httpParameter.in.connectTimeout);
        }
        AuthResultListener authRequestListener = new AuthResultListener(this, httpRequestBuilder);
        // The attempt is reported before the job is queued. The job is kept so that a later auth
        // or release can cancel it.
        ImEventReporter.getInstance().authExcute();
        authJob = AsyncManager.getInstance().exeHttpTask("authRqs", httpParameter, authRequestListener);
    }

    /**
     * resultType 2 is a cancelled request; it returns at once and leaves state and timers
     * unchanged. resultType 0 means a reply arrived and is parsed. Any other value takes the
     * failure branch, which resets serverQRTime and later schedules a retry. expireTime stays at
     * one hour unless a 200 reply supplies another value.
     */
    final void onAuthResult(AsyncHttpParameter parameter, HttpRequestBuilder httpRequestBuilder) {
        authJob = null;
        if (parameter.out.resultType == 2) {
            SinkLog.w(TAG, "authSDK cancel request");
            return;
        }
        Context context = Session.getInstance().mContext;
        int expireTime = DEFAULT_EXPIRE_HOURS;
        if (parameter.out.resultType == 0) {
            authConnected = true;
            String result = httpRequestBuilder.parseResult(parameter.out);
            SinkLog.debug(TAG, "authSDK onRequestResult = " + result);
            AuthSDKBean sdkBean = JsonWrapper.fromJson(result, AuthSDKBean.class);
            if (sdkBean != null) {
                if (sdkBean.status == 200) {
                    // A server-issued uid, hid or reg_time overrides the local one. Each is stored
                    // both in preferences and in a cache file under its own slot number.
                    if (!TextUtils.isEmpty(sdkBean.data.uid)) {
                        SinkLog.w(TAG, "uid reduplicate with other device, use server uid instead");
                        PreferenceStore.setServerUid(sdkBean.data.uid);
                        CacheFileHelper.saveCache(context, sdkBean.data.uid, 1);
                    }
                    if (!TextUtils.isEmpty(sdkBean.data.hid)) {
                        SinkLog.w(TAG, "hid reduplicate with other device, use server hid instead");
                        PreferenceStore.setServerHid(sdkBean.data.hid);
                        CacheFileHelper.saveCache(context, sdkBean.data.hid, 2);
                    }

                    if (!TextUtils.isEmpty(sdkBean.data.reg_time)) {
                        SinkLog.w(TAG, "regTime reduplicate with other device, use server regTime instead");
                        PreferenceStore.setRegTime(sdkBean.data.reg_time);
                        CacheFileHelper.saveCache(context, sdkBean.data.reg_time, 3);
                        Session.getInstance().updateRegTime();
                    }
                    // Session identity is swapped only while no protocol sessions are active. With
                    // sessions open, the new ids are stored but not applied to Session here.
                    if (ProtocolManager.getInstance().sessions.size() == 0) {
                        if (!TextUtils.isEmpty(sdkBean.data.hid)) {
                            Session.getInstance().updateHID(context);
                            ShareDataReporter.getInstance().refreshHid();
                        }

                        if (!TextUtils.isEmpty(sdkBean.data.uid)) {
                            String lastUid = Session.getInstance().getUid();
                            Session.getInstance().updateUID(context);
                            ShareDataReporter.getInstance().refreshUid();
                            // A uid that differs from the previous one restarts the server 5000 ms
                            // later, posted through a new LBHandler.
                            if (!sdkBean.data.uid.equals(lastUid)) {
                                SinkLog.w(TAG, "update uid, restart server");
                                LBHandler lbHandler = new LBHandler(TAG, null);
                                lbHandler.postDelayed(new ServerRestartRunnable(this), 5000);
                            }
                        }
                    }
                    // Applies the token, tid, hosts and switches first, so the logo, SDK config
                    // and plugin requests below use the new token and hosts.
                    analysisVerifyData(sdkBean);
                    tokenValidHours = sdkBean.data.token_time;
                    expireTime = sdkBean.data.expire_time;
                    Session.getInstance().mExpireTime = expireTime;
                    Session.getInstance().serverQRTime = sdkBean.data.server_time;
                    ImEventReporter.getInstance().authSuccess(sdkBean.data.server_time);
                    authFailed = false;
                    ServerTaskManager.getInstance().onAuthSDK(0, 1);
                    requestLogo();
                    requestSdkConfigData();
                    PluginDownLoader.getInstance().downloadCloudMirrorDeskSo();
                } else {
                    // Only 401 and 402 mark a hard failure. They set authFailed, store the tip and
                    // record the failure time that throttles authInSubThread for three minutes.
                    // They then return early, so no QR task, IM task or scheduler work starts.
                    // Other non-200 statuses fall through to the shared steps.
                    if (sdkBean.status == 401 || sdkBean.status == 402) {
                        authFailed = true;
                        authTip = sdkBean.data.tip;
                        if (TextUtils.isEmpty(authTip)) {
                            authTip = Resource.getString("auth_failed");
                        }
                        Preference.getInstance().putLong("auth_fail_time", System.currentTimeMillis());
                    }
                    SinkLog.e(TAG, "no crash,AuthSDK auth failed status:" + sdkBean.status + " msg:" + sdkBean.data.msg);
                    ServerTaskManager.getInstance().onAuthSDK(0, 2);
                    if (authFailed) {
                        return;
                    }
                }
            } else {
                // A body that cannot be parsed is reported like a rejected status, but it does not
                // set authFailed.
                ServerTaskManager.getInstance().onAuthSDK(0, 2);
            }
        } else {
            // On request failure serverQRTime is reset to -1 and authConnected is forced back to
            // false.
            Session.getInstance().serverQRTime = -1;
            SinkLog.i(TAG, "authSDK auth failed");
            ServerTaskManager.getInstance().onAuthSDK(0, 3);
            authConnected = false;
        }
        // Reached only when an earlier reply set authFailed and this reply was neither a 200 nor a
        // 401/402, for example a network failure after a rejection. The data-report and IM
        // switches are then refreshed.
        if (authFailed) {
            SinkLog.e(TAG, "authSDK auth failed and close data report!");
            CloudDataReport.getInstance().refreshSwitch();
            PublicCastClient.getInstance().isImSwitchEnabled();
        }
        // The license request is considered only when a token exists; checkPublicCast adds its own
        // conditions.
        if (!TextUtils.isEmpty(Session.getInstance().mToken)) {
            checkPublicCast();
        }
        // A failure in VIP auth is logged so that the remaining setup still runs.
        try {
            VipAuthManager.getInstance().vipAuth();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        CreateUtils.showQrAdPin(context, ServerTaskManager.getInstance().getServerBusiness());
        // Schedules the QR refresh from expireTime, which is one hour unless a 200 reply supplied
        // another value.
        startQRTask(expireTime);
        // IMEntrance.sRetryCount is reset on every reply that gets this far. IMTask starts only
        // when no IM URL has been applied yet.
        IMEntrance.sRetryCount = 0;
        if (!imConnected) {
            startImTask();
        }
        // Old scheduler work is released before new work is armed. A reply with resultType 0
        // schedules a refresh after tokenValidHours; a failed request schedules a retry.
        authTimer.release();
        if (parameter.out.resultType == 0) {
            authTimer.scheduleRefresh(tokenValidHours);
        } else {
            authTimer.scheduleRetry();
        }
        // These requests run after every non-cancelled reply except a 401/402 rejection, network
        // failures included.
        PlayerConfig.getInstance().request(context);
        startReportTasks();
        startControlServer();
        ServiceUpdater.getInstance().upLoadDeviceInfo();
        BusinessConfigManager.getInstance().requestConfig(context);
        // The LeboUtil.wu call runs only when isKfcEnabled is set and ConfigControl.IS_LEBO_APK is
        // false.
        if (CloudSwitch.getInstance() != null && CloudSwitch.getInstance().isKfcEnabled() && !ConfigControl.IS_LEBO_APK) {
            LeboUtil.wu(context, "com.hpplay.happyplay.aw", "com.hpplay.happyplay.aw.AirPlayService",
                    "android.intent.action.START_LEBO_SERVICE", "android.intent.action.START_LEBO_RECEIVER");
        }
    }

    /**
     * The license request runs only for a non-free SDK with stored permission mode 4. The adapter
     * receives this instance for the callback.
     */
    private void checkPublicCast() {
        if (Feature.isSdkFree()) {
            return;
        }
        if (!(PreferenceStore.getPermissionMode() == 4)) {
            return;
        }
        LicenseManager.getInstance().requestLicense(new AuthCallbackAdapter(this));
    }

    /**
     * Requests resource positions, both the normal set and the VIP set.
     */
    private void startReportTasks() {
        ResPositionRequest.getInstance().requestRes();
        ResPositionRequest.getInstance().requestVipRes();
    }

    /**
     * Sets the control callback and the control switch from CloudSwitch. The native control auth
     * request is built only when the stored native switch is non-zero, and its three flags come
     * from the current switch data.
     */
    private void startControlServer() {
        SinkLog.i(TAG, "controlStartServer");
        ControlManager.getInstance().setControlCallback();
        ControlManager.getInstance().setHpplayControlSwitch(CloudSwitch.getInstance().isCastControlEnabled());
        if (PreferenceStore.getNativeCibnControlSwitch() != 0) {
            CIBNAppAuthRequestBean CIBNAppAuthRequestBean = new CIBNAppAuthRequestBean();
            CIBNAppAuthRequestBean.isCloudControlEnable = CloudSwitch.getInstance().isCibnBkEnabled();
            CIBNAppAuthRequestBean.isLocalControlEnable = CloudSwitch.getInstance().isCibnLocalControl();
            CIBNAppAuthRequestBean.isServerFailControlEnable = CloudSwitch.getInstance().isCibnFailControl();
            ControlManager.getInstance().handleCIBNAppAuth(CIBNAppAuthRequestBean);
        }
    }


    /**
     * IMTask is created once and reused; start is called on every invocation.
     */
    public void startImTask() {
        if (imTask == null) {
            imTask = new IMTask(Session.getInstance().mContext);
        }
        imTask.start();
    }

    /**
     * Copies token, tid and scan time into Session. lastAuthHour changes only when the token is
     * non-empty, so checkAuthToken measures from the last token grant.
     */
    private void analysisVerifyData(AuthSDKBean sdkBean) {
        SinkLog.i(TAG, "analysisVerifyData");
        if (sdkBean == null || sdkBean.data == null) {
            SinkLog.w(TAG, "analysisVerifyData failed");
            return;
        }
        if (!TextUtils.isEmpty(sdkBean.data.token)) {
            lastAuthHour = System.currentTimeMillis() / 1000 / 60 / 60;
        }
        Session.getInstance().mToken = sdkBean.data.token;
        Session.getInstance().mTID = "" + sdkBean.data.tid;
        Session.getInstance().mScanTime = sdkBean.data.scan_time;
        // The tid is persisted so that loadCacheData can restore it on the next start.
        if (!TextUtils.isEmpty(Session.getInstance().mTID)) {
            PreferenceStore.setAuthTid(Session.getInstance().mTID);
        }

        // The server list is reparsed into ImConfig and persisted only when it holds at least one
        // URL entry. An invalid list keeps the previously cached one.
        String cacheUrls = sdkBean.data.serv_list.toJson().toString();
        boolean urlValid = analysisUrlData(cacheUrls);
        SinkLog.i(TAG, "  analysisVerifyData servListValid: " + urlValid + "   " + cacheUrls);
        if (urlValid) {
            PreferenceStore.setAuthUrl(cacheUrls);
        }
        CloudDataReport.getInstance().reportLogin();
        // A new switch string replaces the cached one only when CloudSwitch accepts it. Otherwise
        // the cached string is parsed again, so the switches fall back to the last accepted set.
        String cacheSwitch = sdkBean.data.switchX.toJson().toString();
        if (TextUtils.isEmpty(cacheSwitch)) {
            SinkLog.w(TAG, "analysisVerifyData no new switch data");
        } else {
            boolean valid = CloudSwitch.getInstance().parseSwitch(cacheSwitch);
            SinkLog.i(TAG, "analysisVerifyData switchValid: " + valid);
            if (valid) {
                PreferenceStore.setAuthSwitch(cacheSwitch);
                applyDouYuAppIds();
                applyCibnUrl();
            } else {
                loadSwitchData();
            }
        }
        // 返回了可用的dconf时缓存dlna配置
        if (sdkBean.data != null) {
            // The DLNA config is cached only when dconf is present with a non-empty cmp.
            if (sdkBean.data.dconf != null && !TextUtils.isEmpty(sdkBean.data.dconf.cmp)) {
                String cacheDlna = sdkBean.data.dconf.toJson().toString();
                if (TextUtils.isEmpty(cacheDlna)) {
                    SinkLog.w(TAG, "analysisVerifyData no new dlnaConfig data");
                } else {
                    PreferenceStore.setDlnaConfig(cacheDlna);
                }
            }
        }
        // Switch-dependent modules are refreshed after the switch data above, and the function
        // list request follows.
        PublicCastClient.getInstance().isImSwitchEnabled();
        CloudDataReport.getInstance().refreshSwitch();
        requestDeviceFunctionList();
    }

    /**
     * Copies the switch bean's douyuTVPlayer list into Session; skipped when no bean has been
     * parsed.
     */
    private void applyDouYuAppIds() {
        CloudSwitch cloudSwitch = CloudSwitch.getInstance();
        if (cloudSwitch != null && cloudSwitch.getSwitchBean() != null) {
            Session.getInstance().setDouYuSendAppIdList(cloudSwitch.getSwitchBean().douyuTVPlayer);
        }
    }

    /**
     * Sets the background control URL only when the switch bean has a non-empty CIBN_BK.url.
     */
    private void applyCibnUrl() {
        CloudSwitch cloudSwitch = CloudSwitch.getInstance();
        if (cloudSwitch != null && cloudSwitch.getSwitchBean() != null) {
            if (cloudSwitch.getSwitchBean().CIBN_BK != null) {
                if (!TextUtils.isEmpty(cloudSwitch.getSwitchBean().CIBN_BK.url)) {
                    CibnControl.setBkUrl(cloudSwitch.getSwitchBean().CIBN_BK.url);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing for empty text, JSON that cannot be parsed, or an empty
     * url_list. Otherwise it records serverVer, applies every entry, and rebuilds derived URLs
     * through updateDynamicUrls before returning true.
     */
    private boolean analysisUrlData(String text) {
        if (!TextUtils.isEmpty(text)) {
            AuthSDKBean.DataEntity.ServListEntity servListEntity = JsonWrapper.fromJson(text,
                    AuthSDKBean.DataEntity.ServListEntity.class);
            if (servListEntity != null && servListEntity.url_list != null && servListEntity.url_list.size() > 0) {
                serverVer = servListEntity.ver + "";
                for (AuthSDKBean.DataEntity.ServListEntity.UrlListEntity urlListEntity : servListEntity.url_list) {
                    String key = urlListEntity.name;
                    String value = urlListEntity.url;
                    SinkLog.w(TAG, "analysisUrlData " + key + " / " + value);
                    if (!TextUtils.isEmpty(value)) {
                        if (!value.startsWith("http")) {
                            value = "http://" + value;
                        }
                        // Any key containing ssl2 takes the ssl2 branch of assignUrl. The full
                        // list text is passed so the plain branch can check whether an ssl2
                        // variant exists.
                        boolean ssl2 = key.contains("ssl2");
                        if (!ssl2 && !key.equalsIgnoreCase("im")) {
                        }
                        assignUrl(key, value, ssl2, text);
                    } else {

                        // An empty URL changes hosts only in local mode. Primary hosts are
                        // cleared, backup hosts and IPs receive the empty value, and onlinelog
                        // yields a log URL of just /upload-log.
                        if (CloudSwitch.getInstance().isLocalMode()) {
                            if ("report".equals(key)) {
                                ImConfig.rpHost = "";
                            } else if ("gslb".equals(key)) {
                                ImConfig.gslbHost = "";
                            } else if ("imdns".equals(key)) {
                                ImConfig.imHost = "";
                            } else if ("fix".equals(key)) {
                                ImConfig.fixHost = "";
                            } else if ("adengine".equals(key)) {
                                ImConfig.adEngineHost = "";
                            } else if ("conf".equals(key)) {
                                ImConfig.confHost = "";
                            } else if ("pin".equals(key)) {
                                ImConfig.pinHost = "";
                            } else if ("shorturl".equals(key)) {
                                ImConfig.slHost = "";
                            } else if ("report2".equalsIgnoreCase(key)) {
                                ImConfig.rpBackupHost = value;
                            } else if ("report3".equalsIgnoreCase(key)) {
                                ImConfig.rpBackupIp = value;
                            } else if ("gslb2".equalsIgnoreCase(key)) {
                                ImConfig.gslbBackupHost = value;
                            } else if ("gslb3".equalsIgnoreCase(key)) {
                                ImConfig.gslbBackupIp = value;
                            } else if ("imdns2".equals(key)) {
                                ImConfig.imBackupHost = value;
                            } else if ("imdns3".equals(key)) {
                                ImConfig.imBackupIp = value;
                            } else if ("fix2".equals(key)) {
                                ImConfig.fixBackupHost = value;
                            } else if ("fix3".equals(key)) {
                                ImConfig.fixBackupIp = value;
                            } else if ("adengine2".equals(key)) {
                                ImConfig.adEngineBackupHost = value;
                            } else if ("adengine3".equals(key)) {
                                ImConfig.adEngineBackupIp = value;
                            } else if ("conf2".equals(key)) {
                                ImConfig.confBackupHost = value;
                            } else if ("conf3".equals(key)) {
                                ImConfig.confBackupIp = value;
                            } else if ("pin2".equals(key)) {
                                ImConfig.pinBackupHost = value;
                            } else if ("pin3".equals(key)) {
                                ImConfig.pinBackupIp = value;
                            } else if ("shorturl2".equals(key)) {
                                ImConfig.slBackupHost = value;
                            } else if ("shorturl3".equals(key)) {
                                ImConfig.slBackupIp = value;
                            } else if ("onlinelog".equals(key)) {
                                LogModule.setLogUrl(value + "/upload-log");
                            }
                        }
                    }
                }
                // Runs once after all entries, so derived URLs reflect the whole list.
                ImConfig.updateDynamicUrls();
                return true;
            }
        }
        return false;
    }

    /**
     * An ssl2 key always sets the primary host. A plain key sets it only when the raw list text
     * contains no matching ssl2 key anywhere, so the ssl2 host wins regardless of entry order.
     * Example: report followed by report_ssl2 skips report because the text contains report_ssl2,
     * and report_ssl2 then sets rpHost.
     */
    private void assignUrl(String key, String value, boolean ssl2, String text) {
        if (ssl2) {
            if ("report_ssl2".equals(key)) {
                ImConfig.rpHost = value;
            } else if ("gslb_ssl2".equals(key)) {
                ImConfig.gslbHost = value;
            } else if ("imdns_ssl2".equals(key)) {
                ImConfig.imHost = value;
            } else if ("fix_ssl2".equals(key)) {
                ImConfig.fixHost = value;
            } else if ("adengine_ssl2".equals(key)) {
                ImConfig.adEngineHost = value;
            } else if ("conf_ssl2".equals(key)) {
                ImConfig.confHost = value;
            } else if ("pin_ssl2".equals(key)) {
                ImConfig.pinHost = value;
            } else if ("shorturl_ssl2".equals(key)) {
                ImConfig.slHost = value;
            } else if ("vipauth_ssl2".equals(key)) {
                ImConfig.vipAuthHost = value;
            } else if ("tvapp_ssl2".equals(key)) {
                ImConfig.tvAppHost = value;
            } else if ("logreport_ssl2".equals(key)) {
                ImConfig.logHost = value;
            } else if ("im_ssl2".equalsIgnoreCase(key)) {
                SinkLog.i(TAG, "im server: " + value);
                imConnected = true;
                PreferenceStore.setImRoot(value);
                ImConfig.defaultHost = value;
                SinkLog.i(TAG, "getIMRoot connect");
                PublicCastClient.getInstance().connect();
            }
        } else {
            if ("report".equals(key)) {
                if (!text.contains("report_ssl2")) {
                    ImConfig.rpHost = value;
                }
            } else if ("gslb".equals(key)) {
                if (!text.contains("gslb_ssl2")) {
                    ImConfig.gslbHost = value;
                }
            } else if ("imdns".equals(key)) {
                if (!text.contains("imdns_ssl2")) {
                    ImConfig.imHost = value;
                }
            } else if ("fix".equals(key)) {
                if (!text.contains("fix_ssl2")) {
                    ImConfig.fixHost = value;
                }
            } else if ("adengine".equals(key)) {
                if (!text.contains("adengine_ssl2")) {
                    ImConfig.adEngineHost = value;
                }
            } else if ("conf".equals(key)) {
                if (!text.contains("conf_ssl2")) {
                    ImConfig.confHost = value;
                }
            } else if ("pin".equals(key)) {
                if (!text.contains("pin_ssl2")) {
                    ImConfig.pinHost = value;
                }
            } else if ("shorturl".equals(key)) {
                if (!text.contains("shorturl_ssl2")) {
                    ImConfig.slHost = value;
                }
            } else if ("vipauth".equals(key)) {
                if (!text.contains("vipauth_ssl2")) {
                    ImConfig.vipAuthHost = value;
                }
            } else if ("tvapp".equals(key)) {
                if (!text.contains("tvapp_ssl2")) {
                    ImConfig.tvAppHost = value;
                }
            } else if ("logreport".equals(key)) {
                if (!text.contains("logreport_ssl2")) {
                    ImConfig.logHost = value;
                }
            } else if ("im".equalsIgnoreCase(key)) {
                if (!text.contains("im_ssl2")) {
                    imConnected = true;
                    PreferenceStore.setImRoot(value);
                    ImConfig.defaultHost = value;
                    SinkLog.i(TAG, "getIMRoot connect");
                    PublicCastClient.getInstance().connect();
                }
            } else if ("waterrabbit".equalsIgnoreCase(key)) {
                ImConfig.saasHost = value;
            } else if ("onlinelog".equals(key)) {
                LogModule.setLogUrl(value + "/upload-log");
            }
        }
        // Backup keys match nothing in the branch above and are set here whatever the ssl2 flag.
        // Only report, gslb and im variants are compared case-insensitively.
        if ("report2".equalsIgnoreCase(key)) {
            ImConfig.rpBackupHost = value;
        } else if ("report3".equalsIgnoreCase(key)) {
            ImConfig.rpBackupIp = value;
        } else if ("gslb2".equalsIgnoreCase(key)) {
            ImConfig.gslbBackupHost = value;
        } else if ("gslb3".equalsIgnoreCase(key)) {
            ImConfig.gslbBackupIp = value;
        } else if ("imdns2".equals(key)) {
            ImConfig.imBackupHost = value;
        } else if ("imdns3".equals(key)) {
            ImConfig.imBackupIp = value;
        } else if ("fix2".equals(key)) {
            ImConfig.fixBackupHost = value;
        } else if ("fix3".equals(key)) {
            ImConfig.fixBackupIp = value;
        } else if ("adengine2".equals(key)) {
            ImConfig.adEngineBackupHost = value;
        } else if ("adengine3".equals(key)) {
            ImConfig.adEngineBackupIp = value;
        } else if ("conf2".equals(key)) {
            ImConfig.confBackupHost = value;
        } else if ("conf3".equals(key)) {
            ImConfig.confBackupIp = value;
        } else if ("pin2".equals(key)) {
            ImConfig.pinBackupHost = value;
        } else if ("pin3".equals(key)) {
            ImConfig.pinBackupIp = value;
        } else if ("shorturl2".equals(key)) {
            ImConfig.slBackupHost = value;
        } else if ("shorturl3".equals(key)) {
            ImConfig.slBackupIp = value;
        } else if ("vipauth2".equals(key)) {
            ImConfig.vipAuthBackupHost = value;
        } else if ("vipauth3".equals(key)) {
            ImConfig.vipAuthBackupIp = value;
        } else if ("tvapp2".equals(key)) {
            ImConfig.tvAppBackupHost = value;
        } else if ("tvapp3".equals(key)) {
            ImConfig.tvAppBackupIp = value;
        } else if ("logreport2".equals(key)) {
            ImConfig.logBackupHost = value;
        } else if ("logreport3".equals(key)) {
            ImConfig.logBackupIp = value;
        } else if ("im2".equalsIgnoreCase(key)) {
            ImConfig.imBackupHost2 = value;
        } else if ("im3".equalsIgnoreCase(key)) {
            ImConfig.imBackupIp2 = value;
        }
    }

    /**
     * Removes the handler and its messages, cancels the auth job, stops the IM task, clears switch
     * state, resets and releases the scheduler, disconnects the IM client and stops the USB
     * mirror. It also detaches both listeners. The static authFailed and lastAuthHour keep their
     * values, and the handler is recreated on the next send.
     */
    public void release() {
        imConnected = false;
        SinkLog.i(TAG, "release");
        ControlManager.getInstance().release();
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (authJob != null) {
            authJob.cancel(true);
            authJob = null;
        }
        if (imTask != null) {
            imTask.stop();
            imTask = null;
        }
        CloudSwitch.getInstance().clearState();
        if (authTimer != null) {
            authTimer.resetRetry();
            authTimer.release();
        }
        authConnected = false;
        PublicCastClient.getInstance().disconnect();
        stopUsbMirror();
        VipAuthManager.getInstance().setListener(null);
        TempAuthManager.getInstance().setRefreshListener(null);
    }

    /**
     * Any pending QR message is removed first, so at most one is queued. The delay is one hour
     * short of expiry: 24 gives 23 hours, while 0 or 1 gives one hour. Nothing is scheduled while
     * gslb is disabled.
     */
    private void startQRTask(int hour) {
        if (handler != null) {
            handler.removeMessages(MSG_QR_TASK);
        }
        if (!CloudSwitch.getInstance().isGslbEnabled()) {
            SinkLog.w(TAG, "startQRTask ignore, invalid gslb");
            return;
        }
        if (hour > 1) {
            hour = hour - 1;
        } else {
            hour = DEFAULT_EXPIRE_HOURS;
        }
        ensureHandler();
        handler.sendEmptyMessageDelayed(MSG_QR_TASK, TimeUnit.HOURS.toMillis(hour));
    }


    /**
     * Asks refreshQrCodeUrl for fresh QR data using the current token; the reply goes to
     * QRInfoRequestListener together with the context.
     */
    final void requestQrInfo() {
        SinkLog.i(TAG, "requestQRInfo");
        Context context = Session.getInstance().mContext;
        Map<String, String> body = new HashMap<>();
        body.put("uid", Session.getInstance().getUid() + "");
        body.put("appid", Session.getInstance().mAppId);
        body.put("token", Session.getInstance().mToken);
        body.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APK) {
            body.put("apk_ver", Utils.getVersionCode(context) + "");
        }
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ImConfig.refreshQrCodeUrl,
                Utils.getMapParams(body));
        QRInfoRequestListener qrInfoRequestListener = new QRInfoRequestListener(this, context);
        AsyncManager.getInstance().exeHttpTask("athSdk3", httpParameter, qrInfoRequestListener);
    }

    /**
     * Requests the watermark logo from tvAppUrl with fixed c, a and markNumber fields. It is
     * called only after a 200 auth reply.
     */
    private void requestLogo() {
        SinkLog.i(TAG, "requestLogo");
        Map<String, String> body = new HashMap<>();
        body.put("c", "tv");
        body.put("a", "watermark");
        body.put("appid", Session.getInstance().mAppId);
        body.put("markNumber", "LBSY_TVSDK_ALL");
        body.put("language", Resource.getLanguageCode(Session.getInstance().mContext));
        SinkLog.debug(TAG, "requestLogo url = " + ImConfig.tvAppUrl
                + Utils.getMapParams(body));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ImConfig.tvAppUrl,
                Utils.getMapParams(body));
        LogoRequestListener qrFailRequestListener = new LogoRequestListener(this);
        AsyncManager.getInstance().exeHttpTask("rqLog", httpParameter, qrFailRequestListener);
    }

    /**
     * Posts device and token fields to receiverConfUrl, building the body and headers the same way
     * as auth. The builder goes to SdkConfigRequestListener so it can parse the reply.
     */
    private void requestSdkConfigData() {
        SinkLog.i(TAG, "requestSdkConfigData");
        Session session = Session.getInstance();
        Map<String, String> body = new HashMap<>();
        body.put("uid", session.getUid());
        body.put("appid", session.mAppId);
        body.put("token", session.mToken);
        body.put("prot_ver", "1.0");
        body.put("sdk_ver", Utils.getAllVersion());
        body.put("hid", session.getHid());
        body.put("mac", MacAddressUtil.getMacAddress(session.mContext).toUpperCase());
        body.put("facturer", Session.getInstance().getManufacturer());
        body.put("model", Session.getInstance().getModel());
        String postBody = Utils.getMapParams(body);
        SinkLog.debug(TAG, "requestSdkConfigData,url: " + ImConfig.receiverConfUrl + "?" + postBody);
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        AsyncHttpParameter p = new AsyncHttpParameter(ImConfig.receiverConfUrl, httpRequestBuilder.buildBody(postBody));
        p.in.requestMethod = 1;
        p.in.requestHeaders = httpRequestBuilder.buildHeaders();
        SdkConfigRequestListener sdkConfigRequestListener = new SdkConfigRequestListener(this, httpRequestBuilder);
        AsyncManager.getInstance().exeHttpTask("rqAthCfg", p, sdkConfigRequestListener);
    }


    /**
     * Requests the function list for this vendor and model from tvAppUrlAlt, using the appid and
     * locale.
     */
    private void requestDeviceFunctionList() {
        SinkLog.i(TAG, "requestDeviceFunctionList");
        Session session = Session.getInstance();
        Map<String, String> body = new HashMap<>();
        body.put("c", "tv");
        body.put("a", "getFunctionList");
        body.put("appid", session.mAppId);
        body.put("language", Resource.getLanguageCode(session.mContext));
        body.put("vendor", Session.getInstance().getManufacturer());
        body.put("model", Session.getInstance().getModel());
        SinkLog.debug(TAG, "requestDeviceFunctionList url = " + ImConfig.tvAppUrlAlt
                + Utils.getMapParams(body));
        AsyncHttpParameter p = new AsyncHttpParameter(ImConfig.tvAppUrlAlt,
                Utils.getMapParams(body));
        FunctionListRequestListener qrFailRequestListener = new FunctionListRequestListener(this);
        AsyncManager.getInstance().exeHttpTask("qrDevList", p, qrFailRequestListener);
    }

    /**
     * Removing before sending keeps at most one refresh message queued. ensureHandler runs after
     * the removal, so a missing handler exists before obtainMessage is called.
     */
    final void sendRefreshMessage() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_AUTH);
        }
        ensureHandler();
        Message message = handler.obtainMessage();
        message.what = MSG_REFRESH_AUTH;
        handler.sendMessage(message);
    }

    /**
     * Always stops a running USB server first. If the cached function entry has isavailable 0, a
     * tip is posted to the handler, falling back to a localized string when the entry has none.
     * Otherwise the server starts only when a native library path is found. Errors are caught as
     * well as exceptions, so failures from native loading are logged rather than thrown.
     */
    final void initUsbMirror() {
        try {
            stopUsbMirror();
            if (!Feature2.isMirrorUsbEnable()) {
                return;
            }
            if (!Feature2.isUsbEnabled()) {
                SinkLog.w(TAG, "initUsbMirror ignore, device not support");
                return;
            }
            FunctionListBean.FunctionDataEntity.FuncInfo info = FeatureConfigCache.getUsbMirrorBean();
            if (info != null && info.isavailable == 0) {
                String tip = info.context;
                if (TextUtils.isEmpty(tip)) {
                    tip = Resource.getString("KEY_tip_iphone_usb_mirror_function");
                }
                SinkLog.i(TAG, "initUsbMirror text:" + tip);
                if (handler != null) {
                    handler.removeMessages(MSG_USB_TIP);
                }
                ensureHandler();
                Message message = handler.obtainMessage();
                message.what = MSG_USB_TIP;
                message.obj = tip;
                handler.sendMessage(message);
            } else {
                Context context = Session.getInstance().mContext;
                String soPath = NativeLibLoader.findUsbServerPath(context);
                SinkLog.i(TAG, "initUsbMirror soPath:" + soPath);
                if (!TextUtils.isEmpty(soPath)) {
                    UsbEntrance.initInstance().startServer(context.getApplicationContext(), soPath);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * UsbEntrance.getInstance may return null; in that case nothing is stopped. Failures are
     * logged.
     */
    private void stopUsbMirror() {
        try {
            UsbEntrance usbEntrance = UsbEntrance.getInstance();
            if (usbEntrance != null) {
                usbEntrance.stopServer(Session.getInstance().mContext);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Both listeners hold this instance, and release clears them.
     */
    private void registerCallbacks() {
        VipAuthManager.getInstance().setListener(new VipAuthListener(this));
        TempAuthManager.getInstance().setRefreshListener(new AuthTokenListener(this));
    }

    /**
     * Drops only the reference and does not call release, so tasks started by the old instance
     * keep running unless they were released first.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Re-authenticates when at least one whole epoch hour has passed since the last token, or when
     * the clock went backwards. Example: lastAuthHour 470000 and current hour 470001 give an
     * interval of 1, so auth starts; at 470000 it does not. tokenValidHours is only logged here,
     * and nothing happens before the first token arrives.
     */
    public void checkAuthToken() {
        if (lastAuthHour != 0) {
            long currentTime = System.currentTimeMillis() / 1000 / 60 / 60;
            long intervalTime = currentTime - lastAuthHour;
            SinkLog.i(TAG, "checkAuthToken lastAuthTime:" + lastAuthHour
                    + ",authValidateHour:" + tokenValidHours
                    + ",currentTime:" + currentTime + ",interval:" + intervalTime);
            if ((intervalTime < 0 || intervalTime >= 1)) {
                getInstance().startAuthTask();
            }
        }
    }
}
