/*
 * Runs the sink's cloud authentication through one lazily created instance. authSDK hands the work
 * to a background runnable, authInSubThread builds a signed, encrypted request from device
 * details, and resolveAuthResult applies the reply to Session, preferences and the static endpoint
 * roots in CloudAPI. The service URL list and switch data from a good reply are cached, and
 * readCacheData restores them at construction so endpoints exist before any reply. After each
 * reply that is not cancelled and not a hard failure, it schedules QR and token refreshes, fires
 * follow-up config requests and starts USB mirroring. A main-looper handler made on demand by
 * checkHandler runs the QR refresh, USB toast and USB start, and release tears these down.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.H5BuyUrlBean;
import com.hpplay.sdk.sink.bean.H5HotelUrlBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.control.ControlCloudAPI;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.position.ResPositionRequester;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.redirect.RedirectConfigBean;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.SourceTempAuthSDK;
import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.MagicalCacheFile;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.vipres.VipResManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 云端鉴权
 */
public class AuthSDK {
    private final String TAG = "AuthSDK";
    /**
     * Created on first getInstance and cleared only by releaseInstance. After that, getInstance
     * builds a new object that rereads the cache and registers the VIP callbacks again.
     */
    private static AuthSDK sInstance;
    /**
     * Hours since the epoch (milliseconds divided by 1000, 60 and 60) at the last reply that
     * carried a non-empty token. 0 means no such reply yet, and checkAuthToken then does nothing.
     * It is static, so it survives releaseInstance.
     */
    private static long lastAuthTime;
    /**
     * Set when any auth reply arrives with resultType 0, whatever its status. Cleared when a new
     * request starts, on network failure and in release. checkAuthConnected reads it to decide
     * whether to authenticate again.
     */
    private boolean isConnectedServer = false;
    /**
     * Version of the last service URL list that analysisUrlData accepted. It is sent back as
     * sever_ver on the next request and stays empty until a list with at least one entry is
     * parsed.
     */
    private String mServerProtVer = "";

    /**
     * Restoring the cached tid, endpoints and switches first lets CloudAPI roots be used before
     * the first network reply. The VIP and temp-source callbacks are registered only here and
     * cleared in release.
     */
    private AuthSDK() {
        readCacheData();
        setVipAuthListener();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AuthSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AuthSDK();
        }
        return sInstance;
    }

    /**
     * Creates mHandler on the main looper only if it is null. Each sender calls this just before
     * use because release nulls the handler. Returning false from the callback lets the Handler's
     * own handleMessage run as well, as the platform defines for Handler.Callback.
     */
    private void checkHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (mHandler == null) {
            mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // Sent with a delay by startQRTask. requestQRInfo calls startQRTask again
                        // from its reply, so this repeats for as long as GSLB stays valid.
                        case WHAT_REFRESH_QRCODE:
                            requestQRInfo();
                            CreateUtils.notifyDirectionQRReady(Session.getInstance().mContext);
                            break;
                        case WHAT_USB_DISABLE:
                            // The text comes in msg.obj from initUsbMirror. The toast is posted to
                            // a second main-looper handler, so it runs after the current message
                            // has finished.
                            final String text = (String) msg.obj;
                            LBHandler lbHandler = new LBHandler(Looper.getMainLooper(), TAG);
                            lbHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LeboToast.show(Session.getInstance().mContext, text, LeboToast.LENGTH_LONG);
                                }
                            });
                            break;
                        // Queued by postInitUsbMirror, so initUsbMirror and the USB server start
                        // run on the main thread.
                        case WHAT_USB_INIT:
                            initUsbMirror();
                            break;
                    }
                    return false;
                }
            });

            SinkLog.i(TAG, "checkHandler,create handler");
        }
    }

    /**
     * Written by checkHandler and release, and read from HTTP callbacks such as the QR refresh
     * listener. volatile makes a new or nulled handler visible across those threads.
     */
    private volatile LBHandler mHandler;
    /**
     * Starting value of authValidateHour, which is passed to mAuthTask.refreshAuth after a request
     * succeeds. A 200 reply replaces it with token_time.
     */
    private static final int REAUTH_TIME_DEFAULT = 1;
    /**
     * Timer for the next authentication. resolveAuthResult releases it and schedules it again
     * after each reply that reaches the common tail: refreshAuth when the network call succeeded,
     * reAuth otherwise.
     */
    private AuthTask mAuthTask = new AuthTask();
    /**
     * Handle of the auth request in flight. A new request cancels it and the reply clears it, so
     * this object keeps at most one auth request pending.
     */
    private AsyncHttpJob mAsyncTask;
    /**
     * Message codes for mHandler. Each sender removes its code before sending, so at most one
     * message per code is queued.
     */
    private final int WHAT_REFRESH_QRCODE = 2;
    private final int WHAT_USB_DISABLE = 3;
    private final int WHAT_USB_INIT = 4;
    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes. authInSubThread drops requests until this long
     * after the stored auth_fail_time.
     */
    private static final int AUTH_FAIL_RETRY_LIMIT = 1000 * 60 * 3;

    /**
     * Set only by a 401 or 402 auth reply and cleared only by a 200. While it is set,
     * authSDKByInvalidToken does nothing. It is static, so it outlives releaseInstance.
     */
    private static boolean isAuthFailed;
    /**
     * Tip from the last 401 or 402 reply, or the auth_failed string resource when the server sent
     * none. A later success does not clear it.
     */
    private String mAuthFailedTip;

    public static boolean isAuthFailed() {
        return isAuthFailed;
    }

    public String getAuthFailedTip() {
        return mAuthFailedTip;
    }

    /**
     * An empty cached value leaves the current Session or CloudAPI value unchanged. A cached URL
     * list that fails analysisUrlData is only logged, so the roots set at startup stay in place.
     */
    public void readCacheData() {
        String cacheTid = PreferenceStore.getAuthTid();
        if (!TextUtils.isEmpty(cacheTid)) {
            Session.getInstance().mTID = cacheTid;
        }
        String cacheUrl = PreferenceStore.getAuthUrl();
        if (!TextUtils.isEmpty(cacheUrl)) {
            boolean analysisUrlValid = analysisUrlData(cacheUrl);
            SinkLog.i(TAG, "readCacheData urlValid: " + analysisUrlValid);
        }
        readCacheSwitchData();

        //缓存的播放反馈地址
        CloudAPI.sPlayerFeedbackUrl = PreferenceStore.getFeedbackUrl();
    }

    /**
     * analysisVerifyData also calls this when the server's new switch data fails to parse, so the
     * cached switches are applied again. The two dependent updates run only after analyzeSwitch
     * succeeds, because both read the parsed switch bean.
     */
    private void readCacheSwitchData() {
        String cacheSwitchData = PreferenceStore.getAuthSwitch();
        if (!TextUtils.isEmpty(cacheSwitchData)) {
            SinkLog.i(TAG, "readCacheData switchData: " + cacheSwitchData);
            boolean analyzeResult = Switch.getInstance().analyzeSwitch(cacheSwitchData);
            SinkLog.i(TAG, "readCacheData switchValid: " + analyzeResult);
            if (analyzeResult) {
                setDouYuSendAppIdList();
                updateCIBNCastControlDomain();
            }
        }
    }


    /**
     * 检查是否已连接云控服务器，未连接则重新鉴权
     */
    public void checkAuthConnected() {
        // The scheduled task is released before authSDK starts a new attempt. resolveAuthResult
        // schedules the next one when the reply arrives.
        if (!isConnectedServer) {
            SinkLog.i(TAG, "checkAuthConnected not connected yet, trig AuthSDK");
            if (mAuthTask != null) {
                mAuthTask.release();
            }
            authSDK();
        } else {
            SinkLog.i(TAG, "checkAuthConnected already connected");
        }
    }

    /**
     * Incremented before the limit check. With MAX_INVALID_TOKEN_COUNT at 3, the first and second
     * calls authenticate again and the third and later calls return early.
     */
    private int mInvalidTokenCount;
    private int MAX_INVALID_TOKEN_COUNT = 3;

    /**
     * Entry point when a token-bearing request reports an invalid token: QR refresh status 401 or
     * 410, and the VIP and temp-source refreshToken callbacks.
     */
    public void authSDKByInvalidToken() {
        if (isAuthFailed) {
            //鉴权已失败时不再重新鉴权
            return;
        }
        mInvalidTokenCount++;
        if (mInvalidTokenCount >= MAX_INVALID_TOKEN_COUNT) {
            return;
        }
        authSDK();
    }

    /**
     * 调用云控鉴权
     */
    public void authSDK() {
        // authInSubThread runs through AsyncManager under the name authSdk, and this call returns
        // at once.
        AsyncManager.getInstance().exeRunnable("authSdk", new Runnable() {
            @Override
            public void run() {
                authInSubThread();
            }
        }, null);
    }

    /**
     * 鉴权失败后三分钟内不再重复请求
     */
    final void authInSubThread() {
        // auth_fail_time is written only on a 401 or 402 reply. Example: a failure stored at T and
        // a call at T + 120000 ms gives 120000 < 180000, so the call is ignored; a call at T +
        // 180000 proceeds. With the default 0 the interval is the whole current time, so the check
        // passes.
        long lastFailTime = Preference.getInstance().getLong("auth_fail_time", 0l);
        long currentInterval = System.currentTimeMillis() - lastFailTime;
        if (currentInterval < AUTH_FAIL_RETRY_LIMIT) {
            SinkLog.w(TAG, "authInSubThread ignore : " + currentInterval);
            return;
        }
        // Only one auth request is kept in flight, so the older one is cancelled before the new
        // one is built.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }

        final Context context = Session.getInstance().mContext;
        // Marked disconnected until this request's reply arrives. A checkAuthConnected call in the
        // meantime starts another attempt, which cancels this one.
        isConnectedServer = false;
        AsyncManager.getInstance().setAppID(Session.getInstance().mAppId);
        AsyncManager.getInstance().setAppVersion(Utils.getVersionName(context));
        // param becomes the URL query, and a copy of it starts the encrypted body. uid, appid,
        // prot_ver, version and the optional apk_ver therefore appear in both.
        final Map<String, String> param = new HashMap<String, String>();
        param.put("uid", "" + Session.getInstance().getUid());
        param.put("appid", Session.getInstance().mAppId);
        param.put("prot_ver", "4.1");//协议版本号
        param.put("version", Utils.getAllVersion());//sdk版本号
        if (ConfigControl.isLeboApk) {
            param.put("apk_ver", String.valueOf(Utils.getVersionCode(context)));
        }
        // CloudAPI.updateDomain is expected to fill VERIFY_URL. If it is still empty afterwards,
        // nothing is sent and resolveAuthResult never runs, so neither the token timer nor the QR
        // timer is scheduled from this path.
        if (TextUtils.isEmpty(CloudAPI.VERIFY_URL)) {
            SinkLog.i(TAG, "authSDK init domain first");
            CloudAPI.updateDomain();
        }
        if (TextUtils.isEmpty(CloudAPI.VERIFY_URL)) {
            SinkLog.w(TAG, "authSDK ignore, never should be here");
            return;
        }
        String verfiySDKUrl = CloudAPI.VERIFY_URL + Utils.getMapParams(param);
        SinkLog.online(TAG, "authSDK url = " + verfiySDKUrl);

        // A copy, so the fields added below go only into the body and not into the query already
        // built.
        final Map<String, String> dataMap = new HashMap<String, String>(param);
        dataMap.put("package", context.getPackageName());
        dataMap.put("timestamp", "" + System.currentTimeMillis());
        dataMap.put("language", Resource.getLanguageDes(context));
        // Sends the versions of the cached URL list and switch data along with the request.
        dataMap.put("sever_ver", mServerProtVer);
        dataMap.put("switch_ver", Switch.getInstance().mSwitchVer);
        //自行增加不属于公用部分的信息
        dataMap.put("mac", MacUtil.getMacNoneColon(context).toUpperCase());
        dataMap.put("hid", Session.getInstance().getHid());
        dataMap.put("cpu_id", DeviceUtil.getCPUSerial());
        dataMap.put("serial", Utils.encodeUrlField(DeviceProperties.getAndroidSerial()));
        dataMap.put("board", DeviceProperties.getBoard());
        dataMap.put("android_id", DeviceProperties.getAndroidID(context));
        dataMap.put("facturer", Session.getInstance().getManufacturer());
        dataMap.put("brand", DeviceProperties.getBrand());
        dataMap.put("model", Session.getInstance().getModel());
        // reg_time is sent only once one is known. A 200 reply may supply one, which
        // resolveAuthResult stores.
        String regTime = Session.getInstance().getRegTime();
        if (!TextUtils.isEmpty(regTime)) {
            dataMap.put("reg_time", regTime);
        }
        // The cached DLNA config JSON is parsed only to read its ver. Appending "" makes the
        // string non-empty, so any entity that parses adds dconf_ver.
        String dlnaConfig = Session.getInstance().getDlnaConfig();
        if (!TextUtils.isEmpty(dlnaConfig)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity configEntity = JsonWrapper.fromJson(dlnaConfig, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (configEntity != null && !TextUtils.isEmpty(configEntity.ver + "")) {
                //dlna接收端自定义配置协议版本号
                dataMap.put("dconf_ver", configEntity.ver + "");
            }
        }
        //签名计算
        final String tempSign = (String) dataMap.get("uid") +
                (String) dataMap.get("appid") +
                (String) dataMap.get("package") +
                (String) dataMap.get("timestamp");
        // Only uid, appid, package and timestamp, joined in that order and followed by the app
        // secret, go into the MD5 sign. The other body fields are not part of it. The timestamp
        // makes the sign differ on every call.
        String signMd5 = EncryptUtil.md5EncryData(tempSign + Utils.getAppSecret());
        dataMap.put("sign", signMd5);
        // The body is dataMap as JSON, sign included, and it is encrypted before sending.
        final String authBody = Utils.transformMapToJson(dataMap);

        SinkLog.online(TAG, "authSDK,authBody: " + authBody);
        // The same HttpEncrypt encodes the body, builds the headers and decodes the reply, so the
        // listener captures it.
        final HttpEncrypt encrypt = new HttpEncrypt();
        final AsyncHttpParameter httpParam = new AsyncHttpParameter(verfiySDKUrl, encrypt.encode(authBody));
        httpParam.in.requestMethod = 1;
        httpParam.in.requestHeaders = encrypt.buildHeader();
        // A zero value from BuFeature leaves AsyncHttpParameter's own connect timeout in place.
        if (BuFeature.getAuthConnectTimeOut() != 0) {
            httpParam.in.connectTimeout = BuFeature.getAuthConnectTimeOut();
            SinkLog.i(TAG, "authSDK connectTimeout = " + httpParam.in.connectTimeout);
        }
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter httpParam) {
                resolveAuthResult(httpParam, encrypt);
            }
        };
        ImEventReporter.getInstance().authExcute();
        // Stored so the next authInSubThread or release can cancel this request.
        mAsyncTask = AsyncManager.getInstance().exeHttpTask("authRqs", httpParam, listener);
    }

    /**
     * Last token_time from a 200 reply. It is passed to refreshAuth and also printed by
     * checkAuthToken.
     */
    private int authValidateHour = REAUTH_TIME_DEFAULT;


    /**
     * Applies one auth reply. resultType 2 returns with no side effects. resultType 0 decrypts and
     * parses the body, then branches on status: 200 is success, 401 or 402 is a hard failure,
     * anything else is a soft failure. Any other resultType counts as a network failure. All paths
     * except a hard-failure return then run the same tail: licence, VIP auth, QR and PIN creation,
     * QR timer, IM root, token timer and config requests.
     */
    final void resolveAuthResult(AsyncHttpParameter httpParam, HttpEncrypt encrypt) {
        // Cleared first, so later cancel calls do not touch a request that has already finished.
        mAsyncTask = null;
        if (httpParam.out.resultType == 2) {
            SinkLog.w(TAG, "authSDK cancel request");
            return;
        }
        // Used by startQRTask when no 200 reply supplies expire_time. max(1 - 1, 1) schedules the
        // QR refresh one hour out.
        int expireTime = 1;
        final Context context = Session.getInstance().mContext;
        if (httpParam.out.resultType == 0) {
            // Connected as soon as the server answers, even with an error status or an unparseable
            // body.
            isConnectedServer = true;
            final String result = encrypt.decode(httpParam.out);
            SinkLog.online(TAG, "authSDK onRequestResult = " + result);

            AuthSDKBean authBean = JsonWrapper.fromJson(result, AuthSDKBean.class);
            if (authBean != null) {
                if (authBean.status == 200) {//授权成功
                    // Server-supplied uid, hid and reg_time replace the local ones. Each is
                    // written to preferences and to MagicalCacheFile before Session is updated
                    // below.
                    if (!TextUtils.isEmpty(authBean.data.uid)) {
                        SinkLog.w(TAG, "uid reduplicate with other device, use server uid instead");
                        PreferenceStore.setServerUid(authBean.data.uid);
                        MagicalCacheFile.writeCacheFile(context, authBean.data.uid, 1);
                    }
                    if (!TextUtils.isEmpty(authBean.data.hid)) {
                        SinkLog.w(TAG, "hid reduplicate with other device, use server hid instead");
                        PreferenceStore.setServerHid(authBean.data.hid);
                        MagicalCacheFile.writeCacheFile(context, authBean.data.hid, 2);
                    }
                    if (!TextUtils.isEmpty(authBean.data.reg_time)) {
                        SinkLog.w(TAG, "regTime reduplicate with other device, use server regTime instead");
                        PreferenceStore.setRegTime(authBean.data.reg_time);
                        MagicalCacheFile.writeCacheFile(context, authBean.data.reg_time, 3);
                        Session.getInstance().updateRegTime();
                    }
                    // Session IDs and reporting are refreshed only when uiLifeMap is empty.
                    // Otherwise only the stored values change here.
                    if (BridgeContext.getInstance().uiLifeMap.size() == 0) {
                        if (!TextUtils.isEmpty(authBean.data.hid)) {
                            Session.getInstance().updateHID(context);
                            DataReportShare.getInstance().updateHID();
                        }
                        if (!TextUtils.isEmpty(authBean.data.uid)) {
                            String oldUid = Session.getInstance().getUid();
                            Session.getInstance().updateUID(context);
                            DataReportShare.getInstance().updateUID();
                            //uid变化后重启服务
                            if (!authBean.data.uid.equals(oldUid)) {
                                SinkLog.w(TAG, "update uid, restart server");
                                new LBHandler(TAG, null).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServerTaskManager.getInstance().stopServer();//停止服务
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            SinkLog.w(TAG, e);
                                        }
                                        ServerTaskManager.getInstance().startServer();//开启服务
                                    }
                                }, 5000);
                            }
                        }
                    }
                    // Sets Session.mToken, which requestSdkConfigData sends, and updates the
                    // CloudAPI roots. It therefore has to run before the follow-up requests below.
                    analysisVerifyData(authBean);

                    authValidateHour = authBean.data.token_time;

                    expireTime = authBean.data.expire_time;
                    Session.getInstance().mExpireTime = expireTime;
                    Session.getInstance().serverQRTime = authBean.data.server_time;
                    ImEventReporter.getInstance().authSuccess(authBean.data.server_time);

                    // A 200 clears a hard failure recorded earlier, so authSDKByInvalidToken works
                    // again.
                    isAuthFailed = false;
                    // The second argument marks the outcome: 1 here, 2 for a rejected or
                    // unparseable reply, 3 when no reply came back.
                    ServerTaskManager.getInstance().onAuthSDK(0, 1);
                    this.requestLogo();
                    this.requestSdkConfigData();
                    this.requestRedirectConfigData();
                    PluginDownLoader.getInstance().downloadCloudMirrorDeskSo();
                    this.requestHotelResourceUrl();
                    // Builds without the apk build flag in ConfigControl also fetch the H5 buy
                    // URLs and the video rights and cost data.
                    if (!ConfigControl.isLeboApk) {
                        SinkLog.i(TAG, "authSDK,is not lebo app");
                        requestH5BuyUrl();
                        VideoRightsManager.getInstance().requestCastCostConfig();
                        VideoRightsManager.getInstance().requestRights();
                        VideoRightsManager.getInstance().requestCastCostCount(false);
                    }
                } else {// 授权失败
                    // Hard failure. Example: a 401 sets isAuthFailed, the tip and auth_fail_time,
                    // so any authInSubThread call within the next 180000 ms is dropped.
                    if (authBean.status == 401 || authBean.status == 402) {
                        isAuthFailed = true;
                        mAuthFailedTip = authBean.data.tip;
                        if (TextUtils.isEmpty(mAuthFailedTip)) {
                            mAuthFailedTip = Resource.getString("auth_failed");
                        }
                        Preference.getInstance().putLong("auth_fail_time", System.currentTimeMillis());
                    }
                    SinkLog.e(TAG, "no crash,AuthSDK auth failed status:"
                            + authBean.status + " msg:" + authBean.data.msg);
                    ServerTaskManager.getInstance().onAuthSDK(0, 2);
                    // Returning here skips the whole common tail, so no QR, IM or token timer is
                    // scheduled. isAuthFailed is static, so a non-200 status other than 401 or 402
                    // also returns here while a flag from an earlier reply is still set.
                    if (isAuthFailed) {
                        return;
                    }
                }
            } else {
                // The body did not parse into AuthSDKBean. The tail below still runs, and without
                // a 200 reply expireTime stays 1.
                ServerTaskManager.getInstance().onAuthSDK(0, 2);
            }
        } else {
            // -1 is also what requestQRInfo stores when its request fails.
            Session.getInstance().serverQRTime = -1;
            SinkLog.i(TAG, "authSDK auth failed");
            ServerTaskManager.getInstance().onAuthSDK(0, 3);
            isConnectedServer = false;
        }
        // Reached with the flag set only when an earlier reply set it and this one was unparseable
        // or never arrived, because a fresh 401 or 402 returns above.
        if (isAuthFailed) {
            SinkLog.w(TAG, "authSDK auth failed and close data report!");
            SinkDataReport.getInstance().updateSwitch();
            PublicCastClient.getInstance().checkSwitch();
        }
        LicenseManager.getInstance().requestLicense();
        try {
            // The try/catch keeps an exception in VIP auth from stopping the QR, IM and timer
            // steps that follow.
            VipAuthSDK.getInstance().vipAuth(); //vip权限申请
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        //生成PIN码和广播信息
        CreateUtils.createQrAndPinCode(context, ServerTaskManager.getInstance().getServerBusiness());
        //到达过期时间前1个小时左右刷新二维码
        startQRTask(expireTime);
        // The IM retry counter is reset before asking for the IM root without delay.
        IMEntrance.sRetryCount = 0;
        getIMRoot(false);

        //刷新Token定时任务
        mAuthTask.release();
        // Reached with resultType 0 or a network failure. A reply with a body schedules the
        // regular refresh using authValidateHour, while a network failure uses reAuth.
        if (httpParam.out.resultType == 0) {
            mAuthTask.refreshAuth(authValidateHour);
        } else {
            mAuthTask.reAuth();
        }

        //播放内核配置
        PlayerConfig.getInstance().request(context);
        // These run after every reply that reaches the tail, success or not.
        requestResPosition();
        requestCIBNControl();
        //更新设备信息
        ServiceUpdater.getInstance().uploadDeviceInfo();
        //请求商业化配置
        BusinessConfig.getInstance().requestConfig(context);

        //处理服务库的逻辑
        if (Switch.getInstance() != null && Switch.getInstance().isKFCEnable()) {
            // The apk build stops here. Other builds run the helper call below only when the KFC
            // switch is on.
            if (ConfigControl.isLeboApk) {
                return;
            }
            LeboUtil.wu(context, "com.hpplay.happyplay.aw", "com.hpplay.happyplay.aw.AirPlayService",
                    "android.intent.action.START_LEBO_SERVICE", "android.intent.action.START_LEBO_RECEIVER");
        }
    }

    /**
     * Three independent requests with no ordering between them.
     */
    private void requestResPosition() {
        ResPositionRequester.getInstance().requestAdPosition();//广告
        ResPositionRequester.getInstance().requestResPosition();//资源
        VipResManager.getInstance().requestVipRes();
    }

    /**
     * The hpplay control switch always reaches ControlManager. The app-auth request is built only
     * when the native control switch preference is non-zero, carrying three flags copied from
     * Switch.
     */
    private void requestCIBNControl() {
        SinkLog.i(TAG, "controlStartServer");
        ControlManager.getInstance().setControlCallback();
        ControlManager.getInstance().setHpplayControlSwitch(Switch.getInstance().isHpplayControlEnable());//设置互联互通功能开关
        //将请求传递给CIBN控制层处理
        if (PreferenceStore.getNativeCibnControlSwitch() == 0)
            return;
        CIBNAppAuthRequestBean request_bean = new CIBNAppAuthRequestBean();
        request_bean.isCloudControlEnable = Switch.getInstance().isCIBNControlEnable();
        request_bean.isLocalControlEnable = Switch.getInstance().isCIBNLocalControlEnable();
        request_bean.isServerFailControlEnable = Switch.getInstance().isCIBNServerFailControlEnable();
        ControlManager.getInstance().handleCIBNAppAuth(request_bean);
    }

    /**
     * Created on first getIMRoot and discarded by IMTaskRelease.
     */
    private IMTask mIMTask;

    /**
     * Synchronized with IMTaskRelease, so creating the task and releasing it cannot interleave.
     * delay selects delayGetIMRoot instead of an immediate fetch.
     */
    public synchronized void getIMRoot(boolean delay) {
        if (mIMTask == null) mIMTask = new IMTask(Session.getInstance().mContext);
        if (delay) mIMTask.delayGetIMRoot();
        else mIMTask.getIMRoot();
    }

    /**
     * Copies token, tid and scan time into Session, then caches the URL list and switches only if
     * they validate. A bad list or bad switch data therefore never overwrites a good cached copy.
     */
    private void analysisVerifyData(AuthSDKBean authBean) {
        SinkLog.i(TAG, "analysisVerifyData");
        if (authBean == null || authBean.data == null) {
            SinkLog.w(TAG, "analysisVerifyData failed");
            return;
        }
        if (!TextUtils.isEmpty(authBean.data.token)) {
            // Stamped only when a token came back, so checkAuthToken measures from the last real
            // token. mToken below is set even when it is empty.
            lastAuthTime = System.currentTimeMillis() / 1000 / 60 / 60;
        }
        Session.getInstance().mToken = authBean.data.token;
        Session.getInstance().mTID = authBean.data.tid + "";
        Session.getInstance().mScanTime = authBean.data.scan_time;
        //保存持久数据
        if (!TextUtils.isEmpty(Session.getInstance().mTID)) {
            PreferenceStore.setAuthTid(Session.getInstance().mTID);
        }
        // The list is serialised back to JSON in the same form that readCacheData later passes to
        // analysisUrlData.
        String cacheJsonData = authBean.data.serv_list.toJson().toString();
        boolean urlValid = analysisUrlData(cacheJsonData);
        SinkLog.i(TAG, "  analysisVerifyData servListValid: " + urlValid + "   " + cacheJsonData);
        if (urlValid) {
            //可用的情况下，进行缓存
            PreferenceStore.setAuthUrl(cacheJsonData);
        }
        SinkDataReport.getInstance().login();
        // New switch data that fails analyzeSwitch is not stored, and the cached switches are
        // applied again instead.
        String newSwitchData = authBean.data.switchX.toJson().toString();
        if (TextUtils.isEmpty(newSwitchData)) {
            SinkLog.w(TAG, "analysisVerifyData no new switch data");
        } else {
            boolean newSwitchValid = Switch.getInstance().analyzeSwitch(newSwitchData);
            SinkLog.i(TAG, "analysisVerifyData switchValid: " + newSwitchValid);
            if (newSwitchValid) {
                //可用的情况下，进行缓存
                PreferenceStore.setAuthSwitch(newSwitchData);
                setDouYuSendAppIdList();
                updateCIBNCastControlDomain();
            } else {
                readCacheSwitchData();
            }
        }
        // The DLNA config is stored only when dconf has a non-empty cmp, so a reply without one
        // keeps the previous config.
        if (authBean.data != null && authBean.data.dconf != null && !TextUtils.isEmpty(authBean.data.dconf.cmp)) {
            //dlna 协议配置
            String dconfData = authBean.data.dconf.toJson().toString();
            if (TextUtils.isEmpty(dconfData)) {
                SinkLog.w(TAG, "analysisVerifyData no new dlnaConfig data");
            } else {
                PreferenceStore.setDlnaConfig(dconfData);
            }
        }
        // These run after the switch data may have changed. The function-list request then ends by
        // starting USB mirroring.
        PublicCastClient.getInstance().checkSwitch();//检查公共投屏开关
        SinkDataReport.getInstance().updateSwitch();
        requestDeviceFunctionList();
    }

    /**
     * Copies the app-id list from the parsed switch bean into Session. Nothing happens if no
     * switch bean was parsed.
     */
    private void setDouYuSendAppIdList() {
        Switch aSwitch = Switch.getInstance();
        if (aSwitch != null && aSwitch.getSwitchBean() != null) {
            Session.getInstance().setDouYuSendAppIdList(aSwitch.getSwitchBean().douyuTVPlayer);
        }
    }

    /**
     * Passes the switch bean's control URL to ControlCloudAPI only when that URL is non-empty.
     */
    private void updateCIBNCastControlDomain() {
        Switch aSwitch = Switch.getInstance();
        if (aSwitch != null && aSwitch.getSwitchBean() != null && aSwitch.getSwitchBean().CIBN_BK != null && !TextUtils.isEmpty(aSwitch.getSwitchBean().CIBN_BK.url)) {
            ControlCloudAPI.updateControlUrls(aSwitch.getSwitchBean().CIBN_BK.url);
        }
    }

    private boolean analysisUrlData(String cacheJsonData) {
        boolean servListValid = false;
        if (!TextUtils.isEmpty(cacheJsonData)) {
            AuthSDKBean.DataEntity.ServListEntity entity = JsonWrapper.fromJson(cacheJsonData, AuthSDKBean.DataEntity.ServListEntity.class);
            if (entity != null && entity.url_list != null && entity.url_list.size() > 0) {
                servListValid = true;
                mServerProtVer = entity.ver + "";
                for (AuthSDKBean.DataEntity.ServListEntity.UrlListEntity ele : entity.url_list) {
                    String type = ele.name;
                    String url = ele.url;
                    SinkLog.i(TAG, "analysisUrlData " + type + " / " + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }
                        // Any type containing ssl2 is routed to the ssl2 branch of parseDomain,
                        // and the whole JSON text is passed along for its precedence check.
                        boolean ssl2Port = type.contains("ssl2");
                        parseDomain(type, url, ssl2Port, cacheJsonData);
                    } else {
                        // Entries with an empty URL matter only when Switch reports abroad. The
                        // primary roots are set to "". The numbered backups are assigned url,
                        // which is empty in this branch, so every matched root ends up empty.
                        if (Switch.getInstance().isAbroad()) {
                            if ("report".equals(type)) {
                                CloudAPI.sReportRoot = "";
                            } else if ("gslb".equals(type)) {
                                CloudAPI.sGLSBRoot = "";
                            } else if ("imdns".equals(type)) {
                                CloudAPI.sIMDNSRoot = "";
                            } else if ("fix".equals(type)) {
                                CloudAPI.sUpdateRoot = "";
                            } else if ("adengine".equals(type)) {
                                CloudAPI.sADSSPRoot = "";
                            } else if ("conf".equals(type)) {
                                CloudAPI.sConfRoot = "";
                            } else if ("pin".equals(type)) {
                                CloudAPI.sPinCodeRoot = "";
                            } else if ("shorturl".equals(type)) {
                                CloudAPI.sShortLinkRoot = "";
                            } else if ("report2".equalsIgnoreCase(type)) {
                                CloudAPI.sReportRoot2 = url;
                            } else if ("report3".equalsIgnoreCase(type)) {
                                CloudAPI.sReportRoot3 = url;
                            } else if ("gslb2".equalsIgnoreCase(type)) {
                                CloudAPI.sGLSBRoot2 = url;
                            } else if ("gslb3".equalsIgnoreCase(type)) {
                                CloudAPI.sGLSBRoot3 = url;
                            } else if ("imdns2".equals(type)) {
                                CloudAPI.sIMDNSRoot2 = url;
                            } else if ("imdns3".equals(type)) {
                                CloudAPI.sIMDNSRoot3 = url;
                            } else if ("fix2".equals(type)) {
                                CloudAPI.sUpdateRoot2 = url;
                            } else if ("fix3".equals(type)) {
                                CloudAPI.sUpdateRoot3 = url;
                            } else if ("adengine2".equals(type)) {
                                CloudAPI.sADSSPRoot2 = url;
                            } else if ("adengine3".equals(type)) {
                                CloudAPI.sADSSPRoot3 = url;
                            } else if ("conf2".equals(type)) {
                                CloudAPI.sConfRoot2 = url;
                            } else if ("conf3".equals(type)) {
                                CloudAPI.sConfRoot3 = url;
                            } else if ("pin2".equals(type)) {
                                CloudAPI.sPinCodeRoot2 = url;
                            } else if ("pin3".equals(type)) {
                                CloudAPI.sPinCodeRoot3 = url;
                            } else if ("shorturl2".equals(type)) {
                                CloudAPI.sShortLinkRoot2 = url;
                            } else if ("shorturl3".equals(type)) {
                                CloudAPI.sShortLinkRoot3 = url;
                            }
                        }
                    }
                }
                CloudAPI.updateDynamicUrls();
            }
        }
        return servListValid;
    }

    private static final String HTTP_SSL2 = "_ssl2";

    /**
     * A type ending in _ssl2 always sets its primary root. A plain type sets it only when the raw
     * list text does not contain the matching _ssl2 name. Example: with both conf and conf_ssl2
     * present, sConfRoot ends as the conf_ssl2 URL in either order. Because the check is a
     * substring test on the raw JSON, the name appearing anywhere in the text counts. Numbered
     * backups 2 and 3 are set after either branch.
     */
    private void parseDomain(String type, String originUrl, boolean ssl2Port, String cacheJsonData) {
        if (ssl2Port) {
            if ("report_ssl2".equals(type)) {
                CloudAPI.sReportRoot = originUrl;
            } else if ("gslb_ssl2".equals(type)) {
                CloudAPI.sGLSBRoot = originUrl;
            } else if ("imdns_ssl2".equals(type)) {
                CloudAPI.sIMDNSRoot = originUrl;
            } else if ("fix_ssl2".equals(type)) {
                CloudAPI.sUpdateRoot = originUrl;
            } else if ("adengine_ssl2".equals(type)) {
                CloudAPI.sADSSPRoot = originUrl;
            } else if ("conf_ssl2".equals(type)) {
                CloudAPI.sConfRoot = originUrl;
            } else if ("pin_ssl2".equals(type)) {
                CloudAPI.sPinCodeRoot = originUrl;
            } else if ("shorturl_ssl2".equals(type)) {
                CloudAPI.sShortLinkRoot = originUrl;
            } else if ("vipauth_ssl2".equals(type)) {
                CloudAPI.sVipAuthRoot = originUrl;
            } else if ("tvapp_ssl2".equals(type)) {
                CloudAPI.sTvAppRoot = originUrl;
            } else if ("logreport_ssl2".equals(type)) {
                CloudAPI.sLogUploadRoot = originUrl;
            } else if (type.equalsIgnoreCase("im_ssl2")) {
                SinkLog.i(TAG, "im server: " + originUrl);
                isHasIMDomain = true;
                PreferenceStore.setImRoot(originUrl);
                CloudAPI.sIMRoot = originUrl;
                SinkLog.i(TAG, "getIMRoot connect");
                PublicCastClient.getInstance().connect();//立即启动连接
            }
        } else {
            if ("report".equals(type)) {
                if (!cacheJsonData.contains("report_ssl2")) {
                    CloudAPI.sReportRoot = originUrl;
                }
            } else if ("gslb".equals(type)) {
                if (!cacheJsonData.contains("gslb_ssl2")) {
                    CloudAPI.sGLSBRoot = originUrl;
                }
            } else if ("imdns".equals(type)) {
                if (!cacheJsonData.contains("imdns_ssl2")) {
                    CloudAPI.sIMDNSRoot = originUrl;
                }
            } else if ("fix".equals(type)) {
                if (!cacheJsonData.contains("fix_ssl2")) {
                    CloudAPI.sUpdateRoot = originUrl;
                }
            } else if ("adengine".equals(type)) {
                if (!cacheJsonData.contains("adengine_ssl2")) {
                    CloudAPI.sADSSPRoot = originUrl;
                }
            } else if ("conf".equals(type)) {
                if (!cacheJsonData.contains("conf_ssl2")) {
                    CloudAPI.sConfRoot = originUrl;
                }
            } else if ("pin".equals(type)) {
                if (!cacheJsonData.contains("pin_ssl2")) {
                    CloudAPI.sPinCodeRoot = originUrl;
                }
            } else if ("shorturl".equals(type)) {
                if (!cacheJsonData.contains("shorturl_ssl2")) {
                    CloudAPI.sShortLinkRoot = originUrl;
                }
            } else if ("vipauth".equals(type)) {
                if (!cacheJsonData.contains("vipauth_ssl2")) {
                    CloudAPI.sVipAuthRoot = originUrl;
                }
            } else if ("tvapp".equals(type)) {
                if (!cacheJsonData.contains("tvapp_ssl2")) {
                    CloudAPI.sTvAppRoot = originUrl;
                }
            } else if ("logreport".equals(type)) {
                if (!cacheJsonData.contains("logreport_ssl2")) {
                    CloudAPI.sLogUploadRoot = originUrl;
                }
            } else if ("im".equalsIgnoreCase(type)) {
                // Skipped when an im_ssl2 entry exists. That entry sets the root itself, so this
                // avoids connecting twice with different roots.
                if (!cacheJsonData.contains("im_ssl2")) {
                    isHasIMDomain = true;
                    PreferenceStore.setImRoot(originUrl);
                    CloudAPI.sIMRoot = originUrl;
                    SinkLog.i(TAG, "getIMRoot connect");
                    PublicCastClient.getInstance().connect();//立即启动连接
                }
            } else if ("waterrabbit".equalsIgnoreCase(type)) {
                CloudAPI.sSassResRoot = originUrl;
            }
        }
        //---------------------------以下备用域名不需要缓存处理---
        if ("report2".equalsIgnoreCase(type)) {
            CloudAPI.sReportRoot2 = originUrl;
        } else if ("report3".equalsIgnoreCase(type)) {
            CloudAPI.sReportRoot3 = originUrl;
        } else if ("gslb2".equalsIgnoreCase(type)) {
            CloudAPI.sGLSBRoot2 = originUrl;
        } else if ("gslb3".equalsIgnoreCase(type)) {
            CloudAPI.sGLSBRoot3 = originUrl;
        } else if ("imdns2".equals(type)) {
            CloudAPI.sIMDNSRoot2 = originUrl;
        } else if ("imdns3".equals(type)) {
            CloudAPI.sIMDNSRoot3 = originUrl;
        } else if ("fix2".equals(type)) {
            CloudAPI.sUpdateRoot2 = originUrl;
        } else if ("fix3".equals(type)) {
            CloudAPI.sUpdateRoot3 = originUrl;
        } else if ("adengine2".equals(type)) {
            CloudAPI.sADSSPRoot2 = originUrl;
        } else if ("adengine3".equals(type)) {
            CloudAPI.sADSSPRoot3 = originUrl;
        } else if ("conf2".equals(type)) {
            CloudAPI.sConfRoot2 = originUrl;
        } else if ("conf3".equals(type)) {
            CloudAPI.sConfRoot3 = originUrl;
        } else if ("pin2".equals(type)) {
            CloudAPI.sPinCodeRoot2 = originUrl;
        } else if ("pin3".equals(type)) {
            CloudAPI.sPinCodeRoot3 = originUrl;
        } else if ("shorturl2".equals(type)) {
            CloudAPI.sShortLinkRoot2 = originUrl;
        } else if ("shorturl3".equals(type)) {
            CloudAPI.sShortLinkRoot3 = originUrl;
        } else if ("vipauth2".equals(type)) {
            CloudAPI.sVipAuthRoot2 = originUrl;
        } else if ("vipauth3".equals(type)) {
            CloudAPI.sVipAuthRoot3 = originUrl;
        } else if ("tvapp2".equals(type)) {
            CloudAPI.sTvAppRoot2 = originUrl;
        } else if ("tvapp3".equals(type)) {
            CloudAPI.sTvAppRoot3 = originUrl;
        } else if ("logreport2".equals(type)) {
            CloudAPI.sLogUploadRoot2 = originUrl;
        } else if ("logreport3".equals(type)) {
            CloudAPI.sLogUploadRoot3 = originUrl;
        } else if ("im2".equalsIgnoreCase(type)) {
            CloudAPI.sIMRoot2 = originUrl;
        } else if ("im3".equalsIgnoreCase(type)) {
            CloudAPI.sIMRoot3 = originUrl;
        }
    }

    private boolean isHasIMDomain = false;

    /**
     * Cancels pending work and detaches callbacks, but sInstance is kept unless releaseInstance is
     * called, and mHandler is created again by the next sender. The VIP and temp-source callbacks
     * cleared here are registered only in the constructor, so only a new instance brings them
     * back.
     */
    public void release() {
        isHasIMDomain = false;
        SinkLog.i(TAG, "release");
        ControlManager.getInstance().release();
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
        IMTaskRelease();
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        Switch.getInstance().release();
        if (mAuthTask != null) {
            mAuthTask.resetIntervalIndex();
            mAuthTask.release();
        }
        isConnectedServer = false;
        PublicCastClient.getInstance().disconnect();
        stopUsbMirror();
        VipAuthSDK.getInstance().setIVipAuthCallback(null);
        SourceTempAuthSDK.getSingleInstance().setISourceTempAuthCallback(null);
    }


    /**
     * Synchronized with getIMRoot. The next getIMRoot creates a fresh IMTask.
     */
    public synchronized void IMTaskRelease() {
        if (mIMTask != null) {
            mIMTask.release();
            mIMTask = null;
        }
    }

    /**
     * 启动任务  刷新成功二维码
     *
     */
    final void startQRTask(int expireTime) {
        // Any pending refresh is removed first, so at most one is queued. When GSLB is invalid the
        // function returns before queueing anything, which ends the refresh cycle until the next
        // auth reply.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_REFRESH_QRCODE);
        }
        if (!Switch.getInstance().isGSLBValid()) {//如果不在线的情况下，不走调度策略
            SinkLog.w(TAG, "startQRTask ignore, invalid gslb");
            return;
        }
        // Fires about an hour before expiry, with expireTime in hours. expire_time 24 gives 23
        // hours, 2 gives 1, and 1 or less is clamped to 1 hour.
        int intervalTime = Math.max(expireTime - 1, 1);
        checkHandler();
        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_QRCODE, TimeUnit.HOURS.toMillis(intervalTime));
    }

    /**
     * Asks the server for fresh QR data using the current token. The reply updates Session,
     * notifies the QR listeners and arms the next refresh.
     */
    final void requestQRInfo() {
        SinkLog.i(TAG, "requestQRInfo");
        final Context context = Session.getInstance().mContext;
        final Map<String, String> param = new HashMap<String, String>();
        param.put("uid", "" + Session.getInstance().getUid());
        param.put("appid", Session.getInstance().mAppId);
        param.put("token", Session.getInstance().mToken);
        param.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.isLeboApk) {
            param.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudAPI.sRefreshQRUrl, Utils.getMapParams(param));

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                // Used when the request fails or the reply lacks data. startQRTask then retries in
                // one hour.
                int expireTime = 1;
                if (httpParam.out.resultType == 0) {
                    RefreshQRBean refreshQRBean = JsonWrapper.fromJson(httpParam.out.result, RefreshQRBean.class);
                    if (refreshQRBean != null) {
                        //token失效，重新鉴权
                        if (refreshQRBean.status == 401 || refreshQRBean.status == 410) {
                            SinkLog.w(TAG, "requestQRInfo,token expired");
                            AuthSDK.getInstance().authSDKByInvalidToken();
                            return;
                        }
                        if (refreshQRBean.data != null) {
                            expireTime = refreshQRBean.data.expire_time;
                            Session.getInstance().mExpireTime = expireTime;
                            Session.getInstance().serverQRTime = refreshQRBean.data.create_time;
                        }
                    }

                    SinkLog.online(TAG, "requestQRInfo result: " + httpParam.out.result);
                } else {
                    SinkLog.i(TAG, "requestQRInfo failed: ");
                    Session.getInstance().serverQRTime = -1;
                }
                // Listeners are notified even after a failure, when serverQRTime is -1, and then
                // the next refresh is scheduled.
                CreateUtils.notifyQRReady(context);
                CreateUtils.notifyMiniProgramQRReady(context);
                startQRTask(expireTime);
            }
        };
        AsyncManager.getInstance().exeHttpTask("athSdk3", httpParam, listener);
    }

    /**
     * Asks for the five watermark ids in one comma-separated markNumber value. The result is
     * cached in ConfigCache and persisted only when it parses with non-null data.
     */
    private void requestLogo() {
        SinkLog.i(TAG, "requestLogo");
        final Map<String, String> param = new HashMap<String, String>();
        param.put("c", "tv");
        param.put("a", "watermark");
        param.put("appid", Session.getInstance().mAppId);
        //台标 的id
        param.put("markNumber", "LBSY_TVSDK_VIDEO" + "," + "LBSY_TVSDK_MIRROR" + ","
                + "LBSY_TVSDK_MUSIC" + "," + "LBSY_TVSDK_PIC" + "," + "LBSY_TVSDK_LOADING");
        param.put("language", Resource.getLanguageDes(Session.getInstance().mContext));
        SinkLog.debug(TAG, "requestLogo url = " + CloudAPI.sVideoLogoUrl + Utils.getMapParams(param));
        AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudAPI.sVideoLogoUrl, Utils.getMapParams(param));

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                if (httpParam.out.resultType == 0) {
                    SinkLog.debug(TAG, "requestLogo result: " + httpParam.out.result);

                    WaterMarkBean waterMarkBean = JsonWrapper.fromJson(httpParam.out.result, WaterMarkBean.class);
                    if (waterMarkBean != null && waterMarkBean.data != null) {
                        ConfigCache.getInstance().waterMarkBean = waterMarkBean;
                        //写数据持久
                        PreferenceStore.setAutoWaterMarkInfo(httpParam.out.result);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask("rqLog", httpParam, listener);
    }

    /**
     * 获取重定向配置
     */
    private void requestRedirectConfigData() {
        // The encrypted body is the query string. The reply sets the redirect config and may
        // restart the server when the search flag changes.
        SinkLog.i(TAG, "requestRedirectConfigData");
        final Session session = Session.getInstance();
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", session.getUid());
        param.put("appId", session.mAppId);
        param.put("protoVersion", "1.0");
        param.put("sdkVer", Utils.getAllVersion());
        param.put("brand", Session.getInstance().getManufacturer());
        param.put("model", Session.getInstance().getModel());

        final String urlParam = Utils.getMapParams(param);
        SinkLog.i(TAG, "requestRedirectConfigData,url: " + CloudAPI.sRedirectConfig + "?" + urlParam);
        final HttpEncrypt encrypt = new HttpEncrypt();
        final AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudAPI.sRedirectConfig, encrypt.encode(urlParam));
        httpParam.in.requestMethod = 1;
        httpParam.in.requestHeaders = encrypt.buildHeader();
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                String resultData = null;
                if (httpParam.out.resultType == 0) {
                    resultData = encrypt.decode(httpParam.out);
                    SinkLog.i(TAG, "requestRedirectConfigData,resultData:" + resultData);
                    //写数据缓存
                    Preference.getInstance().putString("redirect_new_config_data", resultData);
                    RedirectConfigBean configBean = RedirectConfigBean.parse(resultData);
                    if (configBean != null && configBean.data != null && Utils.isDigitsOnly(configBean.data.dlan)) {
                        int lastRedirectSearchFlag = Preference.getInstance().getInt("redirect_new_search_flag", 0);
                        // dlan is read as binary digits, so "101" gives 5. Only all-digit values
                        // reach this parse.
                        int redirectSearchFlag = Integer.parseInt(configBean.data.dlan, 2);
                        //写数据缓存
                        Preference.getInstance().putInt("redirect_new_search_flag", redirectSearchFlag);
                        SinkLog.i(TAG, "requestRedirectConfigData,redirect search flag: " + redirectSearchFlag);
                        //服务已启动且搜索配置变化时重启服务
                        if ((ServerTaskManager.getInstance().isServerStarted()
                                || ServerTaskManager.getInstance().isRunningTask())
                                && BuFeature.checkSupportRedirectOtherApp() == 0
                                && redirectSearchFlag != lastRedirectSearchFlag) {
                            SinkLog.i(TAG, "requestRedirectConfigData,dlna serach config update,restart server");
                            // Stops the server 10 s later and starts it again after a 2 s sleep on
                            // the runnable's thread.
                            new LBHandler(TAG, null).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ServerTaskManager.getInstance().stopServer();//停止服务
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        SinkLog.w(TAG, e);
                                    }
                                    ServerTaskManager.getInstance().startServer();//开启服务
                                }
                            }, 10 * 1000);
                        }
                    }
                } else {
                    SinkLog.i(TAG, "requestRedirectConfigData,read cache data");
                    //读数据缓存
                    resultData = Preference.getInstance().getString("redirect_new_config_data", "");
                }
                RedirectManager.getInstance().setRedirectConfig(resultData);
                SinkLog.i(TAG, "requestRedirectConfigData,resultData: " + resultData);
            }
        };
        AsyncManager.getInstance().exeHttpTask("rqRedirectCfg", httpParam, listener);
    }

    /**
     * 获取sdk的配置信息
     */
    private void requestSdkConfigData() {
        // customizedType is 2 for the apk build and 1 otherwise. The decoded reply is persisted,
        // and a failed request falls back to the persisted copy; both paths pass through
        // SDKConfig.handleSdkConfigData.
        SinkLog.i(TAG, "requestSdkConfigData");

        final Session session = Session.getInstance();

        Map<String, String> param = new HashMap<String, String>();
        param.put("appid", session.mAppId);
        param.put("token", session.mToken);
        param.put("customizedType", ConfigControl.isLeboApk ? "2" : "1");
        param.put("platform", "Android");
        param.put("facturer", DeviceProperties.getManufacturer());
        param.put("brand", DeviceProperties.getBrand());
        param.put("model", DeviceProperties.getMode());
        param.put("uid", session.getUid());
        param.put("uuid", Preference.getInstance().getString("user_id", ""));
        param.put("app_ver", Utils.getVersionCode(session.mContext) + "");
        param.put("sdk_ver", Utils.getAllVersion());

        final String urlParam = Utils.getMapParams(param);
        SinkLog.debug(TAG, "requestSdkConfigData,url: " + CloudAPI.sSdkConfigUrl + "?" + urlParam);
        final HttpEncrypt encrypt = new HttpEncrypt();
        final AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudAPI.sSdkConfigUrl, encrypt.encode(urlParam));
        httpParam.in.requestMethod = 1;
        httpParam.in.requestHeaders = encrypt.buildHeader();
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                String resultData = null;
                if (httpParam.out.resultType == 0) {
                    resultData = encrypt.decode(httpParam.out);
                    SinkLog.online(TAG, "requestSdkConfigData result: " + resultData);
                    //写数据持久
                    PreferenceStore.setSdkConfigData(resultData);
                } else {
                    SinkLog.i(TAG, "requestSdkConfigData,read cache data");
                    //读数据持久
                    resultData = PreferenceStore.getSdkConfigData();
                }
                //解析SDK配置数据
                SDKConfig.handleSdkConfigData(resultData);
            }
        };
        AsyncManager.getInstance().exeHttpTask("rqAthCfg", httpParam, listener);
    }

    /**
     * 获取H5付费购买链接
     */
    private void requestH5BuyUrl() {
        //SourceType
        final String sourceType = "TV_APK_VIP";
        // Built by plain concatenation onto sTvAppRoot. appid is appended as is, without going
        // through Utils.getMapParams.
        String url = CloudAPI.sTvAppRoot + "?c=tv&a=sourceinfo&version=1.0&sidStr=" + sourceType + "&appid=" + Session.getInstance().mAppId;
        SinkLog.i(TAG, "requestH5BuyUrl,url: " + url);

        AsyncHttpParameter httpParam = new AsyncHttpParameter(url, null);
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                if (httpParam.out.resultType == 0) {
                    SinkLog.i(TAG, "requestH5BuyUrl,result: " + httpParam.out.result);
                    H5BuyUrlBean h5BuyUrlBean = H5BuyUrlBean.parseJson(httpParam.out.result);
                    if (h5BuyUrlBean == null || h5BuyUrlBean.data == null || h5BuyUrlBean.data.size() == 0) {
                        SinkLog.w(TAG, "requestH5BuyUrl,value is invalid");
                    } else {
                        // Each entry is checked against both source ids. A later matching entry
                        // with a non-empty URL overwrites an earlier one, and empty URLs are
                        // ignored.
                        for (H5BuyUrlBean.Data data : h5BuyUrlBean.data) {
                            if (sourceType.equalsIgnoreCase(data.sourceId)) {
                                if (!TextUtils.isEmpty(data.url)) {
                                    SinkLog.i(TAG, "requestH5BuyUrl,member center url: " + data.url);
                                    CloudAPI.sMemberCenterUrl = data.url;
                                }
                            }
                            if ("H5_BUY_ROOT".equalsIgnoreCase(data.sourceId)) {
                                if (!TextUtils.isEmpty(data.url)) {
                                    SinkLog.i(TAG, "requestH5BuyUrl,h5 buy root url: " + data.url);
                                    CloudAPI.sH5BuyRootUrl = data.url;
                                }
                            }
                        }
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask("requestH5BuyUrl", httpParam, listener);
    }

    /**
     * 获取酒店资源配置链接
     */
    private void requestHotelResourceUrl() {
        // The resource key is appended straight to sSassResUrl, which comes from the configured
        // roots.
        String resUrl = CloudAPI.sSassResUrl + "sdk_hotel_config";
        SinkLog.i(TAG, "requestHotelResourceUrl,resUrl: " + resUrl);

        AsyncHttpParameter httpParam = new AsyncHttpParameter(resUrl, null);
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                if (httpParam.out.resultType == 0) {
                    SinkLog.i(TAG, "requestHotelResourceUrl,result: " + httpParam.out.result);
                    H5HotelUrlBean h5HotelUrlBean = H5HotelUrlBean.parseJson(httpParam.out.result);
                    if (h5HotelUrlBean == null || h5HotelUrlBean.data == null || h5HotelUrlBean.data.size() == 0) {
                        SinkLog.w(TAG, "requestHotelResourceUrl,value is invalid");
                    } else {
                        for (H5HotelUrlBean.Data data : h5HotelUrlBean.data) {
                            if ("buy_url".equalsIgnoreCase(data.code)) {
                                if (!TextUtils.isEmpty(data.eventBody)) {
                                    SinkLog.i(TAG, "requestHotelResourceUrl,buy_url : " + data.eventBody);
                                    CloudAPI.sHotelMemberUrl = data.eventBody;
                                }
                            }
                            // Along with storing the loading URL, the bridging entry tells
                            // CreateUtils that the H5 QR is ready, so listeners can redraw it.
                            if ("bridging_url".equalsIgnoreCase(data.code)) {
                                if (!TextUtils.isEmpty(data.eventBody)) {
                                    SinkLog.i(TAG, "requestHotelResourceUrl,bridging_url: " + data.eventBody);
                                    CloudAPI.sHotelLoadingUrl = data.eventBody;
                                    CreateUtils.notifyDirectionH5QRReady(Session.getInstance().mContext);
                                }
                            }
                            if ("home_page_pic".equalsIgnoreCase(data.code)) {
                                if (!TextUtils.isEmpty(data.eventBody)) {
                                    SinkLog.i(TAG, "requestHotelResourceUrl,home_page_pic: " + data.eventBody);
                                    CloudAPI.sHotelHomePagePicUrl = data.eventBody;
                                }
                            }
                        }
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask("rqH5L", httpParam, listener);
    }

    /**
     * 获取设备功能列表
     */
    private void requestDeviceFunctionList() {
        // Both success and failure end in postInitUsbMirror, so USB mirroring is attempted after
        // every function-list request. On failure the cached function list stays as it was.
        SinkLog.i(TAG, "requestDeviceFunctionList");
        Session session = Session.getInstance();
        final Map<String, String> param = new HashMap<String, String>();
        param.put("c", "tv");
        param.put("a", "getFunctionList");
        param.put("appid", session.mAppId);
        param.put("language", Resource.getLanguageDes(session.mContext));
        param.put("vendor", Session.getInstance().getManufacturer());
        param.put("model", Session.getInstance().getModel());
        SinkLog.debug(TAG, "requestDeviceFunctionList url = " + CloudAPI.sDeviceFunctionListUrl + Utils.getMapParams(param));
        AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudAPI.sDeviceFunctionListUrl, Utils.getMapParams(param));

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(final AsyncHttpParameter httpParam) {
                if (httpParam.out.resultType == 0) {
                    SinkLog.online(TAG, "requestDeviceFunctionList result: " + httpParam.out.result);

                    FunctionListBean functionListBean = JsonWrapper.fromJson(httpParam.out.result, FunctionListBean.class);
                    if (functionListBean != null && functionListBean.data != null) {
                        ConfigCache.getInstance().functionListBean = functionListBean;
                        //写数据持久
                        PreferenceStore.setDeviceFunclistInfo(httpParam.out.result);
                        postInitUsbMirror();
                        return;
                    }
                }
                postInitUsbMirror();//请求没成功默认打开
            }
        };
        AsyncManager.getInstance().exeHttpTask("qrDevList", httpParam, listener);
    }

    /**
     * Drops any queued init and queues one, so several function-list replies in a row start USB
     * mirroring only once per pending message.
     */
    final void postInitUsbMirror() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_USB_INIT);
        }
        checkHandler();
        Message message = mHandler.obtainMessage();
        message.what = WHAT_USB_INIT;
        mHandler.sendMessage(message);
    }

    /**
     * Stops any running USB server first, so each call restarts it from scratch. It then checks
     * the mirror switch, the SDK support flag, the server function entry and the library path in
     * turn. Error is caught as well as Exception, so a native loading failure such as
     * UnsatisfiedLinkError does not escape the handler.
     */
    final void initUsbMirror() {
        try {
            stopUsbMirror();
            //根据开关排除USB投屏
            if (!BuFeature.isMirrorUsbEnable()) {
                return;
            }
            //根据SDK配置排除USB投屏
            if (!BuFeature.isSupportUsb()) {
                SinkLog.w(TAG, "initUsbMirror ignore, device not support");
                return;
            }
            //根据后台功能开关排除USB投屏
            FunctionListBean.FunctionDataEntity.FuncInfo funInfo = ConfigCache.getUsbMirrorInfo();
            // A null entry, meaning no function list yet, allows USB mirroring. Only an explicit
            // isavailable of 0 disables it and shows the server text or a default tip.
            if (funInfo != null && funInfo.isavailable == 0) {
                String text = funInfo.context;
                if (TextUtils.isEmpty(text)) {
                    text = Resource.getString("KEY_tip_iphone_usb_mirror_function");
                }
                SinkLog.i(TAG, "initUsbMirror text:" + text);
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_USB_DISABLE);
                }
                checkHandler();
                Message message = mHandler.obtainMessage();
                message.what = WHAT_USB_DISABLE;
                message.obj = text;
                mHandler.sendMessage(message);
                return;
            }
            final Context context = Session.getInstance().mContext;
            String soPath = NativeLibLoader.getUsbServerPath(context);
            SinkLog.i(TAG, "initUsbMirror soPath:" + soPath);
            // Without a resolved native library path the server is not started and nothing is
            // shown.
            if(TextUtils.isEmpty(soPath)){
                return;
            }
            UsbEntrance.initInstance().startServer(context.getApplicationContext(), soPath);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Only stops an instance that UsbEntrance already holds. Exceptions and Errors are logged so
     * that release and initUsbMirror continue.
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
     * VIP鉴权结果的回调，因为VIP鉴权有可能也会触发token过期重新刷新,所以在这里设置回调
     */
    private void setVipAuthListener() {
        // success acts only when code is 0 and authinfo is non-empty. It refreshes the video patch
        // ad UI for the LEBO_MAD feature and applies the LEBO_USBJX limit time.
        VipAuthSDK.getInstance().setIVipAuthCallback(new VipAuthSDK.IVipAuthCallback() {
            @Override
            public void success(VipAuthResultBean.VipAuthDataEntity dataEntity) {
                SinkLog.i(TAG, "setVipAuthListener success");
                if (dataEntity.code != 0) {
                    return;
                }
                if (dataEntity.authinfo == null || dataEntity.authinfo.isEmpty()) {
                    return;
                }
                //刷新相关广告
                if (RightsManager.getSingleInstance().hasVipFeature("LEBO_MAD")) {
                    ProcessVideoPatchAD patchAD = ADProcessor.getInstance().getVideoPatchAD();
                    if (patchAD != null) {
                        patchAD.notifyRefreshVipAuthUI();
                    }
                }
                //usb投屏
                VipAuthResultBean.VipAuthDataEntity.AuthInfo singleAuthInfo = RightsManager.getSingleInstance().getSinkSingleAuthInfo("LEBO_USBJX");
                if (singleAuthInfo != null) {
                    UsbRightsManager.getInstance().setLimitTime(singleAuthInfo.limitTime);
                }
            }

            @Override
            public void refreshToken() {
                SinkLog.i(TAG, "setVipAuthListener refreshToken");
                // Goes through the invalid-token counter and the isAuthFailed check, so repeated
                // refreshToken callbacks stop after the limit.
                authSDKByInvalidToken();
            }
        });

        SourceTempAuthSDK.getSingleInstance().setISourceTempAuthCallback(new SourceTempAuthSDK.ISourceTempAuthCallback() {
            @Override
            public void refreshToken() {
                SinkLog.i(TAG, "setVipAuthListener refreshToken");
                authSDKByInvalidToken();
            }
        });
    }


    /**
     * Only drops the reference. release is not called, and the static isAuthFailed and
     * lastAuthTime keep their values.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    /**
     * 检测token是否过期
     *
     */
    public void checkAuthToken() {
        // Compares whole hours since the epoch. Last auth at hour 480000 and now at 480001 gives
        // an interval of 1, so it authenticates again. Because hours are bucketed, an auth at
        // 10:55 followed by a check at 11:05 also gives 1. A negative interval, from a clock set
        // back, is treated as expired too.
        if (lastAuthTime == 0) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000 / 60 / 60;
        long interval = currentTime - lastAuthTime;
        SinkLog.i(TAG, "checkAuthToken lastAuthTime:" + lastAuthTime + ",authValidateHour:" + authValidateHour +
                ",currentTime:" + currentTime + ",interval:" + interval);
        if (interval < 0 || interval >= 1) {//1个小时认为过期
            AuthSDK.getInstance().authSDK();
        }
    }


    public boolean isConnectedServer() {
        return isConnectedServer;
    }
}
