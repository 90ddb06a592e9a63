/*
 * Implements the IBPI entry points of a cast receiver: init wires a Session, a Dispatcher, a
 * native Bridge and a ServerTaskManager together, then setOption, getOption and performAction
 * route integer codes to small handlers. Most option handlers type-check values[0] and then store
 * the value through PreferenceStore or Preference, or park a listener in the shared Session
 * singleton, answering 0 or -1. Codes not matched in a public switch fall through to a private
 * switch that first asks ConfigControl whether that code is enabled. Until init has created
 * mBridge, setOption answers -1 for every code except the server listener. If init's native
 * library check fails, performAction only reports an error and returns 0.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.api.BleAdvertiseListener;
import com.hpplay.sdk.sink.api.FunctionInfo;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.api.PreemptCastInfo;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.auth.EnterpriseAuthManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.BusinessConfigManager;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkErrorLog;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.custom.rotate.tcl.AbstractRotateAnimation;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IPublicConnectListener;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.IWrStateCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.OutsideRotateControl;
import com.hpplay.sdk.sink.middleware.OutsideSurfaceControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.middleware.multiple.MultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.MultipleManager;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.PopWindowLoader;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.IWRPassCallback;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.service.publish.BleController;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.IpAddressManager;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.PerformanceMonitor;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.ReportHelper;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.logcat.LogCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LelinkCastImpl implements IBPI {
    private static final String TAG = "LelinkCastImpl";
    /**
     * SO是否校验成功，如果so校验失败，则为false
     */
    private boolean isSoCheckSuccess = true;
    /**
     * 是否有有效mac
     */
    boolean hasValidMac = true;
    /**
     * 设置给外部使用的主动操作接口
     */
    private ISurfaceViewActiveControl mOutsideSurfaceControl;
    /**
     * 镜像横竖屏切换接口
     */
    private IRotateControl mRotateControl = null;
    /**
     * 广告接口
     */
    private OutsideADProcessor mOutsideADProcessor;
    /**
     * Shared Session singleton, assigned in init before mBridge. Handlers reached through
     * setOption can therefore dereference it, because setOption refuses every code but one until
     * mBridge exists.
     */
    private Session mSession;
    /**
     * Per-app feature gate consulted by the private option, getter and action switches. It stays
     * null when init stops after a failed native library check, and the gates skip the check while
     * it is null.
     */
    private ConfigControl mConfig;
    /**
     * Set to the application context in init, but setPath overwrites it with whatever context it
     * receives. It is package-visible, so other classes in this package can read it.
     */
    Context mContext;
    /**
     * Native bridge. init sets it back to null when the library check fails, and setOption and
     * performAction treat null as "not usable" and return -1.
     */
    Bridge mBridge;
    private Dispatcher mDispatcher;
    private DMPBridge mDMPBridge;
    private NetworkReceiver mNetworkReceiver;
    /**
     * ServerTaskManager singleton that init hands the bridge and dispatcher to. stopServer_l and
     * the MAC failure path of startServer report through it.
     */
    ServerTaskManager mServerTaskManager;
    /**
     * Created on the main looper even though init is meant to run on a worker thread, so anything
     * posted here runs on the UI thread (for example BusinessUpdateTask from setLanguage). It is
     * built with a HandlerCallback that wraps this instance.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new HandlerCallback(this));
    /**
     * 是否在启动服务时enablePinCode
     */
    boolean isPinCodeOpenWhenStart = false;
    /**
     * Message code queued by performAction when a server start must wait for a usable MAC; every
     * stop action removes pending copies of it.
     */
    private final int WHAT_CHECK_MAC = 1;
    private final int MAX_MAC_COUNT = 30;
    private final int MAX_RETRY_ABOVE_12 = 5;
    /**
     * Delay in milliseconds before the queued MAC recheck is delivered; with 1000 the first
     * recheck comes one second after the start request.
     */
    private final long INTERVAL_CHECK_MAC = 1000;
    /**
     * Package-visible counter that init and each deferred start reset to 0, so every new start
     * request counts its MAC checks from zero.
     */
    int mMacCheckCount = 0;

    /**
     * Does no work; the object only becomes usable after setPath and init have been called.
     */
    public LelinkCastImpl() {
    }

    /**
     * Reads the print mode that setLogPrintMode persisted (default 0). For modes 0 and 3 it first
     * syncs logcat collection with LogCollector, then applies the mode. init calls this before
     * anything else so that init's own log lines already follow the stored mode.
     */
    private void initPrintMode() {
        int mode = Preference.getInstance().getInt("log_print_mode", 0);

        SinkLog.i(TAG, "initPrintMode,updateLogPrintMode value: " + mode);
        if (mode == 0 || mode == 3) {
            SinkLog.setLogcatCollect(LogCollector.isLogcatCollect());
        }
        SinkLog.updateLogPrintMode(mode);
    }

    /**
     * 该函数应在子线程调用
     *
     * @param context
     * @param appKey
     * @param appSecret
     */
    public void init(Context context, String appKey, String appSecret) {
        // Running on the main thread is only logged, not refused. init blocks: checkSo alone can
        // sleep 300 ms between up to five attempts.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.e(TAG, "no crash, init should call in sub thread");
        }
        initPrintMode();
        SinkLog.i(TAG, "init appKey=" + appKey);
        // Registers the application globally and keeps the application context, so later handlers
        // never hold an Activity through mContext. setPath can replace it later.
        Utils.setApplication(context);
        mContext = context.getApplicationContext();
        mSession = Session.getInstance();
        mSession.setContext(mContext);
        // The app key and secret live on the Session singleton, where other parts of the SDK read
        // them. ConfigControl below is keyed by the same app id.
        mSession.mAppId = appKey;
        mSession.mAppSecret = appSecret;
        mDispatcher = new Dispatcher(context);
        mBridge = new Bridge(context);
        mServerTaskManager = ServerTaskManager.getInstance();

        // One Dispatcher instance is shared by the Bridge, ServerTaskManager and later
        // PreemptProcessor, so all three route work through the same object. That is why it is
        // wired here before any of them is used.
        mBridge.setDispatcher(mDispatcher);
        mServerTaskManager.setBridge(mBridge);
        mServerTaskManager.setDispatcher(mDispatcher);
        // The result is kept because performAction checks it on every call. A failure makes every
        // action answer 0 after reporting error 40000.
        isSoCheckSuccess = checkSo(mBridge);
        // Widens the shared async pool before any server or cloud task is queued.
        AsyncManager.getInstance().setMaximumPoolSize(20);
        LogModule.updateLogConfig(Preference.getInstance().getString("key_gol_online_config", null));

        // On library failure the bridge is dropped, so setOption and performAction turn into error
        // paths. The auth task is still started. mConfig, mDMPBridge and the MAC state are never
        // set on this path.
        if (!isSoCheckSuccess) {
            mBridge = null;
            SinkLog.e(TAG, "no crash, init so check failed");
            AuthSdkManager.getInstance().startAuthTask();
            return;
        }
        IpAddressManager.getInstance().updateApState(mContext);

        // The DMP bridge is created only after the library check passes, so startDMP and its
        // siblings report -1 when init returned early above.
        mDMPBridge = new DMPBridge();
        PreemptProcessor.getInstance(context).setDispatcher(mDispatcher);
        // ConfigControl is created here; from now on the private option and action switches are
        // gated by its isFeatureEnabled answers.
        mConfig = ConfigControl.getInstance(mContext, mSession.mAppId);
        Preference.initPreference(mContext.getApplicationContext());
        // The counter is reset and hasValidMac is recorded. performAction reads this flag to
        // decide between starting the server at once and queuing a MAC recheck.
        mMacCheckCount = 0;
        hasValidMac = hasValidMac();
        // Without a usable MAC, init stops here. initWithValidMac, the legacy library load and the
        // loading-image reset are all skipped on this path.
        if (!hasValidMac) {
            SinkLog.e(TAG, "no crash, init has no valid mac ");
            return;
        }

        initWithValidMac();

        // Loads the legacy mirror audio library from the app's own lib directory by absolute path.
        // System.load signals failure with an Error (such as UnsatisfiedLinkError), not an
        // Exception, so the catch uses Error and the failure is only logged.
        if (Feature2.isMirrorLegacy()) {
            try {
                String strMirror = "/data/data/" + context.getPackageName() + "/lib/libsample_audio_cast.so";
                System.load(strMirror);
                SinkLog.i(TAG, "load libhisample_audio_cast success");
            } catch (Error error) {
                SinkLog.w(TAG, error);
            }
        }
        // Resets the "loading image already shown" flag at the end of a successful init.
        PreferenceStore.setLoadingImgShowed(false);
    }

    /**
     * Returns false at once for a null bridge. Otherwise it makes up to five attempts, sleeping
     * 300 ms after each false answer, so a library that never validates costs about 1.5 s. An
     * exception thrown by an attempt is logged and skips that attempt's sleep.
     */
    private boolean checkSo(Bridge bridge) {
        if (bridge == null) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            try {
                if (bridge.soInfoCheck()) {
                    return true;
                }
                Thread.sleep(300);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // 多次校验失败后按失败处理
        return false;
    }

    /**
     * @return mac是否有效
     */
    final boolean hasValidMac() {
        // Reads the MAC through MacAddressUtil and rejects an empty value and the two fixed
        // placeholder strings. Any other string, even a malformed one, counts as valid. init
        // stores the result in the hasValidMac field.
        String mac = MacAddressUtil.getMacAddress(mContext);
        boolean isMacRight = true;
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac) || "00:00:00:00:00:00".equals(mac)) {
            isMacRight = false;
            SinkLog.i(TAG, "hasValidMac, has no valid mac " + mac);
        }
        return isMacRight;
    }


    /**
     * 初始化有有效mac时的业务
     */
    final void initWithValidMac() {
        // The mContext guard makes a call before init, or before setPath, a logged no-op instead
        // of a crash.
        if (mContext == null) {
            SinkLog.i(TAG, "initWithValidMac ignore");
            return;
        }
        SinkLog.i(TAG, "initWithValidMac");
        // A cached license is loaded only for a non-free SDK in permission mode 4. That is the
        // same mode that lets startServer skip its own MAC check.
        if (!Feature.isSdkFree()) {
            if (PreferenceStore.getPermissionMode() == 4) {
                LicenseManager.getInstance().loadCachedLicense();
            }
        }
        // UID and HID are refreshed only here, after a usable MAC has been confirmed.
        mSession.updateUID(mContext);
        mSession.updateHID(mContext);
        // Cloud reporting is bound to the application context; the batch report is started and
        // then stopped straight away.
        CloudDataReport.init(mContext.getApplicationContext());
        CloudDataReport.getInstance().startBatchReport();
        CloudDataReport.getInstance().stopBatchReport();
        SinkLog.i(TAG, "initWithValidMac,AuthSDK");
        // The auth task is started on this path and also on init's library-failure path, so auth
        // runs in both cases.
        AuthSdkManager.getInstance().startAuthTask();
        BusinessConfigManager.getInstance().syncConfigFiles();
        SinkUtils.logDeviceInfo(mContext);
    }

    /**
     * Shortcut that passes a null name and type 0 through the overload chain.
     */
    public void setPath(Context context, String path) {
        setPath(context, path, null);
    }

    /**
     * Keeps the path and name and fixes the so type to 0.
     */
    public void setPath(Context context, @Nullable String path, String name) {
        setPath(context, path, name, 0);
    }

    /**
     * Records the context, prepares ContextPath and Preference, and loads the native libraries
     * through SinkSoLoader with the given path and name. This context replaces mContext as passed;
     * it is not converted to the application context.
     */
    public void setPath(Context context, @Nullable String path, String name, int type) {
        mContext = context;
        ContextPath.init(mContext);
        Preference.initPreference(context);
        //让session记住so类型
        if (type == 0 || type == 1) {
            Session.getInstance().setSoType(type);
        }
        SinkLog.i(TAG, "liblelink commit id bu:fb9b4c4de08f14c06b019547f29842ad64a4557d");
        SinkSoLoader.loadSo(path, name, context);
        // Copies the build version from Session. The version name is assigned only when ApiSupport
        // finds a String field called sBUVersionName on BuildConfig; otherwise that assignment is
        // skipped.
        BuildConfig.sBUVersion = Session.sBUVersion;
        if (ApiSupport.findFiledByName(BuildConfig.class, "sBUVersionName", ApiSupport.TYPE_STRING)) {
            BuildConfig.sBUVersionName = BuildConfigSupport.getBuVersionName();
        }
    }

    /**
     * Central option setter. An empty or null value list fails for every code. Codes in this
     * switch go straight to their handler; any other code goes to setPrivateOption, which adds a
     * feature gate. Most handlers return 0 for success and -1 for bad input.
     */
    @Override
    public Object setOption(int option, Object... values) {
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption " + Utils.option(option) + " invalid values");
            return -1;
        }
        // The server listener is handled before the mBridge check, so it can be registered before
        // init or after a failed library check, when every other option is refused.
        if (option == 65555) {
            return setServerListener(values);
        }
        if (mBridge == null) {
            SinkLog.w(TAG, "setOption return mBridge is null");
            return -1;
        }
        // Handlers read values[0] without a length check because the guard above already ensures
        // at least one value. Codes from 65625 onward are mostly delegated to OptionSetter.
        switch (option) {
            case 65536:
                return setDeviceName(values);
            case 65537:
                return setResolution(values);
            case 65539:
                return setMaxFps(values);
            case 65540:
                return showFps(values);
            case 65541:
                return setLogPrintMode(values);
            case 65542:
                return setDisplayMode(values);
            case 65543:
                return setPreemptMode(values);
            case 65544:
                return setAuthMode(values);
            case 65545:
                return setLanguage(values);
            case 65553:
                return resetPlayerWhenMirror(values);
            case 65554:
                return setReverseControl(values);
            case 65557:
                return setQRListener(values);
            case 65558:
                return setLowLatency(values);
            case 65559:
                return setDetailCastInfoEnable(values);
            case 65560:
                return setBleAdvertiseListener(values);
            case 65561:
                return enablePlayerAngleRotate(values);
            case 65568:
                return setRTCProtocol(values);
            case 65570:
                return setSaveCloudStream(values);
            case 65572:
                return setOutsideSoDownloadCallback(values);
            case 65584:
                return choosePlayer(values);
            case 65585:
                return setMirrorSurfaceType(values);
            case 65586:
                return setAuthCodeCallback(values);
            case 65587:
                return setMirrorDecoder(values);
            case 65588:
                return setPreferIP(values);
            case 65589:
                return setVolumeType(values);
            case 65590:
                return setMiniProgramQRListener(values);
            case 65591:
                return setMirrorSourceDeviceInfoShow(values);
            case 65592:
                return setLelinkFpAssistant(values);
            case 65593:
                return setLogCollect(values);
            case 65600:
                return setVideoSurfaceType(values);
            case 65601:
                return setMirrorSync(values);
            case 65602:
                return setPlayerRetry(values);
            case 65603:
                return setIjkPlayerH265MediaCodec(values);
            case 65604:
                return setPhotoSavePath(values);
            case 65605:
                return setOpenServiceAgreement(values);
            case 65606:
                return setDeviceType(values);
            case 65607:
                return setMirrorMonitor(values);
            case 65608:
                return setMirrorTransportDelayCallback(values);
            case 65616:
                return setMirrorDisplayModeMenu(values);
            case 65617:
                return setShowProgressWhenPaused(values);
            case 65618:
                return setActivityClearEnterAnimation(values);
            case 65619:
                return setAlwaysShowMirrorMenuIcon(values);
            case 65620:
                return setPublishSonic(values);
            case 65621:
                return blueToothPublish(values);
            case 65622:
                return blueToothBrowse(values);
            case 65623:
                return setServiceInfoCallback(values);
            case 65624:
                return setLelinkFP2(values);
            case 65625:
                return OptionSetter.setRemoteServerListener(values);
            case 65632:
                return OptionSetter.setMirrorSmoothMode(values);
            case 65633:
                return OptionSetter.setMicroCallback(values);
            case 65634:
                return showMirrorDisplayMenu(values);
            case 65635:
                return OptionSetter.setPlayerconfigSetting(values);
            case 65636:
                return OptionSetter.setHostSet(values);
            case 65637:
                return OptionSetter.setHostSetChangeListener(values);
            case 65638:
                return OptionSetter.setSourceMirror(values);
            case 65639:
                return OptionSetter.setChangeHostSet(values);
            case 65640:
                return OptionSetter.setMediaController(values);
            case 65641:
                return OptionSetter.setNotifyMirrorListener(values);
            case 65648:
                return setWRPassCallback(values);
            case 65649:
                return OptionSetter.setDebugMessage(values);
            case 65650:
                return setCloudMirrorCallback(values);
            case 65651:
                return setWrSwitchCallback(values);
            case 65652:
                return setActivityOrientationStatus(values);
            case 65653:
                return enableShowFavoriteWindow(values);
            case 65654:
                return setBackExitDirectly(values);
            case 65655:
                return setPublicConnectListener(values);
            case 65656:
                return setHttpserverPort(values);
            case 65657:
                return setAudioProtocol(values);
            case 65664:
                return setMirrorStopReasonListener(values);
            case 65665:
                return setPromoteChannelID(values);
            case 65666:
                // This code is a getter placed in the setter switch: it returns the Session uid.
                // It still needs at least one value because of the guard at the top.
                return Session.getInstance().getUid();
            case 65667:
                return setMoveEventStep(values);
            case 65668:
                return setAudiofocus(values);
            case 65669:
                return setLoadingViewState(values);
            case 131073:
                return setDMPListener(values);
            case 393239:
                return setMusicUI(values);
            case 393250:
                return setVideoSetting(values);
            case 393251:
                return setDlnaName(values);
            case 393252:
                return setPassCallback(values);
            case 393270:
                return setFpsListener(values);
            case 393271:
                return showHarassMenu(values);
            case 393280:
                return setDLNABroadCastInterval(values);
            case 393281:
                return setVolumeCallback(values);
            case 393298:
                return setSockTimeOut(values);
            case 393300:
                return setServerConfig(values);
            case 393301:
                return setMirrorLoadingEnable(values);
            case 393353:
                return setLoadingImg(values);
            case 393369:
                return setPreemptListener(values);
            case 393473:
                return OptionSetter.setPopMode(values);
            default:
                // Anything not listed above, including unknown codes, goes through the gated
                // private switch.
                return setPrivateOption(option, values);
        }
    }

    /**
     * Repeats the value check and then applies the feature gate. The gate is skipped when
     * ConfigControl marks the app as official, or when mConfig is null. For example, a
     * non-official app whose config disables 393217 gets -1 and setDLNAEnable never runs.
     */
    private Object setPrivateOption(int option, Object... values) {
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + "invalid values");
            return -1;
        }
        if (!ConfigControl.sIsOfficialApp && mConfig != null && !mConfig.isFeatureEnabled(option)) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + " invalid feature");
            return -1;
        }
        switch (option) {
            case 65552:
                return useLelinkPlayer(values);
            case 393217:
                return setDLNAEnable(values);
            case 393218:
                return setUPCInfo(values);
            case 393219:
                return setADEnable(values);
            case 393220:
                return setDataReportEnable(values);
            case 393221:
                return setSnapShotListener(values);
            case 393222:
                return setMdnsEnable(values);
            case 393223:
                return setCastPort(values);
            case 393224:
                return setFrameCallback(values);
            case 393225:
                return setLogCallback(values);
            case 393232:
                return setVideoLogoEnable(values);
            case 393233:
                return setMirrorLogoEnable(values);
            case 393234:
                return setPermissionMode(values);
            case 393235:
                return setDidType(values);
            case 393236:
                return setPermissionSN(values);
            case 393237:
                return setBackPath(values);
            case 393238:
                return setICastReadyCallback(values);
            case 393240:
                return setAppInfo(values);
            case 393241:
                return setLogo(values);
            case 393248:
                return setPinMode(values);
            case 393249:
                return setPinCallback(values);
            case 393254:
                return setConferenceServerUrl(values);
            case 393255:
                return setConferenceCallback(values);
            case 393264:
                return setBusinessCallback(values);
            case 393265:
                return setConnectParameterCallback(values);
            case 393267:
                return setMultipleSpeedEnable(values);
            case 393268:
                return setConferenceMediaProjection(values);
            case 393269:
                return setMouseListener(values);
            case 393273:
                return setCustomerId(values);
            case 393282:
                return showSkyworthDongle4KVideo(values);
            case 393283:
                return setCustomerSetting(values);
            case 393284:
                return enableCHFeature(values);
            case 393286:
                return setDirectionListener(values);
            case 393288:
                return setPinCodeSetting(values);
            case 393289:
                return setSurfaceViewShowCallback(values);
            case 393297:
                return loginVipAuth(values);
            case 393299:
                return setTeleControlCallBack(values);
            case 393303:
                return setActivityCallback(values);
            case 393304:
                return setCastLagCallback(values);
            case 393305:
                return setDidData(values);
            case 393312:
                return setServerPorts(values);
            case 393315:
                return setMultipleReverseControl(values);
            case 393316:
                return setMultipleType(values);
            case 393318:
                return setLelinkFpEnable(values);
            case 393320:
                return setPreId(values);
            case 393321:
                return OptionSetter.setMirrorMultiChannel(values);
            case 393329:
                return setMirrorLogoHide(values);
            case 393330:
                return setRotateTVPlan(values);
            case 393331:
                return setDomain(values);
            case 393332:
                return setHisiDonglePlayerMode(values);
            case 393333:
                return setBackView(values);
            case 393335:
                return setBroadcastState(values);
            case 393336:
                return setRotateLockCallBack(values);
            case 393337:
                return setILockSwitchCallback(values);
            case 393344:
                return setCustomLaunch(values);
            case 393345:
                return setHisenseSystemFlag(values);
            case 393346:
                return setRightsListener(values);
            case 393348:
                return setNativeCIBNControlSwitch(values);
            case 393349:
                return OptionSetter.setMediaPlayerCallback(values);
            case 393351:
                return setPlayInfoCallBack(values);
            case 393360:
                return setHisenScaleViewEnable(values);
            case 393362:
                return OptionSetter.setRejectCallback(values);
            case 393366:
                return setIMMsgCallback(values);
            case 393367:
                return setMirrorMenuShowType(values);
            case 393368:
                return setPreemptViewShow(values);
            case 393474:
                return OptionSetter.setSuperDeviceId(values);
            case 393475:
                return OptionSetter.setRedirectListener(values);
            case 393476:
                return OptionSetter.setAudioBufferSize(values);
            case 393477:
                return OptionSetter.setAudioTimeOut(values);
            case 393478:
                return OptionSetter.setAudioDropframe(values);
            case 393479:
                return OptionSetter.setFreeAd(values);
            case 393480:
                return OptionSetter.setFreeAdCallback(values);
            case 393488:
                return OptionSetter.setDingServerCallback(values);
            case 393489:
                return setScrollTextSetting(values);
            case 393490:
                return setDrectionUseBroadcast(values);
            case 393491:
                return setUserPhoneNum(values);
            default:
                break;
        }
        // Codes matched by neither switch end here, logged and answered with -1.
        SinkLog.w(TAG, "setOption 2 invalid option");
        return -1;
    }

    /**
     * Accepts any value: getObjValue turns a non-String into null. For example, an Integer 5
     * stores a null channel ID and still returns 0.
     */
    private int setPromoteChannelID(Object... values) {
        String promoteChannelID = getObjValue(values[0], String.class);
        SinkLog.i(TAG, "setPromoteChannelID,value: " + promoteChannelID);
        Session.getInstance().mPromoteChannelID = promoteChannelID;
        return 0;
    }

    /**
     * A null callback is rejected, so this option cannot clear a previously set IMMsgCallback.
     */
    private int setIMMsgCallback(Object... values) {
        IMMsgCallback imMsgCallback = getObjValue(values[0], IMMsgCallback.class);
        if (imMsgCallback != null) {
            Session.getInstance().mIMMsgCallback = imMsgCallback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * A null value clears the listener and returns 0; any other non-IPreemptListener value returns
     * -1 and keeps the old one.
     */
    private int setPreemptListener(Object... values) {
        SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK needs more params");
            return -1;
        }
        Object value = values[0];
        if (value == null) {
            Session.getInstance().mPreemptListener = null;
            return 0;
        }
        if (value instanceof IPreemptListener) {
            IPreemptListener preemptListener = (IPreemptListener) value;
            Session.getInstance().mPreemptListener = preemptListener;
            return 0;
        }
        SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK invalid params");
        return -1;
    }

    /**
     * Any non-zero Integer enables the preempt view (for example 2 enables it just like 1); 0
     * disables it; a non-Integer gives -1.
     */
    private int setPreemptViewShow(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "LEBO_OPTION_98 needs more params");
            return -1;
        }

        Integer mode = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "LEBO_OPTION_98 value:" + mode);
        if (mode != null) {
            PreferenceStore.setKeyPreemptViewShow(mode != 0);
            return 0;
        } else {
            SinkLog.i(TAG, "LEBO_OPTION_98 invalid params");
            return -1;
        }
    }

    /**
     * The path must already exist as a directory when the call is made. Nothing is created, and an
     * empty or missing path returns -1.
     */
    private int setPhotoSavePath(Object... values) {
        String path = getObjValue(values[0], String.class);
        if (TextUtils.isEmpty(path)) {
            return -1;
        } else {
            File file = new File(path);
            if (file != null && file.isDirectory()) {
                PreferenceStore.setPhotoDir(path);
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 1 开启 0 关闭
     *
     * @param values
     * @return
     */
    private int setOpenServiceAgreement(Object... values) {
        // Only 0 and 1 are accepted; 1 stores true and 0 stores false. Any other number, or a
        // non-Integer, returns -1.
        Integer modeType = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setOpenServiceAgreement," + modeType);
        if (modeType == null) {
            return -1;
        } else {
            if (modeType == 0 || modeType == 1) {
                PreferenceStore.setOpenServiceAgree(modeType != 0);
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * A null or wrong-typed value returns -1, so the rights listener can be replaced but not
     * cleared here.
     */
    private int setRightsListener(Object... values) {
        IRightsListener rightsListener = getObjValue(values[0], IRightsListener.class);
        if (rightsListener == null) {
            return -1;
        } else {
            Session.getInstance().mRightsListener = rightsListener;
            return 0;
        }
    }

    /**
     * 0 或 1
     *
     * @param values 开关状态
     * @return 0：正确，-1：错误
     */
    private int setNativeCIBNControlSwitch(Object... values) {
        // The value is stored as the raw integer 0 or 1 rather than as a boolean. Anything else
        // returns -1.
        Integer value = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setNativeCNControlSwitch," + value);
        if (value == null) {
            return -1;
        } else {
            if (value == 0 || value == 1) {
                PreferenceStore.setNativeControlSwitch(value);
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 控制显示镜像菜单类型，0 或 1
     *
     * @param values
     * @return
     */
    private int setMirrorMenuShowType(Object... values) {
        // Stores 0 or 1 verbatim. For example, 2 logs a warning and returns -1.
        Integer type = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirrorMenuShowType obj: " + type);
        if (type == null) {
            return -1;
        } else {
            if (type == 0 || type == 1) {
                PreferenceStore.setMirrorMenuShowType(type);
                return 0;
            } else {
                SinkLog.w(TAG, "setMirrorMenuShowType values is Invalid");
                return -1;
            }
        }
    }

    /**
     * A null value returns -1. A non-null value is cast straight to boolean before it is stored.
     */
    private int setMirrorLogoHide(Object... values) {
        Object logo = values[0];
        SinkLog.i(TAG, "setMirrorLogoHide logoHide: " + logo);
        if (logo != null) {
            boolean hide = (boolean) logo;
            PreferenceStore.setMirrorLogoHide(hide);
        } else {
            SinkLog.w(TAG, "setMirrorLogoHide values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * Accepts the six plans 0, 1, 2, 3, 4 and 10; for example, 5 returns -1. An accepted plan is
     * persisted and also pushed to the video view and photo view that are currently shown, so they
     * switch without being recreated.
     */
    private int setRotateTVPlan(Object... values) {
        SinkLog.i(TAG, "setRotateTVPlan value:" + values[0]);
        Integer mode = getObjValue(values[0], Integer.class);
        if (mode == null) {
            return -1;
        } else {
            if (mode == 0
                    || mode == 1
                    || mode == 10
                    || mode == 2
                    || mode == 3
                    || mode == 4) {
                Preference.getInstance().setRotatePlan(mode);
                // The video view receives the plan through setSubtitleDelay. The photo view is
                // updated only when it is a PhotoImageView.
                AbsPlayerView playerView = UISession.getInstance().getVideoView();
                if (playerView != null) {
                    playerView.setSubtitleDelay(mode);
                }
                PhotoView photoView = UISession.getInstance().getPhotoView();
                if (photoView != null && photoView instanceof PhotoImageView) {
                    ((PhotoImageView) photoView).changeRotatePlan(mode);
                }
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Null clears the rotate-lock callback. An IRotateLockCallback replaces it. Anything else
     * returns -1 and leaves it unchanged.
     */
    private Object setRotateLockCallBack(Object... values) {
        SinkLog.i(TAG, "setRotateLockStateCallBack LEBO_OPTION_78 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mRotateLockCallback = null;
            return 0;
        } else if (callback instanceof IRotateLockCallback) {
            mSession.mRotateLockCallback = (IRotateLockCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 设置后需要应用重启service
     *
     * @param values
     */
    private int setDomain(Object... values) {
        // Stores the domain index, recomputes the auth host from it, then releases the auth SDK
        // and clears CloudSwitch state so nothing tied to the old host is reused. A non-Integer
        // returns -1 before any of these steps.
        SinkLog.i(TAG, "LEBO_OPTION_73 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        } else {
            PreferenceStore.setAuthDomain(value);
            CloudApiConfig.setAuthHostByCache(value);
            AuthSdkManager.getInstance().release();
            CloudSwitch.getInstance().clearState();
            SinkLog.i(TAG, "app should restart server");
            return 0;
        }
    }


    /**
     * Passes the integer through and returns the bridge's own status code, which may differ from 0
     * and -1.
     */
    private int setHisiDonglePlayerMode(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_74 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        }
        return mBridge.setHisiDonglePlayerMode(value);
    }

    /**
     * Only 0 and 1 are stored; anything else returns -1 with nothing changed.
     */
    private int setBroadcastState(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_77 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        } else {
            if (value == 0 || value == 1) {
                PreferenceStore.setBroadcastState(value);
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * device name. just modify name, do not restart server.
     *
     * @param values 设备名称
     * @return 错误码，0：正确，其他：错误
     */
    private int setDeviceName(Object[] values) {
        // Stores the name and pushes it into the bridge. Unlike changeDeviceName, it does not
        // refresh the QR codes. Any object is accepted through toString; for example, Integer 42
        // becomes the name "42".
        Object name = values[0];
        SinkLog.i(TAG, "setDeviceName deviceName: " + name);
        if (name != null) {
            PreferenceStore.setDeviceName(name.toString());
            mBridge.setDeviceName(name.toString());
        } else {
            SinkLog.w(TAG, "setDeviceName values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置音量类型，0、1、2、3
     *
     * @param values
     */
    private int setVolumeType(Object... values) {
        // Accepts 0 to 3. After storing, VolumeControl re-reads the type so the new stream applies
        // at once.
        SinkLog.i(TAG, "setVolumeType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null || (type != 1 && type != 2
                && type != 3 && type != 0)) {
            return -1;
        } else {
            PreferenceStore.setVolumeType(type);
            VolumeControl.updateVolumeType(mContext);
            return 0;
        }
    }

    /**
     * Only 0 and 1 are stored as the mirror sync flag; any other Integer returns -1.
     */
    private int setMirrorSync(Object... values) {
        SinkLog.i(TAG, "setMirrorSync value: " + values[0]);
        Integer flag = getObjValue(values[0], Integer.class);
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        } else {
            PreferenceStore.setMirrorSyncFlog(flag);
            return 0;
        }
    }

    /**
     * Same 0-or-1 rule as setMirrorSync, stored as the player retry flag.
     */
    private int setPlayerRetry(Object... values) {
        SinkLog.i(TAG, "setPlayerRetry value: " + values[0]);
        Integer flag = getObjValue(values[0], Integer.class);
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        } else {
            PreferenceStore.setPlayerRetryFlog(flag);
            return 0;
        }
    }

    /**
     * Any Integer is stored without a range check; only a non-Integer returns -1.
     */
    private int setIjkPlayerH265MediaCodec(Object... values) {
        SinkLog.i(TAG, "setIjkPlayerH265MediaCodec value: " + values[0]);
        Integer flag = getObjValue(values[0], Integer.class);
        if (flag == null) {
            return -1;
        } else {
            PreferenceStore.setIjkplayerH265Mediacodec(flag);
            return 0;
        }
    }

    /**
     * Any Integer is stored as the device type.
     */
    private int setDeviceType(Object... values) {
        SinkLog.i(TAG, "setDeviceType value: " + values[0]);
        Integer didType = getObjValue(values[0], Integer.class);
        if (didType != null) {
            PreferenceStore.setDeviceType(didType);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Non-zero means true; for example, -1 enables the progress display just like 1.
     */
    private int setShowProgressWhenPaused(Object... values) {
        SinkLog.i(TAG, "setShowProgressWhenPaused value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable != null) {
            PreferenceStore.setShowProgressWhenPaused(enable != 0);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Only a non-null listener is accepted, so the transport delay listener cannot be cleared
     * through this option.
     */
    private int setMirrorTransportDelayCallback(Object... values) {
        SinkLog.i(TAG, "setMirrorTransportDelayCallback value: " + values[0]);
        IMirrorTransportDelayListener delayListener = getObjValue(values[0], IMirrorTransportDelayListener.class);
        if (delayListener != null) {
            Session.getInstance().mMirrorTransportDelayListener = delayListener;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Non-zero turns the mirror monitor on; 0 turns it off.
     */
    private int setMirrorMonitor(Object... values) {
        SinkLog.i(TAG, "setMirrorMonitor value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable != null) {
            PreferenceStore.setShowMirrorMonitor(enable != 0);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Needs two values: a String image and an Integer display time. The length check comes first
     * because values[1] is read. Neither is stored unless both convert.
     */
    private int setLoadingImg(Object... values) {
        if (values.length < 2) {
            SinkLog.i(TAG, "setLoadingImg need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setLoadingImg value1: " + values[0]);
        SinkLog.i(TAG, "setLoadingImg value2: " + values[1]);
        String image = getObjValue(values[0], String.class);
        Integer time = getObjValue(values[1], Integer.class);
        if (image != null && time != null) {
            PreferenceStore.setLoadingImg(image);
            PreferenceStore.setLoadingImgTime(time);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Null clears the telecontrol callback; an ITelecontrolCallBack replaces it; any other type
     * returns -1.
     */
    private Object setTeleControlCallBack(Object... values) {
        SinkLog.i(TAG, "setTeleControlCallBack LEBO_OPTION_53 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mTeleControlCallBack = null;
            return 0;
        } else if (callback instanceof ITelecontrolCallBack) {
            mSession.mTeleControlCallBack = (ITelecontrolCallBack) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Both clearing and setting refresh the network config, so removing the IServerConfig takes
     * effect as soon as the call returns.
     */
    private int setServerConfig(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_54 value:" + values[0]);
        Object config = values[0];
        if (config == null) {
            mSession.mServerConfig = null;
            NetworkUtils2.refreshNetConfig();
            return 0;
        } else if (config instanceof IServerConfig) {
            mSession.mServerConfig = (IServerConfig) config;
            NetworkUtils2.refreshNetConfig();
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Requires an actual Integer object; a String "1" fails the instanceof check. Only modes 0, 1
     * and 2 are stored.
     */
    private int setPreferIP(Object... values) {
        if (values == null || values.length <= 0) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_61 value:" + values[0]);
        Object preferIPMode = values[0];
        if (!(preferIPMode instanceof Integer)) {
            return -1;
        }
        int mode = Integer.parseInt(preferIPMode.toString());
        switch (mode) {
            case 0:
            case 1:
            case 2:
                PreferenceStore.setPreferIp(mode);
                return 0;
            default:
                return -1;
        }

    }

    /**
     * Parses a "width*height" string and stores and applies both numbers. For example, "1920*1080"
     * gives w=1920 and h=1080. "1920x1080" has no '*' and "1920*" splits into a single part; both
     * return -1.
     */
    private int setResolution(Object[] values) {
        Object res = values[0];
        SinkLog.w(TAG, "setResolution resolution: " + res);
        if (res != null && !TextUtils.isEmpty(res.toString())) {
            if (res.toString().contains("*")) {
                String array[] = res.toString().split("\\*");
                if (array.length >= 2) {
                    String w = array[0];
                    String h = array[1];
                    if (TextUtils.isDigitsOnly(w) && TextUtils.isDigitsOnly(h)) {
                        PreferenceStore.setMirrorResolution(Integer.parseInt(w), Integer.parseInt(h));
                        mBridge.setResolution(Integer.parseInt(w), Integer.parseInt(h));
                        SinkLog.i(TAG, "setResolution w: " + w + "  h: " + h);
                        return 0;
                    }
                }
            }
            SinkLog.w(TAG, "setResolution values is Invalid");
            return -1;
        } else {//没传值情况下清除接口设置值，读取系统适配值
            PreferenceStore.clearMirrorResolution();
            int resArray[] = PreferenceStore.getMirrorResolution(mContext);
            mBridge.setResolution(resArray[0], resArray[1]);
        }
        return 0;
    }

    /**
     * max fps
     *
     * @param values 最大的帧率
     * @return 错误码，0：正确，其他：错误
     */
    private int setMaxFps(Object[] values) {
        // Only 0, 30 and 60 are accepted. The bridge receives PreferenceStore.getEffectiveFps()
        // rather than the raw value, so other stored settings can still shape the rate that takes
        // effect.
        SinkLog.i(TAG, "setMaxFps maxFps: " + values[0]);
        Integer fps = getObjValue(values[0], Integer.class);
        if ((fps != null && (fps == 0
                || fps == 30
                || fps == 60))) {
            PreferenceStore.setFpsMax(fps);
            mBridge.setMaxFps(PreferenceStore.getEffectiveFps());
        } else {
            SinkLog.w(TAG, "setMaxFps values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * show fps in left-top corner. debug only
     *
     * @param values true
     * @return 0 ：正确，其他错误
     */
    private int showFps(Object[] values) {
        // Requires a real Boolean; an Integer 1 returns -1.
        SinkLog.i(TAG, "showFps showFps: " + values[0]);
        Object showFps = values[0];
        if (showFps instanceof Boolean) {
            PreferenceStore.setShowFps(((Boolean) showFps));
        } else {
            SinkLog.w(TAG, "showFps values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * The mode is persisted under the same key that initPrintMode reads, so it applies now and
     * again at the next init.
     */
    private int setLogPrintMode(Object[] values) {
        SinkLog.i(TAG, "setLogPrintMode value: " + values[0]);
        if (values[0] instanceof Integer) {
            Preference.getInstance().putInt("log_print_mode", (Integer) values[0]);
            SinkLog.updateLogPrintMode((Integer) values[0]);
        } else {
            SinkLog.w(TAG, "setLogPrintMode values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * display mode
     *
     * @param values 显示模式
     * @return 错误码，0：正确，其他：错误
     */
    private int setDisplayMode(Object[] values) {
        // The digits-only check rejects negatives, and the cast then requires an Integer object; a
        // String "3" passes the first test but fails the cast, giving -1. Modes 0 to 5 and 8 go to
        // the general display mode, 6 and 7 to the mirror display mode, and both kinds are applied
        // live through UISession.
        SinkLog.i(TAG, "setDisplayMode mode: " + values[0]);
        Object mode = values[0];
        if (mode != null && TextUtils.isDigitsOnly(mode.toString())) {
            Integer value = getObjValue(mode, Integer.class);
            if (value != null) {
                switch (value) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        PreferenceStore.setDisplayMode(value);
                        UISession.getInstance().updateDisplayMode(value);
                        return 0;
                    case 6:
                    case 7:
                        PreferenceStore.setDisplayMirrorMode(value);
                        UISession.getInstance().updateDisplayMode(value);
                        return 0;
                    default:
                        break;
                }
            }
        }
        SinkLog.w(TAG, "setDisplayMode values is Invalid");
        return -1;
    }

    /**
     * 设置抢占策略
     *
     * @param values 策略
     * @return 错误码，0：正确，其他：错误
     */
    private int setPreemptMode(Object[] values) {
        // Needs two values: a mode from 0 to 5 and a protocol of 100 or 101, each given as an
        // Integer or as a digits-only string. For example, (2, 101) is stored; (2, 102) returns
        // -1.
        int ret = 0;
        if (values.length < 2) {
            SinkLog.i(TAG, "setPreemptMode need more parameter");
            return -1;
        } else {
            SinkLog.i(TAG, "setPreemptMode mode: " + values[0]);
            Object mode = values[0];
            Object protocol = values[1];
            if (mode == null || !TextUtils.isDigitsOnly(mode.toString())
                    || protocol == null || !TextUtils.isDigitsOnly(protocol.toString())) {
                ret = -1;
            } else {
                int value = Integer.parseInt(mode.toString());
                int value2 = Integer.parseInt(protocol.toString());
                if ((value == 0 || value == 2
                        || value == 1 || value == 3 ||
                        value == 4 || value == 5)
                        && (value2 == 100 || value2 == 101)) {
                    // Mode 1 additionally needs the restricted-preempt feature. Without it, (1,
                    // 100) returns -1 even though it passes the range check.
                    if (!Feature.isPreemptRestrictedEnable()) {
                        if (value == 1) {
                            SinkLog.w(TAG, "setPreemptMode fail, no permission for PREEMPT_MODE_RESTRICTED");
                            return -1;
                        }
                    }
                    PreferenceStore.setPreemptMode(value, value2);
                } else {
                    ret = -1;
                }
            }
            if (ret < 0) {
                SinkLog.w(TAG, "setPreemptMode values is Invalid");
                return ret;
            }
        }

        return 0;
    }

    /**
     * 模式0、2无需密码；模式1需要传入非空密码
     *
     * @param values int，String
     * @return
     */
    public int setAuthMode(Object... values) {
        // Modes 0 and 2 need no password. Mode 1 needs a non-empty second value, which is stored
        // as the password before the mode. Any other mode returns -1. The mode goes through
        // toString, so the String "2" is accepted just like the Integer 2. changeAuthMode reuses
        // this validation.
        SinkLog.i(TAG, "setAuthMode mode: " + values[0]);
        boolean isModel = true;
        Object mode = values[0];
        if (mode != null && TextUtils.isDigitsOnly(mode.toString())) {
            int modeType = Integer.parseInt(mode.toString());
            if (modeType != 0 && modeType != 2) {
                if (modeType == 1 && values.length > 1) {
                    Object pw = values[1];
                    if (pw != null && !TextUtils.isEmpty(pw.toString())) {
                        PreferenceStore.setAuthPwd(pw.toString());
                    } else {
                        isModel = false;
                    }
                } else {
                    isModel = false;
                }
            }
            if (isModel) {
                PreferenceStore.setAuthMode(modeType);
                return 0;
            }
        }
        return -1;
    }

    /**
     * language
     *
     * @param values language
     * @return 错误码，0：正确，其他：错误
     */
    private int setLanguage(Object[] values) {
        // Accepts any digits-only value, with no range check. It is stored first; only when
        // Resource reports that the language actually changed is a BusinessUpdateTask posted to
        // the main-thread handler to refresh the UI.
        int ret = 0;
        SinkLog.i(TAG, "setLanguage language: " + values[0]);
        Object language = values[0];
        if (language == null || !(TextUtils.isDigitsOnly(language.toString()))) {
            SinkLog.w(TAG, "setLanguage values is Invalid");
            ret = -1;
        } else {
            PreferenceStore.setLanguage(Integer.parseInt(language.toString()));
            if (Resource.updateLanguage(mContext)) {
                mHandler.post(new BusinessUpdateTask(this));
            }
        }
        return ret;
    }

    /**
     * Requires a Boolean. Passing false also registers the current API server listener on
     * OutsideReverseControl, so reverse-control events reach the same listener.
     */
    private int useLelinkPlayer(Object[] values) {
        SinkLog.i(TAG, "useLelinkPlayer useLelinkPlayer: " + values[0]);
        int ret = -1;
        Object useLelinkPlayer = values[0];
        if (useLelinkPlayer != null && useLelinkPlayer instanceof Boolean) {
            PreferenceStore.setLelinkPlayerUsable((boolean) useLelinkPlayer);
            if (!((Boolean) useLelinkPlayer).booleanValue()) {
                SinkLog.i(TAG, "useLelinkPlayer init mExternalReverseControl " + OutsideReverseControl.getInstance());
                OutsideReverseControl.getInstance().setServerListener(ServerTaskManager.getInstance().getApiServerListener());
            }
            ret = 0;
        }
        // The optional second Integer is stored as the ad player even when the first value was
        // rejected; the return value depends only on the first value.
        if (values.length > 1) {
            Object type = values[1];
            if (type instanceof Integer) {
                PreferenceStore.setAdPlayer(Integer.parseInt(type.toString()));
            }
        }

        return ret;
    }

    /**
     * Any Integer is stored as the player type without a range check.
     */
    private int choosePlayer(Object[] values) {
        SinkLog.i(TAG, "choosePlayer type: " + values[0]);
        Object mirrorPlayer = values[0];
        if (mirrorPlayer != null && mirrorPlayer instanceof Integer) {
            PreferenceStore.setPlayerType((Integer) mirrorPlayer);
            return 0;
        } else {
            SinkLog.w(TAG, "choosePlayer values is Invalid");
            return -1;
        }
    }

    /**
     * 设置镜像画面模式
     *
     * @param values
     * @return
     */
    public int setMirrorSurfaceType(Object... values) {
        // Surface types 0 to 5 are accepted; a null, non-Integer or out-of-range value returns -1.
        SinkLog.i(TAG, "setMirrorSurfaceType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null || (type != 0
                && type != 1
                && type != 2
                && type != 3
                && type != 4
                && type != 5)) {
            return -1;
        } else {
            PreferenceStore.setSurfaceType(type);
        }
        return 0;
    }

    /**
     * Video surface types 0 to 3 are accepted; for example, 4 returns -1.
     */
    public int setVideoSurfaceType(Object... values) {
        SinkLog.i(TAG, "setVideoSurfaceType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null || (type != 0
                && type != 1
                && type != 2
                && type != 3)) {
            return -1;
        } else {
            PreferenceStore.setVideoSurfaceType(type);
        }
        return 0;
    }

    /**
     * 镜像投屏之后，投第二段视频是否要重置player
     *
     * @param values 是否重置
     * @return
     */
    private int resetPlayerWhenMirror(Object[] values) {
        // A Boolean maps to 1 or 0, and an Integer may be 0, 1 or 2. After storing,
        // Feature.updateConfigResetPlayerByAPI is called so the new setting applies to the feature
        // config without a restart.
        SinkLog.i(TAG, "resetPlayerWhenMirror resetPlayer: " + values[0]);
        Object hisiPlayerReset = values[0];
        if (hisiPlayerReset != null) {
            if (hisiPlayerReset instanceof Boolean) {
                PreferenceStore.setResetPlayerWhenMirror(((boolean) hisiPlayerReset) ? 1 : 0);
                Feature.updateConfigResetPlayerByAPI();
                return 0;
            }
            if (hisiPlayerReset instanceof Integer) {
                Integer value = Integer.parseInt(hisiPlayerReset.toString());
                if (value == 0
                        || value == 1
                        || value == 2) {
                    PreferenceStore.setResetPlayerWhenMirror(value);
                    Feature.updateConfigResetPlayerByAPI();
                    return 0;
                }
            }
        }
        SinkLog.w(TAG, "resetPlayerWhenMirror values is Invalid");
        return -1;
    }

    /**
     * Refused with -1 while CloudSwitch reports its player switch enabled. Null removes the
     * outside reverse control. A new control also gets the ad processor if getOption 393253
     * created one earlier, so the order of the two calls does not matter.
     */
    private int setReverseControl(Object[] values) {
        SinkLog.i(TAG, "setReverseControl reverseControl: " + values[0]);
        if (CloudSwitch.getInstance().isLePlayerEnabled()) {
            return -1;
        }
        Object reverse = values[0];
        if (reverse == null) {
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().removeOutsideReverseControl();
            }
        } else if (reverse instanceof IReverseControl) {
            IReverseControl control = (IReverseControl) reverse;
            OutsideReverseControl.getInstance().setOutsideReverseControl(control);
            if (mOutsideADProcessor != null) {
                OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
            }
        } else {
            SinkLog.w(TAG, "setReverseControl values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * Goes straight to the ServerTaskManager singleton and does not touch the bridge, which is why
     * setOption can accept it before init.
     */
    private int setServerListener(Object[] values) {
        SinkLog.i(TAG, "setServerListener serverListener: " + values[0]);
        Object listener = values[0];
        if (listener == null) {
            ServerTaskManager.getInstance().setApiServerListener((IServerListener) null);
            return 0;
        } else if (listener instanceof IServerListener) {
            IServerListener serverListener = (IServerListener) listener;
            ServerTaskManager.getInstance().setApiServerListener(serverListener);
            return 0;
        } else {
            SinkLog.w(TAG, "serverListener values is Invalid");
            return -1;
        }
    }

    /**
     * listener of qr
     *
     * @param values
     * @return
     */
    private int setQRListener(Object[] values) {
        // A new listener triggers notifyQRReady at once, so a QR notification is issued right
        // after registration. Null clears it without a notification.
        SinkLog.i(TAG, "setQRListener qrListener: " + values[0]);
        Object listener = values[0];
        if (listener == null) {
            mSession.qrListener = null;
            return 0;
        } else if (listener instanceof IQRListener) {
            mSession.qrListener = (IQRListener) listener;
            CreateUtils.notifyQRReady(mContext);
            return 0;
        } else {
            SinkLog.w(TAG, "setQRListener values is Invalid");
            return -1;
        }
    }

    /**
     * Only -1, 0 and 1 are stored; a non-Integer or any other number returns -1.
     */
    private int setLowLatency(Object[] values) {
        SinkLog.i(TAG, "setLowLatency " + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            if (value != null) {
                switch (value) {
                    case -1:
                    case 0:
                    case 1:
                        PreferenceStore.setLowLatency1(value);
                        return 0;
                    default:
                        return -1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Forwards to the DMP bridge that init created after the library check passed.
     */
    private int setDMPListener(Object[] values) {
        SinkLog.i(TAG, "setDMPListener dmpListener: " + values[0]);
        Object listener = values[0];
        if (listener == null) {
            mDMPBridge.setDMPListener(null);
            return 0;
        } else if (listener instanceof OnDMPListener) {
            OnDMPListener dmpListener = (OnDMPListener) listener;
            mDMPBridge.setDMPListener(dmpListener);
            return 0;
        } else {
            SinkLog.w(TAG, "setDMPListener values is Invalid");
            return -1;
        }
    }

    /**
     * 0 关，1 开
     *
     * @param values 属性对象
     * @return 0 ： 正确，其他错误
     */
    private int setDetailCastInfoEnable(Object[] values) {
        // Only 0 or 1 is accepted. The value is both persisted and applied to the Dispatcher's
        // mode.
        SinkLog.i(TAG, "setDetailCastInfoEnable value: " + values[0]);
        Integer status = getObjValue(values[0], Integer.class);
        if (status == null || (status != 1
                && status != 0)) {
            return -1;
        }
        PreferenceStore.setShowDetailCastInfo(status);
        mDispatcher.setMode(status);
        return 0;
    }

    /**
     * Null clears the auth code callback, an IAuthCodeCallback replaces it, and any other type
     * returns -1.
     */
    private int setAuthCodeCallback(Object[] values) {
        SinkLog.i(TAG, "setAuthCodeCallback value: " + values[0]);
        Object authCodeCallback = values[0];
        if (authCodeCallback == null) {
            mSession.mAuthCodeCallback = null;
        } else if (authCodeCallback instanceof IAuthCodeCallback) {
            mSession.mAuthCodeCallback = (IAuthCodeCallback) authCodeCallback;
        } else {
            SinkLog.w(TAG, "setAuthCodeCallback invalid input");
            return -1;
        }
        return 0;
    }

    /**
     * Decoder 3 is accepted only if a fixed system library file exists, and decoder 4 only if
     * Feature2.isAwDecoderSupported says so. Every other Integer is stored unchecked; a
     * non-Integer returns -1.
     */
    private int setMirrorDecoder(Object[] values) {
        SinkLog.i(TAG, "setMirrorDecoder value: " + values[0]);
        Object value = values[0];
        if (value instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            if (type != null && type == 3) {
                if (!new File("/system/lib/libskyplaymirror.so").exists()) {
                    SinkLog.w(TAG, "setMirrorDecoder invalid call, this device has no hisi so");
                    return -1;
                }
            } else if (type != null && type == 4) {
                if (!Feature2.isAwDecoderSupported(mContext)) {
                    SinkLog.w(TAG, "setMirrorDecoder invalid call, this device not support AllWinner decoder");
                    return -1;
                }
            }
            PreferenceStore.setMirrorDecoder(getObjValue(value, Integer.class).intValue());
            return 0;
        }

        return -1;
    }

    /**
     * Any Integer is stored as the DLNA switch; there is no range check.
     */
    private int setDLNAEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_1 value: " + values[0]);
        Object option = values[0];
        if (option != null && option instanceof Integer) {
            PreferenceStore.setDlnaEnable(Integer.parseInt(option.toString()));
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Requires a String; it is stored as the DLNA UPC.
     */
    private int setUPCInfo(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_2 value: " + values[0]);
        Object option = values[0];
        if (option != null && option instanceof String) {
            PreferenceStore.setDlnaUpc(option.toString());
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any Integer is stored as the ad flag.
     */
    private int setADEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_3 value: " + values[0]);
        Object option = values[0];
        if (option != null && option instanceof Integer) {
            PreferenceStore.setAdEnableFlag(Integer.parseInt(option.toString()));
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * After storing, CloudDataReport re-reads the switch so reporting starts or stops without a
     * restart.
     */
    private int setDataReportEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_4 value: " + values[0]);
        Object option = values[0];
        if (option != null && option instanceof Integer) {
            PreferenceStore.setDataReportFlag(Integer.parseInt(option.toString()));
            CloudDataReport.getInstance().refreshSwitch();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Null clears the snapshot listener, an ISnapShotListener replaces it, and any other type
     * returns -1.
     */
    private int setSnapShotListener(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_5 value: " + values[0]);
        Object listener = values[0];
        if (listener == null) {
            mSession.mSnapShotListener = null;
            return 0;
        } else if (listener instanceof ISnapShotListener) {
            mSession.mSnapShotListener = (ISnapShotListener) listener;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Only 0 or 1 is stored; for example, 2 returns -1.
     */
    private int setMdnsEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_6 value: " + values[0]);
        Object option = values[0];
        Integer enable = getObjValue(option, Integer.class);
        if (enable != null && (enable == 1 || enable == 0)) {
            PreferenceStore.setMdnsEnable(enable.intValue());
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any Integer is stored as the cast port; the value is not range-checked.
     */
    private int setCastPort(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_7 value: " + values[0]);
        Object option = values[0];
        Integer port = getObjValue(option, Integer.class);
        if (port != null) {
            PreferenceStore.setCastPort(port);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Sets or clears the frame callback, then reads up to three optional values. The video frame
     * type must be 0, 1000 or 1001, and the audio type 2000 or 2001; a missing value resets the
     * type to 1001 or 2000, while a present but invalid one keeps the old type. The fourth value
     * is a Boolean render flag. Only the first value affects the result.
     */
    private int setFrameCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_8 value: " + values[0]);
        Object option = values[0];
        boolean isModel = false;
        if (option == null) {
            mSession.mFrameCallback = null;
            isModel = true;
        } else {
            IFrameCallback frameCallback = getObjValue(option, IFrameCallback.class);
            if (frameCallback != null) {
                mSession.mFrameCallback = frameCallback;
                isModel = true;
            }
        }
        if (values.length > 1) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 1: " + values[1]);
            Integer videoFrameTyp = getObjValue(values[1], Integer.class);
            if (videoFrameTyp != null &&
                    (videoFrameTyp == 0 || videoFrameTyp == 1001
                            || videoFrameTyp == 1000)) {
                PreferenceStore.setVideoFrameType(videoFrameTyp);
            }
        } else {
            PreferenceStore.setVideoFrameType(1001);
        }
        if (values.length > 2) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 2: " + values[2]);
            Integer audioFrameTyp = getObjValue(values[2], Integer.class);
            if (audioFrameTyp != null &&
                    (audioFrameTyp == 2000 || audioFrameTyp == 2001)) {
                PreferenceStore.setAudioFrameType(audioFrameTyp);
            }
        } else {
            PreferenceStore.setAudioFrameType(2000);
        }
        if (values.length > 3) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 3: " + values[3]);
            Object renderMedia = values[3];
            if (renderMedia instanceof Boolean) {
                PreferenceStore.setRenderMedia((boolean) renderMedia);
            }
        }
        return isModel ? 0 : -1;
    }

    /**
     * The callback is kept in a static field of APIConstants, so it is shared process-wide rather
     * than per instance. Null clears it.
     */
    private int setLogCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_9 value: " + values[0]);
        Object option = values[0];
        if (option == null) {
            APIConstants.sLogCallback = null;
            return 0;
        }
        ILogCallback callback = getObjValue(option, ILogCallback.class);
        if (callback != null) {
            APIConstants.sLogCallback = callback;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Only 0 or 1 is stored as the video logo switch.
     */
    private int setVideoLogoEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_10 value: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null && (value == 1 ||
                value == 0)) {
            PreferenceStore.setVideoLogo(value);
            return 0;
        }
        return -1;
    }

    /**
     * Same 0-or-1 rule, for the mirror logo switch.
     */
    private int setMirrorLogoEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_11 value: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);

        if (value != null && (value == 1 ||
                value == 0)) {
            PreferenceStore.setMirrorLogo(value);
            return 0;
        }
        return -1;
    }

    /**
     * Refused in the free SDK. A non-Integer stores nothing yet still returns 0. Mode 4 is the
     * value that initWithValidMac and startServer test.
     */
    private int setPermissionMode(Object[] values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_12 value 0: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);

        if (value != null) {
            PreferenceStore.setPermissionMode(value);
        }
        return 0;
    }

    /**
     * Refused in the free SDK. A null or non-Integer value is ignored with a 0 result. startServer
     * reads the stored type when it fetches the MAC.
     */
    private int setDidType(Object[] values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_13 value 0: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);

        if (value != null) {
            PreferenceStore.setDidType(value);
        }
        return 0;
    }

    /**
     * Refused in the free SDK. Any object is stored through toString.
     */
    private int setPermissionSN(Object[] values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        Object value = values[0];
        String sn = value.toString();
        SinkLog.i(TAG, "LEBO_OPTION_14 value:" + sn);
        PreferenceStore.setPermissionSn(sn);
        return 0;
    }

    /**
     * Refused in the free SDK. The value's toString is stored as the back path.
     */
    private int setBackPath(Object[] values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        Object value = values[0];
        String s = value.toString();
        SinkLog.i(TAG, "LEBO_OPTION_15 values[0]:" + s);
        PreferenceStore.setPermissionBackpath(s);
        return 0;
    }

    /**
     * Null clears the ready callback, an ICastReadyCallback replaces it, and anything else returns
     * -1.
     */
    private int setICastReadyCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_16 values[0]: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mCastReadyCallback = null;
            return 0;
        } else if (callback instanceof ICastReadyCallback) {
            ICastReadyCallback readyCallback = getObjValue(callback, ICastReadyCallback.class);
            if (readyCallback != null) {
                mSession.mCastReadyCallback = readyCallback;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Only 0 or 1 is stored as the music UI switch.
     */
    private int setMusicUI(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_17 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null && (value == 1
                || value == 0)) {
            PreferenceStore.setMusicUiEnable(value);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The accepted 0 or 1 is stored as the string "0" or "1", not as a number.
     */
    public int setAppInfo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_18 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null && (value == 1
                || value == 0)) {
            PreferenceStore.setAppInfo("" + value);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Null clears the logo. A non-String also clears it, because getObjValue returns null for it,
     * and the call still returns 0.
     */
    public int setLogo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_19 " + values[0]);
        if (values[0] == null) {
            PreferenceStore.setLogo(null);
        } else {
            PreferenceStore.setLogo(getObjValue(values[0], String.class));
        }
        return 0;
    }

    /**
     * Accepts pin modes 0, 1, 2 and 100; for example, 3 returns -1.
     */
    public int setPinMode(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_20 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null) {
            switch (value) {
                case 0:
                case 1:
                case 2:
                case 100:
                    PreferenceStore.setPinMode(value);
                    return 0;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Clearing the callback also releases the PinCodeCreator. Setting one asks the creator to
     * generate a code on the current session server port right away, so the new callback has a
     * code to report.
     */
    public int setPinCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_21 " + values[0]);
        PinCodeCreator creator = PinCodeCreator.getInstance();
        if (values[0] == null) {
            mSession.mPinCodeCallback = null;
            if (creator != null) {
                creator.release();
            }
            return 0;
        } else if (values[0] instanceof IPinCodeCallback) {
            IPinCodeCallback callback = (IPinCodeCallback) values[0];
            mSession.mPinCodeCallback = callback;
            if (creator != null) {
                creator.createPinCode(mContext, mSession.serverPort);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Maps one number onto two flags: the video flag is 1 for 0 and 1, and the mirror flag is 1
     * for 0 and 2. For example, 2 stores video 0 and mirror 1; 3 turns both off.
     */
    public int setVideoSetting(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_22 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null) {
            switch (value) {
                case 0:
                    PreferenceStore.setVideoSetting(1);
                    PreferenceStore.setMirrorSetting(1);
                    break;

                case 1:
                    PreferenceStore.setVideoSetting(1);
                    PreferenceStore.setMirrorSetting(0);
                    break;

                case 2:
                    PreferenceStore.setVideoSetting(0);
                    PreferenceStore.setMirrorSetting(1);
                    break;

                case 3:
                    PreferenceStore.setVideoSetting(0);
                    PreferenceStore.setMirrorSetting(0);
                    break;

                default:
                    return -1;
            }
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Any non-null object is stored through toString as the DLNA alias name.
     */
    private int setDlnaName(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_23 " + values[0]);
        Object aliasName = values[0];
        if (aliasName != null) {
            PreferenceStore.setDlnaNameAlias(aliasName.toString());
            SinkLog.i(TAG, "setAliasName aliasName: " + aliasName);
        } else {
            SinkLog.w(TAG, "setAliasName values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * Null clears the pass callback, an IPassCallback replaces it, and any other type returns -1.
     */
    private int setPassCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_24 value: " + values[0]);
        Object passCallback = values[0];
        if (passCallback == null) {
            mSession.mPassCallback = null;
        } else if (passCallback instanceof IPassCallback) {
            mSession.mPassCallback = (IPassCallback) passCallback;
        } else {
            return -1;
        }
        return 0;
    }


    /**
     * 设置WR Pass透传监听器
     *
     * @param values
     * @return
     */
    private int setWRPassCallback(Object[] values) {
        // Same replace-or-clear rule for the WR pass callback kept in Session.
        SinkLog.i(TAG, "OPTION_SET_WR_PASS_LISTENER value: " + values[0]);
        Object passCallback = values[0];
        if (passCallback == null) {
            mSession.mWRPassCallback = null;
        } else if (passCallback instanceof IWRPassCallback) {
            mSession.mWRPassCallback = (IWRPassCallback) passCallback;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Same replace-or-clear rule for the cloud mirror callback.
     */
    private int setCloudMirrorCallback(Object[] values) {
        SinkLog.i(TAG, "OPTION_SET_CLOUNDMIRROR_LISTENER value: " + values[0]);
        Object passCallback = values[0];
        if (passCallback == null) {
            Session.getInstance().mICloudMirrorCallback = null;
        } else if (passCallback instanceof ICloudMirrorCallback) {
            Session.getInstance().mICloudMirrorCallback = (ICloudMirrorCallback) passCallback;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置外部so下载回调
     *
     * @param values
     * @return
     */
    private int setOutsideSoDownloadCallback(Object[] values) {
        // Null clears the download listener, an IOutSideSoDownloadListener replaces it, and any
        // other type returns -1.
        Object callBack = null;
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setOutsideSoDownloadCallback,value is invalid");
            return -1;
        }
        SinkLog.i(TAG, "setOutsideSoDownloadCallback value: " + values[0]);
        callBack = values[0];
        if (callBack == null) {
            Session.getInstance().mIOutSideSoDownloadListener = null;
        } else if (callBack instanceof IOutSideSoDownloadListener) {
            Session.getInstance().mIOutSideSoDownloadListener = (IOutSideSoDownloadListener) callBack;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置对接域名，以http开头
     *
     * @param values
     * @return
     */
    private int setConferenceServerUrl(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_26 value: " + values[0]);
        Object url = values[0];
        if (url == null) {
            CloudApiConfig.apiCodeHost = null;
        } else {
            if (url instanceof String) {
                String host = url.toString();
                if (host.startsWith("http")) {
                    if (host.endsWith("/")) {
                        host = host.substring(0, host.lastIndexOf("/"));
                    }
                    CloudApiConfig.apiCodeHost = host;
                    CloudApiConfig.updateDynamicUrls();
                    return 0;
                }
            }
            return -1;
        }
        return 0;
    }

    /**
     * Null clears the conference callback, an IConferenceCallback replaces it, and anything else
     * returns -1.
     */
    private int setConferenceCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_27 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mConferenceCallback = null;
            return 0;
        } else if (callback instanceof IConferenceCallback) {
            mSession.mConferenceCallback = (IConferenceCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Same replace-or-clear rule for the business callback.
     */
    private int setBusinessCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_30 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mBusinessCallback = null;
            return 0;
        } else if (callback instanceof IBusinessCallback) {
            mSession.mBusinessCallback = (IBusinessCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Same replace-or-clear rule for the connect parameter callback.
     */
    private int setConnectParameterCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_31 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mConnectParameterCallback = null;
            return 0;
        } else if (callback instanceof IConnectParameterCallback) {
            mSession.mConnectParameterCallback = (IConnectParameterCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Any Integer is stored as the multiple speed setting.
     */
    private int setMultipleSpeedEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_33 value: " + values[0]);
        Object value = values[0];
        if (value instanceof Integer) {
            PreferenceStore.setMultipleSpeed(getObjValue(value, Integer.class).intValue());
            return 0;
        }
        return -1;
    }

    /**
     * 设置录屏源
     *
     * @param values
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int setConferenceMediaProjection(Object[] values) {
        // MediaProjection only exists from API 21, so older devices get -1 before the value is
        // inspected. Null clears the projection in ConferenceManager.
        SinkLog.i(TAG, "LEBO_OPTION_34 value: " + values[0]);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SinkLog.i(TAG, "setConferenceMediaProjection sdk int less than 21:" + Build.VERSION.SDK_INT);
            return -1;
        }
        Object callback = values[0];
        if (callback == null) {
            ConferenceManager.getInstance().setMediaProjection2((MediaProjection) null);
            return 0;
        } else if (callback instanceof MediaProjection) {
            ConferenceManager.getInstance().setMediaProjection2((MediaProjection) callback);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 设置鼠标事件监听器
     *
     * @param values
     * @return
     */
    private int setMouseListener(Object[] values) {
        // Null clears the mouse listener, a value that casts to IMouseListener replaces it, and
        // anything else returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_35 value: " + values[0]);
        boolean isModel = false;
        Object callback = values[0];
        if (callback == null) {
            mSession.mIMouseListener = null;
            isModel = true;
        } else {
            IMouseListener mouseListener = getObjValue(callback, IMouseListener.class);
            if (mouseListener != null) {
                mSession.mIMouseListener = mouseListener;
                isModel = true;
            }
        }
        return isModel ? 0 : -1;
    }

    /**
     * fps信息回调
     *
     * @param values
     * @return
     */
    private int setFpsListener(Object[] values) {
        // Same rule for the fps listener, which is stored in Session.
        SinkLog.i(TAG, "LEBO_OPTION_36 value: " + values[0]);
        boolean isModel = false;
        Object callback = values[0];
        if (callback == null) {
            mSession.mIFpsListener = null;
            isModel = true;
        } else {
            IFpsListener fpsListener = getObjValue(callback, IFpsListener.class);
            if (fpsListener != null) {
                mSession.mIFpsListener = fpsListener;
                isModel = true;
            }
        }
        return isModel ? 0 : -1;
    }

    /**
     * 控制是否显示骚扰菜单，0 或 1
     *
     * @param values
     * @return 0 正确，其他错误
     */
    private int showHarassMenu(Object[] values) {
        // The instanceof check rejects Strings before the cast. Only 0 or 1 is stored as the
        // harass menu switch.
        SinkLog.i(TAG, "OPTION_SHOW_HARASSMENU value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Integer showMenu = getObjValue(values[0], Integer.class);
        if (showMenu != null) {
            if (showMenu == 0 || showMenu == 1) {
                PreferenceStore.setShowHarassMenu(showMenu);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 控制是否允许显示镜像的菜单条
     *
     * @param values
     * @return
     */
    private int showMirrorDisplayMenu(Object[] values) {
        // Same 0-or-1 rule. The value is stored as the cached mirror setting that controls the
        // mirror menu bar.
        SinkLog.i(TAG, "showMirrorDisplayMenu value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Integer show = getObjValue(values[0], Integer.class);
        if (show != null) {
            if (show == 0 || show == 1) {
                PreferenceStore.setCachedMirrorSetting(show);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any non-null value is stored as a string customer ID.
     */
    private int setCustomerId(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_39 value:" + values[0]);
        Object customerId = values[0];
        if (customerId != null) {
            PreferenceStore.setCustomerIdSetting(customerId.toString());
            SinkLog.i(TAG, "setCustomerId customerId: " + customerId);
        } else {
            SinkLog.w(TAG, "setCustomerId values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置DLNA SSDP广播间隔
     *
     * @param values
     * @return
     */
    private int setDLNABroadCastInterval(Object... values) {
        // The SSDP interval must be a positive Integer; 0 and negatives return -1.
        SinkLog.i(TAG, "OPTION_SSDP_FREQ values:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Integer broadCastInterval = getObjValue(values[0], Integer.class);
        if (broadCastInterval != null) {
            if (broadCastInterval > 0) {
                PreferenceStore.setDlnaInterval(broadCastInterval);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置音量回调
     *
     * @param values
     * @return
     */
    private int setVolumeCallback(Object... values) {
        // The callback is stored on the VolumeControl singleton rather than in Session. Null
        // clears it.
        SinkLog.i(TAG, "OPTION_VOLUME_CLALLBACK values:" + values[0]);
        Object callback = values[0];
        if (callback == null) {
            VolumeControl.getInstance().volumeCallback = null;
            return 0;
        } else if (callback instanceof IVolumeCallback) {
            VolumeControl.getInstance().volumeCallback = (IVolumeCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 4k视频提示开关，0 或 1
     *
     * @param values
     * @return
     */
    private int showSkyworthDongle4KVideo(Object[] values) {
        // Only 0 or 1 is stored as the 4K video tip switch.
        SinkLog.i(TAG, "LEBO_OPTION_42 value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Integer video4kTips = getObjValue(values[0], Integer.class);
        if (video4kTips != null) {
            if (video4kTips == 0 || video4kTips == 1) {
                PreferenceStore.set4kVideoTips(video4kTips);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Only a CustomSetting object is accepted, so null returns -1. Several direction QR and
     * broadcast-IP actions refuse to run while Session has no CustomSetting.
     */
    private int setCustomerSetting(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_43 value:" + values[0]);
        Object value = values[0];
        if (value instanceof CustomSetting) {
            Session.getInstance().setCustomerSetting((CustomSetting) value);
            return 0;
        }
        return -1;
    }

    /**
     * 控制是否开启CH功能
     *
     * @param values 1 开启，其他关闭
     * @return
     */
    private int enableCHFeature(Object... values) {
        // Exactly 1 turns on both CH flags and report logging; any other Integer turns all three
        // off. The raw integer is persisted either way, so 2 is stored as 2 but behaves as off.
        SinkLog.i(TAG, "LEBO_OPTION_44 value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        int charterFeature = getObjValue(values[0], Integer.class);
        if (charterFeature == 1) {
            ConfigControl.sChFeatureEnabled = true;
            ConfigControl.sChConfigEnabled = true;
            ReportHelper.enableLog();
        } else {
            ConfigControl.sChFeatureEnabled = false;
            ConfigControl.sChConfigEnabled = false;
            ReportHelper.disableLog();
        }
        PreferenceStore.setFeatureCh(charterFeature);
        return 0;
    }

    /**
     * 设置扫描相关监听器
     *
     * @param values
     * @return
     */
    private int setDirectionListener(Object... values) {
        // A new listener triggers notifyDirectionQRReady only when a CustomSetting is present,
        // because the direction QR depends on it.
        SinkLog.i(TAG, "LEBO_OPTION_46 value:" + values[0]);
        Object listener = values[0];
        if (listener == null) {
            mSession.mDirectionListener = null;
            return 0;
        } else if (listener instanceof IDirectionListener) {
            mSession.mDirectionListener = (IDirectionListener) listener;
            if (mSession.getCustomSetting() != null) {
                CreateUtils.notifyDirectionQRReady(mContext);
            }
            return 0;
        } else {
            SinkLog.w(TAG, "setDirectionListener values is Invalid");
            return -1;
        }
    }

    /**
     * 控制PIN码展示样式
     *
     * @param values
     * @return
     */
    private int setPinCodeSetting(Object[] values) {
        // Keeps the caller's object in Session. It also persists the show type separately, and
        // persists a copy of six display fields as JSON so they survive a restart.
        SinkLog.i(TAG, "LEBO_OPTION_48 value:" + values[0]);
        Object pinSetting = values[0];
        if (pinSetting == null) {
            Session.getInstance().setPinCodeSetting(null);
        } else if (pinSetting instanceof PinCodeSetting) {
            Session.getInstance().setPinCodeSetting((PinCodeSetting) pinSetting);
            PreferenceStore.setMirrorPinShowType(((PinCodeSetting) pinSetting).showType);
            PinCodeSetting setting = new PinCodeSetting();
            setting.showType = ((PinCodeSetting) pinSetting).showType;
            setting.contentTextSize = ((PinCodeSetting) pinSetting).contentTextSize;
            setting.contentTextColor = ((PinCodeSetting) pinSetting).contentTextColor;
            setting.bgColor = ((PinCodeSetting) pinSetting).bgColor;
            setting.pinCodePosition = ((PinCodeSetting) pinSetting).pinCodePosition;
            setting.pinCodeShowTime = ((PinCodeSetting) pinSetting).pinCodeShowTime;
            PreferenceStore.setPinShowObjJson(setting.toJson());

        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置底部滚动字幕控制
     *
     * @return
     */
    private int setScrollTextSetting(Object[] values) {
        // Null is accepted as a no-op returning 0. Otherwise eight fields are copied into a fresh
        // ScrollTextSetting, stored as JSON, and UISession is told to show the scroll text at
        // once.
        SinkLog.i(TAG, "LEBO_OPTION_111 value:" + values[0]);
        Object scrollTextSetting = values[0];
        if (scrollTextSetting == null) {
            return 0;
        } else if (scrollTextSetting instanceof ScrollTextSetting) {
            ScrollTextSetting setting = new ScrollTextSetting();
            setting.contentText = ((ScrollTextSetting) scrollTextSetting).contentText;
            setting.rollingSpeed = ((ScrollTextSetting) scrollTextSetting).rollingSpeed;
            setting.showType = ((ScrollTextSetting) scrollTextSetting).showType;
            setting.showTime = ((ScrollTextSetting) scrollTextSetting).showTime;
            setting.showPosition = ((ScrollTextSetting) scrollTextSetting).showPosition;
            setting.textSize = ((ScrollTextSetting) scrollTextSetting).textSize;
            setting.textColor = ((ScrollTextSetting) scrollTextSetting).textColor;
            setting.bgColor = ((ScrollTextSetting) scrollTextSetting).bgColor;
            PreferenceStore.setScrollTextObjJson(setting.toJson());
            UISession.getInstance().scrollText();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置PhotoView或者PlayerView的显示通知回调
     *
     * @param values
     * @return
     */
    private int setSurfaceViewShowCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_49 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mPhotoSurfaceListener = null;
        } else if (callback instanceof ISurfaceViewShowCallback) {
            mSession.mPhotoSurfaceListener = (ISurfaceViewShowCallback) callback;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 登录VIP账号，ssid与uuid均为空时登出
     *
     * @param values
     * @return
     */
    private int loginVipAuth(Object[] values) {
        // Empty ssid and empty uuid together mean logout and clear the logged UUID. If exactly one
        // of them is empty, the call returns -1. Both present log in and record the uuid.
        SinkLog.i(TAG, "LEBO_OPTION_51 value:" + values[0]);
        VipAuthSetting loginInfo = (VipAuthSetting) values[0];
        if (loginInfo == null) {
            return -1;
        } else if (TextUtils.isEmpty(loginInfo.ssid) && TextUtils.isEmpty(loginInfo.uuid)) {
            VipAuthManager.getInstance().logout();
            LogModule.setLeboUUID("");
            return 0;
        } else if (TextUtils.isEmpty(loginInfo.uuid) || TextUtils.isEmpty(loginInfo.ssid)) {
            return -1;
        }
        VipAuthManager.getInstance().login(loginInfo);
        LogModule.setLeboUUID(loginInfo.uuid);
        return 0;
    }

    /**
     * 内部socket设置超时时间
     *
     * @param values
     * @return
     */
    private int setSockTimeOut(Object... values) {
        // Requires an Integer, which is stored as the socket wait timeout.
        SinkLog.i(TAG, "LEBO_OPTION_52 value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            SinkLog.w(TAG, "setSockTimeOut values is Invalid");
            return -1;
        }
        Integer time = getObjValue(values[0], Integer.class);

        PreferenceStore.setSockWaitTimeout(time != null ? time : 45);
        return 0;
    }

    /**
     * Requires an Integer, which is stored as the mirror loading view setting.
     */
    private int setMirrorLoadingEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_55 value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            SinkLog.w(TAG, "setMirrorLoadingEnable values is Invalid");
            return -1;
        }
        Integer loadingTime = getObjValue(values[0], Integer.class);

        PreferenceStore.setMirrorLoadingView(loadingTime != null ? loadingTime : 1);
        return 0;
    }


    /**
     * 播放界面activity生命周期回调
     *
     * @param values
     * @return
     */
    private int setActivityCallback(Object[] values) {
        // Null clears the player activity callback, an IPlayerActivityCallback replaces it, and
        // anything else returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_57 value:" + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mActivityCallback = null;
        } else if (callback instanceof IPlayerActivityCallback) {
            mSession.mActivityCallback = (IPlayerActivityCallback) callback;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Same replace-or-clear rule for the cast lag callback.
     */
    private int setCastLagCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_58 value:" + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mCastLagCallback = null;
        } else if (callback instanceof ICastLagCallback) {
            mSession.mCastLagCallback = (ICastLagCallback) callback;
        } else {
            SinkLog.w(TAG, "setCastLagCallback values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置固定端口集合
     *
     * @param values "start-end"形式的区间(至少30个端口)，或至少30个端口的int数组；不传则清除
     * @return 0：正确，-1：错误
     */
    private int setServerPorts(Object[] values) {
        // A string range "start-end" must span at least 30 ports, checked as end - start >= 29.
        // For example, "10000-10029" is accepted and "10000-10028" is refused. An int[] needs 30
        // or more entries and is stored as a comma-joined string with a trailing comma.
        // PortManager reloads right after a successful store.
        if (values != null && values.length > 0) {
            SinkLog.i(TAG, "LEBO_OPTION_60 value:" + values[0]);
            Object range = values[0];
            if (range instanceof String) {
                String strRange = range.toString();
                if (strRange.contains("-")) {
                    String pair[] = strRange.split("-");
                    int start = -1;
                    int end = -1;
                    if (pair != null && pair.length == 2) {
                        start = Integer.parseInt(pair[0]);
                        end = Integer.parseInt(pair[1]);
                    }
                    if (start < 0 || end < 0 || (end - start < 29)) {
                        SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                        return -1;
                    } else {
                        PreferenceStore.setServerPorts(strRange);
                        PortManager.getInstance().loadPorts();
                    }
                } else {
                    SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                    return -1;
                }
            } else if (range instanceof int[]) {
                int[] arrayRange = (int[]) range;
                if (arrayRange.length >= 30) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arrayRange.length; i++) {
                        sb.append(arrayRange[i]).append(",");
                    }
                    PreferenceStore.setServerPorts(sb.toString());
                    PortManager.getInstance().loadPorts();
                } else {
                    SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                    return -1;
                }
            } else {
                SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                return -1;
            }
        } else {//没有传入端口集合时，清除已经设置的固定端口集合
            PreferenceStore.setServerPorts(null);
        }
        return 0;
    }

    /**
     * 指纹相关值
     *
     * @param values
     * @return
     */
    private int setLelinkFpEnable(Object[] values) {
        // Any Integer is stored as the fingerprint switch.
        SinkLog.i(TAG, "LEBO_OPTION_66 value: " + values[0]);
        Object option = values[0];
        if (option != null && option instanceof Integer) {
            PreferenceStore.setLeLinkFpEnabled(Integer.parseInt(option.toString()));
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any non-null value is stored as the auth pre-ID string.
     */
    private int setPreId(Object[] values) {
        Object preId = values[0];
        if (preId != null) {
            PreferenceStore.setAuthPreId(preId.toString());
            SinkLog.i(TAG, "setPreId preId: " + preId);
        } else {
            SinkLog.w(TAG, "setPreIds values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * Only a View is accepted; the result is UISession's own status from installing it as the back
     * view.
     */
    private int setBackView(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_75 value:" + values[0]);
        Object backView = values[0];
        if (backView == null || !(backView instanceof View)) {
            return -1;
        }
        return UISession.getInstance().setBackView((View) backView);
    }

    /**
     * 自定义启动方式
     *
     * @param values
     * @return
     */
    private int setCustomLaunch(Object[] values) {
        // Requires an Integer, which is stored as the player launch mode.
        SinkLog.i(TAG, "LEBO_OPTION_80 value:" + values[0]);
        Object value = values[0];
        if (!(value instanceof Integer)) {
            SinkLog.w(TAG, "setCustomLaunch values is Invalid");
            return -1;
        }
        Integer launchMode = getObjValue(value, Integer.class);

        PreferenceStore.setPlayerCustomLaunchMode(launchMode != null ? launchMode : -1);
        return 0;
    }

    /**
     * Requires an Integer and stores it verbatim. Only the value 1 turns on the system source flag
     * in Feature.
     */
    private int setHisenseSystemFlag(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_81 value:" + values[0]);
        Object value = values[0];
        if (!(value instanceof Integer)) {
            SinkLog.w(TAG, "setHisenseSystemFlag values is Invalid");
            return -1;
        }
        Integer booleanValue = getObjValue(value, Integer.class);
        int flag = 0;
        if (booleanValue == null) {
            flag = 0;
        } else {
            flag = booleanValue;
        }
        PreferenceStore.setSystemSourceFlag(flag);
        Feature.setHisenseSource(flag == 1);
        return 0;
    }

    /**
     * Null clears the play info callback, an IPlayInfoCallBack replaces it, and anything else
     * returns -1.
     */
    private Object setPlayInfoCallBack(Object[] values) {
        SinkLog.i(TAG, "setPlayInfoCallBack LEBO_OPTION_87 value: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mIPlayInfoCallBack = null;
            return 0;
        } else if (callback instanceof IPlayInfoCallBack) {
            mSession.mIPlayInfoCallBack = (IPlayInfoCallBack) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Only a String is accepted and stored as the mirror display mode menu.
     */
    private int setMirrorDisplayModeMenu(Object[] values) {
        SinkLog.i(TAG, "setMirrorDisplayModeMenu, mirrorDisplayModeMenu: " + values[0]);
        Object menu = values[0];
        if (menu != null && menu instanceof String) {
            PreferenceStore.setMirrorDisplayModeMenu((String) menu);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorDisplayModeMenu, values is Invalid");
            return -1;
        }
    }

    /**
     * Only a non-null listener is accepted; this option cannot clear it.
     */
    private int setActivityClearEnterAnimation(Object[] values) {
        SinkLog.i(TAG, "setActivityClearEnterAnimation ");
        Object listener = values[0];
        if (listener != null && listener instanceof IActivityClearAnimationListener) {
            Session.getInstance().mActivityClearAnimationListener = (IActivityClearAnimationListener) listener;
            return 0;
        } else {
            SinkLog.w(TAG, "setActivityClearEnterAnimation, values is Invalid");
            return -1;
        }
    }

    /**
     * Any Integer is accepted; 1 stores 1 and every other number stores 0.
     */
    private int setAlwaysShowMirrorMenuIcon(Object[] values) {
        SinkLog.i(TAG, "setAlwaysShowMirrorMenuIcon value: " + values[0]);
        Integer show = getObjValue(values[0], Integer.class);
        if (show != null) {
            PreferenceStore.setAlwaysShowMirrorMenuIcon(show == 1 ? 1 : 0);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Needs two Integers, enable and mode. The mode is stored first; then 1 enables and starts
     * sonic publishing, and any other value disables and stops it.
     */
    private int setPublishSonic(Object[] values) {
        SinkLog.i(TAG, "setPublishSonic value: " + values[0]);
        if (values.length < 2) {
            return -1;
        }
        Integer enable = getObjValue(values[0], Integer.class);
        Integer mode = getObjValue(values[1], Integer.class);
        if (enable != null && mode != null) {
            PreferenceStore.setSonicPublishMode(mode);
            if (enable == 1) {
                PreferenceStore.setSonicPublishEnable(true);
                SonicProxy.startSonic();
            } else {
                PreferenceStore.setSonicPublishEnable(false);
                SonicProxy.stopSonic();
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Enabling stores the flag before starting BLE publishing; disabling stops publishing before
     * clearing the flag. Any Integer other than 1 counts as disable.
     */
    private int blueToothPublish(Object[] values) {
        SinkLog.i(TAG, "blueToothPublish value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable != null) {
            if (enable == 1) {
                PreferenceStore.setBlePublishEnable(true);
                BleController.getInstance().startPublish(mContext);
            } else {
                BleController.getInstance().stopPublish(mContext);
                PreferenceStore.setBlePublishEnable(false);
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Always returns 0. A null listener is ignored rather than cleared, and the value is cast
     * directly to BleAdvertiseListener.
     */
    private int setBleAdvertiseListener(Object[] values) {
        if (values.length > 0) {
            SinkLog.i(TAG, "setBleAdvertiseListener value: " + values[0]);
            Object listener = values[0];
            if (listener != null) {
                BleAdvertiseListener advertiseListener = (BleAdvertiseListener) listener;
                BleController.getInstance().setAdvertiseListener(advertiseListener);
            }
        }
        return 0;
    }

    /**
     * The browse flag is always stored. BleController is started or stopped only when
     * Feature.isBrowserBlueToothEnable returns 1, so on other devices only the preference changes.
     */
    private int blueToothBrowse(Object[] values) {
        SinkLog.i(TAG, "blueToothBrowse value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable != null) {
            if (enable == 1) {
                PreferenceStore.setBleBrowseEnable(true);
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BleController.getInstance().startBrowse(mContext);
                }
            } else {
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BleController.getInstance().stopBrowse();
                }
                PreferenceStore.setBleBrowseEnable(false);
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Null clears the publish service info callback, an IPublishServiceInfoCallback replaces it,
     * and anything else returns -1.
     */
    private int setServiceInfoCallback(Object[] values) {
        SinkLog.i(TAG, "setServiceInfoCallback callback: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mIPublishServiceInfoCallback = null;
            return 0;
        } else if (callback instanceof IPublishServiceInfoCallback) {
            mSession.mIPublishServiceInfoCallback = (IPublishServiceInfoCallback) callback;
            return 0;
        } else {
            SinkLog.w(TAG, "setServiceInfoCallback values is Invalid");
            return -1;
        }
    }

    /**
     * Only 0 or 1 is stored as the second fingerprint switch.
     */
    private int setLelinkFP2(Object[] values) {
        SinkLog.i(TAG, "setLelinkFP2:" + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        } else if (value != 0 && value != 1) {
            return -1;
        } else {
            PreferenceStore.setLelinkFp2(value);
            return 0;
        }
    }

    /**
     * Registering triggers notifyMiniProgramQRReady at once, so a mini-program QR notification is
     * issued right after registration. Null clears it without one.
     */
    private int setMiniProgramQRListener(Object[] values) {
        SinkLog.i(TAG, "setMiniProgramQRListener, miniProgrameQRListener: " + values[0]);
        Object listener = values[0];
        if (listener == null) {
            mSession.mMiniProgramQRListener = null;
            return 0;
        } else if (listener instanceof IMiniProgramQRListener) {
            mSession.mMiniProgramQRListener = (IMiniProgramQRListener) listener;
            CreateUtils.notifyMiniProgramQRReady(mContext);
            return 0;
        } else {
            SinkLog.w(TAG, "setMiniProgramQRListener, values is Invalid");
            return -1;
        }
    }

    /**
     * Null clears the lock switch callback, an ILockSwitchCallback replaces it, and anything else
     * returns -1.
     */
    private int setILockSwitchCallback(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_79 values[0]: " + values[0]);
        Object callback = values[0];
        if (callback == null) {
            mSession.mLockSwitchCallback = null;
            return 0;
        } else if (callback instanceof ILockSwitchCallback) {
            ILockSwitchCallback lockSwitchCallback = getObjValue(callback, ILockSwitchCallback.class);
            if (lockSwitchCallback != null) {
                mSession.mLockSwitchCallback = lockSwitchCallback;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Any Integer is accepted; only 1 enables the scale view.
     */
    private int setHisenScaleViewEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_90 value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable != null) {
            PreferenceStore.setScaleViewEnable(enable == 1);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any Integer is stored as the source device info display setting.
     */
    private int setMirrorSourceDeviceInfoShow(Object[] values) {
        Object show = values[0];
        SinkLog.i(TAG, "setMirrorSourceDeviceInfoShow logoHide: " + show);
        if (show != null && show instanceof Integer) {
            PreferenceStore.setMirrorSourceDeviceInfoShow((Integer) show);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfoShow values is Invalid");
            return -1;
        }
    }

    /**
     * Any Integer is stored as the fingerprint assistant status.
     */
    private int setLelinkFpAssistant(Object[] values) {
        Object status = values[0];
        SinkLog.i(TAG, "setLelinkFpAssistant status: " + status);
        if (status != null && status instanceof Integer) {
            PreferenceStore.setLelinkFpAssistant((Integer) status);
            return 0;
        } else {
            SinkLog.w(TAG, "setLelinkFpAssistant values is Invalid");
            return -1;
        }
    }

    /**
     * Only 0 or 1 is stored under the log_collect key.
     */
    private int setLogCollect(Object[] values) {
        SinkLog.i(TAG, "setLogCollect " + values[0]);
        Integer collect = getObjValue(values[0], Integer.class);
        if (collect != null && (collect == 0 || collect == 1)) {
            Preference.getInstance().putInt("log_collect", collect);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The control is handed to the CastMiddleware singleton; null clears it.
     */
    private int setMultipleReverseControl(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_63 value:" + values[0]);
        Object control = values[0];
        if (control == null) {
            CastMiddleware.getInstance().setMultipleReverseControl(null);
            return 0;
        } else if (control instanceof IMultipleReverseControl) {
            CastMiddleware.getInstance().setMultipleReverseControl((IMultipleReverseControl) control);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Requires an Integer, which is stored as the multiple type.
     */
    private int setMultipleType(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_64 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            PreferenceStore.setMultipleType(type == null ? 0 : type);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Any non-null value is stored as the DID data string.
     */
    private int setDidData(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_59 value:" + values[0]);
        Object did = values[0];
        if (did != null) {
            PreferenceStore.setDidData(did.toString());
            SinkLog.i(TAG, "setDidData Did: " + did);
        } else {
            SinkLog.w(TAG, "setDidData values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置audiofocus策略
     *
     * @param values
     * @return
     */
    private int setAudiofocus(Object... values) {
        // Any Integer is stored under the audio focus key without a range check.
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS needs more params");
            return -1;
        }
        Integer mode = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS value:" + mode);
        if (mode != null) {
            Preference.getInstance().putInt("key_audiofocus_setting", mode);
            return 0;
        } else {
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS invalid params");
            return -1;
        }
    }

    /**
     * 设置加载界面状态
     *
     * @param values
     * @return
     */
    private int setLoadingViewState(Object... values) {
        // Any Integer is stored under the loading view state key.
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE needs more params");
            return -1;
        }
        Integer mode = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE value:" + mode);
        if (mode != null) {
            Preference.getInstance().putInt("key_loadingview_state", mode);
            return 0;
        } else {
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE invalid params");
            return -1;
        }
    }

    /**
     * 设置移动步进长度
     *
     * @param values
     * @return
     */
    private int setMoveEventStep(Object... values) {
        // The step must be a positive Integer; for example, 0 returns -1.
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP needs more params");
            return -1;
        }
        Integer step = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP value:" + step);
        if (step != null && step > 0) {
            Preference.getInstance().putInt("key_move_event_step", step);
            return 0;
        } else {
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP invalid params");
            return -1;
        }
    }

    /**
     * 将对象转换为对应class类型，失败返回null
     *
     * @param obj
     * @param tClass
     * @param <T>
     * @return
     */
    private <T> T getObjValue(Object obj, Class<T> tClass) {
        // Class.cast returns null for a null input and throws for a wrong type; the throw is
        // logged and turned into null. A Long 5 asked for as Integer therefore gives null, which
        // is why handlers can treat null as "missing or wrong type".
        T value = null;
        try {
            value = tClass.cast(obj);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
        }
        return value;
    }

    /**
     * Public getter switch. Codes it does not match are passed to getPrivateOption together with
     * the values. Unlike setOption, it does not require mBridge or any values.
     */
    public Object getOption(int option, Object... values) {
        SinkLog.i(TAG, "getOption option: " + Utils.option(option));

        switch (option) {
            // Refused while CloudSwitch reports its player switch on. If getOption 393253 already
            // created an ad processor, it is attached first, so the returned control sees it.
            case 65558:
                if (CloudSwitch.getInstance().isLePlayerEnabled()) {
                    return -1;
                }
                if (mOutsideADProcessor != null && OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return OutsideActiveControl.getInstance();
            case 65559:
                return CreateUtils.createServerInfo(mContext);
            /**获取协议版本号*/
            case 65568:
                return PreferenceStore.getKeyRtcProtocol();
            case 65569:
                return getWrSwitch();
            case 65571:
                String appId = null;
                String sdkVersion = null;
                boolean needSetHostList = false;
                // Reads appId, sdkVersion and the host-list flag from three values. Any failure
                // while reading, such as a wrong type or a missing third item, falls back to
                // needSetHostList false; values read before the failure are kept. Answers 1 or 0
                // for whether the app's own library is used.
                try {
                    if (values != null && values.length > 1) {
                        appId = (String) values[0];
                        sdkVersion = (String) values[1];
                        needSetHostList = (Boolean) values[2];
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    needSetHostList = false;
                }
                return PluginDownLoader.getInstance().useAppLibSo("desk_so", appId, sdkVersion, needSetHostList) ? 1 : 0;
            default:
                break;
        }
        return getPrivateOption(option, values);
    }

    /**
     * Gated by mConfig when it is set. There is no official-app bypass here, unlike
     * setPrivateOption. Unknown codes, and a missing ConferenceManager for 393334, end in -1.
     */
    private Object getPrivateOption(int option, Object[] values) {
        if (mConfig != null && !mConfig.isFeatureEnabled(option)) {
            SinkLog.w(TAG, "getOption 2 invalid feature");
            return -1;
        }
        switch (option) {

            /**申请接口资源*/
            case 393253:
                if (CloudSwitch.getInstance().isLePlayerEnabled()) {
                    return -1;
                }
                // Each call creates a new ad processor and attaches it to both outside controls.
                // The field keeps it, so later reverse-control and active-control calls reuse it.
                mOutsideADProcessor = new OutsideADProcessor();
                if (OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return mOutsideADProcessor;
            /**最近一次的登录token值(pin)*/
            case 393256:
                return mSession.mToken;
            case 393266:
                SinkLog.i(TAG, "LEBO_OPTION_32 ");
                // A second gate through ConfigControl.getInstance(), which still applies when
                // mConfig was never set.
                if (!ConfigControl.getInstance().isFeatureEnabled(393266)) {
                    return -1;
                }
                return PlayerActiveControl.getInstance();
            case 393287:
                // The broadcast IP list is returned only when a CustomSetting exists; otherwise
                // the answer is -1.
                if (mSession.getCustomSetting() == null) {
                    return -1;
                }
                return mBridge.getBroadcastIpList();
            /*
             * 申请使用我们创建SurfaceView作为播放控制区域
             * */
            case 393296:
                // Created lazily once; later calls return the same surface control instance.
                if (mOutsideSurfaceControl == null) {
                    mOutsideSurfaceControl = new OutsideSurfaceControl();
                }
                return mOutsideSurfaceControl;
            case 393313:
                return MultipleLoader.getInstance();
            case 393314:
                return MultipleManager.getInstance();
            case 393319:
                // The rotate control is created once. The toast display mode is switched to 2 only
                // on that first creation.
                if (mRotateControl == null) {
                    mRotateControl = new OutsideRotateControl();
                    ToastHelper.setDisplayMode(2);
                }
                return mRotateControl;
            case 393328:
                return getRotationInfo();
            case 393334:
                ConferenceManager manager = ConferenceManager.getInstance();
                if (manager != null) {
                    return manager.hasRemoteDevice();
                }
                break;
            case 393347:
                return EnterpriseAuthManager.getInstance().getNewCompanyAccount();
            case 393350:
                return DingEntrance.getInstance().getCastCode();
            case 393352:
                return getFunctionInfo(values);
            case 393361:
                return PopWindowLoader.getInstance();
            case 393472:
                return queryDeviceList(values);
            case 393481:
                return RedirectManager.sResultControl;
            default:
                break;
        }
        SinkLog.i(TAG, "getOption invalid option");
        return -1;
    }

    /**
     * Asks the current video view first and the photo view second; the first rotate animation
     * found provides the RotationInfo. If neither view is of the rotate kind or neither returns an
     * animation, the result is null.
     */
    private RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo");
        AbsPlayerView playerView = UISession.getInstance().getVideoView();
        if (playerView instanceof RotatePlayerView) {
            AbstractRotateAnimation animation = ((RotatePlayerView) playerView).destroyAd();
            if (animation != null) {
                return animation.getRotationInfo();
            }
        }
        PhotoView photoView = UISession.getInstance().getPhotoView();
        if (photoView instanceof PhotoImageView) {
            AbstractRotateAnimation animation = ((PhotoImageView) photoView).tryShowImageView();
            if (animation != null) {
                return animation.getRotationInfo();
            }
        }
        SinkLog.w(TAG, "getRotationInfo values is Invalid");
        return null;
    }

    /**
     * Central action entry. After a failed library check, every action is answered with 0 after
     * ServerTaskManager reports error 40000. With a null bridge it returns -1. Unmatched actions
     * fall through to the gated performPrivateAction.
     */
    @Override
    public Object performAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction action: " + Utils.action(action));
        if (!isSoCheckSuccess) {
            SinkLog.e(TAG, "no crash,ACTION_STARTSERVER ignore, so check failed");
            ServerTaskManager.getInstance().onError(0, 40000, -1);
            return 0;
        }

        if (mBridge == null) {
            SinkLog.w(TAG, "performAction return  mBridge is null");
            return -1;
        }

        switch (action) {
            case 4097:
                return publishService(values);
            case 4098:
                // Without a usable MAC from init, the start is deferred: the counter is reset, any
                // pending recheck is removed so only one is queued, and a recheck is posted one
                // second later. The action itself still returns 0.
                if (!hasValidMac) {// 初始化时无有效mac，延迟重新检查mac后再启动
                    SinkLog.e(TAG, "no crash,ACTION_STARTSERVER wait mac");
                    mMacCheckCount = 0;
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                    mHandler.sendEmptyMessageDelayed(WHAT_CHECK_MAC, INTERVAL_CHECK_MAC);
                    return 0;
                } else {
                    return startServer();
                }
            case 4099:
            case 8210:
                // Removing the pending MAC recheck before stopping prevents a deferred start from
                // firing after the stop.
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                }
                return stopServer();
            case 4100:
                return changeDeviceName(values);
            case 4101:
                return changeAuthMode(values);
            case 8193:
                return startDMP();
            case 8194:
                return stopDMP();
            case 8195:
                return searchDMP();
            case 8196:
                return browseDevice(values);
            case 8197:
                return browseFolder(values);
            case 8198:
                return lunchUserManager(values);
            case 8208:
                return startUploadLog(values);
            case 8209:
                return senMicroPass(values);
            case 8211:
            // Action 8211 and 24580 take this ungated path; 24581 reaches the same sender only
            // through the feature-gated private switch.
            case 24580:
                return sendPassData(action, values);
            case 8212:
                return checkPinCode(values);
            case 8213:
                return userPreemptOption(values);
            case 24578:
                return stopPlayer();
            default:
                break;
        }
        return performPrivateAction(action, values);
    }

    /**
     * Applies the mConfig feature gate to every private action before the switch; unknown actions
     * return -1.
     */
    private Object performPrivateAction(int action, Object[] values) {
        SinkLog.i(TAG, "performAction 2 action: " + Utils.action(action));
        if (mConfig != null && !mConfig.isFeatureEnabled(action)) {
            SinkLog.w(TAG, "performAction 2 " + Utils.hexToTen(action) + " invalid feature");
            return -1;
        }
        switch (action) {
            case 24577:
                return snapShot();
            case 24579:
                return refreshPinCode(values);
            case 24581:
                return sendPassData(action, values);
            case 24582:
                return reportConferenceUpdateState(values);
            case 24583:
                return pauseMirror(values);
            case 24584:
                return refreshDirectionQR();
            case 24585:
                return deleteDirectionIp(values);
            case 24592:
                return cleanDirectionIplist();
            case 24593:
                return refreshConferencePinCode(values);
            case 24594:
                return closeConferenceRemoteDeivce(values);
            case 24595:
                return changePlayerDirection(values);
            case 24596:
                return addDirectionIp(values);
            case 24598:
                return enterDingModel();
            case 24599:
                return quitDingModel();
            case 24600:
                return setSurfaceViewScale(values);
            case 24601:
                return deleteDevice(values);
            case 24608:
                return updateDevice(values);
            case 24609:
                return addDevice(values);
            case 24610:
                return startCastAfterWait(values);
            case 24611:
                return stopCastAfterWait(values);
            case 24612:
                return isUsingPlayer();
            case 24613:
                return startCastAfterReady(values);
            case 24614:
                return stopCastAfterReady(values);
            default:
                break;
        }
        SinkLog.i(TAG, "performAction 2 invalid action");
        return -1;
    }

    /**
     * 进入镜像模式
     *
     * @return
     */
    private int enterDingModel() {
        // Refused when the device does not support mirroring. If the cached function config marks
        // the feature unavailable (isavailable == 0), a toast shows the configured text, or the
        // localized default when that text is empty, and the call returns -1 without entering.
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "enterDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "enterDingModel");
        FeatureConfigCache.getInstance();
        FunctionListBean.FunctionDataEntity.FuncInfo dingMirrorBean = FeatureConfigCache.getDingMirrorBean();
        if (dingMirrorBean != null && dingMirrorBean.isavailable == 0) {
            String context = dingMirrorBean.context;
            if (TextUtils.isEmpty(context)) {
                context = Resource.getString("KEY_tip_ding_mirror_function");
            }
            SinkLog.i(TAG, "enterDingModel text:" + context);
            try {
                ToastHelper.showToast(mContext, context, ToastHelper.defaultMode);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return -1;
        }
        DingEntrance.getInstance().enterDingModel(mContext);
        return 0;
    }

    /**
     * 退出镜像模式
     *
     * @return
     */
    private int quitDingModel() {
        // Same mirror-support guard; the entrance's own result is returned.
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "quitDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "quitDingModel action");
        return DingEntrance.getInstance().quitDingModel();
    }

    /**
     * The PreemptInfo is handed to the PreemptProcessor singleton bound to mContext; a wrong type
     * gives -1.
     */
    private int addDevice(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "addDevice need more params");
            return -1;
        }

        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "addDevice bean:" + bean);
        if (bean != null) {
            PreemptProcessor.getInstance(mContext).addDevice(bean);
            return 0;
        } else {
            SinkLog.i(TAG, "addDevice invalid param");
            return -1;
        }
    }

    /**
     * Forwards OutParameters to the Dispatcher; a missing or wrong-typed value does nothing.
     */
    private Object startCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (values != null && values.length > 0) {
            OutParameters parameters = getObjValue(values[0], OutParameters.class);
            if (parameters != null) {
                mDispatcher.startCastAfterWait(parameters);
            }
        }
        return -1;
    }

    /**
     * Mirror of startCastAfterWait that calls the Dispatcher's stop method.
     */
    private Object stopCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (values != null && values.length > 0) {
            OutParameters parameters = getObjValue(values[0], OutParameters.class);
            if (parameters != null) {
                mDispatcher.stopCastAfterWait(parameters);
            }
        }
        return -1;
    }

    /**
     * Returns 1 while the PreemptProcessor reports playback and 0 otherwise.
     */
    private Object isUsingPlayer() {
        return PreemptProcessor.getInstance(mContext).isPlaying() ? 1 : 0;
    }

    /**
     * Hands the bean to PublicCastClient's asynchronous start; a wrong type is ignored.
     */
    private Object startCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "startCastAfterReady");
        if (values != null && values.length > 0) {
            NetCastMirrorBean bean = getObjValue(values[0], NetCastMirrorBean.class);
            if (bean != null) {
                PublicCastClient.getInstance().asyncStartCastAfterReady(bean);
            }
        }
        return -1;
    }

    /**
     * Same as startCastAfterReady but calls the stop method.
     */
    private Object stopCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "stopCastAfterReady");
        if (values != null && values.length > 0) {
            NetCastMirrorBean bean = getObjValue(values[0], NetCastMirrorBean.class);
            if (bean != null) {
                PublicCastClient.getInstance().stopCastAfterReady(bean);
            }
        }
        return -1;
    }

    /**
     * Needs a PreemptInfo and an Integer list type; either one missing gives -1.
     */
    private int updateDevice(Object[] values) {
        SinkLog.i(TAG, "updateDevice");
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "updateDevice need more params");
            return -1;
        }

        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        Integer type = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "updateDevice bean:" + bean);
        SinkLog.i(TAG, "updateDevice listType:" + type);
        if (bean != null && type != null) {
            PreemptProcessor.getInstance(mContext).updateDevice(bean, type);
            return 0;
        } else {
            SinkLog.i(TAG, "updateDevice invalid param");
            return -1;
        }
    }

    /**
     * Removes the given PreemptInfo through the PreemptProcessor.
     */
    private int deleteDevice(Object[] values) {
        SinkLog.i(TAG, "deleteDevice");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "deleteDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "deleteDevice bean:" + bean);
        if (bean != null) {
            PreemptProcessor.getInstance(mContext).deleteDevice(bean);
            return 0;
        } else {
            SinkLog.i(TAG, "deleteDevice invalid param");
            return -1;
        }
    }

    /**
     * Returns a fresh empty list, not null and not -1, when either type is missing or not an
     * Integer, so callers can iterate the result without a type check.
     */
    private Object queryDeviceList(Object[] values) {
        SinkLog.i(TAG, "queryDeviceList");
        List<PreemptInfo> list;
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "queryDeviceList need more params");
            list = new ArrayList<>();
            return list;
        }
        Integer netType = getObjValue(values[0], Integer.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "queryDeviceList netType:" + netType);
        SinkLog.i(TAG, "queryDeviceList listType:" + listType);
        if (netType == null || listType == null) {
            SinkLog.i(TAG, "queryDeviceList invalid param");
            list = new ArrayList<>();
            return list;
        }
        list = PreemptProcessor.getInstance(mContext).queryDeviceList(netType, listType);
        return list;
    }

    /**
     * Id 1 reads the USB mirror config and id 2 the other mirror config. Any other Integer returns
     * an empty FunctionInfo with default fields. A non-Integer id returns null.
     */
    private FunctionInfo getFunctionInfo(Object[] values) {
        SinkLog.i(TAG, "getFunctionInfo value:" + values[0]);
        Object id = values[0];
        FunctionListBean.FunctionDataEntity.FuncInfo funcInfo = null;
        if (id instanceof Integer) {
            int value = Integer.parseInt(id.toString());
            FunctionInfo info = new FunctionInfo();
            switch (value) {
                case 1:
                    funcInfo = FeatureConfigCache.getUsbMirrorBean();
                    break;
                case 2:
                    funcInfo = FeatureConfigCache.getDingMirrorBean();
                    break;
                default:
                    break;
            }
            if (funcInfo != null) {
                info.functionId = funcInfo.functionId;
                info.functionName = funcInfo.functionName;
                info.isavailable = funcInfo.isavailable;
                info.notice = funcInfo.context;
            }
            return info;
        } else {
            SinkLog.w(TAG, "getFunctionInfo is Invalid");
            return null;
        }
    }

    /**
     * The type may be an Integer or a digits-only string and the parameter must be a
     * PublishParameter; the bridge's own result is returned.
     */
    private int publishService(Object[] values) {
        SinkLog.w(TAG, "publishService");
        if (values.length >= 2) {

            Object type = values[0];

            Object parameter = values[1];

            if (type != null && TextUtils.isDigitsOnly(type.toString()) && parameter != null && parameter instanceof PublishParameter) {

                return mBridge.publishService(Integer.valueOf(type.toString()), (PublishParameter) parameter);
            }
        }
        SinkLog.w(TAG, "publishService values is Invalid");
        return -1;
    }

    private Object startUploadLog(Object[] values) {
        SinkLog.i(TAG, "startUploadLog");
        if (values[0] == null || !(values[0] instanceof UploadLogBean)) {
            return -1;
        }
        UploadLogBean bean = (UploadLogBean) values[0];
        // The upload is tagged with the current time in whole seconds, passed as a string.
        SinkErrorLog.getInstance().startUploadLog(bean, System.currentTimeMillis() / 1000 + "", true);
        return -1;
    }

    /**
     * Except in conference type 0 when the SDK is free or permission mode is 4, the MAC is read
     * with the stored DID type. A MAC starting with either placeholder prefix reports error
     * 204/-2000 and returns -1; an empty MAC is let through. Then IP, network receiver and
     * performance monitor are set up before the async start.
     */
    final int startServer() {
        SinkLog.i(TAG, "startServer");
        int permissionMode = PreferenceStore.getPermissionMode();
        if (!(Feature.getConferenceType() == 0 && (Feature.isSdkFree() || permissionMode == 4))) {
            int didType = PreferenceStore.getDidType();
            String mac = MacAddressUtil.getMacAddress(mContext, didType);
            if (!TextUtils.isEmpty(mac)) {
                if (mac.startsWith("02:00:00:00") || mac.startsWith("00:00:00:00")) {
                    SinkLog.w(TAG, "conference SDK startServer failed: can not get mac:" + mac);
                    if (mServerTaskManager != null) {
                        mServerTaskManager.onError(0, 204, -2000);
                    }
                    return -1;
                }
            }
        }
        Session.getInstance().updateIPAddress(mContext);
        registerReceiver();
        PerformanceMonitor.start();
        return startServer_l();
    }

    /**
     * The real start runs as StartServerTask on the AsyncManager pool, so this returns 0 before
     * the server is up; results arrive through the server listener path.
     */
    private int startServer_l() {
        AsyncManager.getInstance().exeRunnable("staServ1", new StartServerTask(this), null);
        return 0;
    }

    /**
     * Stops the server before unregistering the receiver and releasing SDK state, so no network
     * callback reaches a half-cleared SDK. The return value is that of stopServer_l. Log writing
     * and the performance monitor are switched off last.
     */
    private int stopServer() {
        SinkLog.i(TAG, "stopServer");
        int ret = stopServer_l();
        unRegisterReceiver();
        clearSDK();
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.removeAllServerListener();
        }
        VideoCacheUtils.getInstance().clear(mContext);
        SinkLog.disableLogWriter();
        PerformanceMonitor.stop();
        return ret;
    }

    /**
     * Cancels any pending error task first so it cannot report after the stop. Passes false to
     * stopServerKeepPush.
     */
    private int stopServer_l() {
        SinkLog.i(TAG, "stopServer_l");
        mServerTaskManager.cancelErrorTask();
        return mServerTaskManager.stopServerKeepPush(false);
    }


    /**
     * Releases auth, connection maps, pass sessions, preempt state, PIN codes, conference, cloud
     * mirror and the mirror entrance. The multiple-cast singletons are reset only when the cloud
     * flag is set, and the pop window only when that feature is on.
     */
    private void clearSDK() {
        AuthSdkManager.getInstance().release();
        mSession.sourceMap.clear();
        SinkUtils.clearConnectDevice();
        PassMessageParser.getInstance().clearAll();
        PreemptProcessor.getInstance(mContext).reset();
        if (PinCodeCreator.getInstance() != null) {
            PinCodeCreator.getInstance().release();
        }
        ConferenceManager.getInstance().destroyInstance();
        if (Feature2.hasCloudFlag()) {
            CastMiddleware.getInstance().reset();
            MultipleManager.reset();
            MultipleLoader.resetInstance();
            MultipleDispatcher.release();
        }
        if (Feature.isPopMirrorEnable()) {
            PopWindowLoader.resetInstance();
        }
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.release();
        }

        DingEntrance.getInstance().release();
    }

    /**
     * Unlike setDeviceName, this goes through the bridge's change path and, only when it returns
     * 0, reissues both QR notifications so they carry the new name. The bridge code is returned as
     * is.
     */
    public int changeDeviceName(Object... values) {
        SinkLog.i(TAG, "changeDeviceName");
        if (values.length >= 1) {

            Object name = values[0];

            if (name != null) {
                PreferenceStore.setDeviceName(name.toString());
                int ret = mBridge.changeDeviceName(name.toString());
                if (ret == 0) {
                    CreateUtils.notifyQRReady(mContext);
                    CreateUtils.notifyMiniProgramQRReady(mContext);
                }
                return ret;
            }
        }
        SinkLog.w(TAG, "changeDeviceName invalid values");
        return -1;
    }

    /**
     * Validates and stores with setAuthMode. Then it tells the bridge; a password is passed only
     * for mode 1, and null otherwise.
     */
    public int changeAuthMode(Object... values) {
        int ret = setAuthMode(values);
        if (ret == 0) {
            int type = Integer.parseInt(values[0].toString());
            String pw = null;
            if (type == 1) {
                if (values.length > 1) {
                    pw = values[1].toString();
                }
            }
            mBridge.changeAuthMode(type, pw);
        }
        return ret;
    }

    /**
     * Starts the DMP with empty device and folder beans; returns -1 when init never created the
     * DMP bridge.
     */
    public int startDMP() {
        SinkLog.i(TAG, "startDMP");
        if (mDMPBridge != null) {
            mDMPBridge.start(new DeviceBean(), new FolderBean());
            return 0;
        } else {
            SinkLog.w(TAG, "startDMP mDMPBridge is null");
            return -1;
        }
    }

    public int stopDMP() {
        SinkLog.i(TAG, "stopDMP");
        if (mDMPBridge != null) {
            mDMPBridge.stop();
            return 0;
        } else {
            SinkLog.w(TAG, "stopDMP mDMPBridge is null");
            return -1;
        }
    }

    public int searchDMP() {
        SinkLog.i(TAG, "searchDMP");
        if (mDMPBridge != null) {
            mDMPBridge.search();
            return 0;
        } else {
            SinkLog.w(TAG, "searchDMP mDMPBridge is null");
            return -1;
        }
    }

    /**
     * Requires a DeviceBean as the first value.
     */
    public int browseDevice(Object... values) {
        SinkLog.i(TAG, "browseDevice");
        if (values.length >= 1) {

            Object bean = values[0];

            if (bean != null && bean instanceof DeviceBean) {

                mDMPBridge.browseDevice((DeviceBean) bean);

                return 0;
            }
        }
        SinkLog.w(TAG, "browseDevice invalid values");
        return -1;
    }

    /**
     * Needs two non-null values, a name and a path, both passed as strings.
     */
    public int browseFolder(Object... values) {
        SinkLog.i(TAG, "browseFolder");
        if (values.length >= 2) {

            Object name = values[0];

            Object path = values[1];

            if (name != null && path != null) {

                mDMPBridge.browseFolder(name.toString(), path.toString());

                return 0;
            }
        }
        SinkLog.w(TAG, "browseFolder invalid values");
        return -1;
    }

    /**
     * Only net types 100 and 101 open TipActivity with type 3. FLAG_ACTIVITY_NEW_TASK is required
     * because mContext is not an Activity context.
     */
    private int lunchUserManager(Object[] values) {
        if (values.length < 1) {
            SinkLog.i(TAG, "lunchUserManager need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "lunchUserManager");
        Integer netType = getObjValue(values[0], Integer.class);
        if (netType != null && (netType == 100 || netType == 101)) {
            Intent intent = new Intent(mContext, TipActivity.class);

            intent.putExtra("type", 3);

            intent.putExtra("netType", netType);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityLauncher.launch(mContext, intent);
            return 0;
        } else {
            SinkLog.i(TAG, "lunchUserManager invalid parameter");
            return -1;
        }
    }

    /**
     * Needs two Float objects; a Double such as 0.5 fails the cast and returns -1. Returns 0 even
     * when no video view is shown.
     */
    private int setSurfaceViewScale(Object[] values) {
        if (values.length < 2) {
            SinkLog.i(TAG, "setSurfaceViewScale need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setSurfaceViewScale");
        Float left = getObjValue(values[0], Float.class);
        Float top = getObjValue(values[1], Float.class);
        if (left != null && top != null) {
            AbsPlayerView playerView = UISession.getInstance().getVideoView();
            if (playerView != null) {
                playerView.setSurfaceViewScale(left, top);
            }
            return 0;
        } else {
            SinkLog.i(TAG, "setSurfaceViewScale invalid parameter");
            return -1;
        }
    }

    /**
     * Returns UISession's play controller status directly as the action result.
     */
    private int snapShot() {
        SinkLog.i(TAG, "0x6001");
        return UISession.getInstance().getPlayControllerStatus();
    }

    /**
     * Records stop reason 1 and detail -1 for the current session before destroying the player UI,
     * so the stop is reported with those codes.
     */
    private int stopPlayer() {
        SinkLog.i(TAG, "0x6002");
        OutParameters mRenderParameters = UISession.getInstance().getPlayParameters();
        if (mRenderParameters != null) {
            StatusDispatcher.getInstance().setStopReason(mRenderParameters.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(mRenderParameters.sessionID, -1);
        }
        UISession.getInstance().destroyWithType(1);
        return 0;
    }

    /**
     * An Integer -1 stops PIN refresh. Otherwise a new code is created only when
     * isPinCodeOpenWhenStart is true (it starts false) and both the session port and the remote
     * port are positive; all other cases return -1.
     */
    private int refreshPinCode(Object[] values) {
        SinkLog.i(TAG, "0x6003");
        if (values.length > 0 && values[0] instanceof Integer) {
            Integer mode = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "0x6003 status:" + mode);
            if (mode == -1) {
                PinCodeCreator creator = PinCodeCreator.getInstance();
                if (creator != null) {
                    creator.stopRefresh();
                    return 0;
                } else {
                    return -1;
                }
            }
        }
        if (isPinCodeOpenWhenStart) {
            if (mSession.serverPort > 0 && PreferenceStore.getRemotePort() > 0) {
                PinCodeCreator creator = PinCodeCreator.getInstance();
                if (creator != null) {
                    creator.createPinCode(mContext, mSession.serverPort);
                    return 0;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * 发送自定义透传消息
     *
     * @param action
     * @param values
     * @return
     */
    private int sendPassData(int action, Object... values) {
        // Validates a PassBean (session ID, JSON object msg, handler 1 or 2), builds the message
        // for the action and sends it through the protocol sender. The third argument is 10000 for
        // 24580, 100 for 24581 and 48 for 8211. A non-zero send result becomes -1.
        int ret = 0;
        String actionTag;
        if (action == 24581) {
            actionTag = "0x6005";
        } else {
            actionTag = "0x6004";
        }
        if (values.length < 1) {
            SinkLog.w(TAG, actionTag + " invalid input");
            return -1;
        } else {
            PassBean passBean = null;
            Object bean = values[0];
            if (bean == null || !(bean instanceof PassBean)) {
                return -1;
            } else {
                passBean = (PassBean) bean;
                if (TextUtils.isEmpty(passBean.passSessionID) || TextUtils.isEmpty(passBean.msg)
                        || passBean.in == null || (passBean.in.handler != 1
                        && passBean.in.handler != 2)) {
                    SinkLog.w(TAG, actionTag + " invalid msg content");
                    return -1;
                }
                try {
                    new JSONObject(passBean.msg);
                } catch (Exception e) {
                    SinkLog.w(TAG, actionTag + " check msg " + e);
                    return -1;
                }
            }
            String outJson = "";
            int width = 0;
            if (action == 24580) {
                // The source message path needs the source app ID; the other path is limited to
                // apps ConfigControl marks as official.
                if (TextUtils.isEmpty(passBean.in.sourceAppID)) {
                    SinkLog.w(TAG, actionTag + " must provide source appID");
                    return -1;
                }
                outJson = PassMessageBuilder.buildSourceMessage(mContext, passBean);
                width = 10000;
            } else if (action == 24581) {
                if (!ConfigControl.sIsOfficialApp) {
                    SinkLog.w(TAG, actionTag + " this is not a Nimbo app");
                    return -1;
                }
                outJson = PassMessageBuilder.buildLeboMessage(mContext, passBean);
                width = 100;
            } else if (action == 8211) {
                outJson = PassMessageBuilder.buildMicroMessage(mContext, passBean);
                width = 48;
            }
            String cuid = PassMessageParser.getInstance().getPassSessionCuid(passBean.passSessionID);
            // Without a cuid, an existing pass session means the receiver speaks first, and its
            // session ID is used as the target; with neither, the call returns -1.
            if (cuid == null) {
                if (PassMessageParser.getInstance().getPassSession(passBean.passSessionID) == null) {
                    SinkLog.w(TAG, actionTag + " has no valid cu");
                    return -1;
                } else {
                    SinkLog.i(TAG, "sendPassData,sink first send pass to source");
                    cuid = passBean.passSessionID;
                }
            }
            ret = ProtocolManager.getInstance().mSender.sendPassThroughData(cuid, outJson, width);
            SinkLog.i(TAG, actionTag + " result: " + ret);
            if (ret != 0) {
                return -1;
            }
        }
        return ret;
    }

    /**
     * Reads a session ID and a message from the first two values, looks up the session's cuid, and
     * returns 0 only when sendMicroMessage answers 0.
     */
    private int senMicroPass(Object[] values) {
        int ret = -1;
        Object sessionID = values[0];

        Object malfunction = values[1];

        String cuid = PassMessageParser.getInstance().getPassSessionCuid(sessionID.toString());

        if (cuid == null) {
            SinkLog.w(TAG, "senMicroPass has no valid cu");
            return ret;
        }
        if (PassMessageParser.getInstance().sendMicroMessage(cuid, malfunction.toString()) == 0) {
            return 0;
        }
        return ret;
    }

    /**
     * 更新会议状态
     *
     * @param values
     * @return
     */
    private int reportConferenceUpdateState(Object[] values) {
        // Requires an Integer conference state and a ConferenceManager instance; otherwise -1.
        SinkLog.i(TAG, "0x6006 reportConferenceUpdateState");
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6006 invalid input");
            return -1;
        }
        Object value = values[0];
        if (value instanceof Integer) {
            ConferenceManager conferenceManager = ConferenceManager.getInstance();
            if (conferenceManager != null) {
                int conferenceState = (int) value;
                conferenceManager.updateState(conferenceState);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 设置镜像播放状态
     *
     * @param values
     * @return
     */
    private int pauseMirror(Object[] values) {
        // 0 resumes and 1 pauses playback. Any other Integer does nothing and still returns 0; a
        // non-Integer returns -1.
        SinkLog.i(TAG, "LEBO_ACTION_7 value:" + values[0]);
        if (PlayerActiveControl.getInstance() == null) {
            SinkLog.w(TAG, "LEBO_ACTION_7 fail getPlayerActiveControl null");
            return -1;
        }
        Integer pause = getObjValue(values[0], Integer.class);
        if (pause != null) {
            if (pause == 0) {
                PlayerActiveControl.getInstance().start();
            } else if (pause == 1) {
                PlayerActiveControl.getInstance().pause();
            }

        } else {
            SinkLog.w(TAG, "LEBO_ACTION_7 values is Invalid");
            return -1;
        }

        return 0;
    }

    /**
     * 刷新扫码二维码
     *
     * @return
     */
    private int refreshDirectionQR() {
        // Re-sends the direction QR, which only exists when a CustomSetting is set.
        SinkLog.i(TAG, "0x6008 refreshDirectionQR");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        CreateUtils.notifyDirectionQRReady(mContext);
        return 0;
    }

    /**
     * 添加广播目标ip
     *
     * @param values
     * @return
     */
    private int addDirectionIp(Object[] values) {
        // Requires a CustomSetting and at least one value, which is passed to the bridge's
        // broadcast list as a string.
        SinkLog.i(TAG, "0x6014 deleteDirectionIp");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6014 invalid input");
            return -1;
        }
        Object ip = values[0];
        mBridge.addBroadcastIp(ip.toString());
        return 0;
    }

    /**
     * 删除广播目标ip
     *
     * @param values
     * @return
     */
    private int deleteDirectionIp(Object[] values) {
        // Same preconditions as adding; the IP string is removed from the bridge's broadcast list.
        SinkLog.i(TAG, "0x6009 deleteDirectionIp");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6009 invalid input");
            return -1;
        }
        Object ip = values[0];
        mBridge.removeBroadcastIp(ip.toString());
        return 0;
    }

    /**
     * Empties the bridge's broadcast IP list, but only when a CustomSetting exists.
     */
    private int cleanDirectionIplist() {
        SinkLog.i(TAG, "0x6010 cleanDirectionIplist");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        mBridge.clearBroadcastIp();
        return 0;
    }

    /**
     * Only 0 or 1 is accepted. It returns 0 even when mBridge is null, in which case nothing is
     * forwarded.
     */
    private int setDrectionUseBroadcast(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_112 setDrectionUseBroadcast");
        try {
            SinkLog.i(TAG, "setDrectionUseBroadcast: " + values[0]);
            Integer useBroadcast = getObjValue(values[0], Integer.class);
            if (useBroadcast != null && (useBroadcast == 0 || useBroadcast == 1)) {
                SinkLog.i(TAG, "setDrectionUseBroadcast mBridge: " + mBridge);
                if (mBridge != null) {
                    mBridge.setDrectionUseBroadcast(useBroadcast);
                }
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return -1;
    }

    /**
     * Any value is stored through toString. A null first value throws inside the try, and the
     * catch turns that into -1.
     */
    private int setUserPhoneNum(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_113 setUserPhoneNum");
        try {
            Session.getInstance().mUserPhoneNum = values[0].toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return -1;
        }
        return 0;
    }

    /**
     * Asks ConferenceManager for a new PIN; returns -1 when there is no manager.
     */
    private int refreshConferencePinCode(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_11");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            conferenceManager.refreshPinCode();
            return 0;
        } else {
            SinkLog.w(TAG, "refreshConferencePinCode values is Invalid");
            return -1;
        }
    }

    /**
     * Asks ConferenceManager to close the remote device; returns -1 when there is no manager.
     */
    private int closeConferenceRemoteDeivce(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_12");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            conferenceManager.closeRemoteDevice();
            return 0;
        } else {
            SinkLog.w(TAG, "closeConferenceRemoteDeivce values is Invalid");
            return -1;
        }
    }

    /**
     * 0 and 1 are passed to setRequestedOrientation, the Android landscape and portrait values.
     * There must be a player activity. A missing or wrong-typed direction throws on unboxing, and
     * the catch answers -1.
     */
    private int changePlayerDirection(Object[] values) {
        try {
            SinkLog.i(TAG, "LEBO_ACTION_13 " + values[0]);
            Integer direction = getObjValue(values[0], Integer.class);
            Activity activity = UISession.getInstance().getPlayerActivity();
            if (activity == null) {
                SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
                return -1;
            } else if (direction == 0) {
                activity.setRequestedOrientation(0);
                return 0;
            } else if (direction == 1) {
                activity.setRequestedOrientation(1);
                return 0;
            } else {
                SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
                return -1;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
            return -1;
        }
    }

    /**
     * Asks the PinCodeCreator to check its current code; -1 when there is no creator.
     */
    private int checkPinCode(Object[] values) {
        SinkLog.i(TAG, "0x2013");
        PinCodeCreator creator = PinCodeCreator.getInstance();
        if (creator != null) {
            creator.checkPinCode();
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 only when a PreemptCastInfo was given and PreemptProcessor accepted the user's
     * choice.
     */
    private int userPreemptOption(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "userPreemptOption need more params");
            return -1;
        }
        PreemptCastInfo info = getObjValue(values[0], PreemptCastInfo.class);
        SinkLog.i(TAG, "userPreemptOption info:" + info);
        return info != null && PreemptProcessor.getInstance(mContext).handleUserPreempt(info) ? 0 : -1;
    }

    /**
     * Only 0 or 1 is forwarded to UISession as the angle rotation switch.
     */
    private int enablePlayerAngleRotate(Object[] values) {
        try {
            SinkLog.i(TAG, "enablePlayerAngleRotate: " + values[0]);
            Integer enable = getObjValue(values[0], Integer.class);
            if (enable != null && (enable == 0 || enable == 1)) {
                UISession.getInstance().setAngleRotateEnable(enable);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return -1;
    }

    /**
     * Only 0 or 1 is stored. A missing or non-Integer value fails when it is compared, and the
     * catch returns -1.
     */
    private int setSaveCloudStream(Object[] values) {
        try {
            SinkLog.i(TAG, "setSaveCloudStream: " + values[0]);
            Integer save = getObjValue(values[0], Integer.class);
            if (save != 1 && save != 0) {
                SinkLog.i(TAG, "error value : " + save);
                return -1;
            }
            Preference.getInstance().putInt("key_save_cloud_mirror_stream", save);
            return 0;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return -1;
        }
    }

    /**
     * Accepts protocols 0, 1, 4, 5 and 6. After storing, PublicCastClient reloads the protocol so
     * it applies immediately. A non-Integer ends in the catch with -1.
     */
    private int setRTCProtocol(Object[] values) {
        try {
            SinkLog.i(TAG, "setRTCProtocol: " + values[0]);
            Integer protocol = getObjValue(values[0], Integer.class);
            if (protocol != 0 && protocol != 4 && protocol != 5
                    && protocol != 6 && protocol != 1) {
                SinkLog.i(TAG, "error value : " + protocol);
                return -1;
            }
            PreferenceStore.setKeyRtcProtocol(protocol);
            PublicCastClient.getInstance().refreshRtcProtocol();
            return 0;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return -1;
        }
    }

    /**
     * Only 0 or 1 is stored under the activity orientation key.
     */
    private int setActivityOrientationStatus(Object[] values) {
        try {
            SinkLog.i(TAG, "setActivityOrientationStatus: " + values[0]);
            Integer status = getObjValue(values[0], Integer.class);
            if (status != null && (status == 0 || status == 1)) {
                Preference.getInstance().putInt("set_activity_orienttation", status);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return -1;
    }

    /**
     * Refused when WR is unsupported. Otherwise null clears the callback and an IWrStateCallback
     * replaces it.
     */
    private int setWrSwitchCallback(Object[] values) {
        SinkLog.i(TAG, "OPTION_SET_WRSWITCH_LISTENER value: " + values[0]);
        if (!Feature.isSupportWr()) {
            return -1;
        }
        Object callback = values[0];
        if (callback == null) {
            Session.getInstance().mIWrStateCallback = null;
            return 0;
        } else if (callback instanceof IWrStateCallback) {
            Session.getInstance().mIWrStateCallback = (IWrStateCallback) callback;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Reports 0 when WR is unsupported. Otherwise it returns the stored switch, which defaults to
     * 1.
     */
    private int getWrSwitch() {
        return !Feature.isSupportWr() ? 0 : Preference.getInstance().getInt("wr_switch", 1);
    }

    /**
     * Only 0 or 1 is stored as the favorite window switch.
     */
    private int enableShowFavoriteWindow(Object[] values) {
        try {
            SinkLog.i(TAG, "enableShowFavoriteWindow: " + values[0]);
            Integer enable = getObjValue(values[0], Integer.class);
            if (enable != null && (enable == 0 || enable == 1)) {
                Preference.getInstance().putInt("show_favorite_window", enable);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "enableShowFavoriteWindow: " + e);
        }
        return -1;
    }

    /**
     * A first value that is not an IPublicConnectListener, null included, returns -1; with no
     * values at all the listener is cleared.
     */
    private int setPublicConnectListener(Object[] values) {
        if (values != null && values.length > 0) {
            SinkLog.i(TAG, "setPublicConnectListener " + values[0]);
            if (!(values[0] instanceof IPublicConnectListener)) {
                return -1;
            }
            mSession.mPublicConnectListener = (IPublicConnectListener) values[0];
        } else {
            mSession.mPublicConnectListener = null;
            SinkLog.i(TAG, "setPublicConnectListener null");
        }
        return 0;
    }

    /**
     * Same rule as setPublicConnectListener, for the mirror stop reason listener.
     */
    private int setMirrorStopReasonListener(Object[] values) {
        if (values != null && values.length > 0) {
            SinkLog.i(TAG, "setMirrorStopReasonListener " + values[0]);
            if (!(values[0] instanceof IMirrorStopReasonListener)) {
                return -1;
            }
            mSession.mMirrorStopReasonListener = (IMirrorStopReasonListener) values[0];
        } else {
            mSession.mMirrorStopReasonListener = null;
            SinkLog.i(TAG, "setMirrorStopReasonListener null");
        }
        return 0;
    }

    /**
     * The protocol is persisted before the bridge is told; the bridge's return code is passed
     * back.
     */
    private int setAudioProtocol(Object[] values) {
        Integer protocol = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setAudioProtocol " + protocol);
        if (protocol == null) {
            return -1;
        }
        Preference.getInstance().putInt("key_audio_protocol", protocol);
        return mBridge.setAudioProtocol(protocol);
    }

    /**
     * Any Integer is stored under the back-exit key without a range check.
     */
    private int setBackExitDirectly(Object[] values) {
        try {
            SinkLog.i(TAG, "setBackExitDirectly: " + values[0]);
            if (values[0] instanceof Integer) {
                Integer exitDirectly = getObjValue(values[0], Integer.class);
                Preference.getInstance().putInt("back_exit_directly", exitDirectly);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "setBackExitDirectly: " + e);
        }
        return -1;
    }

    /**
     * The state key is reset to 0 first. A positive port is stored. The special value -100 is
     * stored as the state instead. Any other number returns -1, and the state stays reset.
     */
    private int setHttpserverPort(Object[] values) {
        try {
            SinkLog.i(TAG, "setHttpserverPort: " + values[0]);
            if (values[0] instanceof Integer) {
                Integer port = getObjValue(values[0], Integer.class);
                Preference.getInstance().putInt("key_httpserver_state", 0);
                if (port > 0) {
                    PreferenceStore.setHttpServerPort(port);
                    return 0;
                }
                // -100 作为状态值保存
                if (port == -100) {
                    Preference.getInstance().putInt("key_httpserver_state", port);
                    return 0;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "setHttpserverPort: " + e);
        }
        return -1;
    }

    /**
     * A new NetworkReceiver is created on each start and registered on mContext; a registration
     * failure is only logged.
     */
    private void registerReceiver() {
        SinkLog.i(TAG, "registerReceiver mNetworkReceiver: " + mNetworkReceiver);
        mNetworkReceiver = new NetworkReceiver(mContext);
        try {
            mContext.registerReceiver(mNetworkReceiver, mNetworkReceiver.getIntentFilter());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Unregisters and releases the receiver; an exception is logged. The field is set to null in
     * every case, so the next start builds a fresh receiver.
     */
    private void unRegisterReceiver() {
        SinkLog.i(TAG, "unRegisterReceiver mNetworkReceiver: " + mNetworkReceiver);
        try {
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        mNetworkReceiver = null;
    }
}
