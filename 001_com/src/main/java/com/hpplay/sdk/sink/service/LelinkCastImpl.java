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

public class LelinkCastImpl implements IBPI {
    private final static String TAG = "LelinkCastImpl";
    Context mContext;
    ServerTaskManager mServerTaskManager;
    Bridge mBridge;

    private Dispatcher mDispatcher;

    private Session mSession;
    private ConfigControl mConfig;
    private DMPBridge mDMPBridge;
    private ISurfaceViewActiveControl mOutsideSurfaceControl;

    boolean isPinCodeOpenWhenStart = false;
    private boolean isSoCheckSuccess = true;
    boolean hasValidMac = true;

    private NetworkReceiver mNetworkReceiver;
    private IRotateControl mRotateControl = null;

    private OutsideADProcessor mOutsideADProcessor;

    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new LelinkMacCheckCallback(this));


    private final int WHAT_CHECK_MAC = 1;
    private final int MAX_MAC_COUNT = 30;
    private final int MAX_RETRY_ABOVE_12 = 5;
    private final long INTERVAL_CHECK_MAC = 1000;
    int mMacCheckCount = 0;

    private void initPrintMode() {
        // Modes 0 and 3 also route logs into the logcat collector. Any other mode only changes the
        // print mode. A missing key counts as 0.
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
        // Calling init on the main thread is only logged, not rejected. init sleeps inside checkSo
        // and does disk and network setup, so running it on the main thread would block the UI.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.e(TAG, "no crash, init should call in sub thread");
        }
        initPrintMode();
        SinkLog.i(TAG, "init appKey=" + appId);
        // The application is stored before anything else because the singletons created below may
        // read it. mContext holds the application context so that no Activity is kept alive by
        // this object.
        Utils.setApplication(ctx);
        mContext = ctx.getApplicationContext();
        mSession = Session.getInstance();
        mSession.setContext(mContext);
        mSession.mAppId = appId;
        mSession.mAppSecret = appSecret;

        mDispatcher = new Dispatcher(ctx);
        mBridge = new Bridge(ctx);
        mServerTaskManager = ServerTaskManager.getInstance();

        // The dispatcher must be wired into the bridge and the task manager before checkSo or any
        // option call uses them.
        mBridge.setDispatcher(mDispatcher);
        mServerTaskManager.setBridge(mBridge);
        mServerTaskManager.setDispatcher(mDispatcher);

        isSoCheckSuccess = checkSo(mBridge);
        // The async pool maximum is raised to 20 before the auth and config tasks below are
        // queued.
        AsyncManager.getInstance().setMaximumPoolSize(20);

//        设置日志配置
        LogModule.updateLogConfig(Preference.getInstance().getString("key_gol_online_config", null));

        // When the so check fails, mBridge is cleared, so every setOption call other than 65555
        // returns -1 afterwards. Authentication still runs, but the device, config and MAC setup
        // in the other branch is skipped.
        if (!isSoCheckSuccess) {
            // so校验失败时仍继续走认证流程
            mBridge = null;
            SinkLog.w(TAG, "no crash, init so check failed");
            AuthSDK.getInstance().authSDK();
        } else {
            IPManager.getInstance().updateAPState(mContext);
            mDMPBridge = new DMPBridge();
            PreemptProcessor.getInstance(ctx).setDispatcher(mDispatcher);
            mConfig = ConfigControl.initInstance(mContext, mSession.mAppId);
            // Preferences are initialised again here with the application context. setPath may
            // already have initialised them with the context it was given.
            Preference.initPreference(mContext.getApplicationContext());
            mMacCheckCount = 0;
            hasValidMac = hasValidMac();
            if (hasValidMac) {
                initWithValidMac();
            } else {
                SinkLog.w(TAG, "no crash, init has no valid mac ");
                // Without a valid MAC, init returns before the audio library load and before the
                // loading-image flag is reset. mMacCheckCount is reset just above, for the MAC
                // check that mHandler drives with WHAT_CHECK_MAC, and that check can later call
                // initWithValidMac.
                return;
            }
            if (BuFeature.isSupportHisiAudioSecret()) {
                // The library is loaded from a fixed path under the app's data directory, only on
                // builds with this feature. Load failures are Errors rather than Exceptions, so
                // Error is caught here, and a missing library only logs a warning.
                try {
                    System.load("/data/data/" + ctx.getPackageName() + "/lib/libsample_audio_cast.so");
                    SinkLog.i(TAG, "load libhisample_audio_cast success");
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                }
            }
            PreferenceStore.setLoadingImgShowed(false);
        }
    }

    private boolean checkSo(Bridge bridge) {
        if (bridge == null) {
            return false;
        }
        // The check is tried up to five times with a 300 ms sleep after each false result, so a
        // slow check delays init by at most about 1.5 s. An exception skips the sleep and moves
        // straight to the next attempt.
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
        // Every one of the five soInfoCheck attempts may fail or throw, and this still reports
        // success, so the failure branch in init is reached only when the bridge is null.
        return true;
    }


    final boolean hasValidMac() {
        String uniqueMac = MacUtil.getUniqueMac(mContext);
        // A MAC is valid only if it is non-empty and is neither 02:00:00:00:00:00 nor all zeros.
        // Android returns 02:00:00:00:00:00 when the real hardware address is hidden from apps.
        boolean hasValidMac = !TextUtils.isEmpty(uniqueMac) && !"02:00:00:00:00:00".equals(uniqueMac) && !"00:00:00:00:00:00".equals(uniqueMac);
        if (!hasValidMac) {
            SinkLog.i(TAG, "hasValidMac, has no valid mac " + uniqueMac);
        }
        return hasValidMac;
    }

    final void initWithValidMac() {
        // This can be reached from the delayed MAC check, so it returns early if init has not set
        // a context.
        if (mContext == null) {
            SinkLog.i(TAG, "initWithValidMac ignore");
            return;
        }
        SinkLog.i(TAG, "initWithValidMac");
        // The UID and HID are refreshed before the data report module is set up and copies them,
        // and before auth and config sync run with them.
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

    public void setPath(Context ctx, String callBackClass) {
        setPath(ctx, callBackClass, null);
    }

    public void setPath(Context ctx, String callBackClass, String pubPath) {
        setPath(ctx, callBackClass, pubPath, 0);
    }

    @Override
    public void setPath(Context ctx, String callBackClass, String pubPath, int type) {
        mContext = ctx;
        ContextPath.init(ctx);
        Preference.initPreference(mContext);
        // The so type is stored only when it is 0 or 1. Other values keep the previous session
        // setting.
        if (type == 0 || type == 1) {
            Session.getInstance().setSoType(type);
        }
        SinkLog.i(TAG, "liblelink commit id bu:412e731e5862cef997d93170552c712f853d32a8");
        // The native library is loaded here, so setPath has to run before init, whose checkSo
        // calls into the bridge.
        LelinkSoLoader.loadSo(callBackClass, pubPath, mContext);
        BuildConfig.sBUVersion = Session.sBUVersion;
        // sBUVersionName is assigned only if ApiSupport finds that field on BuildConfig, so
        // BuildConfig classes without it are left unchanged.
        if (ApiSupport.findFiledByName(BuildConfig.class, "sBUVersionName", ApiSupport.TYPE_STRING)) {
            BuildConfig.sBUVersionName = AppIdHelper.getVersionName();
        }
    }


    @Override
    public Object setOption(int option, Object... val) {
        // Every option needs at least one value, even options such as 65666 that only read data.
        // Those calls still return -1 when no value is passed.
        if (val == null || val.length <= 0) {
            SinkLog.w(TAG, "setOption " + Utils.option(option) + " invalid values");
            return -1;
        }

        // Option 65555 is handled before the bridge check, so the server listener can still be set
        // after the so check fails.
        if (option == 65555) {
            return setServerListener(val);
        }

        if (mBridge == null) {
            SinkLog.w(TAG, "setOption return mBridge is null");
            return -1;
        }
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
                return OptionSetter.setLocalExtendedOption(val);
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
                return OptionSetter.setExtendedOption(val);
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
            // Option 65666 returns the session UID instead of a status code.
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
            // Any code not listed here goes to setPrivateOption.
            default: {
                return setPrivateOption(option, val);
            }
        }
    }

    private int setCallbackErrorImmediaty(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setCallbackErrorImmediaty, values is Invalid");
            return -1;
        }
        // Only 0 and 1 are stored. A missing value, a value of another type, or any other number
        // returns -1.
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
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setStandByDid, values is Invalid");
            return -1;
        }
        Object value = val[0];
        SinkLog.i(TAG, "setStandByDid " + value);
        // The ID must be an alphanumeric String of 5 to 32 characters. Anything else leaves the
        // stored value unchanged and returns -1.
        if (value == null || !(value instanceof String) || !Utils.isAlphanumeric((String) value) || ((String) value).length() < 5 || ((String) value).length() > 32) {
            SinkLog.i(TAG, "setStandByDid " + (value instanceof String && Utils.isAlphanumeric((String) value)));
            return -1;
        } else {
            Preference.getInstance().putString("key_standby_did", value.toString());
            return 0;
        }
    }

    private int setHotelConfig(Object[] val) {
        // val[0] is read without a length check. setOption has already rejected empty arrays
        // before calling this.
        SinkLog.i(TAG, "OPTION_HOTEL_CONFIG value:" + val[0]);
        Object value = val[0];
        if (value instanceof HotelConfigBean) {
            HotelDirectionRightsManager.getInstance().setHotelConfig((HotelConfigBean) value);
            return 0;
        }
        return -1;
    }


    public int setCustomUserId(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setCustomUserId, values is Invalid");
            return -1;
        }
        Object value = val[0];
        SinkLog.i(TAG, "setCustomUserId " + value);
        // Any String is stored, including an empty one. null and other types return -1.
        if (value == null || !(value instanceof String)) {
            return -1;
        } else {
            Preference.getInstance().putString("key_custom_user_id", value.toString());
            return 0;
        }
    }


    public int setServerInfoListener(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setServerInfoListener, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setServerInfoListener");
        Object value = val[0];
        // A value that is not an IServerInfoListener returns -1 and keeps any listener set
        // earlier.
        if (value instanceof IServerInfoListener) {
            mSession.mIServerInfoListener = (IServerInfoListener) value;
            return 0;
        }
        return -1;
    }

    public int setAppVipBuyControl(Object... val) {
        if (val == null || val.length < 1) {
            SinkLog.w(TAG, "setAppVipBuyControl, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setAppVipBuyControl");
        // The result is stored even when val[0] does not convert to the interface type, so passing
        // a mismatched value can replace an existing control. The call always returns 0.
        IAppVipBuyControl value = getObjValue(val[0], IAppVipBuyControl.class);
        Session.getInstance().mAppVipBuyControl = value;

        return 0;
    }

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

    public int getPlayEndSwitch() {
        // When the switch has never been set, it reads as 1.
        return Preference.getInstance().getInt("key_play_end_recommendSwitch",1);
    }




}
