/*
 * Public entry point of the receiving-side SDK: each named method turns its call into an integer
 * option or action key plus arguments and hands them to setOption, getOption or performAction.
 * Those three methods forward to impl, a LelinkCastWrapper built by initSDK or by the deprecated
 * constructors. Until impl exists, every call only logs and returns -1. So initSDK must come
 * first. A SinkTransceiver made by getTransceiver shares the same impl, and initSDK hands it the
 * impl if the transceiver was created earlier. Getters unwrap the returned Object by instanceof
 * and fall back to null or -1.
 */
package com.hpplay.sdk.sink.api;

import android.content.Context;

import com.hpplay.sdk.sink.business.LelinkCastWrapper;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IPublicConnectListener;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.IServerInfoListener;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.IWrStateCallback;
import com.hpplay.sdk.sink.feature.PlayerconfigSetting;
import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.IWRPassCallback;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.transceiver.SinkTransceiver;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.APIPreference;
import com.hpplay.sdk.sink.util.SinkLog;

public class LelinkCast implements IAPI {
    /**
     * Log tag used by every warning and info line written from this class.
     */
    private final String TAG = "LelinkCast";
    /**
     * Shared instance built lazily by getInstance through the no-argument constructor, so it
     * starts with no impl.
     */
    private static LelinkCast sInstance;
    /**
     * Created on demand by getTransceiver; initSDK passes impl to it when the transceiver already
     * exists.
     */
    private SinkTransceiver mTransceiver;
    /**
     * Backend that receives every forwarded key; null until initSDK or a deprecated constructor
     * builds it.
     */
    private IAPI impl;

    /**
     * Leaves impl null, so an instance made this way answers every call with -1 until initSDK
     * runs.
     */
    public LelinkCast() {
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     * @param appSecret
     * @see #LelinkCast()
     * @see #getInstance()
     * @see #initSDK(Context, String, String)
     * @see #initSDK(Context, String, String, String)
     * @deprecated
     */
    @Deprecated
    public LelinkCast(Context context, String appId, String appKey, String appSecret) {
        // Wraps the application context rather than the passed one, so the wrapper does not keep a
        // shorter-lived context alive.
        impl = new LelinkCastWrapper(context.getApplicationContext(), appId, appKey, appSecret);
        // Runs right after the wrapper is built, in the same order initSDK uses.
        APIFileUtil.initOAMap();
    }

    /**
     * Returns one instance per process, created on the first call while holding the class lock.
     */
    public static LelinkCast getInstance() {
        synchronized (LelinkCast.class) {
            synchronized (LelinkCast.class) {
                if (sInstance == null) {
                    sInstance = new LelinkCast();
                }
            }
            return sInstance;
        }
    }

    public void initSDK(Context context, String appId, String appKey) {
        // Same as the four-argument form with a null appSecret.
        initSDK(context, appId, appKey, null);
    }

    public void initSDK(Context context, String appId, String appKey, String appSecret) {
        // Only the first successful initialisation takes effect; later calls, even with other
        // credentials, leave the existing impl untouched.
        if (impl == null) {
            impl = new LelinkCastWrapper(context.getApplicationContext(), appId, appKey, appSecret);
            APIFileUtil.initOAMap();
            // Covers getTransceiver having run before initSDK, when the transceiver was given a
            // null impl.
            if (mTransceiver != null) {
                mTransceiver.setImpl(impl);
            }
        }
    }

    /**
     * init sdk by bean
     *
     * @param context
     * @param bean
     */
    public void initSDK(Context context, InitBean bean) {
        // A null bean leaves impl null, so every later setter, getter and action still returns -1.
        if (bean == null) {
            SinkLog.w(TAG, "initSDK fail, bean is null");
            return;
        }
        // Same single-initialisation guard as the credential form, so mixing both forms keeps
        // whichever ran first.
        if (impl == null) {
            impl = new LelinkCastWrapper(context.getApplicationContext(), bean);
            APIFileUtil.initOAMap();
            if (mTransceiver != null) {
                mTransceiver.setImpl(impl);
            }
        }
    }

    @Deprecated
    public LelinkCast(Context context, String appId, String appKey) {
        // Chains to the four-argument deprecated constructor with a null appSecret.
        this(context, appId, appKey, null);
    }


    /**
     * 设置接收端名称
     *
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        // Stored as an option; changeDeviceName sends the new name through performAction instead.
        setOption(65536, deviceName);
    }

    public void setDLNAAliasName(int enable) {
        setOption(393251, enable);
    }

    /**
     * 设置验证码
     *
     * @param authMode 0:无需配对码
     *                 1:投屏时需输入配对码
     * @param authCode 固定配对码
     */
    public void setAuthMode(int authMode, String authCode) {
        // Mode and code travel as two values under one key; changeAuthMode uses an action key for
        // the same pair.
        setOption(65544, authMode, authCode);
    }


    /**
     * 设置动态设置配对码回调
     */
    public void setAuthCodeCallback(IAuthCodeCallback e) {
        setOption(65586, e);
    }

    public void setPublishPreferIPType(int prefer) {
        setOption(65588, prefer);
    }

    public void setDeviceType(int type) {
        setOption(65606, type);
    }

    public void enableLelinkFP2(int fb) {
        setOption(65624, fb);
    }

    public void enableSonicPublish(int enable, int second) {
        // Both the switch and the seconds value are passed together as varargs under one key.
        setOption(65620, enable, second);
    }

    public void enableBLEPublish(int enable) {
        setOption(65621, enable);
    }

    /**
     * Listen BLE advertise startup status, which is valid only after the BLE protocol is turned on.
     */
    public void setBLEPublishListener(BleAdvertiseListener listener) {
        setOption(65560, listener);
    }

    //value 1:开启  0：关闭
    public void enableBLEBrowser(int value) {
        setOption(65622, value);
    }

    //TV服务启动超时
    public void setSeverTimeout(int seconds) {
        setOption(393298, seconds);
    }

    //网络连接监听回调
    public void setNetConfig(IServerConfig iServerConfig) {
        setOption(393300, iServerConfig);
    }

    /**
     * @param listener 服务端回调监听
     */
    public void setServerListener(IServerListener listener) {
        setOption(65555, listener);
    }

    /*
     * 获取二维码监听
     * */
    public void setQRListener(IQRListener iqrListener) {
        setOption(65557, iqrListener);
    }

    /*
     * 获取二维码监听
     * */
    public void setMiniProgramQRListener(IMiniProgramQRListener iqrListener) {
        setOption(65590, iqrListener);
    }

    /*
     * 透传数据
     * */
    public void sendPassData(PassBean bean) {
        performAction(24580, bean);
    }

    /**
     * Optional, the data callback interface provided to the developer by the SDK
     *
     * @param iPassCallback
     */
    public void setPassCallback(IPassCallback iPassCallback) {
        setOption(393252, iPassCallback);
    }

    /**
     * 球机WebRTC云投屏回调
     *
     * @param iCloudMirrorCallback
     */
    public void setCloudMirrorCallback(ICloudMirrorCallback iCloudMirrorCallback) {
        setOption(65650, iCloudMirrorCallback);
    }

    /**
     * 球机透传回调
     *
     * @param iCloudMirrorCallback
     */
    public void setWRPassCallback(IWRPassCallback iCloudMirrorCallback) {
        setOption(65648, iCloudMirrorCallback);
    }

    /**
     * 球机断联回调
     *
     * @param iWrCallback
     */
    public void setWrSwitchCallback(IWrStateCallback iWrCallback) {
        setOption(65651, iWrCallback);
    }

    /**
     * 此方法已过期，请调用{@link #showHarassMenu(int)}
     *
     * @param isHarassMenu
     */
    @Deprecated
    public void showHarassmenu(int isHarassMenu) {
        // Same key as showHarassMenu, so both methods behave identically.
        setOption(393271, isHarassMenu);
    }

    /**
     * Whether to display the sound bar setting menu item, 1 to display, 0 not to display
     *
     * @param isHarassMenu 1:显示    0:不显示
     */
    public void showHarassMenu(int isHarassMenu) {
        setOption(393271, isHarassMenu);
    }

    /**
     * Whether to display the volume adjustment menu item during mirroring, 1 to
     * display, 0 not to display
     *
     * @param isVolumeMenu
     */
    public void showMirrorDisplayMenu(int isVolumeMenu) {
        setOption(65634, isVolumeMenu);
    }

    /**
     * Whether to enable the player to display the screen rotation angle, 0 or
     * 180 degrees are allowed to rotate, other angles appear black, 1 is on, 0 is off
     *
     * @param enable 1:开启    0:关闭
     */
    public void enablePlayerAngleRotate(int enable) {
        setOption(65561, enable);
    }


    /**
     * 此方法已过期，请调用{@link #setSSDPFreq(int)}
     *
     * @param freq
     */
    @Deprecated
    public void setSsdpFreq(int freq) {
        // Same key as setSSDPFreq; the two spellings are interchangeable.
        setOption(393280, freq);
    }

    /**
     * Set the SSDP broadcast frequency
     *
     * @param freq
     */
    public void setSSDPFreq(int freq) {
        setOption(393280, freq);
    }

    public void setVolumeCallback(IVolumeCallback iVolumeCallback) {
        setOption(393281, iVolumeCallback);
    }

    /***
     * 启动Server服务
     */
    public void startServer() {
        performAction(4098);
    }

    /**
     * 停止Server服务
     */
    public void stopServer() {
        performAction(4099);
    }

    /**
     * 销毁Server服务
     */
    public void destroyServer() {
        performAction(8210);
    }

    /**
     * 修改TV名称
     *
     * @param deviceName
     */
    public void changeDeviceName(String deviceName) {
        performAction(4100, deviceName);
    }

    /**
     * 修改验证码
     *
     * @param authMode 0:无需配对码
     *                 1:投屏时需输入配对码
     * @param authCode 固定的配对码
     */
    public void changeAuthMode(int authMode, String authCode) {
        // Action counterpart of setAuthMode, carrying the same two values in the same order.
        performAction(4101, authMode, authCode);
    }

    /**
     * <p>设置抢投功能</p>
     *
     * @param isPreempt 开启/关闭抢投机制
     * @param isTouping 抢投成功/失败之后是否继续投屏 开启时，抢投成功后继续投屏；关闭时，抢投成功后停止当前投屏，抢投失败后继续投屏
     */
    public void setPreemptModel(int isPreempt, int isTouping) {
        // Both flags are forwarded as a pair under one option key.
        setOption(65543, isPreempt, isTouping);
    }

    /**
     * 唤起内置抢投弹窗界面
     *
     * @param type
     */
    public void showPreemptDeviceList(int type) {
        performAction(8198, type);
    }

    /**
     * 获取服务信息
     *
     * @return
     */
    public ServerInfo getServerInfo() {
        // Passes ServerInfo.class as an extra value alongside the key.
        Object obj = getOption(65559, ServerInfo.class);
        // Anything that is not a ServerInfo, including the -1 returned when impl is missing,
        // becomes null.
        return obj != null && (obj instanceof ServerInfo) ? (ServerInfo) obj : null;
    }

    /**
     * 播放页面显示模式设置 Scal 默认模式，等比拉伸
     * Fill 铺满屏幕
     * Original 保持原样，不拉伸
     *
     * @param windowsMode
     */
    public void setDisplayMode(int windowsMode) {
        setOption(65542, windowsMode);
    }

    /**
     * 播放暂停时是否显示视频的进度，1为显示 0为隐藏
     *
     * @param showProgressWhenPaused
     */
    public void showProgressWhenPaused(int showProgressWhenPaused) {
        setOption(65617, showProgressWhenPaused);
    }

    public void disableAutoDismissMenu(int autoDismissMenu) {
        setOption(65619, autoDismissMenu);
    }

    public void enableMusicUI(int enableMusicUI) {
        setOption(393239, enableMusicUI);
    }

    public void showMenu(int isShowMenu) {
        setOption(393250, isShowMenu);
    }

    public void showLoading(int isShowLoading) {
        setOption(393301, isShowLoading);
    }

    public void setLoadingImage(String imageUrl, int res) {
        // The image URL and the int resource go out together as two values of one option.
        setOption(393353, imageUrl, res);
    }

    public void exitCastPlayer() {
        performAction(24578);
    }

    public void checkPinCode() {
        performAction(8212);
    }

    public IActiveControl getPlayerControl() {
        Object obj = getOption(65558);
        // Returns null unless the backend hands back an IActiveControl; with no impl the -1
        // Integer fails the check.
        return obj != null && (obj instanceof IActiveControl) ? (IActiveControl) obj : null;
    }

    public int getWrSwitch() {
        Object state = getOption(65569);
        // With no impl, getOption returns the Integer -1, which passes the instanceof test and is
        // returned as -1 as well.
        return state != null && (state instanceof Integer) ? (Integer) state : -1;
    }

    public void showFps(boolean show) {
        setOption(65540, show);
    }

    public void setMaxFps(int maxFPS) {
        setOption(65539, maxFPS);
    }

    /**
     * Setting up the image stream size
     *
     * @param value <item>StreamMirror</item> <!--底层采屏-->
     *              <item>PropLowDefinition</item> <!--标清-->
     *              <item>PropHighDefinition</item> <!--高清-->
     *              <item>PropSuperDefinition</item> <!--超清-->
     *              <item>PropAutoAdaptation</item> <!--自适应-->
     *              <item>PropLowAutoAdaptation</item> <!--低延时自适应-->
     *              <item>PropWlanYuvSend</item> <!--integrate WlanYuvSend to control-->
     */
    public void setMirrorResolution(String value) {
        setOption(65537, value);
    }

    /**
     * 设置投屏使用的渲染View
     *
     * @param type
     */
    public void setMirrorSurfaceType(int type) {
        setOption(65585, type);
    }

    /**
     * 投屏使用软解还是硬解(镜像 video cast 底层采集（底层采屏投屏）)
     * 0:默认(软解) 1：硬解 -1:系统机型推荐 注：该OPTION如果在开始投屏（底层采屏投屏，video cast）之后设置，需要结束当前投屏再重新投屏
     */
    public void setMirrorDecoder(int type) {
        setOption(65587, type);
    }

    /**
     * 镜像播放时，是否需要音画同步，1：同步，0：不同步 默认情况下是打开的
     */
    public void setMirrorSync(int isOpen) {
        setOption(65601, isOpen);
    }

    /**
     * 镜像播放时，是否需要平滑模式，0：不平滑，1：平滑 默认情况下是不平滑的 注：底层采屏投屏有效，planB 有效
     */
    public void setMirrorSmoothMode(int isEnter) {
        setOption(65632, isEnter);
    }

    /**
     * 镜像旋转横竖屏是否重置渲染
     */
    public void resetPlayerWhenMirrorRotate(int isReset) {
        setOption(65553, isReset);
    }

    /**
     * 镜像是否开启检测
     */
    public void enableMirrorMonitor(int isEnable) {
        setOption(65607, isEnable);
    }

    public void setMirrorTransportDelayListener(IMirrorTransportDelayListener listener) {
        setOption(65608, listener);
    }

    /**
     * 视频播放组件选择
     *
     * @param type
     */
    public void choosePlayer(int type) {
        setOption(65584, type);
    }

    public void setVideoSurfaceType(int type) {
        setOption(65600, type);
    }

    /**
     * 是否开启视频播放重试
     *
     * @param isRetry
     */
    public void enableRetryVideoPlayer(int isRetry) {
        setOption(65602, isRetry);
    }

    public void enableVideoHevc(int isOpen) {
        setOption(65603, isOpen);
    }

    public void setLelinkFPAssistant(int type) {
        setOption(65592, type);
    }

    public void setLanguage(int type) {
        setOption(65545, type);
    }

    public void showDetailCastInfo(int type) {
        // Writes the same key that getServerInfo reads.
        setOption(65559, type);
    }

    public void setAdjustVolumeType(int type) {
        setOption(65589, type);
    }

    /**
     * Show mirror sourceapp
     */
    public void showMirrorSourceInfo(int isShowSourceInfo) {
        setOption(65591, isShowSourceInfo);
    }

    /**
     * When the camera is used for projection, the capture address corresponding
     * to the diskpath of the photo is used by the application to respond to
     * subsequent calls. After the user takes a photo, the projection ends, or
     * the SDK continues to call.
     *
     * @param savePath
     */
    public void setPhotoSavePath(String savePath) {
        setOption(65604, savePath);
    }


    /* 服务协议 */
    public void applyServiceAgreement(int isServiceAgreement) {
        setOption(65605, isServiceAgreement);
    }

    public void setActivityClearEnterAnimation(IActivityClearAnimationListener mIActivityClearAnimationListener) {
        setOption(65618, mIActivityClearAnimationListener);
    }

    /**
     * Collect SDK logs and upload them to the server.
     */
    public void setLogCollectSwitch(int open) {
        setOption(65593, open);
    }


    /**
     * Upload log information to server
     *
     * @param bean log params {@link UploadLogBean}
     */
    public void uploadLog(UploadLogBean bean) {
        performAction(8208, bean);
    }

    public void setMultiMirrorMode(int multiMirror) {
        setOption(65625, multiMirror);
    }

    public String getBuPath(Context context) {
        // Reads preferences directly with the given context, so it works even before initSDK.
        return APIPreference.getInstance(context).getBuPath();
    }

    public String getLibSearchPath(Context context) {
        // Like getBuPath, bypasses impl and reads from APIPreference.
        return APIPreference.getInstance(context).getLibSearchPath();
    }

    public void setFpsListener(IFpsListener listener) {
        setOption(393270, listener);
    }

    public void setPlayerCallback(IMediaPlayerCallback iMediaPlayerCallback) {
        setOption(393473, iMediaPlayerCallback);
    }

    public void setPlayerconfigSetting(PlayerconfigSetting playerconfigSetting) {
        setOption(65649, playerconfigSetting);
    }

    public void setRTCProtocol(int protocol) {
        // Shares its key with getRTCProtocol, which reads the value back.
        setOption(65568, protocol);
    }

    public int getRTCProtocol() {
        Object obj = getOption(65568);
        try {
            if (obj instanceof Integer) {
                // Converts through String and back to int, so an Integer 2 yields 2; any exception
                // is logged and the method falls through to -1.
                return Integer.valueOf(String.valueOf(obj));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return -1;
    }

    public void setActivityOrientationStatus(int orientation) {
        setOption(65652, orientation);
    }

    public void enableShowFavoriteWindow(int enable) {
        setOption(65653, enable);
    }

    public void setPublicConnectListener(IPublicConnectListener listener) {
        setOption(65655, listener);
    }

    public void setAudioProtocol(int preferProtocol) {
        setOption(65657, preferProtocol);
    }

    public void setBackExitDirectly(int enable) {
        setOption(65654, enable);
    }

    public void setHttpserverPort(int port) {
        setOption(65656, port);
    }

    public void setPreemptListener(IPreemptListener iPreemptListener) {
        setOption(393369, iPreemptListener);
    }

    public void userPreemptOption(PreemptCastInfo preemptCastInfo) {
        performAction(8213, preemptCastInfo);
    }

    public void setAudiofocus(int audiofocus) {
        setOption(65668, audiofocus);
    }

    public void setLoadingViewState(int type) {
        setOption(65669, type);
    }

    public void setMoveEventStep(int moveEventStep) {
        setOption(65667, moveEventStep);
    }

    public void setMirrorLagState(int openCaton) {
        setOption(65670, openCaton);
    }

    public void setVodListener(IVodListener listener) {
        setOption(65673, listener);
    }

    public void setPlayEndConfigState(int state) {
        // Written under the key that getPlayEndConfigState reads back.
        setOption(65680, state);
    }

    public void setDolbyAudio(int enableDolby) {
        setOption(65685, enableDolby);
    }

    public void setCloseSpeed(int speed) {
        setOption(65686, speed);
    }

    public int getPlayEndConfigState() {
        Object state = getOption(65680);
        // A non-Integer result maps to -1; with no impl the returned -1 is already an Integer and
        // comes back unchanged.
        return state != null && (state instanceof Integer) ? (Integer) state : -1;
    }

    public void vodInit() {
        performAction(8214);
    }

    public void vodBuyRecord(String userId, String adAppInfo) {
        // Both strings are forwarded in order as the action's two values.
        performAction(8215, userId, adAppInfo);
    }

    public void vodVideoStart(int saveRecord) {
        performAction(8216, saveRecord);
    }

    public String getVodRecommendMediaData() {
        Object value = getOption(65682);
        // Any non-String result, such as the -1 from a missing impl, yields null.
        return value != null && (value instanceof String) ? (String) value : null;
    }

    public int getVodType() {
        Object obj = getOption(65683);
        try {
            if (obj instanceof Integer) {
                // Same round trip as getRTCProtocol: only an Integer result is converted,
                // everything else ends at -1.
                return Integer.valueOf(String.valueOf(obj));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return -1;
    }

    public int isSourceSupportMirror2WR(String adCode) {
        // The adCode is forwarded as the lookup value, and only an Integer answer is passed on.
        Object state = getOption(65684, adCode);
        return state != null && (state instanceof Integer) ? (Integer) state : -1;
    }

    public int enableMirror2WR(int enable) {
        // Unlike the other setters, this one reads setOption's return; a missing impl gives the
        // Integer -1, which is returned unchanged.
        Object state = setOption(65681, enable);
        return state != null && (state instanceof Integer) ? (Integer) state : -1;
    }

    public void setServerInfoListener(IServerInfoListener listener) {
        setOption(65793, listener);
    }

    public void setCustomUserId(String userId) {
        setOption(65794, userId);
    }

    public void setStandByDid(String did) {
        setOption(65799, did);
    }

    public void setDMPListener(OnDMPListener listener) {
        // Registers the listener under its own key; the DMP actions below use separate action
        // keys.
        setOption(131073, listener);
    }

    public void startDMPServer() {
        performAction(8193);
    }

    public void stopDMPServer() {
        performAction(8194);
    }

    public void searchDMPDevices() {
        performAction(8195);
    }

    public void browseDMPDeviceDir(DeviceBean bean) {
        performAction(8196, bean);
    }

    public void browseDMPFolder(String path, String deviceId) {
        performAction(8197, path, deviceId);
    }

    /**
     * Synchronized on the instance so concurrent first calls share one transceiver.
     */
    public synchronized SinkTransceiver getTransceiver() {
        if (mTransceiver == null) {
            mTransceiver = new SinkTransceiver();
            // impl may still be null here; initSDK later supplies it through setImpl.
            mTransceiver.setImpl(impl);
        }
        return mTransceiver;
    }

    /**
     * 异常时是否在ErrorListener中立即回调ErrCode
     *
     * @param apply
     */
    public void setCallbackErrorImmediaty(int apply) {
        setOption(65832, apply);
    }

    @Override
    public Object setOption(int key, Object... values) {
        // Returns whatever the backend returns, so callers must check the type themselves.
        if (impl != null) {
            return impl.setOption(key, values);
        } else {
            SinkLog.i(TAG, "invalid impl, should call method initSDK first");
            // The Integer -1 is what the typed getters above unwrap when the SDK is not
            // initialised.
            return -1;
        }
    }

    @Override
    public Object getOption(int key, Object... values) {
        // Extra values, such as a class or a code, pass through unchanged to the backend.
        if (impl != null) {
            return impl.getOption(key, values);
        } else {
            SinkLog.i(TAG, "invalid impl, should call method initSDK first");
            return -1;
        }
    }

    @Override
    public Object performAction(int action, Object... values) {
        // Every start, stop, browse and upload call in this class ends here.
        if (impl != null) {
            return impl.performAction(action, values);
        } else {
            SinkLog.i(TAG, "invalid impl, should call method initSDK first");
            // Actions before initSDK do nothing beyond this log line and return -1.
            return -1;
        }
    }
}
