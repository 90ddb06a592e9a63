/*
 * Serves as the sink-side control surface that an app drives by integer code. setPath loads the
 * native library, init builds the session, dispatcher and native Bridge, setOption and getOption
 * store or fetch settings and listeners, and performAction starts and stops the server, DMP
 * browsing, pass-through messages and preemption lists. Most settings land in PreferenceStore,
 * Preference or fields of the shared Session singleton, and some are pushed at once to the Bridge,
 * the UI or other singletons. Each entry point handles a public set of codes and hands the rest to
 * a private handler that first asks ConfigControl whether the feature is enabled. Before init
 * runs, mBridge is null, so every action and every option except the server listener returns -1.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.IAppVipBuyControl;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.feature.HotelConfigBean;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.IServerInfoListener;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.logcat.LogcatLogCollect;
import com.hpplay.sdk.sink.api.IHotelPayListener;
import com.hpplay.sdk.sink.api.IHotelStatusListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.IHotelInfoListener;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.util.VolumeControl;
import java.io.File;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;
import android.media.projection.MediaProjection;
import android.os.Build;
import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.IWRPassCallback;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.util.APIConstants;
import android.view.View;
import com.hpplay.sdk.sink.api.BleAdvertiseListener;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.publish.DeviceService;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.api.FunctionInfo;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.rotate.tcl.AbstractRotateAnimation;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideRotateControl;
import com.hpplay.sdk.sink.middleware.OutsideSurfaceControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import android.content.Intent;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkErrorLog;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.PerformanceMonitor;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import java.util.ArrayList;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.api.IVodListener;
import com.hpplay.sdk.sink.api.PreemptCastInfo;
import com.hpplay.sdk.sink.feature.IPublicConnectListener;
import com.hpplay.sdk.sink.feature.IWrStateCallback;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import org.json.JSONObject;

/**
 * Each handler takes a varargs option value and returns 0 when the value is accepted or -1 when it
 * is rejected. Most read obj[0] without a length check, so an empty argument array throws instead
 * of returning -1.
 *
 * Sink-side option setters; every one reads values[0] without a length check, so an empty array
 * throws ArrayIndexOutOfBoundsException, except setOutsideSoDownloadCallback. The setters return 0
 * on success and -1 on rejection.
 *
 * Implements IBPI: options are read through getOption, actions are started through performAction,
 * and both are picked by integer code. Results mix types, and -1 means "not available or rejected"
 * as well as being a plain integer.
 */
public class LelinkCastImpl implements IBPI {
    private final static String TAG = "LelinkCastImpl";
    /**
     * Set to the application context by init, but setPath overwrites it with whatever context it
     * receives, so the last of the two calls decides which context the receiver registration,
     * toasts and activity starts use.
     */
    Context mContext;
    ServerTaskManager mServerTaskManager;
    /**
     * Package-visible, so other classes in this package can reach the bridge. init sets it to null
     * when the native library check fails, and that null is what makes setOption (except the
     * server listener) and performAction return -1 afterwards.
     */
    Bridge mBridge;

    /**
     * One Dispatcher instance is shared: init hands it to the Bridge, the ServerTaskManager and
     * the PreemptProcessor, and setDetailCastInfoEnable and the startCastAfterWait and
     * stopCastAfterWait actions call it directly.
     */
    private Dispatcher mDispatcher;

    /**
     * Cached Session singleton. Most listener setters in this class write straight into its public
     * fields, so the last setter call for a listener replaces any earlier one.
     */
    private Session mSession;
    /**
     * Null until init passes the native check; while it is null, setPrivateOption,
     * getPrivateOption and performPrivateAction skip their feature gate.
     */
    private ConfigControl mConfig;
    /**
     * Created in init's success branch before the MAC check can return early. A non-null mBridge
     * therefore implies a non-null mDMPBridge, which is why setDMPListener, browseDevice and
     * browseFolder use it without a null check.
     */
    private DMPBridge mDMPBridge;
    /**
     * Created on the first getOption 393296 call and returned again on later calls, so callers
     * share one instance.
     */
    private ISurfaceViewActiveControl mOutsideSurfaceControl;

    /**
     * Read only by refreshPinCode: a pin-code reset also needs a positive server port and a
     * positive remote port.
     */
    boolean isPinCodeOpenWhenStart = false;
    /**
     * Starts as true, so calls made before init pass the so gate in performAction and are stopped
     * by the null mBridge check instead.
     */
    private boolean isSoCheckSuccess = true;//引擎so校验是否成功
    /**
     * Recomputed by init. While it is false, action 4098 does not start the server; it posts
     * HANDLER_MAC_CALLBACK to mHandler instead.
     */
    boolean hasValidMac = true;//mac是否合法

    /**
     * Replaced with a new receiver by each startServer call and set to null by stopServer, whether
     * or not unregistering succeeded.
     */
    private NetworkReceiver mNetworkReceiver;
    /**
     * Created lazily by getOption 393319. The toast type is switched only on that first creation.
     */
    private IRotateControl mRotateControl = null;

    /**
     * Created by getOption 393253. setReverseControl and getOption 65558 attach it to the reverse
     * and active controls created later, so the order of those calls does not matter.
     */
    private OutsideADProcessor mOutsideADProcessor;

    /*主线程handler*/
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new LelinkMacCheckCallback(this));


    /**
     * Retry limits and timing kept next to the main-thread handler. WHAT_CHECK_MAC has the same
     * value, 1, as HANDLER_MAC_CALLBACK, and INTERVAL_CHECK_MAC equals the 1000 ms delay that
     * performAction uses for the first deferred check.
     */
    private final int WHAT_CHECK_MAC = 1;
    private final int MAX_MAC_COUNT = 30;
    private final int MAX_RETRY_ABOVE_12 = 5;
    private final long INTERVAL_CHECK_MAC = 1000;
    /**
     * Package-visible counter. It is reset to 0 in init and again every time action 4098 defers
     * the start because no valid MAC was found.
     */
    int mMacCheckCount = 0;

    /**
     * Reads log_print_mode, default 0, and attaches the logcat collector only for modes 0 and 3
     * before applying the mode. For example, mode 1 applies the mode with no collector attached by
     * this method. init calls it, and setLogCollect calls it again.
     */
    private void initPrintMode() {
        int updateLogPrintMode = Preference.getInstance().getInt("log_print_mode",
                0);
        SinkLog.i(TAG, "initPrintMode,updateLogPrintMode value: " + updateLogPrintMode);
        if (updateLogPrintMode == 0 || updateLogPrintMode == 3) {
            LogcatLogCollect fileLogCollect = LogcatLogCollect.getInstance();
            SinkLog.setLogcatCollect(fileLogCollect);
        }
        SinkLog.updateLogPrintMode(updateLogPrintMode);

    }


    /**
     * 该方法应该在子线程中调用
     */
    @Override
    public void init(Context ctx, String appId, String appSecret) {
        // A call on the main thread is only logged; init still runs. checkSo can then sleep up to
        // five times 300 ms, blocking the calling thread for about 1.5 s when the native check
        // keeps failing.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.e(TAG, "no crash, init should call in sub thread");
        }
        // Runs first so the rest of init logs in the stored mode. Preference is read here before
        // the initPreference call further down; setPath also calls Preference.initPreference.
        initPrintMode();
        SinkLog.i(TAG, "init appKey=" + appId);
        // Stores the caller's credentials on the shared Session, where other SDK parts read mAppId
        // and mAppSecret.
        Utils.setApplication(ctx);
        mContext = ctx.getApplicationContext();
        mSession = Session.getInstance();
        mSession.setContext(mContext);
        mSession.mAppId = appId;
        mSession.mAppSecret = appSecret;

        // The Dispatcher and Bridge must exist and be wired before checkSo, which asks the new
        // Bridge whether the native library is usable.
        mDispatcher = new Dispatcher(ctx);
        mBridge = new Bridge(ctx);
        mServerTaskManager = ServerTaskManager.getInstance();

        mBridge.setDispatcher(mDispatcher);
        mServerTaskManager.setBridge(mBridge);
        mServerTaskManager.setDispatcher(mDispatcher);

        isSoCheckSuccess = checkSo(mBridge);
        // Raises the shared AsyncManager pool to 20 threads; startServer_l later runs the server
        // start on this manager.
        AsyncManager.getInstance().setMaximumPoolSize(20);

//        设置日志配置
        LogModule.updateLogConfig(Preference.getInstance().getString("key_gol_online_config", null));

        // On failure the bridge is dropped but authentication still runs. Afterwards every
        // performAction call reports error 40000 through onError and returns 0, while most
        // setOption codes return -1.
        if (!isSoCheckSuccess) {
            // so校验失败时仍继续走认证流程
            mBridge = null;
            SinkLog.w(TAG, "no crash, init so check failed");
            AuthSDK.getInstance().authSDK();
        } else {
            // The success branch sets up the access-point state, DMP bridge, preemption
            // dispatcher, feature config and preferences before any MAC-dependent step, so these
            // exist even when the MAC check stops init early.
            IPManager.getInstance().updateAPState(mContext);
            mDMPBridge = new DMPBridge();
            PreemptProcessor.getInstance(ctx).setDispatcher(mDispatcher);
            mConfig = ConfigControl.initInstance(mContext, mSession.mAppId);
            Preference.initPreference(mContext.getApplicationContext());
            mMacCheckCount = 0;
            // With no valid MAC, init returns here. That skips initWithValidMac, the optional
            // audio library load and the loading-image reset, and the server start is later
            // deferred through mHandler.
            hasValidMac = hasValidMac();
            if (hasValidMac) {
                initWithValidMac();
            } else {
                SinkLog.w(TAG, "no crash, init has no valid mac ");
                return;
            }
            // The load is wrapped in a catch of Error because System.load signals a missing or
            // unloadable file with UnsatisfiedLinkError. A failure is only logged, and init goes
            // on.
            if (BuFeature.isSupportHisiAudioSecret()) {
                try {
                    System.load("/data/data/" + ctx.getPackageName() + "/lib/libsample_audio_cast.so");
                    SinkLog.i(TAG, "load libhisample_audio_cast success");
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                }
            }
            // Clears the loading-image-shown flag so that a loading image can be shown again after
            // this init.
            PreferenceStore.setLoadingImgShowed(false);
        }
    }

    /**
     * Calls soInfoCheck up to five times and returns true as soon as one call succeeds. A failed
     * check sleeps 300 ms before the next try, while an exception is logged and the loop moves on
     * without sleeping. A null bridge returns false at once.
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
        return true;
    }


    /**
     * Rejects an empty MAC and the two all-zero style placeholders. For example
     * "02:00:00:00:00:00" gives false and only logs the value; any other non-empty string counts
     * as valid.
     */
    final boolean hasValidMac() {
        String uniqueMac = MacUtil.getUniqueMac(mContext);
        boolean hasValidMac = !TextUtils.isEmpty(uniqueMac) && !"02:00:00:00:00:00".equals(uniqueMac) && !"00:00:00:00:00:00".equals(uniqueMac);
        if (!hasValidMac) {
            SinkLog.i(TAG, "hasValidMac, has no valid mac " + uniqueMac);
        }
        return hasValidMac;
    }

    /**
     * Does nothing when mContext is null. The UID and HID are updated on the Session before
     * SinkDataReport is initialised and asked to update its own copies, then authentication, the
     * business config sync and the device info print follow.
     */
    final void initWithValidMac() {
        if (mContext == null) {
            SinkLog.i(TAG, "initWithValidMac ignore");
            return;
        }
        SinkLog.i(TAG, "initWithValidMac");
        mSession.updateUID(mContext);
        mSession.updateHID(mContext);
        SinkDataReport.initDataReport(mContext.getApplicationContext());
        SinkDataReport.getInstance().updateUID();
        SinkDataReport.getInstance().updateHID();
        SinkLog.i(TAG, "initWithValidMac,AuthSDK");
        AuthSDK.getInstance().authSDK();
        BusinessConfig.getInstance().syncConfig();
        BuUtils.printDeviceInfo(mContext);
    }

    /**
     * Same as the three-argument form with a null publish path.
     */
    public void setPath(Context ctx, String callBackClass) {
        setPath(ctx, callBackClass, null);
    }

    /**
     * Same as the four-argument form with type 0.
     */
    public void setPath(Context ctx, String callBackClass, String pubPath) {
        setPath(ctx, callBackClass, pubPath, 0);
    }

    @Override
    public void setPath(Context ctx, String callBackClass, String pubPath, int type) {
        // Replaces the context stored by init, and sets up ContextPath and Preference before the
        // native library is loaded.
        mContext = ctx;
        ContextPath.init(ctx);
        Preference.initPreference(mContext);
        // Only 0 and 1 are stored as the so type; any other value leaves the Session's current so
        // type unchanged.
        if (type == 0 || type == 1) {
            Session.getInstance().setSoType(type);
        }
        SinkLog.i(TAG, "liblelink commit id bu:412e731e5862cef997d93170552c712f853d32a8");
        // Loads the native library with the callback class name and optional publish path, then
        // copies the Session version into BuildConfig.
        LelinkSoLoader.loadSo(callBackClass, pubPath, mContext);
        BuildConfig.sBUVersion = Session.sBUVersion;
        // The version name is assigned only when findFiledByName reports that BuildConfig has a
        // string field named sBUVersionName.
        if (ApiSupport.findFiledByName(BuildConfig.class, "sBUVersionName", ApiSupport.TYPE_STRING)) {
            BuildConfig.sBUVersionName = AppIdHelper.getVersionName();
        }
    }


    /**
     * The null or empty check here covers every handler reached through this method, so a handler
     * can read val[0] without its own length check; val[0] itself may still be null. Option 65555
     * is handled before the bridge check, so a server listener can be set even when mBridge is
     * null.
     */
    @Override
    public Object setOption(int option, Object... val) {
        if (val == null || val.length <= 0) {
            SinkLog.w(TAG, "setOption " + Utils.option(option) + " invalid values");
            return -1;
        }

        if (option == 65555) {
            return setServerListener(val);
        }

        // Every other option needs the bridge; -1 here means that init has not run or that its
        // native check failed.
        if (mBridge == null) {
            SinkLog.w(TAG, "setOption return mBridge is null");
            return -1;
        }
        // Handlers return an int status of 0 or -1, except 65666, which returns the Session uid
        // instead of a status.
        switch (option) {
            case 65536:
                return setDeviceName(val);
            case 65537:
                return setResolution(val);
            case 65539:
                return setMaxFps(val);
            case 65540:
                return showFps(val);
            case 65541:
                return setLogPrintMode(val);
            case 65542:
                return setDisplayMode(val);
            case 65543:
                return setPreemptMode(val);
            case 65544:
                return setAuthMode(val);
            case 65545:
                return setLanguage(val);
            case 65553:
                return resetPlayerWhenMirror(val);
            case 65554:
                return setReverseControl(val);
            case 65557:
                return setQRListener(val);
            case 65558:
                return setLowLatency(val);
            case 65559:
                return setDetailCastInfoEnable(val);
            case 65560:
                return setBleAdvertiseListener(val);
            case 65561:
                return enablePlayerAngleRotate(val);
            case 65568:
                return setRTCProtocol(val);
            case 65570:
                return setSaveCloudStream(val);
            case 65572:
                return setOutsideSoDownloadCallback(val);
            case 65584:
                return choosePlayer(val);
            case 65585:
                return setMirrorSurfaceType(val);
            case 65586:
                return setAuthCodeCallback(val);
            case 65587:
                return setMirrorDecoder(val);
            case 65588:
                return setPreferIP(val);
            case 65589:
                return setVolumeType(val);
            case 65590:
                return setMiniProgramQRListener(val);
            case 65591:
                return setMirrorSourceDeviceInfoShow(val);
            case 65592:
                return setLelinkFpAssistant(val);
            case 65593:
                return setLogCollect(val);
            case 65673:
                return setVodListener(val);
            case 65680:
                return setPlayEndSwitch(val);
            case 65681:
                return setMirror2WRSwitch(val);
            case 65685:
                return setDolbyAudio(val);
            case 65686:
                return setCloseSpeed(val);
            case 65687:
                return showClickFinishPlayUi(val);
            case 65688:
                return setHotelDirectionMacType(val);
            case 65689:
                return setHotelRightsListener(val);
            case 65792:
                return setHotelInfoListener(val);
            case 65793:
                return setServerInfoListener(val);
            case 65794:
                return setCustomUserId(val);
            case 65795:
                return setHotelConfig(val);
            case 65797:
                return setHotelStatusListener(val);
            case 65798:
                return setHotelPayListener(val);
            case 65799:
                return setStandByDid(val);
            case 65832:
                return setCallbackErrorImmediaty(val);
            case 131073:
                return setDMPListener(val);
            case 393239:
                return setMusicUI(val);
            case 393250:
                return setVideoSetting(val);
            case 393251:
                return setDlnaName(val);
            case 393252:
                return setPassCallback(val);
            case 393270:
                return setFpsListener(val);
            case 393271:
                return showHarassMenu(val);
            case 393280:
                return setDLNABroadCastInterval(val);
            case 393281:
                return setVolumeCallback(val);
            case 393298:
                return setSockTimeOut(val);
            case 393300:
                return setServerConfig(val);
            case 393301:
                return setMirrorLoadingEnable(val);
            case 393353:
                return setLoadingImg(val);
            case 393369:
                return setPreemptListener(val);
            case 393473:
                return OptionSetter.setMediaPlayerCallback(val);
            case 65600:
                return setVideoSurfaceType(val);
            case 65601:
                return setMirrorSync(val);
            case 65602:
                return setPlayerRetry(val);
            case 65603:
                return setIjkPlayerH265MediaCodec(val);
            case 65604:
                return setPhotoSavePath(val);
            case 65605:
                return setOpenServiceAgreement(val);
            case 65606:
                return setDeviceType(val);
            case 65607:
                return setMirrorMonitor(val);
            case 65608:
                return setMirrorTransportDelayCallback(val);
            case 65616:
                return setMirrorDisplayModeMenu(val);
            case 65617:
                return setShowProgressWhenPaused(val);
            case 65618:
                return setActivityClearEnterAnimation(val);
            case 65619:
                return setAlwaysShowMirrorMenuIcon(val);
            case 65620:
                return setPublishSonic(val);
            case 65621:
                return blueToothPublish(val);
            case 65622:
                return blueToothBrowse(val);
            case 65623:
                return setServiceInfoCallback(val);
            case 65624:
                return setLelinkFP2(val);
            case 65625:
                return OptionSetter.setMirrorMultiChannel(val);
            case 65632:
                return OptionSetter.setMirrorSmoothMode(val);
            case 65633:
                return OptionSetter.setMicroCallback(val);
            case 65634:
                return showMirrorDisplayMenu(val);
            case 65635:
                return OptionSetter.setNotifyMirrorListener(val);
            case 65636:
                return OptionSetter.setRemoteServerListener(val);
            case 65637:
                return OptionSetter.setMac(val);
            case 65638:
                return OptionSetter.setHostSet(val);
            case 65639:
                return OptionSetter.setHostSetChangeListener(val);
            case 65640:
                return OptionSetter.setSourceMirror(val);
            case 65641:
                return OptionSetter.setChangeHostSet(val);
            case 65648:
                return setWRPassCallback(val);
            case 65649:
                return OptionSetter.setPlayerconfigSetting(val);
            case 65650:
                return setCloudMirrorCallback(val);
            case 65651:
                return setWrSwitchCallback(val);
            case 65652:
                return setActivityOrientationStatus(val);
            case 65653:
                return enableShowFavoriteWindow(val);
            case 65654:
                return setBackExitDirectly(val);
            case 65655:
                return setPublicConnectListener(val);
            case 65656:
                return setHttpserverPort(val);
            case 65657:
                return setAudioProtocol(val);
            case 65664:
                return setMirrorStopReasonListener(val);
            case 65665:
                return setPromoteChannelID(val);
            case 65666:
                return Session.getInstance().getUid();
            case 65667:
                return setMoveEventStep(val);
            case 65668:
                return setAudiofocus(val);
            case 65669:
                return setLoadingViewState(val);
            case 65670:
                return setMirrorLagState(val);
            case 65671:
                return setAppVipBuyControl(val);
            default: {
                // Codes not listed here go to the private handler, which applies the feature gate.
                return setPrivateOption(option, val);
            }
        }
    }

    /**
     * Accepts only the integers 0 and 1 and stores them under key_callback_error_immediaty. A Long
     * such as 1L fails the cast in getObjValue and returns -1.
     */
    private int setCallbackErrorImmediaty(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setCallbackErrorImmediaty, values is Invalid");
            return -1;
        }
        Integer value = getObjValue(val[0], Integer.class);

        if (value != null) {
            SinkLog.i(TAG, "setCallbackErrorImmediaty value: " + value);
            if (value == 0 || value == 1) {
                Preference.getInstance().putInt("key_callback_error_immediaty", value);
                return 0;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 设置待机did
     *
     * @param val set value
     * @return 0代表设置成功, 其他为失败
     */
    public int setStandByDid(Object... val) {
        // Public, so it checks the array itself for direct callers. The value must be a String
        // that Utils.isAlphanumeric accepts, with a length from 5 to 32. For example "ab12"
        // (length 4) returns -1, while "abc123" is stored under key_standby_did.
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setStandByDid, values is Invalid");
            return -1;
        }
        Object value = val[0];
        SinkLog.i(TAG, "setStandByDid " + value);
        if (value == null || !(value instanceof String) || !Utils.isAlphanumeric((String) value) || ((String) value).length() < 5 || ((String) value).length() > 32) {
            SinkLog.i(TAG, "setStandByDid " + (value instanceof String && Utils.isAlphanumeric((String) value)));
            return -1;
        } else {
            Preference.getInstance().putString("key_standby_did", value.toString());
            return 0;
        }
    }

    /**
     * Reached only through setOption, which guarantees at least one element. Anything other than a
     * HotelConfigBean, including null, returns -1 and leaves the current config in place.
     */
    private int setHotelConfig(Object[] val) {
        SinkLog.i(TAG, "OPTION_HOTEL_CONFIG value:" + val[0]);
        Object value = val[0];
        if (value instanceof HotelConfigBean) {
            HotelDirectionRightsManager.getInstance().setHotelConfig((HotelConfigBean) value);
            return 0;
        }
        return -1;
    }


    /**
     * Any String, including an empty one, is stored under key_custom_user_id. null or other types
     * return -1.
     */
    public int setCustomUserId(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setCustomUserId, values is Invalid");
            return -1;
        }
        Object value = val[0];
        SinkLog.i(TAG, "setCustomUserId " + value);
        if (value == null || !(value instanceof String)) {
            return -1;
        } else {
            Preference.getInstance().putString("key_custom_user_id", value.toString());
            return 0;
        }
    }


    /**
     * A null listener returns -1, so this setter cannot clear the Session listener.
     */
    public int setServerInfoListener(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setServerInfoListener, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setServerInfoListener");
        Object value = val[0];
        if (value instanceof IServerInfoListener) {
            mSession.mIServerInfoListener = (IServerInfoListener) value;
            return 0;
        }
        return -1;
    }

    /**
     * Always returns 0 for a non-empty array. A null value or one of another type becomes null
     * through getObjValue and clears the Session control.
     */
    public int setAppVipBuyControl(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setAppVipBuyControl, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setAppVipBuyControl");
        IAppVipBuyControl value = getObjValue(val[0], IAppVipBuyControl.class);
        Session.getInstance().mAppVipBuyControl = value;

        return 0;
    }

    /**
     * Stores 0 or 1 under key_play_end_recommendSwitch; getOption 65680 reads the same key through
     * getPlayEndSwitch.
     */
    public int setPlayEndSwitch(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setPlayEndSwitch, values is Invalid");
            return -1;
        }
        Integer value = getObjValue(val[0], Integer.class);
        SinkLog.i(TAG, "setPlayEndSwitch value:" + value);
        if (value == null) {
            return -1;
        }
        if (value == 0 || value == 1) {
            Preference.getInstance().putInt("key_play_end_recommendSwitch", value);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 1 when nothing has been stored.
     */
    public int getPlayEndSwitch() {
        return Preference.getInstance().getInt("key_play_end_recommendSwitch",1);
    }

    /**
     * Reached through getOption 65684. No arguments gives -1, an unknown source uuid gives 0, and
     * otherwise it returns the source's mirrorSwitchSpace. The first element must be non-null,
     * because toString is called on it directly.
     */
    public int isSourceSupportMirror2WR(Object... obj) {
        if (obj != null && obj.length > 0) {
            String uuid = obj[0].toString();
            ConnectBean connectBean = PassParser.getInstance().getConnectBean(uuid);
            if (connectBean == null) {
                SinkLog.w(TAG, "isSourceSupportMirror2WR not find source info");
                return 0;
            }
            return connectBean.mirrorSwitchSpace;
        }
        return -1;
    }

    /**
     * Accepts 0 or 1 and stores it under key_sink_support_mirror2wr. getOption 65681 returns
     * BuFeature's cloud mirror ability, not this stored value.
     */
    public int setMirror2WRSwitch(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirror2WRSwitch, values is Invalid");
            return -1;
        }
        Integer switchSpace = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirror2WRSwitch value:" + switchSpace);
        if (switchSpace == null || (switchSpace != 0 && switchSpace != 1)) {
            return -1;
        }
        Preference.getInstance().putInt("key_sink_support_mirror2wr", switchSpace);
        return 0;
    }

    /**
     * The instanceof check means getObjValue cannot return null here, so only the range check on 0
     * and 1 can reject an Integer.
     */
    public int setDolbyAudio(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setDolbyAudio, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setDolbyAudio " + values[0]);
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setPlayDolbyAudio(state);
            return 0;
        }
        return -1;
    }

    /**
     * Same pattern as setDolbyAudio: an Integer 0 or 1 goes to PreferenceStore, and anything else
     * returns -1.
     */
    public int showClickFinishPlayUi(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "showClickFinishPlayUi,values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "showClickFinishPlayUi,values:  " + values[0]);
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setShowClickFinishPlayUi(state);
            return 0;
        }
        return -1;
    }

    /**
     * Accepts only the types 1 and 2. getOption 65688 reads the same key back and returns 0 when
     * nothing is stored.
     */
    public int setHotelDirectionMacType(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setHotelDirectionMacType values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setHotelDirectionMacType " + values[0]);
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            if (type == null || (type != 1 && type != 2)) {
                return -1;
            }
            Preference.getInstance().putInt("key_hotel_mac_type", type);
            return 0;
        }
        return -1;
    }

    /**
     * A null value clears the listener and returns 0, a matching type replaces it, and anything
     * else returns -1. The info, status and pay listener setters below follow the same rules on
     * the same manager.
     */
    public int setHotelRightsListener(Object... values) {
        SinkLog.i(TAG, "setHotelRightsListener: " + values[0]);
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setRightsListener(null);
            return 0;
        }
        if (values[0] instanceof IRightsListener) {
            HotelDirectionRightsManager.getInstance().setRightsListener((IRightsListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelRightsListener values is Invalid");
        return -1;
    }

    /**
     * Same null-clears pattern as setHotelRightsListener, applied to the hotel info listener.
     */
    public int setHotelInfoListener(Object... values) {
        SinkLog.i(TAG, "setHotelInfoListener: " + values[0]);
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelInfoListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelInfoListener) {
            HotelDirectionRightsManager.getInstance().setHotelInfoListener((IHotelInfoListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelInfoListener values is Invalid");
        return -1;
    }

    public int setHotelStatusListener(Object... values) {
        SinkLog.i(TAG, "setHotelStatusListener: " + values[0]);
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelStatusListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelStatusListener) {
            HotelDirectionRightsManager.getInstance().setHotelStatusListener((IHotelStatusListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelStatusListener values is Invalid");
        return -1;
    }

    public int setHotelPayListener(Object... values) {
        SinkLog.i(TAG, "setHotelPayListener: " + values[0]);
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelPayListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelPayListener) {
            HotelDirectionRightsManager.getInstance().setHotelPayListener((IHotelPayListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelPayListener values is Invalid");
        return -1;
    }

    /**
     * An Integer 0 or 1 goes to PreferenceStore.setPlayCloseSpeed; other integers and other types
     * return -1.
     */
    public int setCloseSpeed(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setCloseSpeed, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setCloseSpeed " + values[0]);
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setPlayCloseSpeed(state);
            return 0;
        }
        return -1;
    }

    /**
     * The feature gate is skipped when ConfigControl.isLeboApk is set or mConfig is still null.
     * Otherwise a code that the config does not enable returns -1 before the switch runs.
     */
    private Object setPrivateOption(int option, Object... values) {
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + "invalid values");
            return -1;
        }
        if (!ConfigControl.isLeboApk && mConfig != null) {
            if (!mConfig.isFeatureEnabled(option)) {
                SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + " invalid feature");
                return -1;
            }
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
                return OptionSetter.setMediaController(values);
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
                return OptionSetter.setDingServerCallback(values);
            case 393351:
                return setPlayInfoCallBack(values);
            case 393360:
                return setHisenScaleViewEnable(values);
            case 393362:
                return OptionSetter.setPopMode(values);
            case 393366:
                return setIMMsgCallback(values);
            case 393367:
                return setMirrorMenuShowType(values);
            case 393368:
                return setPreemptViewShow(values);
            case 393474:
                return OptionSetter.setAudioBufferSize(values);
            case 393475:
                return OptionSetter.setAudioTimeOut(values);
            case 393476:
                return OptionSetter.setAudioDropframe(values);
            case 393477:
                return OptionSetter.setFreeAd(values);
            case 393478:
                return OptionSetter.setFreeAdCallback(values);
            case 393479:
                return OptionSetter.setSuperDeviceID(values);
            case 393480:
                return OptionSetter.setRedirectListener(values);
            case 393488:
                return OptionSetter.setRejectCallback(values);
            case 393489:
                return setScrollTextSetting(values);
            case 393490:
                return setDrectionUseBroadcast(values);
            case 393491:
                return setUserPhoneNum(values);
            // Codes unknown to both switches end here with -1.
            default:
                SinkLog.w(TAG, "setOption 2 invalid option");
                return -1;
        }
    }

    /**
     * Any non-String value, null included, becomes null through getObjValue and clears the channel
     * id; the call still returns 0.
     */
    private int setPromoteChannelID(Object... values) {
        String channelId = getObjValue(values[0], String.class);
        SinkLog.i(TAG, "setPromoteChannelID,value: " + channelId);
        Session.getInstance().mPromoteChannelID = channelId;
        return 0;
    }

    /**
     * Unlike most listener setters, null returns -1 and leaves the existing callback in place, so
     * this callback cannot be cleared through setOption.
     */
    private int setIMMsgCallback(Object... values) {
        IMMsgCallback callback = getObjValue(values[0], IMMsgCallback.class);
        if (callback != null) {
            Session.getInstance().mIMMsgCallback = callback;
            return 0;
        }
        return -1;
    }

    private int setPreemptListener(Object... values) {
        SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK needs more params");
            return -1;
        }
        // A null value explicitly clears the preemption listener, which is different from
        // setRightsListener, where null is rejected.
        if (values[0] == null) {
            Session.getInstance().mPreemptListener = null;
            return 0;
        }

        if (values[0] instanceof IPreemptListener) {
            Session.getInstance().mPreemptListener = (IPreemptListener) values[0];
            return 0;
        } else {
            SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK invalid params");
            return -1;
        }
    }

    private int setPreemptViewShow(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "LEBO_OPTION_98 needs more params");
            return -1;
        }
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "LEBO_OPTION_98 value:" + invalue);
        if (invalue == null) {
            SinkLog.i(TAG, "LEBO_OPTION_98 invalid params");
            return -1;
        }
        // Any non-zero integer means true, so 2 shows the view just as 1 does.
        PreferenceStore.setPreemptViewShow(invalue == 0 ? false : true);
        return 0;
    }

    /**
     * The path must name an existing directory when the call is made. A file path, a missing path
     * or an empty string returns -1.
     */
    private int setPhotoSavePath(Object... values) {
        String path = getObjValue(values[0], String.class);
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            PreferenceStore.setPhotoDir(path);
            return 0;
        } else {
            return -1;
        }
    }

    private int setOpenServiceAgreement(Object... values) {
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setOpenServiceAgreement," + invalue);
        if (invalue == null) {
            return -1;
        }

        // Only 0 and 1 are accepted; the stored value is the boolean 1 == true.
        if (invalue != 0 && invalue != 1) {
            return -1;
        }
        PreferenceStore.setOpenServiceAgree(invalue == 0 ? false : true);
        return 0;
    }

    /**
     * Null or a non-listener returns -1, so this Session listener cannot be cleared through this
     * option.
     */
    private int setRightsListener(Object... values) {
        IRightsListener invalue = getObjValue(values[0], IRightsListener.class);
        if (invalue == null) {
            return -1;
        }
        Session.getInstance().mRightsListener = invalue;
        return 0;
    }

    private int setNativeCIBNControlSwitch(Object... values) {
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setNativeCNControlSwitch," + invalue);
        if (invalue == null) {
            return -1;
        }
        if (invalue != 0 && invalue != 1) {
            return -1;
        }
        PreferenceStore.setNativeCibnControlSwitch(invalue);
        return 0;
    }

    private int setMirrorMenuShowType(Object... values) {
        Integer inValue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirrorMenuShowType obj: " + inValue);
        if (inValue == null) {
            return -1;
        }
        if (inValue != 0 && inValue != 1) {
            SinkLog.w(TAG, "setMirrorMenuShowType values is Invalid");
            return -1;
        }
        PreferenceStore.setMirrorMenuShowType(inValue);
        return 0;
    }

    private int setMirrorLogoHide(Object... values) {
        Object inValue = values[0];
        SinkLog.i(TAG, "setMirrorLogoHide logoHide: " + inValue);
        if (inValue == null) {
            SinkLog.w(TAG, "setMirrorLogoHide values is Invalid");
            return -1;
        }
        // The value must be a Boolean. Any other non-null type throws ClassCastException out of
        // setOption instead of returning -1.
        PreferenceStore.setMirrorLogoHide((Boolean) inValue);
        return 0;
    }

    private int setRotateTVPlan(Object... values) {
        SinkLog.i(TAG, "setRotateTVPlan value:" + values[0]);
        Integer inValue = getObjValue(values[0], Integer.class);

        if (inValue == null) {
            return -1;
        }

        // The accepted plans are 0, 1, 2, 3, 4 and 10. For example, 5 returns -1 and nothing is
        // stored.
        if (inValue != 0 && inValue != 1 && inValue != 10 && inValue != 2 && inValue != 3 && inValue != 4) {
            return -1;
        }
        // After storing, the plan is pushed at once to a live player view and to a live photo view
        // when it is a PhotoImageView, so a change applies without restarting playback.
        Preference.getInstance().setRotatePlan(inValue);
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView != null) {
            playerView.changeRotatePlan(inValue);
        }

        PhotoView photoView = UILife.getInstance().getPhotoView();
        if (photoView != null && photoView instanceof PhotoImageView) {
            ((PhotoImageView) photoView).changeRotatePlan(inValue);
        }
        return 0;
    }

    private Object setRotateLockCallBack(Object... values) {
        SinkLog.i(TAG, "setRotateLockStateCallBack LEBO_OPTION_78 value: " + values[0]);
        // A null value clears the Session callback; a non-matching type returns -1 and keeps the
        // old one.
        if (values[0] == null) {
            mSession.mRotateLockCallback = null;
            return 0;
        }
        if (values[0] instanceof IRotateLockCallback) {
            mSession.mRotateLockCallback = (IRotateLockCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setDomain(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_73 " + values[0]);
        Integer domain = getObjValue(values[0], Integer.class);
        if (domain == null) {
            return -1;
        }
        // Stores the domain, repoints CloudAPI, then releases AuthSDK and Switch. The log that
        // follows says the app should restart the server for the change to take effect.
        PreferenceStore.setAuthDomain(domain);
        CloudAPI.updateDomain(domain);
        AuthSDK.getInstance().release();
        Switch.getInstance().release();
        SinkLog.i(TAG, "app should restart server");
        return 0;
    }

    private int setHisiDonglePlayerMode(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_74 " + values[0]);
        Integer playMode = getObjValue(values[0], Integer.class);
        if (playMode == null) {
            return -1;
        }
        // Returns whatever the bridge returns rather than a fixed 0, so a native refusal reaches
        // the caller.
        return mBridge.setHisiDonglePlayerMode(playMode);
    }

    private int setBroadcastState(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_77 " + values[0]);
        Integer status = getObjValue(values[0], Integer.class);
        if (status == null) {
            return -1;
        }
        // Only 0 and 1 are stored.
        if (status != 0 && status != 1) {
            return -1;
        }
        PreferenceStore.setBroadcastState(status.intValue());
        return 0;
    }

    private int setDeviceName(Object... values) {
        Object status = values[0];
        SinkLog.i(TAG, "setDeviceName deviceName: " + status);
        if (status == null) {
            SinkLog.w(TAG, "setDeviceName values is Invalid");
            return -1;
        }
        // Any non-null value is turned into a String, stored, and sent to the bridge. Unlike
        // changeDeviceName, this does not refresh the QR codes.
        PreferenceStore.setDeviceName(status.toString());
        mBridge.setDeviceName(status.toString());
        return 0;
    }

    private int setVolumeType(Object... values) {
        SinkLog.i(TAG, "setVolumeType value: " + values[0]);
        Integer volumeType = getObjValue(values[0], Integer.class);
        // Volume types 0 to 3 are accepted; VolumeControl is told to reread the stored type right
        // away.
        if (volumeType == null ||
                (volumeType != 1
                        && volumeType != 2
                        && volumeType != 3
                        && volumeType != 0
                )) {
            return -1;
        }
        PreferenceStore.setPreferVolumeType(volumeType);
        VolumeControl.updateVolumeType(mContext);
        return 0;
    }

    /**
     * 镜像过程中session_id与服务器同步的开关
     */
    private int setMirrorSync(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorSync value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        // Only 0 and 1 are accepted.
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        }
        PreferenceStore.setMirrorSyncFlog(flag);
        return 0;
    }

    /**
     * Accepts 0 or 1 only, like setMirrorSync.
     */
    private int setPlayerRetry(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setPlayerRetry value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        }
        PreferenceStore.setPlayerRetryFlog(flag);
        return 0;
    }

    /**
     * IJKPLayer使用硬解H265解码的开关
     */
    private int setIjkPlayerH265MediaCodec(Object... object) {
        SinkLog.i("LelinkCastImpl", "setIjkPlayerH265MediaCodec value: " + object[0]);
        Integer flag = getObjValue(object[0], Integer.class);
        // Any integer is stored; there is no range check.
        if (flag == null) {
            return -1;
        }
        PreferenceStore.setIjkplayerH265Mediacodec(flag);
        return 0;
    }

    /**
     * 设置投屏设备的类型
     */
    private int setDeviceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDeviceType value: " + obj[0]);
        Integer type = getObjValue(obj[0], Integer.class);
        if (type == null) {
            return -1;
        }
        // Any integer is stored as the device type.
        PreferenceStore.setDeviceType(type);
        return 0;
    }

    /**
     * 配置视频暂停是否显示时间进度
     */
    private int setShowProgressWhenPaused(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setShowProgressWhenPaused value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        if (flog == null) {
            return -1;
        }
        // Any non-zero integer turns the progress display on.
        PreferenceStore.setShowProgressWhenPaused(flog != 0);
        return 0;
    }

    private int setMirrorTransportDelayCallback(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorTransportDelayCallback value: " + obj[0]);
        // Null or another type returns -1, so the delay listener cannot be cleared this way.
        IMirrorTransportDelayListener callback = getObjValue(obj[0], IMirrorTransportDelayListener.class);
        if (callback == null) {
            return -1;
        }
        Session.getInstance().mMirrorTransportDelayListener = callback;
        return 0;
    }

    private int setMirrorMonitor(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorMonitor value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        if (flag == null) {
            return -1;
        }
        // Any non-zero integer turns the monitor on.
        PreferenceStore.setShowMirrorMonitor(flag != 0);
        return 0;
    }

    private int setLoadingImg(Object... obj) {
        // Needs two values: a String image uri first and an Integer time second. The uri is not
        // checked for format or existence.
        if (obj.length < 2) {
            SinkLog.i("LelinkCastImpl", "setLoadingImg need more parameter");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setLoadingImg value1: " + obj[0]);
        SinkLog.i("LelinkCastImpl", "setLoadingImg value2: " + obj[1]);
        String loadingImgUri = getObjValue(obj[0], String.class);
        Integer loadingImgTime = getObjValue(obj[1], Integer.class);
        if (loadingImgUri == null || loadingImgTime == null) {
            return -1;
        }
        PreferenceStore.setLoadingImg(loadingImgUri);
        PreferenceStore.setLoadingImgTime(loadingImgTime);
        return 0;
    }

    private Object setTeleControlCallBack(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setTeleControlCallBack LEBO_OPTION_53 value: " + obj[0]);
        // Null clears the callback; a non-matching type returns -1.
        if (obj[0] == null) {
            mSession.mTeleControlCallBack = null;
            return 0;
        }
        if (obj[0] instanceof ITelecontrolCallBack) {
            mSession.mTeleControlCallBack = (ITelecontrolCallBack) obj[0];
            return 0;
        }
        return -1;
    }

    private int setServerConfig(Object... obj) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_54 value:" + obj[0]);
        // Both the clearing and the setting branch call updateAppNetWorkBean, so the network
        // settings are refreshed from the new server config, or from no config at all.
        if (obj[0] == null) {
            mSession.mServerConfig = null;
            NetworkUtils.updateAppNetWorkBean();
            return 0;
        }
        if (obj[0] instanceof IServerConfig) {
            mSession.mServerConfig = (IServerConfig) obj[0];
            NetworkUtils.updateAppNetWorkBean();
            return 0;
        }
        return -1;
    }

    private final int setPreferIP(Object... obj) {
        if (obj != null && obj.length > 0) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_61 value:" + obj[0]);
            // Only an Integer is parsed; the string round trip gives the same int value. 0, 1 and
            // 2 are stored.
            if (obj[0] instanceof Integer) {
                int type = Integer.parseInt(obj[0].toString());
                if (type == 0 || type == 1 || type == 2) {
                    PreferenceStore.setPreferIp(type);
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * 设置分辨率值
     */
    private int setResolution(Object... argv) {
        Object object = argv[0];
        SinkLog.w("LelinkCastImpl", "setResolution resolution: " + object);
        // Null or an empty string resets to the default: the stored resolution is cleared,
        // PreferenceStore computes a resolution for this context, and that pair is sent to the
        // bridge.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            PreferenceStore.clearMirrorResolution();
            int[] resolution = PreferenceStore.getMirrorResolution(mContext);
            mBridge.setResolution(resolution[0], resolution[1]);
            return 0;
        }
        if (object.toString().contains("*")) {
            // split takes a regular expression, so the star is escaped. For example "1920*1080"
            // gives w=1920 and h=1080, while "1920x1080" has no star and returns -1. For
            // "1920*1080*60" only the first two parts are used.
            String[] resolution = object.toString().split("\\*");
            if (resolution.length >= 2) {
                String w = resolution[0];
                String h = resolution[1];
                // isDigitsOnly rejects signs, spaces and decimal points, so "-1*720" and "1280
                // *720" return -1.
                if (TextUtils.isDigitsOnly(w) && TextUtils.isDigitsOnly(h)) {
                    PreferenceStore.setMirrorResolution(Integer.parseInt(w), Integer.parseInt(h));
                    mBridge.setResolution(Integer.parseInt(w), Integer.parseInt(h));
                    SinkLog.i("LelinkCastImpl", "setResolution w: " + w + "  h: " + h);
                    return 0;
                }
            }
        }
        SinkLog.w("LelinkCastImpl", "setResolution values is Invalid");
        return -1;
    }

    /**
     * 设置最大帧率值
     */
    private int setMaxFps(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setMaxFps maxFps: " + argv[0]);
        final Integer maxFps = getObjValue(argv[0], Integer.class);
        // Only 0, 30 and 60 are accepted.
        if (maxFps == null || !(maxFps == 0 || maxFps == 30 || maxFps == 60)) {
            SinkLog.w("LelinkCastImpl", "setMaxFps values is Invalid");
            return -1;
        }
        PreferenceStore.setMaxFps(maxFps);
        // The bridge gets the value read back through getFpsMax after the store, not maxFps
        // directly.
        mBridge.setMaxFps(PreferenceStore.getFpsMax());
        return 0;
    }

    /**
     * 设置是否显示fps值
     */
    private int showFps(Object... argv) {
        SinkLog.i("LelinkCastImpl", "showFps showFps: " + argv[0]);
        Object object = argv[0];
        // Only a Boolean is accepted; an Integer 1 returns -1.
        if (object instanceof Boolean) {
            PreferenceStore.setShowFps((Boolean) object);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "showFps values is Invalid");
        return -1;
    }

    /***
     * 设置打印日志形式
     */
    private int setLogPrintMode(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setLogPrintMode value: " + argv[0]);
        if (argv[0] instanceof Integer) {
            // The mode is stored and applied at once, but the logcat collector is attached only by
            // initPrintMode, which runs at init and after setLogCollect.
            Preference.getInstance().putInt("log_print_mode", (int) argv[0]);
            SinkLog.updateLogPrintMode((int) argv[0]);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setLogPrintMode values is Invalid");
        return -1;
    }

    /**
     * 设置显示模式
     */
    private int setDisplayMode(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setDisplayMode mode: " + argv[0]);
        Object object = argv[0];
        // The string check and the cast together mean only an Integer with a non-negative value
        // passes. The String "3" passes isDigitsOnly but fails the Integer cast and returns -1,
        // and -1 fails isDigitsOnly.
        if (object == null || !TextUtils.isDigitsOnly(object.toString())) {
            SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
            return -1;
        }
        Integer mode = getObjValue(object, Integer.class);
        if (mode == null) {
            SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
            return -1;
        }
        // Modes 0 to 5 and 8 are stored as the display mode, and 6 and 7 as the mirror display
        // mode. The UI is updated in both cases; any other value returns -1.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                PreferenceStore.setDisplayMode(mode);
                UILife.getInstance().updateDisplayMode(mode);
                return 0;
            case 6:
            case 7:
                PreferenceStore.setDisplayMirrorMode(mode);
                UILife.getInstance().updateDisplayMode(mode);
                return 0;
            default:
                SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
                return -1;
        }
    }

    /**
     * 设置抢占投模式
     */
    private int setPreemptMode(Object... argv) {
        // Needs a preempt mode and a queue value. Both are parsed from their strings, so either a
        // String or an Integer works.
        if (argv.length < 2) {
            SinkLog.i("LelinkCastImpl", "setPreemptMode need more parameter");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setPreemptMode mode: " + argv[0]);
        Object object = argv[0];
        Object mode = argv[1];
        if (object == null || !TextUtils.isDigitsOnly(object.toString())
                || mode == null || !TextUtils.isDigitsOnly(mode.toString())) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        int preempt = Integer.parseInt(object.toString());
        int queueMax = Integer.parseInt(mode.toString());
        // The preempt mode must be 0 to 6 and the queue value 100 or 101. For example (3, 100) is
        // stored, while (3, 102) returns -1.
        if (preempt != 0
                && preempt != 2
                && preempt != 1
                && preempt != 3
                && preempt != 4
                && preempt != 5
                && preempt != 6) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        if (queueMax != 100 && queueMax != 101) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        // Mode 1 also needs Feature.isPreemptRestrictedEnable; without it, (1, 100) returns -1
        // even though both values are in range.
        if (!Feature.isPreemptRestrictedEnable() && preempt == 1) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode fail, no permission for PREEMPT_MODE_RESTRICTED");
            return -1;
        }
        PreferenceStore.setPreemptMode(preempt, queueMax);
        return 0;
    }

    /**
     * 设置鉴权模式
     *
     * @param argv 0 : 不鉴权  1：密码鉴权 2：简单鉴权
     */
    public int setAuthMode(Object... argv) {
        // Public; changeAuthMode reuses it as its validation step, so the rules here govern both
        // paths.
        SinkLog.i("LelinkCastImpl", "setAuthMode mode: " + argv[0]);
        Object object = argv[0];
        boolean result = false;
        if (object != null && TextUtils.isDigitsOnly(object.toString())) {
            int mode = Integer.parseInt(object.toString());
            // Modes 0 and 2 need nothing else. Mode 1 needs a non-empty password in argv[1], which
            // is stored before the mode. For example (1) alone returns -1, while (1, "abc") stores
            // both; any other mode returns -1.
            if (mode == 0
                    || mode == 2) {
                result = true;
            } else if (mode == 1) {
                if (argv.length > 1) {
                    Object password = argv[1];
                    if (password != null && !TextUtils.isEmpty(password.toString())) {
                        result = true;
                        PreferenceStore.setAuthPwd(password.toString());
                    }
                }
            }
            if (result) {
                PreferenceStore.setAuthMode(mode);
                return 0;
            }
        }
        return -1;
    }

    /***
     * 设置界面语言
     */
    private int setLanguage(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setLanguage language: " + argv[0]);
        Object object = argv[0];
        if (object != null && TextUtils.isDigitsOnly(object.toString())) {
            // Any non-negative digit string or Integer is stored. The UI refresh is posted to the
            // main-thread handler only when Resource.updateLanguage reports a change; the call
            // returns 0 either way.
            PreferenceStore.setLanguage(Integer.parseInt(object.toString()));
            if (Resource.updateLanguage(mContext)) {
                mHandler.post(new UiLanguageRunnable(this));
            }
        } else {
            SinkLog.w("LelinkCastImpl", "setLanguage values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置使用乐播播放器进行视频投屏
     *
     * @param argv argv[0] true表示使用乐播播放器，false表示使用第三方播放器；argv[1] 广告播放器类型
     */
    private int useLelinkPlayer(Object... argv) {
        SinkLog.i("LelinkCastImpl", "useLelinkPlayer useLelinkPlayer: "
                + argv[0]);
        int ret = 0;
        Object object = argv[0];
        if (object != null && object instanceof Boolean) {
            Boolean isLelinkPlayerUseable = (Boolean) object;
            PreferenceStore.setLelinkPlayerUsable(isLelinkPlayerUseable);
            // With an outside player, OutsideReverseControl is bound to the current server
            // listener so playback commands reach the external player.
            if (!isLelinkPlayerUseable) {
                /*使用第三方播放器时，将mExternalReverseControl初始化并与serverTaskManager 绑定*/
                SinkLog.i("LelinkCastImpl", "useLelinkPlayer init mExternalReverseControl " + OutsideReverseControl.getInstance());
                OutsideReverseControl.getInstance().setServerListener(ServerTaskManager.getInstance().getServerListener());
            }
        } else {
            ret = -1;
        }
        // The ad player type in argv[1] is applied whenever it is an Integer, even when argv[0]
        // was invalid and the call returns -1.
        if (argv.length > 1) {
            if (argv[1] instanceof Integer) {
                PreferenceStore.setAdPlayer(Integer.parseInt(argv[1].toString()));
            }
        }
        return ret;
    }

    private int choosePlayer(Object... argv) {
        SinkLog.i("LelinkCastImpl", "choosePlayer type: " + argv[0]);
        Object object = argv[0];
        // Any Integer is stored as the player type, with no range check.
        if (object != null && (object instanceof Integer)) {
            PreferenceStore.setPlayerType((int) object);
        } else {
            SinkLog.w("LelinkCastImpl", "choosePlayer values is Invalid");
            return -1;
        }
        return 0;
    }

    public int setMirrorSurfaceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorSurfaceType value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        // Mirror surface types 0 to 5 are accepted.
        if (flog != null && (flog == 0 || flog == 1 || flog == 2 || flog == 3 || flog == 4 || flog == 5)) {
            PreferenceStore.setSurfaceType(flog);
            return 0;
        }
        return -1;
    }

    public int setVideoSurfaceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setVideoSurfaceType value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        // Video surface types 0 to 3 are accepted, a narrower range than the mirror surface types.
        if (flog != null && (flog == 0 || flog == 1 || flog == 2 || flog == 3)) {
            PreferenceStore.setVideoSurfaceType(flog);
            return 0;
        }
        return -1;
    }

    /**
     * 镜像切换时是否复用播放器
     *
     * @param argv 为true表示切换时不复用，false表示切换时复用
     */
    private int resetPlayerWhenMirror(Object... argv) {
        SinkLog.i("LelinkCastImpl", "resetPlayerWhenMirror resetPlayer: " + argv[0]);
        Object object = argv[0];
        if (object == null) {
            SinkLog.w("LelinkCastImpl", "resetPlayerWhenMirror values is Invalid");
            return -1;
        }
        // A Boolean maps to 1 or 0. An Integer may also be 2, which has no Boolean form. Either
        // path refreshes Feature's reset-player config from the stored value.
        if (object instanceof Boolean) {
            PreferenceStore.setResetPlayerWhenMirror((Boolean) object ? 1 : 0);
            Feature.updateConfigResetPlayerByAPI();
            return 0;
        }
        if (object instanceof Integer) {
            int resetPlayer = Integer.parseInt(object.toString());
            if (resetPlayer == 0
                    || resetPlayer == 1
                    || resetPlayer == 2) {
                PreferenceStore.setResetPlayerWhenMirror(resetPlayer);
                Feature.updateConfigResetPlayerByAPI();
                return 0;
            }
        }
        SinkLog.w("LelinkCastImpl", "resetPlayerWhenMirror values is Invalid");
        return -1;
    }

    /**
     * 设置反控
     */
    private int setReverseControl(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setReverseControl reverseControl: " + argv[0]);
        // When the built-in player is usable, an external reverse control is refused with -1
        // before the value is looked at.
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return -1;
        }
        Object object = argv[0];
        // Null removes the outside control and returns 0. A new control gets the ad processor only
        // if getOption 393253 has created one; getOption attaches a later processor itself.
        if (object == null) {
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().removeOutsideReverseControl();
            }
            return 0;
        }
        if (object instanceof IReverseControl) {
            OutsideReverseControl.getInstance().setOutsideReverseControl((IReverseControl) object);
            if (mOutsideADProcessor != null) {
                OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setReverseControl values is Invalid");
        return -1;
    }

    private int setServerListener(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setServerListener serverListener: " + argv[0]);
        Object object = argv[0];
        // Reached before the bridge check in setOption. Null clears the listener on
        // ServerTaskManager.
        if (object == null) {
            ServerTaskManager.getInstance().setServerListener(null);
            return 0;
        }
        if (object instanceof IServerListener) {
            ServerTaskManager.getInstance().setServerListener((IServerListener) object);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "serverListener values is Invalid");
        return -1;
    }

    private int setQRListener(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setQRListener qrListener: " + argv[0]);
        Object object = argv[0];
        if (object == null) {
            mSession.qrListener = null;
            return 0;
        }
        if (object instanceof IQRListener) {
            mSession.qrListener = (IQRListener) object;
            // Setting a listener triggers an immediate QR notification, so the listener receives
            // the current code without waiting for a change.
            CreateUtils.notifyQRReady(mContext);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setQRListener values is Invalid");
        return -1;
    }

    /**
     * 设置低延时
     *
     * @param obj 设置低延时
     */
    private int setLowLatency(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setLowLatency " + obj[0]);
        if (obj[0] instanceof Integer) {
            Integer level = getObjValue(obj[0], Integer.class);
            // Levels -1, 0 and 1 are accepted.
            if (level == null || !(level == -1 || level == 0 || level == 1)) {
                return -1;
            }
            PreferenceStore.setLowLatency1(level);
            return 0;
        }
        return -1;
    }

    /**
     * 设置dmp数据回调
     */
    private int setDMPListener(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDMPListener dmpListener: " + obj[0]);
        // mDMPBridge is non-null whenever this is reached, because setOption only gets here with a
        // bridge, and init creates both together.
        if (obj[0] == null) {
            mDMPBridge.setDMPListener(null);
            return 0;
        }
        if (obj[0] instanceof OnDMPListener) {
            mDMPBridge.setDMPListener((OnDMPListener) obj[0]);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setDMPListener values is Invalid");
        return -1;
    }

    /**
     * 设置详细投屏信息
     */
    private int setDetailCastInfoEnable(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDetailCastInfoEnable value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        if (flog == null || (flog != 1 && flog != 0)) {
            return -1;
        }
        // Stored, then pushed to the dispatcher so an active cast updates its info display.
        PreferenceStore.setDetailCastInfo(flog);
        mDispatcher.showDetailCastInfo(flog);
        return 0;
    }

    /**
     * 设置AuthCode callBack
     */
    private int setAuthCodeCallback(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setAuthCodeCallback value: " + obj[0]);
        // Null clears the callback; a non-matching type returns -1.
        if (obj[0] == null) {
            mSession.mAuthCodeCallback = null;
            return 0;
        }
        if (obj[0] instanceof IAuthCodeCallback) {
            mSession.mAuthCodeCallback = (IAuthCodeCallback) obj[0];
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setAuthCodeCallback invalid input");
        return -1;
    }

    // Decoder 3 needs the HiSilicon mirror library, decoder 4 an AllWinner device
    private int setMirrorDecoder(Object... values) {
        SinkLog.i("LelinkCastImpl", "setMirrorDecoder value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer i = getObjValue(values[0], Integer.class);
            if (i != null) {
                if (i == 3) {
                    File hisiDecoder = new File("/system/lib/libskyplaymirror.so");
                    if (!hisiDecoder.exists()) {
                        SinkLog.w("LelinkCastImpl", "setMirrorDecoder invalid call, this device has no hisi so");
                        return -1;
                    }
                }
                if (i == 4) {
                    boolean supportAllWinnerDecoder = BuFeature.isSupportAllWinnerDecoder(mContext);
                    if (!supportAllWinnerDecoder) {
                        SinkLog.w("LelinkCastImpl", "setMirrorDecoder invalid call, this device not support AllWinner decoder");
                        return -1;
                    }
                }
            }
            // Integers other than 3 and 4 are stored without further checks. For example 7 is
            // stored and returns 0.
            Integer value = getObjValue(values[0], Integer.class);
            PreferenceStore.setMirrorDecoder(value);
            return 0;
        }
        return -1;
    }

    private int setDLNAEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_1 value: " + values[0]);
        // Any Integer is stored; there is no range check.
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        PreferenceStore.setDlnaEnable(Integer.parseInt(values[0].toString()));
        return 0;
    }

    private int setUPCInfo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_2 value: " + values[0]);
        // Any String is stored as the UPC info.
        if (values[0] == null || (!(values[0] instanceof String))) {
            return -1;
        }
        PreferenceStore.setDlnaUpc(values[0].toString());
        return 0;
    }

    private int setADEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_3 value: " + values[0]);
        // Any Integer is stored as the ad state.
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        PreferenceStore.setAdEnableState(Integer.parseInt(values[0].toString()));
        return 0;
    }

    private int setDataReportEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_4 value: " + values[0]);
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        PreferenceStore.setDataReportState(Integer.parseInt(values[0].toString()));
        // SinkDataReport rereads the switch so reporting follows the new state straight away.
        SinkDataReport.getInstance().updateSwitch();
        return 0;
    }

    private int setSnapShotListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_5 value: " + values[0]);
        // Null clears the snapshot listener; a non-matching type returns -1.
        if (values[0] == null) {
            mSession.mSnapShotListener = null;
            return 0;
        }
        if (values[0] instanceof ISnapShotListener) {
            mSession.mSnapShotListener = (ISnapShotListener) values[0];
            return 0;
        }
        return -1;
    }

    private int setMdnsEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_6 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Only 0 and 1 are accepted.
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMdnsEnable(i);
            return 0;
        }
        return -1;
    }

    private int setCastPort(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_7 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Any integer is stored as the port, with no range check.
        if (i != null) {
            PreferenceStore.setCastPort(i);
            return 0;
        }
        return -1;
    }

    private int setFrameCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value: " + values[0]);
        boolean result = false;
        // The return value depends only on values[0]. The later elements are optional and are
        // applied even when values[0] was rejected.
        if (values[0] == null) {
            mSession.mFrameCallback = null;
            result = true;
        } else {
            IFrameCallback b = getObjValue(values[0], IFrameCallback.class);
            if (b != null) {
                mSession.mFrameCallback = b;
                result = true;
            } else {
                result = false;
            }
        }
        // A missing element resets the video type to 1001. A present but unsupported value, for
        // example 5, leaves the stored type unchanged. The accepted values are 0, 1000 and 1001.
        if (values.length > 1) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 1: " + values[1]);
            Integer videoType = getObjValue(values[1], Integer.class);
            if (videoType != null && (videoType == 0 || videoType == 1001 || videoType == 1000)) {
                PreferenceStore.setVideoFrameType(videoType);
            }
        } else {
            PreferenceStore.setVideoFrameType(1001);
        }
        // The audio type works the same way: it defaults to 2000 when absent and accepts only 2000
        // or 2001. For example, a call with one element sets video 1001 and audio 2000.
        if (values.length > 2) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 2: " + values[2]);
            Integer audioType = getObjValue(values[2], Integer.class);
            if (audioType != null && (audioType == 2000 || audioType == 2001)) {
                PreferenceStore.setAudioFrameType(audioType);
            }
        } else {
            PreferenceStore.setAudioFrameType(2000);
        }
        if (values.length > 3) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 3: " + values[3]);
            // The render flag changes only when a Boolean is given; without it, the stored flag
            // stays.
            if (values[3] instanceof Boolean) {
                PreferenceStore.setRenderMedia(((Boolean) values[3]).booleanValue());
            }
        }
        if (result) {
            return 0;
        }
        return -1;
    }

    private int setLogCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_9 value: " + values[0]);
        // Stores into a static field, so the log callback is shared by every instance.
        if (values[0] == null) {
            APIConstants.sLogCallback = null;
            return 0;
        }
        ILogCallback p = getObjValue(values[0], ILogCallback.class);
        if (p != null) {
            APIConstants.sLogCallback = p;
            return 0;
        }
        return -1;
    }

    private int setVideoLogoEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_10 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Only 0 and 1 are accepted.
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setVideoLogo(i);
            return 0;
        }
        return -1;
    }

    private int setMirrorLogoEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_11 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Only 0 and 1 are accepted, as for the video logo.
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMirrorLogo(i);
            return 0;
        }
        return -1;
    }

    private int setPermissionMode(Object... values) {
        // Refused with -1 whenever Feature.isSdkFree. A non-Integer value is ignored but still
        // returns 0. An Integer goes to both PreferenceStore and LicenseManager.
        if (Feature.isSdkFree()) return -1;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_12 value 0: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null) {
            PreferenceStore.setPermissionMode(i);
            LicenseManager.getInstance().setLicenseMode(i);
        }
        return 0;
    }

    private int setDidType(Object... values) {
        // Same gate as setPermissionMode; a non-Integer is ignored and 0 is returned.
        if (Feature.isSdkFree()) return -1;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_13 value 0: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null) {
            PreferenceStore.setDidType(i);
        }
        return 0;
    }

    private int setPermissionSN(Object... values) {
        if (Feature.isSdkFree()) return -1;
        // The value must be non-null, since toString is called on it directly. Any object is
        // stored in its string form.
        String str = values[0].toString();
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_14 value:" + str);
        PreferenceStore.setPermissionSn(str);
        return 0;
    }

    private int setBackPath(Object... values) {
        if (Feature.isSdkFree()) return -1;
        // Same rules as setPermissionSN: gated by isSdkFree, and any non-null value is stored as a
        // string.
        String str = values[0].toString();
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_15 values[0]:" + str);
        PreferenceStore.setPermissionBackpath(str);
        return 0;
    }

    private int setICastReadyCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_16 values[0]: " + values[0]);
        // Null clears the callback. The instanceof test makes the getObjValue null check always
        // succeed.
        if (values[0] == null) {
            mSession.mCastReadyCallback = null;
            return 0;
        }
        if (values[0] instanceof ICastReadyCallback) {
            ICastReadyCallback l = getObjValue(values[0], ICastReadyCallback.class);
            if (l != null) {
                mSession.mCastReadyCallback = l;
                return 0;
            }
        }
        return -1;
    }

    private int setMusicUI(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_17 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Only 0 and 1 are accepted.
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMusicuiEnable(i);
            return 0;
        }
        return -1;
    }

    public int setAppInfo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_18 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null && (i == 1 || i == 0)) {
            // Stored as the string "0" or "1".
            PreferenceStore.setAppInfo(i + "");
            return 0;
        }
        return -1;
    }

    public int setLogo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_19 " + values[0]);
        // Always returns 0. Null or a non-String value leaves a null logo, because getObjValue
        // maps a wrong type to null.
        if (values[0] == null) {
            PreferenceStore.setLogo(null);
        } else {
            String logo = getObjValue(values[0], String.class);
            PreferenceStore.setLogo(logo);
        }
        return 0;
    }

    public int setPinMode(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_20 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Pin modes 0, 1, 2 and 100 are accepted.
        if (i != null && (i == 0 || i == 1 || i == 2 || i == 100)) {
            PreferenceStore.setPinMode(i);
            return 0;
        }
        return -1;
    }

    public int setPinCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_21 " + values[0]);
        PinCodeCreator creator = PinCodeCreator.getInstance();
        // Null clears the callback and stops any refresh. A new callback starts pin-code creation
        // at once on mSession.serverPort, so it should be set after the server port is known.
        if (values[0] == null) {
            mSession.mPinCodeCallback = null;
            if (creator != null) creator.stopRefresh();
        } else if (values[0] instanceof IPinCodeCallback) {
            mSession.mPinCodeCallback = (IPinCodeCallback) values[0];
            if (creator != null) creator.createPinCode(mContext, mSession.serverPort);
        } else {
            return -1;
        }
        return 0;
    }

    // Maps the mode to the pair of video and mirror setting flags
    public int setVideoSetting(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_22 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Mode 0 turns both settings on, 1 keeps video only, 2 keeps mirror only, and 3 turns both
        // off; other values return -1.
        if (i != null) {
            switch (i) {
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
            return 0;
        }
        return -1;
    }

    private int setDlnaName(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_23 " + values[0]);
        // Any non-null value is stored in its string form as the DLNA alias.
        if (values[0] == null) {
            SinkLog.w("LelinkCastImpl", "setAliasName values is Invalid");
            return -1;
        } else {
            String aliasName = values[0].toString();
            PreferenceStore.setDlnaNameAlias(aliasName);
            SinkLog.i("LelinkCastImpl", "setAliasName aliasName: " + aliasName);
            return 0;
        }
    }

    private int setPassCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_24 value: " + values[0]);
        // Null clears the pass callback; other types return -1.
        if (values[0] == null) {
            mSession.mPassCallback = null;
            return 0;
        }
        if (values[0] instanceof IPassCallback) {
            mSession.mPassCallback = (IPassCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setWRPassCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_WR_PASS_LISTENER value: " + values[0]);
        // Null clears the WR pass callback; other types return -1.
        if (values[0] == null) {
            mSession.mWRPassCallback = null;
            return 0;
        }
        if (values[0] instanceof IWRPassCallback) {
            mSession.mWRPassCallback = (IWRPassCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setCloudMirrorCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_CLOUNDMIRROR_LISTENER value: " + values[0]);
        // Null clears the cloud mirror callback on Session.
        if (values[0] == null) {
            Session.getInstance().mICloudMirrorCallback = null;
            return 0;
        }
        if (values[0] instanceof ICloudMirrorCallback) {
            Session.getInstance().mICloudMirrorCallback = (ICloudMirrorCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setOutsideSoDownloadCallback(Object... values) {
        // Null clears the download listener and returns 0; a non-matching type returns -1.
        if (values == null || values.length < 1) {
            SinkLog.w("LelinkCastImpl", "setOutsideSoDownloadCallback,value is invalid");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setOutsideSoDownloadCallback value: " + values[0]);
        if (values[0] == null) {
            Session.getInstance().mIOutSideSoDownloadListener = null;
            return 0;
        }
        if (values[0] instanceof IOutSideSoDownloadListener) {
            Session.getInstance().mIOutSideSoDownloadListener = (IOutSideSoDownloadListener) values[0];
            return 0;
        }
        return -1;
    }

    private int setConferenceServerUrl(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_26 value: " + values[0]);
        // Null clears the URL without refreshing the dynamic URLs. A non-null value must be a
        // String that starts with "http".
        if (values[0] == null) {
            CloudAPI.sConferenceServerUrl = null;
            return 0;
        } else {
            if (values[0] instanceof String) {
                String conferenceServerUrl = values[0].toString();
                if (conferenceServerUrl.startsWith("http")) {
                    if (conferenceServerUrl.endsWith("/")) {
                        conferenceServerUrl = conferenceServerUrl.substring(0, conferenceServerUrl.lastIndexOf("/"));
                    }
                    CloudAPI.sConferenceServerUrl = conferenceServerUrl;
                    CloudAPI.updateDynamicUrls();
                    return 0;
                }
            }
        }
        return -1;
    }

    private int setConferenceCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_27 value: " + values[0]);
        // Null clears the conference callback.
        if (values[0] == null) {
            mSession.mConferenceCallback = null;
            return 0;
        }
        if (values[0] instanceof IConferenceCallback) {
            mSession.mConferenceCallback = (IConferenceCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setBusinessCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_30 value: " + values[0]);
        // Null clears the business callback.
        if (values[0] == null) {
            mSession.mBusinessCallback = null;
            return 0;
        }
        if (values[0] instanceof IBusinessCallback) {
            mSession.mBusinessCallback = (IBusinessCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setConnectParameterCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_31 value: " + values[0]);
        // Null clears the connect-parameter callback.
        if (values[0] == null) {
            mSession.mConnectParameterCallback = null;
            return 0;
        }
        if (values[0] instanceof IConnectParameterCallback) {
            mSession.mConnectParameterCallback = (IConnectParameterCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setMultipleSpeedEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_33 value: " + values[0]);
        // Any Integer is stored; there is no range check.
        if (values[0] instanceof Integer) {
            Integer i = getObjValue(values[0], Integer.class);
            PreferenceStore.setMultipleSpeed(i);
            return 0;
        }
        return -1;
    }

    private int setConferenceMediaProjection(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_34 value: " + values[0]);
        // MediaProjection first appeared in Android API 21, so older systems are refused before
        // the value is looked at.
        if (Build.VERSION.SDK_INT < 21) {
            SinkLog.i("LelinkCastImpl",
                    "setConferenceMediaProjection sdk int less than 21:" + Build.VERSION.SDK_INT);
            return -1;
        }
        if (values[0] == null) {
            ConferenceManager.getInstance().setMediaProjection2(null);
            return 0;
        }
        if (values[0] instanceof MediaProjection) {
            ConferenceManager.getInstance().setMediaProjection2((MediaProjection) values[0]);
            return 0;
        }
        return -1;
    }

    private int setMouseListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_35 value: " + values[0]);
        boolean result = false;
        // Null clears the mouse listener; a value of another type returns -1 and keeps the old
        // listener.
        if (values[0] == null) {
            mSession.mIMouseListener = null;
            result = true;
        } else {
            IMouseListener b = getObjValue(values[0], IMouseListener.class);
            if (b != null) {
                mSession.mIMouseListener = b;
                result = true;
            } else {
                result = false;
            }
        }
        if (result) {
            return 0;
        }
        return -1;
    }

    private int setFpsListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_36 value: " + values[0]);
        boolean result = false;
        // Null clears the fps listener; the rules match setMouseListener.
        if (values[0] == null) {
            mSession.mIFpsListener = null;
            result = true;
        } else {
            IFpsListener fpsListener = getObjValue(values[0], IFpsListener.class);
            if (fpsListener != null) {
                mSession.mIFpsListener = fpsListener;
                result = true;
            } else {
                result = false;
            }
        }
        if (result) {
            return 0;
        }
        return -1;
    }

    /**
     * 显示投屏加载界面
     */
    private int setMirrorLoadingEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_55 value:" + values[0]);
        // Any Integer is stored as the loading-view state.
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            PreferenceStore.setMirrorLoadingView(old != null ? old : 1);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setMirrorLoadingEnable values is Invalid");
        return -1;
    }

    private int setActivityCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_57 value:" + values[0]);
        Object obj = values[0];
        // Null clears the activity callback.
        if (obj == null) {
            mSession.mActivityCallback = null;
            return 0;
        }
        if (obj instanceof IPlayerActivityCallback) {
            mSession.mActivityCallback = (IPlayerActivityCallback) obj;
            return 0;
        }
        return -1;
    }

    private int setCastLagCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_58 value:" + values[0]);
        // Null clears the lag callback; other types return -1.
        if (values[0] == null) {
            mSession.mCastLagCallback = null;
            return 0;
        }
        if (values[0] instanceof ICastLagCallback) {
            mSession.mCastLagCallback = (ICastLagCallback) values[0];
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCastLagCallback values is Invalid");
        return -1;
    }

    /**
     * 设置播放信息回调
     */
    private Object setPlayInfoCallBack(Object... values) {
        SinkLog.i("LelinkCastImpl", "setPlayInfoCallBack LEBO_OPTION_87 value: " + values[0]);
        Object obj = values[0];
        // Null clears the play-info callback.
        if (obj == null) {
            mSession.mIPlayInfoCallBack = null;
            return 0;
        }
        if (obj instanceof IPlayInfoCallBack) {
            mSession.mIPlayInfoCallBack = (IPlayInfoCallBack) obj;
            return 0;
        }
        return -1;
    }

    private int setBackView(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_75 value:" + values[0]);
        Object obj = values[0];
        // Returns UILife's own status for a View, and -1 for null or any other type.
        if (obj == null || !(obj instanceof View)) {
            return -1;
        } else {
            return UILife.getInstance().setBackView((View) obj);
        }
    }

    /**
     * 自定义拉起模式
     */
    private int setCustomLaunch(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_80 value:" + values[0]);
        // Any Integer is stored as the launch mode.
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            PreferenceStore.setPlayerCustomLaunchMode(old != null ? old : -1);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCustomLaunch values is Invalid");
        return -1;
    }

    /**
     * 设置是否海信系统标志
     */
    private int setHisenseSystemFlag(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_81 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // The integer is stored as given; only 1 enables the matching Feature source flag, and
            // every other value disables it.
            int value = old == null ? 0 : old;
            PreferenceStore.setHisenseSystem(value);
            Feature.setHisenseSource(value == 1 ? true : false);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setHisenseSystemFlag values is Invalid");
        return -1;
    }

    /**
     * 显示 Dongle 的 4K 片源提示
     *
     * @param values 0 不显示 1 显示
     */
    private int showSkyworthDongle4KVideo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_42 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Only 0 and 1 are stored.
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setSkyworth4kVideoTips(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    private int setCustomerSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_43 value:" + values[0]);
        // Only a CustomSetting object is stored on Session. Several direction-IP actions and
        // setDirectionListener check for this setting.
        if (values[0] instanceof CustomSetting) {
            Session.getInstance().setCustomerSetting((CustomSetting) values[0]);
            return 0;
        }
        return -1;
    }

    /**
     * 1 开启特性并打开上报日志，其他值关闭
     */
    private int enableCHFeature(Object... values) {
        int support;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_44 value:" + values[0]);
        if (values[0] instanceof Integer) {
            // The value is stored as given, but only 1 enables the flags. For example 2 is stored
            // as 2 while both ConfigControl flags are turned off and CHReportInfo logging is
            // disabled.
            support = getObjValue(values[0], Integer.class);
            if (support == 1) {
                ConfigControl.chFeatureEnabled = true;
                ConfigControl.chPreemptEnabled = true;
                CHReportInfo.enableLog();
            } else {
                ConfigControl.chFeatureEnabled = false;
                ConfigControl.chPreemptEnabled = false;
                CHReportInfo.disableLog();
            }
            PreferenceStore.setFeatureCh(support);
            return 0;
        }
        return -1;
    }

    /**
     * 设置是否显示防骚扰菜单，只接受 0 或 1
     */
    private int showHarassMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SHOW_HARASSMENU value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Only 0 and 1 are stored.
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setShowHarassMenu(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 投屏时是否显示同屏选项菜单，只接受 0 或 1
     */
    private int showMirrorDisplayMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "showMirrorDisplayMenu value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Stored through PreferenceStore.setPendingMode; only 0 and 1 are accepted.
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setPendingMode(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 设置 DLNA 广播间隔，必须大于 0
     */
    private int setDLNABroadCastInterval(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SSDP_FREQ values:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Zero and negative intervals return -1. For example 30 is stored, while 0 is refused.
            if (old != null && old > 0) {
                PreferenceStore.setDlnaInterval(old);
                return 0;
            }
        }
        return -1;
    }

    private int setCustomerId(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_39 value:" + values[0]);
        Object customerId = values[0];
        // Any non-null value is stored in its string form.
        if (customerId != null) {
            PreferenceStore.setCustomerId(customerId.toString());
            SinkLog.i("LelinkCastImpl", "setCustomerId customerId: " + customerId);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCustomerId values is Invalid");
        return -1;
    }

    private int setVolumeCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_VOLUME_CLALLBACK values:" + values[0]);
        Object volumeCallBack = values[0];
        // The callback lives on the VolumeControl singleton, not on Session.
        if (volumeCallBack == null) {
            VolumeControl.getInstance().mVolumeCallback = null;
            return 0;
        }
        if (volumeCallBack instanceof IVolumeCallback) {
            VolumeControl.getInstance().mVolumeCallback = (IVolumeCallback) volumeCallBack;
            return 0;
        }
        return -1;
    }

    private int setDirectionListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_46 value:" + values[0]);
        if (values[0] == null) {
            mSession.mDirectionListener = null;
            return 0;
        }
        if (values[0] instanceof IDirectionListener) {
            mSession.mDirectionListener = (IDirectionListener) values[0];
            // A listener gets an immediate direction QR notification only when a CustomSetting is
            // already set on Session; otherwise it waits for later notifications.
            if(mSession.getCustomSetting() != null) {
                CreateUtils.notifyDirectionQRReady(mContext);
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setDirectionListener values is Invalid");
        return -1;
    }

    private int setPinCodeSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_48 value:" + values[0]);
        Object PinCodeSetting = values[0];
        // Null clears the Session setting but leaves the stored show type and JSON unchanged.
        if (PinCodeSetting == null) {
            Session.getInstance().setPinCodeSetting(null);
            return 0;
        } else if (PinCodeSetting instanceof PinCodeSetting) {
            Session.getInstance().setPinCodeSetting((PinCodeSetting) PinCodeSetting);
            PreferenceStore.setMirrorPinShowType(((PinCodeSetting) PinCodeSetting).showType);
            // The stored JSON is built from a fresh object holding only the eight copied fields,
            // so any other field of the caller's setting is not persisted.
            PinCodeSetting pinCodeSetting = new PinCodeSetting();
            PinCodeSetting po = ((PinCodeSetting) PinCodeSetting);
            pinCodeSetting.showType = po.showType;
            pinCodeSetting.contentTextSize = po.contentTextSize;
            pinCodeSetting.contentTextColor = po.contentTextColor;
            pinCodeSetting.bgColor = po.bgColor;
            pinCodeSetting.pinCodePosition = po.pinCodePosition;
            pinCodeSetting.pinCodeShowTime = po.pinCodeShowTime;
            pinCodeSetting.leftMargin = po.leftMargin;
            pinCodeSetting.rightMargin = po.rightMargin;
            PreferenceStore.setPinShowObjJson(pinCodeSetting.toJson());
            return 0;
        }
        return -1;
    }

    /**
     * 设置滚动条的样式
     */
    private int setScrollTextSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_111 value:" + values[0]);
        Object ScrollTextSetting = values[0];
        if (ScrollTextSetting == null) {
            // Null returns 0 without changing the stored setting.
            return 0;
        } else if (ScrollTextSetting instanceof ScrollTextSetting) {
            // As with the pin-code setting, only the eight copied fields reach the stored JSON.
            // The UI then rebuilds its scroll text view from it.
            ScrollTextSetting scrollTextSetting = new ScrollTextSetting();
            ScrollTextSetting ss = (ScrollTextSetting) ScrollTextSetting;
            scrollTextSetting.contentText = ss.contentText;
            scrollTextSetting.rollingSpeed = ss.rollingSpeed;
            scrollTextSetting.showType = ss.showType;
            scrollTextSetting.showTime = ss.showTime;
            scrollTextSetting.showPosition = ss.showPosition;
            scrollTextSetting.textSize = ss.textSize;
            scrollTextSetting.textColor = ss.textColor;
            scrollTextSetting.bgColor = ss.bgColor;
            PreferenceStore.setScrollTextObjJson(scrollTextSetting.toJson());
            UILife.getInstance().setScrollTextView();
            return 0;
        }
        return -1;
    }

    /**
     * 设置照片surfaceview显隐回调
     */
    private int setSurfaceViewShowCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_49 value: " + values[0]);
        Object obj = values[0];
        if (obj == null) {
            mSession.mPhotoSurfaceListener = null;
            return 0;
        }
        if (obj instanceof ISurfaceViewShowCallback) {
            mSession.mPhotoSurfaceListener = (ISurfaceViewShowCallback) obj;
            return 0;
        }
        return -1;
    }

    /**
     * 登录 VIP 认证
     */
    private int loginVipAuth(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_51 value:" + values[0]);
        // A direct cast, so a non-VipAuthSetting value throws ClassCastException out of setOption.
        VipAuthSetting vipAuthSetting = (VipAuthSetting) values[0];
        if (vipAuthSetting == null) {
            return -1;
        }
        // Both ssid and uuid empty logs out and clears the log uuid. A non-empty ssid logs in. An
        // empty ssid with a uuid returns -1.
        if (TextUtils.isEmpty(vipAuthSetting.ssid) && TextUtils.isEmpty(vipAuthSetting.uuid)) {
            VipAuthSDK.getInstance().logout();
            LogModule.setLeboUUID("");
            return 0;
        } else if (!TextUtils.isEmpty(vipAuthSetting.ssid)) {
            VipAuthSDK.getInstance().loginVipAuth(vipAuthSetting);
            LogModule.setLeboUUID(vipAuthSetting.uuid);
            return 0;
        }
        return -1;
    }

    private int setSockTimeOut(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_52 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Any Integer is stored as the socket wait timeout.
            PreferenceStore.setSockWaitTimeout(old != null ? old : 45);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setSockTimeOut values is Invalid");
        return -1;
    }

    /**
     * 设置投屏显示模式菜单
     */
    private int setMirrorDisplayModeMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "setMirrorDisplayModeMenu, mirrorDisplayModeMenu: " + values[0]);
        Object mirrorDisplayModeMenu = values[0];
        // Only a String is stored as the display mode menu.
        if (mirrorDisplayModeMenu != null && mirrorDisplayModeMenu instanceof String) {
            PreferenceStore.setDisplayModeMenu((String) mirrorDisplayModeMenu);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setMirrorDisplayModeMenu, values is Invalid");
            return -1;
        }
    }

    /**
     * 设置Activity清除入场动画
     */
    private int setActivityClearEnterAnimation(Object... values) {
        SinkLog.i("LelinkCastImpl", "setActivityClearEnterAnimation ");
        Object activityClearAnimationListener = values[0];
        // Null returns -1, so the listener cannot be cleared this way.
        if (activityClearAnimationListener != null && activityClearAnimationListener instanceof IActivityClearAnimationListener) {
            Session.getInstance().mActivityClearAnimationListener = (IActivityClearAnimationListener) activityClearAnimationListener;
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setActivityClearEnterAnimation, values is Invalid");
        return -1;
    }

    /**
     * 始终显示mirror投屏入口图标
     * 1：显示
     * 非1 不显示
     */
    private int setAlwaysShowMirrorMenuIcon(Object... values) {
        SinkLog.i("LelinkCastImpl", "setAlwaysShowMirrorMenuIcon value: " + values[0]);
        Integer alwaysShow = getObjValue(values[0], Integer.class);
        if (alwaysShow != null) {
            PreferenceStore.setMirrorMenuShow(alwaysShow == 1 ? 1 : 0);
            return 0;
        }
        return -1;
    }

    /**
     * 设置声波的开关
     */
    private int setPublishSonic(Object... values) {
        SinkLog.i("LelinkCastImpl", "setPublishSonic value: " + values[0]);
        // Needs the switch and a duration. For example, with publishing off, (1, 30) stores the
        // timeout and starts sonic publishing.
        if (values.length < 2)
            return -1;

        int publishSonic = PreferenceStore.isPublishSonic() ? 1 : 0;
        Integer pSonic = getObjValue(values[0], Integer.class);

        // A request for the state already in effect returns -1. For example (0, 30) while
        // publishing is off changes nothing.
        if (publishSonic == pSonic) {
            return -1;
        }

        Integer duration = getObjValue(values[1], Integer.class);

        if (pSonic == null || duration == null) {
            return -1;
        }

        PreferenceStore.setSonicTimeout(duration);

        // Any value other than 1 turns publishing off and stops the DeviceService.
        if (pSonic == 1) {
            PreferenceStore.setPublishSonic(true);
            DeviceService.startSonicPublish();
        } else {
            PreferenceStore.setPublishSonic(false);
            DeviceService.stop();
        }
        return 0;
    }

    /**
     * 设置广播蓝牙
     */
    private int blueToothPublish(Object... values) {
        SinkLog.i("LelinkCastImpl", "blueToothPublish value: " + values[0]);
        Integer bToothPublish = getObjValue(values[0], Integer.class);
        if (bToothPublish != null) {
            // On start, the flag is stored before publishing begins; on stop, publishing stops
            // before the flag is cleared.
            if (bToothPublish == 1) {
                PreferenceStore.setPublishBluetooth(true);
                BlueToothManager.getInstance().startPublish(mContext);
            } else {
                BlueToothManager.getInstance().stopPublish(mContext);
                PreferenceStore.setPublishBluetooth(false);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setBleAdvertiseListener(Object... values) {
        // Always returns 0. A null value is ignored, so it does not clear the listener. A non-null
        // value is cast directly and must be a BleAdvertiseListener.
        if (values.length > 0) {
            SinkLog.i("LelinkCastImpl", "setBleAdvertiseListener value: " + values[0]);
            Object obj = values[0];
            if (obj != null) {
                BleAdvertiseListener listener = (BleAdvertiseListener) obj;
                BlueToothManager.getInstance().setBleAdvertiseListener(listener);
            }
        }
        return 0;
    }

    /**
     * 设置是否浏览蓝牙
     */
    private int blueToothBrowse(Object... values) {
        SinkLog.i("LelinkCastImpl", "blueToothBrowse value: " + values[0]);
        Integer bToothBrowse = getObjValue(values[0], Integer.class);
        if (bToothBrowse != null) {
            // The browse flag is stored whenever an Integer is given, but browsing starts or stops
            // only when Feature.isBrowserBlueToothEnable returns 1 for this context.
            if (bToothBrowse == 1) {
                PreferenceStore.setBrowseBluetooth(true);
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BlueToothManager.getInstance().startBrowse(mContext);
                }
            } else {
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BlueToothManager.getInstance().stopBrowse();
                }
                PreferenceStore.setBrowseBluetooth(false);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setLelinkFpEnable(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_66 value: "+ values[0]);
        int result = -1;
        Object fpEnable = values[0];
        // Any Integer is stored as the fp flag.
        if (fpEnable != null && fpEnable instanceof Integer) {
            int intFpEnable = Integer.parseInt(fpEnable.toString());
            PreferenceStore.setLelinkFpEnable(intFpEnable);
            result = 0;
        }
        return result;
    }

    private int setServerPorts(Object... values) {
        if (values == null || values.length <= 0) {
            PreferenceStore.setServerPorts(null);
            return 0;
        }

        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_60 value:" + values[0]);

        Object obj = values[0];

        // 数组或字符串二选一，不允许混用
        if (obj instanceof String) {
            String ports = obj.toString();
            // 格式不应该出现多个-
            if (ports.contains("-")) {
                String[] pors = ports.split("-");

                if (pors == null || pors.length != 2) {
                    SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                    return -1;
                }

                int pMin = Integer.parseInt(pors[0]);
                int pMax = Integer.parseInt(pors[1]);

                // 合法性检查
                if (pMin < 0 || pMax < 0 || pMax - pMin < 29) {
                    SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                    return -1;
                }

                PreferenceStore.setServerPorts(ports);
                PortManager.getInstance().updatePorts();
                return 0;
            }
        } else if (obj instanceof int[]) {
            // 合法性检查
            int[] portArray = (int[]) obj;
            // 至少传入30个
            if (portArray.length < 30) {
                SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                return -1;
            }

            StringBuilder portBuilder = new StringBuilder();
            for (int i = 0; i < portArray.length; i++) {
                portBuilder.append(portArray[i]);
                portBuilder.append(",");
            }
            PreferenceStore.setServerPorts(portBuilder.toString());
            PortManager.getInstance().updatePorts();
            return 0;
        }

        SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
        return -1;
    }

    private int setDidData(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_59 value:" + values[0]);
        Object argsDid = values[0];
        // Any non-null value is stored in its string form as the DID data.
        if (argsDid != null) {
            PreferenceStore.setPerssionDidData(argsDid.toString());
            SinkLog.i("LelinkCastImpl", "setDidData Did: " + argsDid);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setDidData values is Invalid");
            return -1;
        }
    }

    /**
     * 设置 preId
     */
    private int setPreId(Object... values) {
        Object preId = values[0];
        // Any non-null value is stored in its string form as the pre id.
        if (preId != null) {
            PreferenceStore.setAuthPreId(preId.toString());
            SinkLog.i("LelinkCastImpl", "setPreId preId: " + preId);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setPreIds values is Invalid");
            return -1;
        }
    }
    /**
     * The message code that performAction posts to mHandler and that stop actions remove from it.
     */
    private static final int HANDLER_MAC_CALLBACK = 0x1;

    private int setServiceInfoCallback(Object... values) {
        SinkLog.i(TAG, "setServiceInfoCallback callback: " + values[0]);
        Object value = values[0];
        // Null clears the service-info callback.
        if (value == null) {
            mSession.mIPublishServiceInfoCallback = null;
            return 0;
        }
        if (value instanceof IPublishServiceInfoCallback) {
            mSession.mIPublishServiceInfoCallback = (IPublishServiceInfoCallback) value;
            return 0;
        }
        SinkLog.w(TAG, "setServiceInfoCallback values is Invalid");
        return -1;
    }

    private int setLelinkFP2(Object... values) {
        SinkLog.i(TAG, "setLelinkFP2:" + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        }
        // Only 0 and 1 are accepted.
        if (value != 0 && value != 1) {
            return -1;
        }
        PreferenceStore.setLelinkfp2(value);
        return 0;
    }

    private int setMiniProgramQRListener(Object... values) {
        SinkLog.i(TAG, "setMiniProgramQRListener, miniProgrameQRListener: " + values[0]);
        Object value = values[0];
        // Null clears the listener. A new listener gets an immediate mini-program QR notification.
        if (value == null) {
            mSession.mMiniProgramQRListener = null;
            return 0;
        }
        if (value instanceof IMiniProgramQRListener) {
            mSession.mMiniProgramQRListener = (IMiniProgramQRListener) value;
            CreateUtils.notifyMiniProgramQRReady(mContext);
            return 0;
        }
        SinkLog.w(TAG, "setMiniProgramQRListener, values is Invalid");
        return -1;
    }

    private int setILockSwitchCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_79 values[0]: " + values[0]);
        Object value = values[0];
        // Null clears the lock-switch callback.
        if (value == null) {
            mSession.mLockSwitchCallback = null;
            return 0;
        }
        if (value instanceof ILockSwitchCallback) {
            ILockSwitchCallback callback = getObjValue(value, ILockSwitchCallback.class);
            if (callback != null) {
                mSession.mLockSwitchCallback = callback;
                return 0;
            }
        }
        return -1;
    }

    private int setHisenScaleViewEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_90 value: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        // Only 1 enables scaling; every other integer disables it.
        if (value != null) {
            PreferenceStore.setHisenseScaleEnable(value == 1);
            return 0;
        }
        return -1;
    }

    private int setMirrorSourceDeviceInfoShow(Object... values) {
        Object value = values[0];
        SinkLog.i(TAG, "setMirrorSourceDeviceInfoShow logoHide: " + value);
        // Any Integer is stored, with no range check.
        if (value != null && value instanceof Integer) {
            PreferenceStore.setMirrorSourceInfoShow((Integer) value);
            return 0;
        }
        SinkLog.w(TAG, "setMirrorSourceDeviceInfoShow values is Invalid");
        return -1;
    }

    private int setLelinkFpAssistant(Object... values) {
        Object value = values[0];
        SinkLog.i(TAG, "setLelinkFpAssistant status: " + value);
        // Any Integer is stored as the assistant status.
        if (value != null && value instanceof Integer) {
            PreferenceStore.setLelinkFpAssistantStatus((Integer) value);
            return 0;
        }
        SinkLog.w(TAG, "setLelinkFpAssistant values is Invalid");
        return -1;
    }

    private int setLogCollect(Object... values) {
        SinkLog.i(TAG, "setLogCollect " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        // Stores 0 or 1, then reruns initPrintMode so the log setup is rebuilt at once.
        if (value != null && (value == 0 || value == 1)) {
            Preference.getInstance().putInt("log_collect", value);
            initPrintMode();
            return 0;
        }
        return -1;
    }

    private int setMultipleReverseControl(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_63 value:" + values[0]);
        Object value = values[0];
        // Null clears the multiple reverse control.
        if (value == null) {
            OutsideMultipleReverseControl.getInstance().setReverseControl(null);
            return 0;
        }
        if (value instanceof IMultipleReverseControl) {
            OutsideMultipleReverseControl.getInstance().setReverseControl((IMultipleReverseControl) value);
            return 0;
        }
        return -1;
    }

    private int setMultipleType(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_64 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            // Any Integer is stored as the multiple type.
            PreferenceStore.setPreferMultipleType(value == null ? 0 : value);
            return 0;
        }
        return -1;
    }

    private int setAudiofocus(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS value:" + value);
            // Any integer is stored under key_audiofocus_setting.
            if (value != null) {
                Preference.getInstance().putInt("key_audiofocus_setting", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS needs more params");
        return -1;
    }

    private int setLoadingViewState(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE value:" + value);
            // Any integer is stored under key_loadingview_state.
            if (value != null) {
                Preference.getInstance().putInt("key_loadingview_state", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE needs more params");
        return -1;
    }

    private int setMoveEventStep(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP value:" + value);
            // The step must be positive; 0 returns -1.
            if (value != null && value > 0) {
                Preference.getInstance().putInt("key_move_event_step", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP needs more params");
        return -1;
    }

    private int setMirrorLagState(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW value:" + value);
            // Any integer is stored under key_mirror_lag_state.
            if (value != null) {
                Preference.getInstance().putInt("key_mirror_lag_state", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW needs more params");
        return -1;
    }

    /**
     * Class.cast returns null for a null value and throws ClassCastException for a wrong type,
     * which is caught. Both cases return null, and no conversion happens: getObjValue(5L,
     * Integer.class) returns null.
     */
    private <T> T getObjValue(Object value, Class<T> clazz) {
        try {
            return clazz.cast(value);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
            return null;
        }
    }

    /**
     * No null or length check happens here, so each case deals with values itself. Several codes
     * share numbers with setOption codes that mean something else, such as 65558 (low latency
     * there) and 65681.
     */
    @Override
    public Object getOption(int what, Object... values) {
        SinkLog.i(TAG, "getOption option: " + Utils.option(what));
        switch (what) {
            case 65558:
                // The active control is offered only when an outside player is used; the ad
                // processor made by 393253 is attached first.
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    return -1;
                }
                if (mOutsideADProcessor != null && OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return OutsideActiveControl.getInstance();
            case 65559:
                return CreateUtils.createServerInfo(mContext);
            case 65568: {
                return PreferenceStore.getKeyRtcProtocol();
            }
            case 65569:
                return getWrSwitch();
            case 65571: {
                String appId = null;
                String uid = null;
                boolean screenImgAnimation = false;
                // The three values are read when there are at least two. With exactly two,
                // values[2] throws, which is caught after uid and appId are already set, so
                // screenImgAnimation stays false.
                if (values != null && values.length > 1) {
                    try {
                        uid = (String) values[0];
                        appId = (String) values[1];
                        screenImgAnimation = (boolean) values[2];
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                // Returns 1 or 0 instead of a boolean.
                return PluginDownLoader.getInstance().supportMirrorDeskByOutsideSo("desk_so", uid, appId, screenImgAnimation) ? 1 : 0;
            }
            case 65666:
                return Session.getInstance().getUid();
            case 65672:
                return Session.getInstance().mAppRightsUpdateListener;
            case 65680:
                return getPlayEndSwitch();
            case 65681:
                return BuFeature.getCloudMirrorAbility();
            case 65682:
                return getRecommendMediaData();
            case 65683:
                return getVodType();
            case 65684:
                return isSourceSupportMirror2WR(values);
            case 65688:
                // Reads the key that setHotelDirectionMacType writes; 0 means it was never set.
                return Preference.getInstance().getInt("key_hotel_mac_type", 0);
            case 65796:
                return HotelDirectionRightsManager.getInstance().getMac();
        }
        // Codes not listed fall to the private handler, which applies the feature gate.
        return getPrivateOption(what, values);
    }

    /**
     * 私有协议 获取option 的入口
     */
    private Object getPrivateOption(int what, Object[] values) {
        // The gate is skipped while mConfig is null. Unlike setPrivateOption, there is no
        // ConfigControl.isLeboApk bypass here.
        if (mConfig != null && !mConfig.isFeatureEnabled(what)) {
            SinkLog.w(TAG, "getOption 2 invalid feature");
            return -1;
        }
        switch (what) {
            case 393253: {
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    return -1;
                }
                // Each call makes a new processor and attaches it to whichever controls already
                // exist, replacing any processor handed out earlier.
                mOutsideADProcessor = new OutsideADProcessor();
                if (OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return mOutsideADProcessor;
            }
            case 393256: {
                return mSession.mToken;
            }
            case 393266: {
                SinkLog.i(TAG, "LEBO_OPTION_32 ");
                // Checked again against the ConfigControl singleton, even though the gate above
                // already used mConfig.
                if (!ConfigControl.getInstance().isFeatureEnabled(393266)) {
                    return -1;
                }
                return PlayerActiveControl.getInstance();
            }
            case 393287:
                // The broadcast IP list is available only after a CustomSetting has been set.
                if (mSession.getCustomSetting() == null) {
                    return -1;
                }
                return mBridge.getBroadcastIpList();
            case 393296: {
                if (mOutsideSurfaceControl == null) {
                    mOutsideSurfaceControl = new OutsideSurfaceControl();
                }
                return mOutsideSurfaceControl;
            }
            case 393313: {
                return OutsideMultipleLoader.getInstance();
            }
            case 393314: {
                return OutsideMultipleActiveControl.getInstance();
            }
            case 393319: {
                // The first call also switches LeboToast to type 2. Later calls return the same
                // control without changing the toast type again.
                if (mRotateControl == null) {
                    mRotateControl = new OutsideRotateControl();
                    LeboToast.setToastType(2);
                }
                return mRotateControl;
            }
            case 393328: {
                return getRotationInfo();
            }
            case 393334: {
                ConferenceManager conferenceManager = ConferenceManager.getInstance();
                // When ConferenceManager.getInstance() is null, the break ends at the
                // invalid-option log and -1.
                if (conferenceManager != null) {
                    return conferenceManager.hasRemoteDevice();
                }
                break;
            }
            case 393347:
                return EnterpriseAuthManager.getInstance().getNewCompanyAccount();
            case 393350:
                return DingEntrance.getInstance().getCastCode();
            case 393352: {
                // Needs values[0], so calling this code with no values throws.
                return getFunctionInfo(values);
            }
            case 393361:
                return OutsidePopController.getInstance();
            case 393472: {
                return queryDeviceList(values);
            }
            // Falls through to -1 for any other code.
            case 393481:
                return RedirectManager.getInstance().resultControl;
        }
        SinkLog.i(TAG, "getOption invalid option");
        return -1;
    }

    private FunctionInfo getFunctionInfo(Object... values) {
        SinkLog.i(TAG, "getFunctionInfo value:" + values[0]);
        // Only an Integer is accepted; anything else gives null. 1 and 2 select a cached function
        // entry. Any other integer returns an empty FunctionInfo, not null.
        if (!(values[0] instanceof Integer)) {
            SinkLog.w(TAG, "getFunctionInfo is Invalid");
            return null;
        }
        int value = Integer.parseInt(values[0].toString());
        FunctionInfo functionInfo = new FunctionInfo();
        FunctionListBean.FunctionDataEntity.FuncInfo func = null;
        switch (value) {
            case 1:
                func = ConfigCache.getUsbMirrorInfo();
                break;
            case 2:
                func = ConfigCache.getDingMirrorInfo();
                break;
        }
        if (func != null) {
            functionInfo.functionId = func.functionId;
            functionInfo.functionName = func.functionName;
            functionInfo.isavailable = func.isavailable;
            functionInfo.notice = func.context;
            return functionInfo;
        } else {
            return functionInfo;
        }
    }

    /**
     * Checks the player view first and the photo view second, and returns the first rotation info
     * found from either. null means neither view has a rotate animation.
     */
    private RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo");
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView instanceof RotatePlayerView) {
            AbstractRotateAnimation tclAnimation = ((RotatePlayerView) playerView).getTCLAnimation();
            if (tclAnimation != null) {
                return tclAnimation.getRotationInfo();
            }
        }
        PhotoView photoView = UILife.getInstance().getPhotoView();
        if (photoView instanceof PhotoImageView) {
            AbstractRotateAnimation tclAnimation = ((PhotoImageView) photoView).getTCLAnimation();
            if (tclAnimation != null) {
                return tclAnimation.getRotationInfo();
            }
        }
        SinkLog.w(TAG, "getRotationInfo values is Invalid");
        return null;
    }

    @Override
    public Object performAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction action: " + Utils.action(action));
        // After a failed native check, every action reports error 40000 through ServerTaskManager
        // and returns 0, so the caller learns of the failure through its server listener.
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
                //mac 不合法时延时重试启动
                if (!hasValidMac) {
                    // Without a valid MAC the start is deferred: the counter resets, any pending
                    // check is removed so only one is queued, and the check runs on the main
                    // thread after 1000 ms.
                    SinkLog.w(TAG, "no crash,ACTION_STARTSERVER wait mac");
                    mMacCheckCount = 0;
                    mHandler.removeMessages(HANDLER_MAC_CALLBACK);
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAC_CALLBACK, 1000);
                    return 0;
                }
                return startServer();
            case 24578:
                return stopPlayer();
            case 4099:
            case 8210:
                // Stopping first removes a pending MAC check, so a deferred start cannot fire
                // after the stop.
                if (mHandler != null) {
                    mHandler.removeMessages(HANDLER_MAC_CALLBACK);
                }
                return stopServer();
            case 4100:
                return changeDeviceName(values);
            case 4101:
                return changeAuthMode(values);
            case 24580:
            case 8211:
                return sendPassData(action, values);
            case 8209:
                return senMicroPass(values);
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
            case 8212:
                return checkPinCode(values);
            case 8213:
                return userPreemptOption(values);
            case 8214:
                return vodInit(values);
            case 8215:
                return toVodBuyRecord(values);
            case 8216:
                return startVodVideo(values);
            case 8217:
                return toVideoCastMemberCenter();
            case 24615:
                return requestHotelRight(values);
        }
        // Actions not listed go to the private handler.
        return performPrivateAction(action, values);
    }

    /**
     * The tip activity is started from the main-thread handler, so this returns 0 before the
     * activity opens.
     */
    private int toVideoCastMemberCenter() {
        SinkLog.i(TAG, "toVideoCastMemberCenter");
        mHandler.post(new StartTipActivityRunnable(this));
        return 0;
    }
    /**
     * The only net types that lunchUserManager accepts.
     */
    public static final int PLAY_TYPE_DMR = 100;
    public static final int PLAY_TYPE_DMP = 101;

    private Object performPrivateAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction 2 action: " + Utils.action(action));
        // Like getPrivateOption, the gate applies only once mConfig exists.
        if (mConfig != null && !mConfig.isFeatureEnabled(action)) {
            SinkLog.w(TAG, "performAction 2 " + Utils.hexToTen(action) + " invalid feature");
            return -1;
        }
        switch (action) {
            case 0x6001:
                return snapShot();
            case 0x6003:
                return refreshPinCode(values);
            case 0x6005:
                return sendPassData(action, values);
            case 0x6006:
                return reportConferenceUpdateState(values);
            case 0x6007:
                return pauseMirror(values);
            case 0x6008:
                return refreshDirectionQR();
            case 0x6009:
                return deleteDirectionIp(values);
            case 0x6010:
                return cleanDirectionIplist();
            case 0x6011:
                return refreshConferencePinCode(values);
            case 0x6012:
                return closeConferenceRemoteDeivce(values);
            case 0x6013:
                return changePlayerDirection(values);
            case 0x6014:
                return addDirectionIp(values);
            case 0x6016:
                return enterDingModel();
            case 0x6017:
                return quitDingModel();
            case 0x6018:
                return setSurfaceViewScale(values);
            case 0x6019:
                return deleteDevice(values);
            case 0x6020:
                return updateDevice(values);
            case 0x6021:
                return addDevice(values);
            case 0x6022:
                return startCastAfterWait(values);
            case 0x6023:
                return stopCastAfterWait(values);
            case 0x6024:
                return isUsingPlayer();
            case 0x6025:
                return startCastAfterReady(values);
            case 0x6026:
                return stopCastAfterReady(values);
            default:
                SinkLog.i(TAG, "performAction 2 invalid action");
                return -1;
        }
    }

    /**
     * Any arguments are ignored; the request always passes null to the rights manager.
     */
    private int requestHotelRight(Object... values) {
        SinkLog.i(TAG, "requestHotelRight");
        HotelDirectionRightsManager.getInstance().requestHotelUserRights(null);
        return 0;
    }

    private int enterDingModel() {
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "enterDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "enterDingModel");
        // Reloads the cached config so the availability check uses current data.
        ConfigCache.load();
        FunctionListBean.FunctionDataEntity.FuncInfo dingMirror = ConfigCache.getDingMirrorInfo();
        if (dingMirror != null) {
            // When the ding entry exists and is marked unavailable, its text (or a resource string
            // when the text is empty) is shown as a toast and -1 is returned. A missing entry does
            // not block entering.
            if (dingMirror.isavailable == 0) {
                String text = dingMirror.context;
                if (TextUtils.isEmpty(text)) {
                    text = Resource.getString("KEY_tip_ding_mirror_function");
                }
                SinkLog.i(TAG, "enterDingModel text:" + text);
                try {
                    LeboToast.show(mContext, text, LeboToast.LENGTH_LONG);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                return -1;
            }
        }
        DingEntrance.getInstance().enterDingModel(mContext);
        return 0;
    }

    private int quitDingModel() {
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "quitDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "quitDingModel action");
        // Returns DingEntrance's own status.
        return DingEntrance.getInstance().quitDingModel();
    }

    private int addDevice(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "addDevice need more params");
            return -1;
        }
        // Needs a PreemptInfo; anything else returns -1.
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "addDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "addDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).addDevice(bean);
        return 0;
    }

    /**
     * Forwards valid parameters to the dispatcher, but returns -1 whether or not it forwarded
     * them.
     */
    private Object startCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (null != values && values.length > 0) {
            OutParameters outParameters = getObjValue(values[0], OutParameters.class);
            if (outParameters != null) {
                mDispatcher.startCastAfterCheckRedirect(outParameters);
            }
        }
        return -1;
    }

    /**
     * Forwards to the dispatcher's stop path and returns -1 in every case.
     */
    private Object stopCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (null != values && values.length > 0) {
            OutParameters outParameters = getObjValue(values[0], OutParameters.class);
            if (outParameters != null) {
                mDispatcher.stopCastAfterWait(outParameters);
            }
        }
        return -1;
    }

    /**
     * Returns 1 or 0 instead of a boolean.
     */
    private Object isUsingPlayer() {
        boolean usingPlayer = PreemptProcessor.getInstance(mContext).isUsingPlayer();
        return usingPlayer ? 1 : 0;
    }

    /**
     * Returns -1 whether or not a mirror bean was forwarded to PublicCastClient.
     */
    private Object startCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "startCastAfterReady");
        if (null != values && values.length > 0) {
            NetCastMirrorBean netCastMirrorBean = getObjValue(values[0], NetCastMirrorBean.class);
            if (netCastMirrorBean != null) {
                PublicCastClient.getInstance().startCastAfterReady(netCastMirrorBean);
            }
        }
        return -1;
    }

    private Object stopCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "stopCastAfterReady");
        if (null != values && values.length > 0) {
            NetCastMirrorBean netCastMirrorBean = getObjValue(values[0], NetCastMirrorBean.class);
            if (netCastMirrorBean != null) {
                PublicCastClient.getInstance().stopCastAfterReady(netCastMirrorBean);
            }
        }
        return -1;
    }

    private int updateDevice(Object[] values) {
        SinkLog.i(TAG, "updateDevice");
        // Needs a PreemptInfo and an Integer list type; a missing or wrong value returns -1.
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "updateDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "updateDevice bean:" + bean);
        SinkLog.i(TAG, "updateDevice listType:" + listType);
        if (bean == null || listType == null) {
            SinkLog.i(TAG, "updateDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).updateDevice(bean, listType);
        return 0;
    }

    private int deleteDevice(Object[] values) {
        SinkLog.i(TAG, "deleteDevice");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "deleteDevice need more params");
            return -1;
        }
        // Needs a PreemptInfo; anything else returns -1.
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "deleteDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "deleteDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).deleteDevice(bean);
        return 0;
    }

    private Object queryDeviceList(Object[] values) {
        SinkLog.i(TAG, "queryDeviceList");
        // Bad input returns an empty list instead of -1, so the caller can always iterate the
        // result.
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "queryDeviceList need more params");
            return new ArrayList<>();
        }
        Integer netType = getObjValue(values[0], Integer.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "queryDeviceList netType:" + netType);
        SinkLog.i(TAG, "queryDeviceList listType:" + listType);
        if (netType == null || listType == null) {
            SinkLog.i(TAG, "queryDeviceList invalid param");
            return new ArrayList<PreemptInfo>();
        }
        return PreemptProcessor.getInstance(mContext).queryDeviceList(netType, listType);
    }


    private int publishService(Object... values) {
        SinkLog.w(TAG, "publishService");
        // Needs a non-negative integer type (String or Integer form) and a PublishParameter. The
        // bridge's return value is passed back.
        if (values.length >= 2 && values[0] != null && TextUtils.isDigitsOnly(values[0].toString()) && values[1] != null && values[1] instanceof PublishParameter) {
            return mBridge.publishService(Integer.valueOf(values[0].toString()), (PublishParameter) values[1]);
        } else {
            SinkLog.w(TAG, "publishService values is Invalid");
            return -1;
        }
    }

    private Object startUploadLog(Object... values) {
        SinkLog.i(TAG, "startUploadLog");
        // The upload is stamped with the current time in seconds as a string. The call returns -1
        // whether or not an upload started, and values[0] must be present.
        if (values[0] != null && values[0] instanceof UploadLogBean) {
            UploadLogBean bean = (UploadLogBean) values[0];
            SinkErrorLog.getInstance().startUploadLog(bean, System.currentTimeMillis() / 1000 + "", true);
        }
        return -1;
    }

    final int startServer() {
        SinkLog.i(TAG, "startServer");
        // conference builds and unlicensed builds need a readable MAC address
        if (Feature.getConferenceType() != 0 ||
                !Feature.isSdkFree() && !LicenseManager.getInstance().isLicensed()) {
            int didType = PreferenceStore.getDidType();
            String mac = MacUtil.getPermissionDid(mContext, didType);
            // An empty MAC passes; only values starting with the two all-zero style prefixes stop
            // the start. In that case error 204 is reported through the server manager and -1 is
            // returned.
            if (!TextUtils.isEmpty(mac) && (mac.startsWith("02:00:00:00") || mac.startsWith("00:00:00:00"))) {
                SinkLog.w(TAG, "conference SDK startServer failed: can not get mac:" + mac);
                if (mServerTaskManager != null) {
                    mServerTaskManager.onError(0, 204, -2000);
                }
                return -1;
            }
        }
        // The IP address, network receiver and performance monitor are set up before the
        // asynchronous start, so they are ready when the server comes up.
        Session.getInstance().updateIPAddress(mContext);
        registerReceiver();
        PerformanceMonitor.start();
        return startServer_l();
    }

    private int startServer_l() {
        // Uses a fixed task id, and returns 0 as soon as the runnable is handed to AsyncManager,
        // not when the server is running.
        String taskId = "staServ1";
        StartServerRunnable runnable = new StartServerRunnable(this);
        AsyncManager.getInstance().exeRunnable(taskId, runnable, null);
        return 0;
    }

    private int stopServer() {
        SinkLog.i(TAG, "stopServer");
        // The server is stopped first, then receivers, SDK state, cloud mirror listeners, the
        // video cache, the log writer and the monitor are released. The return value is the server
        // stop result.
        int stopServer_l = stopServer_l();
        unRegisterReceiver();
        clearSDK();
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.removeAllServerListener();
        }
        VideoCacheUtils.getInstance().release(mContext);
        SinkLog.disableLogWriter();
        PerformanceMonitor.stop();
        return stopServer_l;
    }

    private int stopServer_l() {
        SinkLog.i(TAG, "stopServer_l");
        // Pending error tasks are cancelled before the stop, so they cannot run against a stopped
        // server.
        mServerTaskManager.cancelErrorTask();
        return mServerTaskManager.stopServer(false);
    }

    /**
     * Releases authentication, session sources, connected devices, pass sessions, preemption
     * state, pin codes and the conference manager. The multiple-screen and pop-window singletons
     * are released only when their features are on.
     */
    private void clearSDK() {
        AuthSDK.getInstance().release();
        mSession.sourceMap.clear();
        BuUtils.clearConnectDevice();
        PassParser.getInstance().clearAll();
        PreemptProcessor.getInstance(mContext).release();
        if (PinCodeCreator.getInstance() != null) {
            PinCodeCreator.getInstance().release();
        }
        ConferenceManager.getInstance().destroy();
        if (BuFeature.isMultipleEnable()) {
            OutsideMultipleReverseControl.getInstance().release();
            OutsideMultipleActiveControl.release();
            OutsideMultipleLoader.release();
            MultipleDispatcher.releaseInstance();
        }
        if (Feature.isPopMirrorEnable()) {
            OutsidePopController.release();
        }
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.release();
        }
        DingEntrance.getInstance().release();
    }

    /**
     * Public. The name is stored before the bridge call. The QR and mini-program QR notifications
     * are sent only when the bridge returns 0.
     */
    public int changeDeviceName(Object... values) {
        SinkLog.i(TAG, "changeDeviceName");
        if (values.length >= 1 && values[0] != null) {
            String name = values[0].toString();
            PreferenceStore.setDeviceName(name);
            int ret = mBridge.changeDeviceName(name);
            if (ret == 0) {
                CreateUtils.notifyQRReady(mContext);
                CreateUtils.notifyMiniProgramQRReady(mContext);
            }
            return ret;
        }
        SinkLog.w(TAG, "changeDeviceName invalid values");
        return -1;
    }

    /**
     * Uses setAuthMode for validation and storage, and notifies the bridge only on success; mode 1
     * passes the password from values[1].
     */
    public int changeAuthMode(Object... values) {
        int ret = setAuthMode(values);
        if (ret == 0) {
            int mode = Integer.parseInt(values[0].toString());
            String str = null;
            if (mode == 1 && values.length > 1) {
                str = values[1].toString();
            }
            mBridge.changeAuthMode(mode, str);
        }
        return ret;
    }

    public int startDMP() {
        SinkLog.i(TAG, "startDMP");
        // The new DMP session always starts with an empty DeviceBean and FolderBean.
        if (mDMPBridge != null) {
            mDMPBridge.start(new DeviceBean(), new FolderBean());
        } else {
            SinkLog.w(TAG, "startDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int stopDMP() {
        SinkLog.i(TAG, "stopDMP");
        if (mDMPBridge != null) {
            mDMPBridge.stop();
        } else {
            SinkLog.w(TAG, "stopDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int searchDMP() {
        SinkLog.i(TAG, "searchDMP");
        if (mDMPBridge != null) {
            mDMPBridge.search();
        } else {
            SinkLog.w(TAG, "searchDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int browseDevice(Object... values) {
        SinkLog.i(TAG, "browseDevice");
        // Needs a DeviceBean; mDMPBridge is not null-checked, since performAction only gets here
        // with a bridge.
        if (values.length >= 1 && values[0] != null && values[0] instanceof DeviceBean) {
            DeviceBean deviceBean = (DeviceBean) values[0];
            mDMPBridge.browseDevice(deviceBean);
            return 0;
        } else {
            SinkLog.w(TAG, "browseDevice invalid values");
            return -1;
        }
    }

    public int browseFolder(Object... values) {
        SinkLog.i(TAG, "browseFolder");
        // Needs two non-null values, which are passed to the DMP bridge in their string forms.
        if (values.length >= 2 && values[0] != null && values[1] != null) {
            String name = values[0].toString();
            String id = values[1].toString();
            mDMPBridge.browseFolder(name, id);
            return 0;
        } else {
            SinkLog.w(TAG, "browseFolder invalid values");
            return -1;
        }
    }

    private int lunchUserManager(Object... values) {
        if (values.length < 1) {
            SinkLog.i(TAG, "lunchUserManager need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "lunchUserManager");
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null) {
            SinkLog.i(TAG, "lunchUserManager invalid parameter");
            return -1;
        }
        // Only 100 and 101 open the tip activity with type 3. FLAG_ACTIVITY_NEW_TASK is needed
        // because the activity may be started from a non-Activity context.
        if (type == PLAY_TYPE_DMR || type == PLAY_TYPE_DMP) {
            Intent intent = new Intent(mContext, TipActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("netType", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(mContext, intent);
            return 0;
        }
        SinkLog.i(TAG, "lunchUserManager invalid parameter");
        return -1;
    }

    private int setSurfaceViewScale(Object... values) {
        if (values.length < 2) {
            SinkLog.i(TAG, "setSurfaceViewScale need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setSurfaceViewScale");
        // Both scales must be Float objects; a Double such as 1.5 fails the cast and returns -1.
        // With no player view, the call still returns 0.
        Float scaleWidth = getObjValue(values[0], Float.class);
        Float scaleHeight = getObjValue(values[1], Float.class);
        if (scaleWidth == null || scaleHeight == null) {
            SinkLog.i(TAG, "setSurfaceViewScale invalid parameter");
            return -1;
        }
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView != null) {
            playerView.setSurfaceViewScale(scaleWidth, scaleHeight);
        }
        return 0;
    }

    private int snapShot() {
        SinkLog.i(TAG, "0x6001");
        // Returns UILife's snapshot status.
        return UILife.getInstance().snapShot();
    }

    private int stopPlayer() {
        SinkLog.i(TAG, "0x6002");
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        // Before the UI finishes, the current session's stop reason is set to 1 and its detail to
        // -1, so status listeners see why it ended.
        if (null != parameters) {
            StatusDispatcher.getInstance().setStopReason(parameters.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(parameters.sessionID, -1);
        }
        UILife.getInstance().finish(UILife.FINISH_DEFAULT);
        return 0;
    }

    private int refreshPinCode(Object... types) {
        SinkLog.i("LelinkCastImpl", "0x6003");
        // A status of -1 stops pin refreshing. Other statuses, non-Integer values and no values
        // fall through to the reset path.
        if (types.length > 0) {
            if (types[0] instanceof Integer) {
                Integer status = getObjValue(types[0], Integer.class);
                SinkLog.i("LelinkCastImpl", "0x6003 status:" + status);
                if (status == -1) {
                    PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
                    if (pinCodeCreator != null) {
                        pinCodeCreator.stopRefresh();
                        return 0;
                    }
                    return -1;
                }
            }
        }
        // A reset needs the start-time pin flag, a positive server port and a positive remote
        // port; otherwise -1 is returned.
        if (isPinCodeOpenWhenStart && mSession.serverPort > 0 && PreferenceStore.getRemotePort() > 0) {
            PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
            if (pinCodeCreator != null) {
                pinCodeCreator.resetPinCode(mSession.serverPort);
                return 0;
            }
        }
        return -1;
    }

    private int sendPassData(int cmdInner, Object... types) {
        // 24581 is logged as "0x6005"; 24580 and 8211 are both logged as "0x6004".
        String codeid = cmdInner == 24581 ? "0x6005" : "0x6004";
        if (types.length < 1) {
            SinkLog.w("LelinkCastImpl", codeid + " invalid input");
            return -1;
        }
        Object msgb = types[0];
        if (msgb == null || !(msgb instanceof PassBean)) {
            return -1;
        }
        PassBean stringBean = (PassBean) types[0];
        // The session id and message must be non-empty, in must be present, and its handler must
        // be 1 or 2.
        if (TextUtils.isEmpty(stringBean.passSessionID)
                || TextUtils.isEmpty(stringBean.msg)
                || stringBean.in == null
                || (stringBean.in.handler != 1 && stringBean.in.handler != 2)) {
            SinkLog.w("LelinkCastImpl", codeid + " invalid msg content");
            return -1;
        }
        try {
            // the message must be valid JSON
            new JSONObject(stringBean.msg);
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", codeid + " check msg " + e);
            return -1;
        }
        int subType = 0;
        String cotent = "";
        // 24580 needs a source app id and uses sub type 10000. 24581 needs a vendor app and uses
        // 100. 8211 builds a WR message with 48.
        if (cmdInner == 24580) {
            if (TextUtils.isEmpty(stringBean.in.sourceAppID)) {
                SinkLog.w("LelinkCastImpl", codeid + " must provide source appID");
                return -1;
            }
            cotent = MessageCreator.buildPassThirdMessage(mContext, stringBean);
            subType = 10000;
        } else if (cmdInner == 24581) {
            if (!ConfigControl.isVendorApk) {
                SinkLog.w("LelinkCastImpl", codeid + " this is not a acme app");
                return -1;
            }
            cotent = MessageCreator.buildPassVendorMessage(mContext, stringBean);
            subType = 100;
        } else if (cmdInner == 8211) {
            cotent = MessageCreator.buildPassWRMessage(mContext, stringBean);
            subType = 48;
        }
        // The connection id is looked up first. If none is known but the pass session exists, the
        // session id itself is used as the target.
        String info = PassParser.getInstance().getPassSessionCuid(stringBean.passSessionID);
        if (info == null) {
            if (PassParser.getInstance().getPassSession(stringBean.passSessionID) == null) {
                SinkLog.w("LelinkCastImpl", codeid + " has no valid cu");
                return -1;
            } else {
                SinkLog.i("LelinkCastImpl", "sendPassData,sink first send pass to source");
                info = stringBean.passSessionID;
            }
        }
        // Sent through the BridgeContext bridge rather than mBridge. Any non-zero result becomes
        // -1.
        int no = BridgeContext.getInstance().bridge.sendPassThroughData(info, cotent, subType);
        SinkLog.i("LelinkCastImpl", codeid + " result: " + no);
        if (no == 0) {
            return 0;
        }
        return -1;
    }

    private int senMicroPass(Object... types) {
        // Needs two non-null values: a session id and the content, both used in their string
        // forms.
        String cu = types[0].toString();
        String cotent = types[1].toString();
        String info = PassParser.getInstance().getPassSessionCuid(cu);
        if (info == null) {
            SinkLog.w("LelinkCastImpl", "senMicroPass has no valid cu");
            return -1;
        }
        int no = PassParser.getInstance().sendMicroMessage(info, cotent);
        if (no == 0) {
            return 0;
        }
        return -1;
    }

    private int reportConferenceUpdateState(Object[] types) {
        SinkLog.i("LelinkCastImpl", "0x6006 reportConferenceUpdateState");
        if (types == null || types.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6006 invalid input");
            return -1;
        }
        // Only an Integer state is forwarded to the conference manager.
        if (types[0] instanceof Integer) {
            ConferenceManager conferenceManager = ConferenceManager.getInstance();
            if (conferenceManager != null) {
                conferenceManager.updateState((Integer) types[0]);
                return 0;
            }
        }
        return -1;
    }

    private int pauseMirror(Object... obj) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_7 value:" + obj[0]);
        if (PlayerActiveControl.getInstance() == null) {
            SinkLog.w("LelinkCastImpl", "ACME_ACTION_7 fail getPlayerActiveControl null");
            return -1;
        }
        // 0 resumes and 1 pauses. Other integers still return 0 without doing anything.
        Integer iValue = getObjValue(obj[0], Integer.class);
        if (iValue != null) {
            if (iValue == 0) {
                PlayerActiveControl.getInstance().start();
            } else if (iValue == 1) {
                PlayerActiveControl.getInstance().pause();
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "ACME_ACTION_7 values is Invalid");
        return -1;
    }

    private int refreshDirectionQR() {
        SinkLog.i("LelinkCastImpl", "0x6008 refreshDirectionQR");
        // A refresh happens only when a CustomSetting is present.
        if (mSession.getCustomSetting() != null) {
            CreateUtils.notifyDirectionQRReady(mContext);
            return 0;
        }
        return -1;
    }

    private int addDirectionIp(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "0x6014 deleteDirectionIp");
        // Needs a CustomSetting and one address; the address is passed to the bridge in its string
        // form.
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (objects == null || objects.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6014 invalid input");
            return -1;
        }
        Object address = objects[0];
        mBridge.addBroadcastIp(address.toString());
        return 0;
    }

    private int deleteDirectionIp(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "0x6009 deleteDirectionIp");
        // Same preconditions as addDirectionIp, then the address is removed from the bridge list.
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (objects == null || objects.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6009 invalid input");
            return -1;
        }
        Object address = objects[0];
        mBridge.removeBroadcastIp(address.toString());

        return 0;
    }

    private int cleanDirectionIplist() {
        SinkLog.i("LelinkCastImpl", "0x6010 cleanDirectionIplist");
        // Clears the bridge's broadcast IP list when a CustomSetting is present.
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        mBridge.clearBroadcastIp();
        return 0;
    }

    private int setDrectionUseBroadcast(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_OPTION_112 setDrectionUseBroadcast");
        try {
            SinkLog.i("LelinkCastImpl", "setDrectionUseBroadcast: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // Returns 0 for 0 or 1 even when mBridge is null and nothing is sent.
            if (value != null && (value == 0 || value == 1)) {
                SinkLog.i("LelinkCastImpl", "setDrectionUseBroadcast mBridge: " + mBridge);
                if (mBridge != null) {
                    mBridge.setDrectionUseBroadcast(value);
                }
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setUserPhoneNum(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_OPTION_113 setUserPhoneNum");
        try {
            // A null value throws inside the try, which is caught, so the call returns -1.
            Session.getInstance().mUserPhoneNum = objects[0].toString();
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int refreshConferencePinCode(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_11");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            // Returns -1 only when there is no conference manager.
            conferenceManager.refreshPinCode();
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "refreshConferencePinCode values is Invalid");
            return -1;
        }
    }

    private int closeConferenceRemoteDeivce(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_12");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            conferenceManager.closeRemoteDevice();
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "closeConferenceRemoteDeivce values is Invalid");
            return -1;
        }
    }

    private int changePlayerDirection(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 " + objects[0]);
            Integer direction = getObjValue(objects[0], Integer.class);
            Activity activity = UILife.getInstance().getActivity();
            if (activity == null) {
                SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
                return -1;
            }
            // 0 requests landscape and 1 portrait. A null direction throws inside the try and ends
            // as -1, as does the case of no activity.
            if (direction == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return 0;
            } else if (direction == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return 0;
            }
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
            return -1;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
        }
        return -1;
    }

    private int checkPinCode(Object... objects) {
        SinkLog.i("LelinkCastImpl", "0x2013");
        // Returns -1 when no PinCodeCreator exists.
        PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
        if (pinCodeCreator != null) {
            pinCodeCreator.checkPinCode();
            return 0;
        }
        return -1;
    }

    private int userPreemptOption(Object... obj) {
        if (obj != null && obj.length >= 1) {
            PreemptCastInfo info = getObjValue(obj[0], PreemptCastInfo.class);
            SinkLog.i("LelinkCastImpl", "userPreemptOption info:" + info);
            if (info != null) {
                // Returns 0 only when PreemptProcessor accepts the user's choice.
                if (PreemptProcessor.getInstance(mContext).userOption(info)) {
                    return 0;
                }
            }
        } else {
            SinkLog.i("LelinkCastImpl", "userPreemptOption need more params");
        }
        return -1;
    }

    private int vodInit(Object... values) {
        SinkLog.i("LelinkCastImpl", "vodInit");
        return -1;
    }

    private int toVodBuyRecord(Object... values) {
        SinkLog.i("LelinkCastImpl", "toVodBuyRecord");
        return -1;
    }

    private int startVodVideo(Object... values) {
        SinkLog.i("LelinkCastImpl", "startVodVideo ");
        return -1;
    }

    private String getRecommendMediaData(Object... values) {
        SinkLog.i("LelinkCastImpl", "getRecommendMediaData ");
        return null;
    }

    private int getVodType(Object... values) {
        SinkLog.i("LelinkCastImpl", "getVodType 0");
        return 0;
    }

    private int enablePlayerAngleRotate(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "enablePlayerAngleRotate: " + objects[0]);
            // Only 0 and 1 are passed to UILife.
            Integer value = getObjValue(objects[0], Integer.class);
            if (value != null && (value == 0 || value == 1)) {
                UILife.getInstance().enablePlayerAngleRotate(value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setSaveCloudStream(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setSaveCloudStream: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // A null or non-Integer value fails in the comparison inside the try, and the catch
            // turns that into -1.
            if (value != 1 && value != 0) {
                SinkLog.i("LelinkCastImpl", "error value : " + value);
                return -1;
            }
            Preference.getInstance().putInt("key_save_cloud_mirror_stream", value);
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setRTCProtocol(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setRTCProtocol: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // Protocols 0, 1, 4, 5, 6 and 7 are accepted. A new value makes PublicCastClient
            // reconnect so the protocol takes effect. getOption 65568 reads the stored value back.
            if (value != 0
                    && value != 4
                    && value != 5
                    && value != 6
                    && value != 1
                    && value != 7) {
                SinkLog.i("LelinkCastImpl", "error value : " + value);
                return -1;
            }
            PreferenceStore.setKeyRtcProtocol(value.intValue());
            PublicCastClient.getInstance().reconnect();
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }


    private int setActivityOrientationStatus(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setActivityOrientationStatus: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // Only 0 and 1 are stored under set_activity_orienttation.
            if (value != null && (value == 0
                    || value == 1)) {
                Preference.getInstance().putInt("set_activity_orienttation", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setWrSwitchCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_WRSWITCH_LISTENER value: " + values[0]);
        // Refused with -1 when WR is not supported, even for null.
        if (!Feature.isSupportWr()) {
            return -1;
        }
        if (values[0] == null) {
            Session.getInstance().mIWrStateCallback = null;
            return 0;
        }
        if (values[0] instanceof IWrStateCallback) {
            Session.getInstance().mIWrStateCallback = (IWrStateCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int getWrSwitch() {
        // Returns 0 when WR is unsupported, and otherwise the stored wr_switch, default 1.
        if (!Feature.isSupportWr()) {
            return 0;
        }
        int wrSwitch = Preference.getInstance().getInt("wr_switch", 1);
        return wrSwitch;
    }

    private int enableShowFavoriteWindow(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "enableShowFavoriteWindow: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // Only 0 and 1 are stored under show_favorite_window.
            if (value != null && (value == 0 || value == 1)) {
                Preference.getInstance().putInt("show_favorite_window", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "enableShowFavoriteWindow: " + e);
        }
        return -1;
    }

    private int setPublicConnectListener(Object[] objects) {
        if (objects != null && objects.length > 0) {
            SinkLog.i("LelinkCastImpl", "setPublicConnectListener " + objects[0]);
            // A null first element fails the instanceof test and returns -1; the listener is
            // cleared only when the array is null or empty.
            if (objects[0] instanceof IPublicConnectListener) {
                mSession.mPublicConnectListener = (IPublicConnectListener) objects[0];
            } else {
                return -1;
            }
        } else {
            mSession.mPublicConnectListener = null;
            SinkLog.i("LelinkCastImpl", "setPublicConnectListener null");
        }
        return 0;
    }

    private int setMirrorStopReasonListener(Object[] objects) {
        if (objects != null && objects.length > 0) {
            SinkLog.i("LelinkCastImpl", "setMirrorStopReasonListener " + objects[0]);
            // Same rules as setPublicConnectListener, applied to the mirror stop reason listener.
            if (objects[0] instanceof IMirrorStopReasonListener) {
                mSession.mMirrorStopReasonListener = (IMirrorStopReasonListener) objects[0];
            } else {
                return -1;
            }
        } else {
            mSession.mMirrorStopReasonListener = null;
            SinkLog.i("LelinkCastImpl", "setMirrorStopReasonListener null");
        }
        return 0;
    }

    private int setAudioProtocol(Object[] objects) {
        Integer value = getObjValue(objects[0], Integer.class);
        SinkLog.i("LelinkCastImpl", "setAudioProtocol " + value);
        if (value == null) {
            return -1;
        }
        // The value is stored before the bridge call, so it persists even when the bridge returns
        // an error.
        Preference.getInstance().putInt("key_audio_protocol", value);
        return mBridge.setAudioProtocol(value);
    }

    private int setBackExitDirectly(Object[] values) {
        try {
            SinkLog.i("LelinkCastImpl", "setBackExitDirectly: " + values[0]);
            // Any Integer is stored under back_exit_directly.
            if (values[0] instanceof Integer) {
                Integer value = getObjValue(values[0], Integer.class);
                Preference.getInstance().putInt("back_exit_directly", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "setBackExitDirectly: " + e);
        }
        return -1;
    }

    private int setHttpserverPort(Object[] values) {
        try {
            SinkLog.i("LelinkCastImpl", "setHttpserverPort: " + values[0]);
            if (values[0] instanceof Integer) {
                Integer value = getObjValue(values[0], Integer.class);
                // Any Integer first resets the state key to 0. A positive value becomes the remote
                // port, and -100 is stored as the state. For example 0 leaves the state at 0 and
                // returns -1.
                Preference.getInstance().putInt("key_httpserver_state", 0);
                if (value > 0) {
                    PreferenceStore.setRemotePort(value);
                    return 0;
                } else if (value == -100) {

                    Preference.getInstance().putInt("key_httpserver_state", value);
                    return 0;
                }
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "setHttpserverPort: " + e);
        }
        return -1;
    }

    private int setVodListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "setVodListener listener: " + values[0]);
        // Null as the first element fails the instanceof test and returns -1; only a null or empty
        // array clears the listener.
        if (values != null && values.length > 0) {
            SinkLog.i("LelinkCastImpl", "setVodListener " + values[0]);
            if (values[0] instanceof IVodListener) {
                mSession.mIVodListener = (IVodListener) values[0];
            } else {
                return -1;
            }
        } else {
            mSession.mIVodListener = null;
            SinkLog.i("LelinkCastImpl", "setVodListener null");
        }
        return 0;
    }


    private void registerReceiver() {
        SinkLog.i("LelinkCastImpl", "registerReceiver mNetworkReceiver: " + mNetworkReceiver);
        // Each call builds a new receiver. A registration failure is only logged, and the field
        // still holds the new receiver.
        mNetworkReceiver = new NetworkReceiver(mContext);
        try {
            mContext.registerReceiver(mNetworkReceiver, mNetworkReceiver.getIntentFilter());
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
    }

    private void unRegisterReceiver() {
        SinkLog.i("LelinkCastImpl", "unRegisterReceiver mNetworkReceiver: " + mNetworkReceiver);
        try {
            // Unregisters and releases the receiver; errors are logged, and the field is cleared
            // in every case.
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver.release();
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        mNetworkReceiver = null;
    }
}
