/*
 * Connects the Java side of a casting receiver to a native library. It assembles the start-up
 * parameters for the native server and forwards player events such as start, pause, stop,
 * position, volume, seek and complete to native calls keyed by session ID. Native callbacks enter
 * through notify and notifyPassThroughData, are cloned and posted to a main-looper Handler, and
 * its callback handles internal business messages before routing player and server events to the
 * Dispatcher, ServerTaskManager and session callbacks. Server state is kept in
 * SessionManager.minDevices, which moves to 1 on a start request, 2 on WHAT_SERVER_STARTED, 3 on
 * stopServer and 0 on WHAT_SERVER_STOPED. Most entry points return early when
 * LelinkLibLoader.sLoaded is false, and the static helpers reach the live instance through
 * BridgeContext.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncRunnableListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean.DataEntity.DlnaConfigEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.cloud.BusinessConfigManager;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.ReverseControlConfig;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonBuilder;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean.EventMessage;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptResult;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlManager;
import com.hpplay.sdk.sink.service.LelinkLibLoader;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.sdk.sink.util.CastUtil;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.KeyScrollHelper;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.OutParametersUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ServerPortUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements IActiveControl so the player layer can report playback through session-keyed calls.
 * Each such call first turns the caller's key into a session ID, and protocols served outside the
 * native library are either routed to their own client or dropped before any native call.
 */
public class Bridge implements IActiveControl {
    private static final String TAG = "Bridge";

    /**
     * Used when no playlist item is known. start, pause and stopNative put this in place of a null
     * or empty dramaID before calling native code, so the native side always gets a non-empty
     * drama ID.
     */
    private static final String DEFAULT_DRAMA_ID = "0";

    /**
     * 底层回调消息类型
     */
    public static final int WHAT_UNKNOWN = -1;
    /**
     * The WHAT_* values below 10000 are the codes carried in OutParameters.what by notify, and
     * they double as Handler message codes. mCallback switches on them, and any code it does not
     * list ends in the "wrong info" warning.
     */
    public static final int WHAT_CONTROL_PLAYED = 101;
    public static final int WHAT_CONTROL_PAUSED = 102;
    public static final int WHAT_CONTROL_STOPPED = 103;
    public static final int WHAT_CONTROL_SEEKTO = 104;
    public static final int WHAT_CONTROL_GETDURATION = 105;
    public static final int WHAT_CONTROL_GETCURRENTPOSITION = 106;
    public static final int WHAT_CONTROL_SETVOLUME = 107;
    public static final int WHAT_CONTROL_SELECTAUDIOTRACK = 108;
    /**
     * Server lifecycle codes. WHAT_SERVER_STARTED sets minDevices to 2 and publishes the server
     * info, WHAT_SERVER_STOPED sets it to 0, and WHAT_SERVER_ERROR and WHAT_PORT_ERROR are passed
     * to ServerTaskManager.onError with the service ID found by findServiceID.
     */
    public static final int WHAT_SERVER_STARTED = 201;
    public static final int WHAT_SERVER_STOPED = 202;
    public static final int WHAT_SERVER_CAST = 203;
    public static final int WHAT_SERVER_ERROR = 204;
    public static final int WHAT_SERVER_INFO = 205;
    public static final int WHAT_PORT_ERROR = 206;
    public static final int WHAT_DLNA_DEC = 207;
    public static final int WHAT_EVENT_REPORT = 301;
    public static final int WHAT_MEDIA_ASSETS = 302;
    public static final int WHAT_LELINK_FP_ALBUM_URL = 303;
    public static final int WHAT_CONNECT_REPORT = 400;
    public static final int WHAT_DISCONNECT_REPORT = 401;
    public static final int WHAT_AUTHCODE_START = 500;
    public static final int WHAT_AUTHCODE_STOP = 501;
    public static final int WHAT_CONTROL_CLEARLIST = 601;
    public static final int WHAT_CONTROL_PLAYPREV = 602;
    public static final int WHAT_CONTROL_PLAYNEXT = 603;
    public static final int WHAT_CONTROL_ASSIGN = 604;
    public static final int WHAT_CONTROL_APPENDLIST = 605;

    /**
     * 专门用于透传数据
     */
    public static final int WHAT_PASS_THROUGH = 10000;
    /**
     * 提示有黑名单用户连接
     */
    public static final int WHAT_TIP_BLACK_USER = 10001;
    /**
     * 专门用于发送弹出文字的Toast
     */
    public static final int WHAT_TOAST = 10002;

    /**
     * 超时没有新的推送，自动停止连接
     */
    public static final int WHAT_STOP_CAST_TIMEOUT = 10003;
    /**
     * 临时禁止抢占的消息
     */
    public static final int WHAT_TIP_TEMP_RESTRICT = 10004;

    /**
     * 彻底停止UI的消息
     */
    public static final int WHAT_STOP_UI = 10005;

    /**
     * StopEvent原因定义
     */
    // 停止全部
    public static final int STOP_ALL = 0;
    // 停止Mirror/Audio/Player
    public static final int STOP_REMOTE_PLAYER = 1;
    // 停止Socket
    public static final int STOP_SOCKET = 2;
    // 遥控端强制停止
    public static final int STOP_REMOTE_CONTROLLER_FORCE_STOP = 3;
    // 用户退出
    public static final int STOP_USER_EXIT = 4;
    // 停止服务
    public static final int STOP_SERVER = 5;

    /**
     * PlayerStatus 播放状态
     */
    public static final int PLAYER_STATUS_IDLE = 0;
    public static final int PLAYER_STATUS_ALIVE = 1;

    /**
     * Connect 设备类型定义
     */
    // 未知设备
    public static final int DEVICE_UNKNOWN = 200;
    // 安卓设备
    public static final int DEVICE_ANDROID = 100;
    // iOS设备
    public static final int DEVICE_IOS = 101;
    // Mac设备
    public static final int DEVICE_MAC = 102;
    // PC设备
    public static final int DEVICE_PC = 103;
    // H5 设备
    public static final int DEVICE_H5 = 104;
    // 视窗手机 设备
    public static final int DEVICE_WINPHONE = 105;
    // linux 设备
    public static final int DEVICE_LINUX = 106;

    /**
     * 停止原因定义
     */
    public static final int STOP_REASON_NORMAL = 1;
    public static final int STOP_REASON_TIMEOUT = 2;
    public static final int STOP_REASON_ERROR = 3;
    /**
     * processWhatControlStop compares out.stopReason against these values. Only FORCE_CLOSE_ALL
     * and FORCE_CLOSE_MIRROR lead to forceStopAll, and the other reasons go straight on to the
     * normal stop handling.
     */
    public static final int STOP_REASON_FORCE_CLOSE_ALL = 100;
    public static final int STOP_REASON_FORCE_CLOSE_MIRROR = 101;
    public static final int STOP_REASON_FORCE_CLOSE_AUDIO = 102;
    public static final int STOP_REASON_FORCE_CLOSE_VIDEO = 103;
    public static final int STOP_REASON_FORCE_CLOSE_PHOTO = 104;

    /**
     * 设备名称最大字节长度
     */
    public static final int DEVICE_NAME_MAX_LEN = 48;

    /**
     * 授权码模式
     */
    public static final int AUTH_MODE_FREE = 0;
    /**
     * assembleInParameters sends the stored password to native code only when the auth mode equals
     * this value. In every other mode the password field is set to null.
     */
    public static final int AUTH_MODE_FIXED = 1;
    public static final int AUTH_MODE_RANDOM = 2;

    /**
     * 认证模式
     */
    // 不认证
    public static final int PERMISSION_MODE_FREE = 0;
    // 认证presn
    public static final int PERMISSION_MODE_PRESN = 1;
    // 认证sn
    public static final int PERMISSION_MODE_SN = 2;
    // 认证ip
    public static final int PERMISSION_MODE_IP = 3;

    public static final int PREEMPT_MODE_FREE = 0;
    /**
     * isLocalUserDenied returns 2 when the preempt check reports code 453 and the preempt mode
     * equals this value.
     */
    public static final int PREEMPT_MODE_RESTRICTED = 1;// 禁止抢占

    /**
     * 服务状态定义
     */
    public static final int SERVER_IDLE = 0;
    /**
     * These four values match what SessionManager.minDevices holds. changeDeviceName,
     * changeAuthMode and changeTeleControlPort refuse to run unless the state is SERVER_STARTED.
     */
    public static final int SERVER_STARTING = 1;
    public static final int SERVER_STARTED = 2;
    public static final int SERVER_STOPPING = 3;

    /**
     * Connect 协议类型定义
     */
    public static final int PROTOCOL_UNKNOWN = 1;
    /**
     * The NET_CAST, NET_YIM, NET_DING and USB protocols mark sessions that the native library does
     * not serve. Session methods either hand them to PublicCastClient or the matching entrance
     * class, or return without a native call.
     */
    public static final int PROTOCOL_LELINK_FP = 2;
    public static final int PROTOCOL_LELINK = 3;
    public static final int PROTOCOL_AIRPARROT = 4;
    public static final int PROTOCOL_DLNA = 5;
    public static final int PROTOCOL_LELINK2 = 6;
    public static final int PROTOCOL_ANDLINK = 7;
    public static final int PROTOCOL_USB = 102;
    public static final int PROTOCOL_DMP = 101;
    public static final int PROTOCOL_NET_CAST = 100;
    public static final int PROTOCOL_NET_YIM = 103;
    public static final int PROTOCOL_NET_DING = 104;

    /**
     * @brief Connect 端口类型定义
     */
    public static final int PORT_PIN = -1;
    /**
     * assembleInParameters picks the port. PORT_DING is chosen when the Ding model is on or the
     * saved port already equals it, then PORT_PIN when a pin mode is set, and otherwise the saved
     * port or PORT_RANDOM when the saved port is not positive.
     */
    public static final int PORT_RANDOM = 0;
    public static final int PORT_DING = 52245;

    /**
     * Connect 推送信息类型定义
     */
    public static final int INFO_TYPE_VERSION = 0;
    public static final int INFO_TYPE_COMMITID = 1;

    /**
     * 发布信息类型定义
     */
    public static final int PUBLISH_INFO_LELINKFP = 0;
    /**
     * processWhatServerStarted passes each of these to _getPublishInfo and stores each non-empty
     * result in its own preference.
     */
    public static final int PUBLISH_INFO_RAOP = 1;
    public static final int PUBLISH_INFO_LELINK = 2;

    /**
     * @brief setVolume 信息类型定义
     */
    public static final int VOLUME_LOWER = -10000;
    public static final int VOLUME_RAISE = 10000;
    public static final int VOLUME_SET_MUTE = -1000;
    public static final int VOLUME_RESUME_MUTE = 1000;

    /**
     * Connect 返回状态类型定义
     */
    public static final int CAST_READY = 200;
    /**
     * checkCastReady maps the cast-ready callback's status to this value or
     * CAST_BADREQUEST_UNSTARNDARD, and maps every other status to CAST_READY.
     */
    public static final int CAST_OCCUPIED = 453;
    public static final int CAST_BADREQUEST_UNSTARNDARD = 10000;

    /**
     * Connect 音频类型定义
     */
    public static final int AUDIO_ALAC = 1;
    public static final int AUDIO_AAC_ELD = 2;

    public static final int TYPE_INSIDE = 1;
    public static final int TYPE_OUTSIDE = 2;
    /**
     * 忽略videoType
     */
    public static final int TYPE_IGNORE = 3;
    /**
     * B站视频链接
     */
    public static final int TYPE_BILI_VIDEO = 4;

    /**
     * 推流类型定义
     */
    public static final int CASTTYPE_URL = 1;
    /**
     * stopMirrorAudio and the lelink branch of stop compare castType with CASTTYPE_MIRROR to
     * decide whether a paired audio session or a player-only stop applies.
     */
    public static final int CASTTYPE_MIRROR = 2;

    /**
     * Connect 媒体文件类型定义
     */
    public static final int MIMETYPE_UNKNOWN = 0;
    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_SLIDE = 104;
    public static final int MIMETYPE_FOLDER = 105;

    /**
     * @brief setPosition 端口类型定义
     */
    public static final int JUMP_SEEK = 0;
    public static final int JUMP_SWITCH_PLAYER = 1;

    /**
     * @brief 停止当前播放视频的信令
     */
    public static final String STOP_ON_COMPLETE = "0";
    /**
     * realComplete passes one of these strings to PublicCastClient.stop for net-cast sessions, and
     * STOP_ON_PLAY_LIST_COMPLETE also selects native complete flag 1. The net-cast branch of stop
     * passes the literal "1", which is the same value as STOP_ON_REAL_STOP.
     */
    public static final String STOP_ON_REAL_STOP = "1";
    public static final String STOP_ON_PLAY_LIST_COMPLETE = "2";

    /**
     * 停止推送的延时，默认45秒
     */
    public static int DELAY_STOP_CAST = 45 * 1000;

    /**
     * setDispatcher must be called before any native callback arrives. notify, mCallback and
     * processWhatServerCast call this field with no null check, while getPlayerStatus does check
     * it.
     */
    Dispatcher mDispatcher;

    /**
     * Supplies the max and current volume that updateVolume(String) reports to native code.
     */
    private KeyScrollHelper mVolumeControl;

    /**
     * Shared session store. It holds the output-parameter cache used by getOutParameter, the
     * server state in minDevices, the app ID and the auth-code and preempt callbacks.
     */
    SessionManager mSession = SessionManager.getInstance();

    /**
     * One InParameters object is reused for every server start. assembleInParameters fills it in
     * place, and the change* and set* methods update it, so it mirrors what native code was last
     * given. The constructor registers it as service ID 0.
     */
    InParameters mIn;
    ServerTaskManager mServerTaskManager;

    /**
     * Bound to the main looper with mCallback. Every message posted here, including the clone made
     * in notify, is handled on the main thread whichever thread posted it.
     */
    public Handler mHandler;

    /**
     * Counts setCurrentPosition calls so that only every fifth one is logged. setDuration resets
     * it to 0.
     */
    private int mPositionCount = 0;

    private BridgeContext mBridgeContext;

    /**
     * Used only in assembleInParameters to build the two random digits of the fallback MAC.
     */
    private SecureRandom mRandom = new SecureRandom();

    /**
     * The constructor registers this instance in BridgeContext, creates the main-thread handler
     * and loads the stop-cast delay. No native call is made here, and the server is started only
     * by a later startServer call.
     */
    public Bridge(Context ctx) {

        // mContext is static, so every new Bridge replaces the context that static helpers such as
        // isLocalUserDenied and createDeviceName's callers see.
        mContext = ctx;
        mVolumeControl = KeyScrollHelper.getInstance();
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
        mBridgeContext = BridgeContext.getInstance();
        // The static callbacks such as isLocalUserDenied and getPlayerStatus reach the live
        // handler and dispatcher through this reference, so they depend on the most recently
        // constructed Bridge.
        mBridgeContext.bridge = this;

        mIn = new InParameters();
        // mIn is registered as service 0 only when that slot is empty. If an earlier entry exists
        // it stays in the map, and findServiceID then compares callbacks against that older object
        // rather than this mIn.
        InParameters p = mBridgeContext.inParameters.get(0);

        if (p == null) {
            mBridgeContext.inParameters.put(0, mIn);
        }

        mServerTaskManager = ServerTaskManager.getInstance();
        // The preference is in seconds and is turned into milliseconds, so 30 becomes 30000. The
        // field is static, so this replaces the 45000 default for every instance.
        DELAY_STOP_CAST = SinkPreferences.getSockWaitTimeout() * 1000;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * Fills mIn from the MAC, preferences, cloud switches and config, then returns that same
     * object. startServer calls it inside the runnable it hands to AsyncManager, and the native
     * init step reads the result afterwards.
     */
    final InParameters assembleInParameters() {

        SinkLog.i(TAG, "assembleInParameters");

        mIn.mac = DeviceIdUtil.getMacAddress(mContext);
        mIn.packageName = mContext.getPackageName();
        // The MAC lookup is tried a second time. If it is still empty, a placeholder is built from
        // a fixed prefix and two digits from nextInt(9), each in the range 0 to 8.
        if (TextUtils.isEmpty(mIn.mac)) {
            mIn.mac = DeviceIdUtil.getMacAddress(mContext);
            if (TextUtils.isEmpty(mIn.mac)) {
                mIn.mac = "00:00:00:00:00" + mRandom.nextInt(9) + ":"
                        + mRandom.nextInt(9);
            }
        }
        // The device ID is the raw MAC only when MAC-as-ID is on in this app build. Otherwise
        // createDeviceId mixes the MAC with a hash of the package name. The ID is taken from the
        // MAC read above, before the permission block below can replace mIn.mac.
        if (Feature.isMacAsDeviceId() && ConfigControl.isLeboApk) {
            mIn.deviceId = mIn.mac;
        } else {
            mIn.deviceId = createDeviceId(mIn.mac, mIn.packageName);
        }

        // A did type of 4 overrides whichever device ID was chosen above with the MAC of the eth0
        // interface.
        if (4 == SinkPreferences.getDidType()) {
            mIn.deviceId = DeviceIdUtil.getMacByInterface("eth0");
        }

        mIn.ip = SessionManager.getInstance().getLocalIp(mContext);

        mIn.regType = "_leboremote._tcp.";

        mIn.dlna = SwitchManager.getInstance().isDlnaEnabled() ? 1 : 0;
        mIn.lelinkfp = SwitchManager.getInstance().isLelinkFpEnabled() ? 1 : 0;

        // A name already set through setDeviceName or changeDeviceName is kept across restarts.
        // The stored preference is used only when mIn has no name yet.
        if (TextUtils.isEmpty(mIn.deviceName)) {
            mIn.deviceName = SinkPreferences.getDeviceName();
        }

        // With no alias stored, the DLNA name copies the untruncated device name. Both names are
        // then cut to the DEVICE_NAME_MAX_LEN byte budget separately.
        mIn.dlnaName = SinkPreferences.getDlnaNameAlias();
        if (TextUtils.isEmpty(mIn.dlnaName)) {
            SinkLog.i(TAG, "assembleInParameters none alias name use device name: "
                    + mIn.deviceName);
            mIn.dlnaName = mIn.deviceName;
        }

        //限制名称为48字节
        String tmpDeviceName = SinkUtils.truncateToBytes(mIn.deviceName, DEVICE_NAME_MAX_LEN);
        String tmpDlnaNcameAlias = SinkUtils.truncateToBytes(mIn.dlnaName, DEVICE_NAME_MAX_LEN);
        // The truncated value is written back only when it differs, which leaves names already
        // within 48 bytes untouched.
        if (!tmpDeviceName.equals(mIn.deviceName)) {
            mIn.deviceName = tmpDeviceName;
        }
        if (!tmpDlnaNcameAlias.equals(mIn.dlnaName)) {
            mIn.dlnaName = tmpDlnaNcameAlias;
        }

        mIn.fps = SinkPreferences.getMaxFps();
        int[] resolution = SinkPreferences.getMirrorResolution(mContext);
        // The stored resolution is used only when it has exactly two positive values. Otherwise
        // the previous width and height stay, and if those are not positive either, 1920x1080 is
        // used. So a value from setResolution survives a restart only while the stored preference
        // is invalid.
        if ((resolution.length == 2)
                && (resolution[0] > 0) && (resolution[1] > 0)) {
            mIn.width = resolution[0];
            mIn.height = resolution[1];
        }
        if (mIn.width <= 0 || mIn.height <= 0) {
            mIn.width = 1920;
            mIn.height = 1080;
        }

        mIn.broadcastTimeout = Feature.getBroadcastTimeout();

        // The broadcast state is encoded as 1 or 0 from the SwitchManager switch and is rewritten
        // on every assembly.
        if (SwitchManager.getInstance().isBroadcastEnabled()) {
            mIn.broadcastState = 1;
        } else {
            mIn.broadcastState = 0;
        }

        // 打开厂商认证
        if ("xiaomi".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                && BusinessConfigManager.getInstance().getVendorType() != 0) {
            // Vendor authentication is turned on only for one manufacturer string together with a
            // non-zero vendor type. This method never sets the flag back to 0 on the reused mIn.
            mIn.dlnaManufacturer = 1;
        }

        // The DLNA description comes from a JSON config in the session. Each field overrides mIn
        // only when it is non-empty, and a config that does not parse leaves all of them
        // unchanged.
        String dlnaConfig = mSession.getDlnaConfig();
        if (!TextUtils.isEmpty(dlnaConfig)) {
            DlnaConfigEntity dlna = JsonMapper.fromJson(dlnaConfig, DlnaConfigEntity.class);
            if (null != dlna) {
                if (!TextUtils.isEmpty(dlna.cmp)) {
                    mIn.dlnaCompany = dlna.cmp;
                }
                if (!TextUtils.isEmpty(dlna.cmp_url)) {
                    mIn.dlnaCompanyURL = dlna.cmp_url;
                }
                if (!TextUtils.isEmpty(dlna.dv)) {
                    mIn.dlnaDeviceName = dlna.dv;
                }
                if (!TextUtils.isEmpty(dlna.dv_url)) {
                    mIn.dlnaDeviceURL = dlna.dv_url;
                }
                if (!TextUtils.isEmpty(dlna.dv_dec)) {
                    mIn.dlnaDeviceDescribe = dlna.dv_dec;
                }
            }
        }

        String dlnaUUID = SinkPreferences.getDlnaUuid(mContext);
        mIn.dlnaUUID = dlnaUUID;

        mIn.dlnaLelinkSwitch = SwitchManager.getInstance().getDls();

        mIn.authMode = SinkPreferences.getAuthMode();

        // The password is sent only in AUTH_MODE_FIXED. In any other mode it is cleared to null,
        // so a password from an earlier fixed-mode run does not carry over.
        mIn.authPwd = mIn.authMode == 1 ? SinkPreferences.getAuthPwd() : null;

        int mode = SinkPreferences.getPermissionMode();
        // The permission block is skipped when permissions are disabled or the stored mode is 4.
        // checkHpplayDat runs first so that the data file and its backup are in sync before the
        // permission values are read. The joined path is only logged here.
        if (!Feature.isPermissionDisabled() && mode != 4) {
            checkHpplayDat();
            String path = ContextPath.jointPath(
                    ContextPath.getPath("data_file"), "happyplay.dat");
            SinkLog.i(TAG, "path:" + path);
            SinkLog.i(TAG, "mAppId:" + mSession.appId);
            int type = SinkPreferences.getDidType();
            String sn = SinkPreferences.getPermissionSn();
            SinkLog.i(TAG, "mode:" + mode);
            SinkLog.i(TAG, "type:" + type);
            SinkLog.i(TAG, "SN:" + sn);
            SinkLog.i(TAG, "backPath:" + SinkPreferences.getPermissionBackPath());
            mIn.permissionMode = mode;
            // The stored permission DID wins. Only when it is empty is one derived from the did
            // type.
            mIn.permissionDid = SinkPreferences.getPermissionDidData();
            if (TextUtils.isEmpty(mIn.permissionDid)) {
                mIn.permissionDid = DeviceIdUtil.getPermissionDid(mContext, type);
            }
            mIn.permissionPreSN = sn;
            // mIn.mac is replaced by the permission DID. The deviceId above was computed from the
            // real MAC earlier, so in this mode deviceId and mac can come from different sources.
            mIn.mac = DeviceIdUtil.getPermissionDid(mContext, type);
        }

        // broadcastDirection is set to 1 when a direction config exists. This method never sets it
        // back to 0, so on the reused mIn it stays 1 after the first time.
        if ((null != mSession.getBroadcastDirectionConfig())) {
            mIn.broadcastDirection = 1;
            SinkLog.i(TAG, "broadcastDirection");
        }

        if (BusinessConfigManager.getInstance().getVendorType() != 0) {
            mIn.dlnaUPC = SinkPreferences.getDlnaUpc();
        }

        // Any exception from the des-path lookup is swallowed, which leaves desPath at its
        // previous value.
        try {
            if (BusinessConfigManager.getInstance().isDesPathValid()) {
                mIn.desPath = BusinessConfigManager.getInstance().getDesPath();
            }
        } catch (Exception ex) {
        }

        mIn.uid = "" + mSession.getUid();
        mIn.netCastVer = "2.0";
        // The channel string is made of a fixed prefix, the build channel, a fixed number and the
        // build version, joined by hyphens.
        mIn.channel = "LEBO-APK-" + BuildConfig.sAPKChannel + "-60045-" + BuildConfig.sBUVersion;

        mIn.appInfo = SinkPreferences.getAppInfo();
        mIn.mdnsEnable = SinkPreferences.getMdnsEnable();
        int pinMode = SinkPreferences.getPinMode();
        // Port priority example: with the Ding model off, pinMode 1 and a saved port of 8080, the
        // result is PORT_PIN (-1). With pinMode 0 and a saved port of 0, the result is PORT_RANDOM
        // (0). With pinMode 0 and 8080, the result is 8080.
        if (DingEntrance.isEnableDingModel || SinkPreferences.getCastPort() == PORT_DING) {
            mIn.port = PORT_DING;
        } else if (pinMode != 0) {
            mIn.port = PORT_PIN;
        } else {
            int port = SinkPreferences.getCastPort();
            if (port > 0) {
                mIn.port = port;
            } else {
                mIn.port = PORT_RANDOM;
            }
        }
        mIn.serverPorts = ServerPortUtil.getInstance().getServerPorts();
        mIn.domain = DeviceCapability.getDomain(mContext);
        mIn.videoFrameType = SinkPreferences.getVideoFrameType();
        mIn.buildType = AppInfo.getBuildType();
        mIn.appKey = mSession.appId;
        mIn.sockWaitTimeOut = SinkPreferences.getSockWaitTimeout();
        mIn.teleControlPort = SinkPreferences.getTeleControlPort();
        mIn.logBaseState = SinkUtils.getLogPrintLevel();
        mIn.mirrorSyncType = Feature.getMirrorSyncType();
        mIn.lelinkfp2 = SinkPreferences.getLelinkFp2();
        // 投屏数目现在支持3路
        mIn.tunnels = CapabilityUtil.isTunnelSupported() ?
                3 : 0;

        mIn.drainage = FeatureSupport.getDrainage();
        SinkLog.i(TAG, "mIn: " + mIn.toString());

        return mIn;
    }

    /**
     * Reads the version through getLelinkSoInfo and compares it with a fixed expected string. An
     * empty result, which comes back when the library is not loaded or the native call threw,
     * gives false and an error log.
     */
    public boolean soInfoCheck() {
        String version = getLelinkSoInfo(INFO_TYPE_VERSION);
        boolean result = false;
        if (!TextUtils.isEmpty(version) && TextUtils.equals(version, "90333")) {
            result = true;
        } else {
            SinkLog.e(TAG, "soInfoCheck liblelink.so mismatch \n version:" + version + " / "
                    + "90333");
        }
        return result;
    }

    /**
     * The return value reflects only the library-load check, and 0 means the work was queued. The
     * parameters are assembled in the runnable, and the listener then calls native init and start,
     * so the caller gets 0 before the server exists.
     */
    public int startServer() {

        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "startServer ignore so load failed");
            return -1;
        }

        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                mIn = assembleInParameters();
            }
        }, new AsyncRunnableListener() {
            @Override
            public void onRunResult(int result) {
                // Without a local IP the native server is neither initialised nor started, and
                // minDevices keeps its previous value. The failure shows only in the log.
                if (TextUtils.isEmpty(mIn.ip)) {
                    SinkLog.w(TAG, "startServer failed: can not get local ip");
                    return;
                }
                SinkLog.i(TAG, "startServer state: " + SessionManager.getInstance().minDevices);
                // _initServer must take the parameters before _startServer runs. The state is then
                // set to 1 (SERVER_STARTING) and stays there until WHAT_SERVER_STARTED sets it to
                // 2.
                _initServer(mIn);
                _startServer();
                SessionManager.getInstance().minDevices = 1;
            }
        });

        return 0;
    }

    /**
     * Registers an extra service under the caller's id, replacing any earlier entry with the same
     * id, and publishes it natively. Callbacks are mapped back to ids by findServiceID, which
     * matches on deviceName and regType, so two services sharing both resolve to the first match
     * found.
     */
    public int publishService(int id, PublishParameter publishInfo) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "publishService ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "publishService");

        if (publishInfo == null) {
            SinkLog.i(TAG, "ignore publish: " + publishInfo);
            return -1;
        }

        InParameters params = new InParameters();
        params.deviceName = SinkUtils.truncateToBytes(publishInfo.serviceName, DEVICE_NAME_MAX_LEN);
        params.regType = publishInfo.regType;
        params.domain = publishInfo.domain;
        params.host = publishInfo.host;
        params.port = publishInfo.port;
        Map<String, String> extra = publishInfo.txtRecord;
        String[] keys = null;
        String[] values = null;
        int i = 0;
        // The TXT record is flattened into two parallel arrays in which keys[i] pairs with
        // values[i], in the map's iteration order. A null map leaves both arrays null, and an
        // empty map gives two empty arrays.
        if (extra != null) {
            keys = new String[extra.size()];
            values = new String[extra.size()];
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
        }
        params.txtKeys = keys;
        params.txtValues = values;

        mBridgeContext.inParameters.put(id, params);
        _publishService(params);

        return 0;
    }

    /**
     * mIn.deviceName is updated before the state check, so even a refused call (state other than
     * 2) changes the name that assembleInParameters will use at the next start.
     */
    public int changeDeviceName(String deviceName) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "changeDeviceName ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "changeDeviceName");
        mIn.deviceName = SinkUtils.truncateToBytes(deviceName, DEVICE_NAME_MAX_LEN);
        int first = SessionManager.getInstance().minDevices;
        if (first != 2) {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + first);
            return -1;
        }
        _changeDeviceName(mIn.deviceName);
        // After a change the state drops back to 1. Further change* calls are then refused until a
        // WHAT_SERVER_STARTED callback sets it to 2 again.
        SessionManager.getInstance().minDevices = 1;
        return 0;
    }

    /**
     * Unlike changeDeviceName, this method touches mIn only after the state check passes, and it
     * leaves minDevices at 2.
     */
    public int changeAuthMode(int authMode, String authPwd) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "changeAuthMode ignore so load failed");
            return -1;
        }
        int first = SessionManager.getInstance().minDevices;
        if (first != 2) {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + first);
            return -1;
        }

        mIn.authMode = authMode;
        mIn.authPwd = authPwd;

        _changeAuthMode(authMode, authPwd);
        return 0;
    }

    /**
     * Needs state 2 as well. The port is stored in mIn so that a later assembleInParameters does
     * not lose it, because assembly reloads it from preferences only.
     */
    public int changeTeleControlPort(int port) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "changeTeleControlPort ignore so load failed");
            return -1;
        }
        int first = SessionManager.getInstance().minDevices;
        if (first != 2) {
            SinkLog.w(TAG, "changeTeleControlPort illegal state: " + first);
            return -1;
        }

        mIn.teleControlPort = port;
        _changeTeleControlPort(port);
        return 0;
    }

    /**
     * Only stores the name, with no truncation and no native call. It takes effect at the next
     * startServer, where assembleInParameters keeps a non-empty name and cuts it to 48 bytes.
     */
    public void setDeviceName(String deviceName) {
        mIn.deviceName = deviceName;
    }

    /**
     * A value of 0 becomes 30. Every other value, including a negative one, is stored and passed
     * on as given, and no server-state check is made.
     */
    public int setMaxFps(int fps) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setMaxFps ignore so load failed");
            return -1;
        }
        if (fps == 0) {
            fps = 30;
        }
        mIn.fps = fps;
        _setMaxFps(fps);
        return 0;
    }

    /**
     * Width and height are stored and sent to native code without validation. assembleInParameters
     * replaces them at the next start whenever the stored resolution preference is valid.
     */
    public void setResolution(int width, int height) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setResolution ignore so load failed");
            return;
        }
        mIn.width = width;
        mIn.height = height;
        _setResolution(width, height);
    }

    public int stopServer() {
        return stopServer(false);
    }

    /**
     * Stops the native server, tells the UI to stop first, and clears all registered service
     * parameters. With keepPush, an active playback gets a grace period: WHAT_STOP_CAST_TIMEOUT
     * fires after DELAY_STOP_CAST unless processWhatServerCast cancels it when a new cast arrives.
     */
    public int stopServer(boolean keepPush) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "stopServer ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "stopServer keepPush: " + keepPush);
        if (keepPush) {
            if (BusinessManager.getInstance().getActiveController() != null) {
                mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(WHAT_STOP_CAST_TIMEOUT, DELAY_STOP_CAST);
            }
        }
        // 不等SO端返回,直接通知UI层停止
        if (mHandler != null) {
            // Pending stop-UI messages are removed so that only the latest keepPush value reaches
            // processBusiness. The message is posted before _stopServer, so the UI does not wait
            // on the native stop.
            mHandler.removeMessages(WHAT_STOP_UI);
            Message message = mHandler.obtainMessage();
            message.what = WHAT_STOP_UI;
            message.obj = keepPush;
            mHandler.sendMessage(message);
        }
        _stopServer();
        // Clearing the map also removes service 0. Until a new Bridge registers parameters or
        // publishService runs, findServiceID finds no match and falls back to 0.
        mBridgeContext.inParameters.clear();
        ReverseControlManager.getInstance().stopAll();
        // The state is SERVER_STOPPING (3) until the WHAT_SERVER_STOPED callback sets it to 0.
        SessionManager.getInstance().minDevices = 3;
        return 0;
    }

    public void load(String key) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "load ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "load key: " + key);

        // Key resolution, used again in the methods below: the cached play info's sessionID wins
        // when getOutParameter finds one, and otherwise the ID comes from
        // OutParameters.covertSessionID applied to the raw key.
        OutParameters p = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
        }

        if (mBridgeContext != null) {
            SinkLog.i(TAG, "load sessionID: " + sessionID);
            try {
                // Only Error is caught here, which covers an UnsatisfiedLinkError from an unbound
                // native method. The load is then skipped with a warning.
                _load(sessionID);
            } catch (Error e) {
                SinkLog.w(TAG, "load by sessionID failed, " + e);
            }
        }

    }

    /**
     * Resumes playback for a key. Net-cast sessions go to PublicCastClient, YIM, Ding and USB
     * sessions are dropped, and all other sessions reach native start with their drama ID. An
     * unknown key still reaches native code, with the converted session ID and drama ID "0".
     */
    @Override
    public void start(String key) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "start ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "start key: " + key);

        String sessionID;
        String dramaID;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        dramaID = Bridge.DEFAULT_DRAMA_ID;

        if (p != null) {
            sessionID = p.sessionID;
            dramaID = p.dramaID;

            if (p.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().start(sessionID);
                return;
            }
            if (p.protocol == PROTOCOL_NET_YIM || p.protocol == PROTOCOL_NET_DING
                    || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        if (TextUtils.isEmpty(dramaID)) {
            dramaID = DEFAULT_DRAMA_ID;
        }

        if (mBridgeContext != null) {
            _start(sessionID, dramaID);
        }

    }

    /**
     * Same routing as start, ending in native pause. A play info whose dramaID is empty is sent
     * with DEFAULT_DRAMA_ID.
     */
    @Override
    public void pause(String key) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "pause ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "pause key: " + key);

        String sessionID;
        String dramaID;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        dramaID = DEFAULT_DRAMA_ID;

        if (p != null) {
            sessionID = p.sessionID;
            dramaID = p.dramaID;

            if (p.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().pause(sessionID);
                return;
            }
            if (p.protocol == PROTOCOL_NET_YIM || p.protocol == PROTOCOL_NET_DING
                    || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        if (TextUtils.isEmpty(dramaID)) {
            dramaID = DEFAULT_DRAMA_ID;
        }

        if (mBridgeContext != null) {
            _pause(sessionID, dramaID);
        }

    }

    /**
     * 停止所有session
     */
    final void forceStopAll() {
        // Stops every session in BridgeContext with one shared stop type. The type starts as
        // STOP_ALL and is replaced according to the middleware player type.
        int type = STOP_ALL;
        if ((mBridgeContext == null)
                || (mBridgeContext.sessions == null)) {
            SinkLog.w(TAG, "forceStopAll something wrong");
            return;
        }
        MiddlewareManager manager = MiddlewareManager.getInstance();
        if (null != manager) {
            int player = manager.getPlayerType();
            // Player type mapping: 102 gives STOP_REMOTE_CONTROLLER_FORCE_STOP, 103 gives
            // STOP_USER_EXIT and 104 gives STOP_SERVER. Any other type keeps STOP_ALL.
            switch (player) {
                case 102:
                    type = STOP_REMOTE_CONTROLLER_FORCE_STOP;
                    break;
                case 103:
                    type = STOP_USER_EXIT;
                    break;
                case 104:
                    type = STOP_SERVER;
                    break;
                default:
                    break;
            }
        }

        SinkLog.i(TAG, "forceStopAll:" + type);

        // For each session, the stored info is removed through CreateUtils when it has a key,
        // native stop is called with that session's converted ID and the shared type, and reverse
        // control is told. So a map with two sessions produces two native stops.
        for (Map.Entry<String, OutParameters> session : mBridgeContext.sessions.entrySet()) {
            SinkLog.i(TAG, "forceStopAll stop session: " + session.getKey());
            String sessionID = OutParameters.covertSessionID(session.getKey());
            OutParameters info = session.getValue();
            if ((null != info) && (!TextUtils.isEmpty(info.getKey()))) {
                CreateUtils.removeSession(info);
            }
            stopNative(session.getValue(), sessionID, type);
            ReverseControlConfig.getInstance().notifyStop(info, type);
        }
    }

    /**
     * Stops the session for key. Multiple-cast mode and pop mode take over first. Then
     * protocol-specific stops run for net and USB sessions, a force stop ends everything, and the
     * other cases pick between a player-only stop and a full stop by comparing the dying session
     * with the latest one.
     */
    @Override
    public void stop(String key, boolean forceStopConnect) {
        // In multiple-cast mode the session comes from MultipleDispatcher. A force stop uses type
        // 0 (STOP_ALL) and a normal stop uses 1 (STOP_REMOTE_PLAYER). An unknown key does nothing.
        if (FeatureSupport.isMultipleCast()) {
            OutParameters info = MultipleDispatcher.getInstance().getSession(key);
            if (info != null) {
                if (forceStopConnect) {
                    stopNative(info, info.sessionID, 0);
                } else {
                    stopNative(info, info.sessionID, 1);
                }
            }
            return;
        }
        // Pop mode ignores the key and stops whatever PopBusinessEntity is currently playing,
        // using the same 0 or 1 type choice.
        if (Feature.isPopMode()) {
            OutParameters playInfo = PopBusinessEntity.getInstance().getPlayInfo();
            if (null == playInfo) {
                SinkLog.w(TAG, "stop playInfo is null");
                return;
            }
            if (forceStopConnect) {
                stopNative(playInfo, playInfo.sessionID, 0);
            } else {
                stopNative(playInfo, playInfo.sessionID, 1);
            }
            return;
        }

        SinkLog.i(TAG, "stop key: " + key + " force: " + forceStopConnect);
        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);

        if (p != null) {
            // The preempt processor is told about the stop before any protocol routing, so it sees
            // stops of net and USB sessions too.
            PreemptProcessor.getInstance(mContext).handleStop(p);
            sessionID = p.sessionID;

            if (p.protocol == Bridge.PROTOCOL_NET_CAST) {
                SinkLog.w(TAG, "net cast stop");
                // Net-cast stops pass "1", the same value as STOP_ON_REAL_STOP. The session is
                // removed locally and no native call is made.
                PublicCastClient.getInstance().stop(sessionID, p.urlID, "1");
                CreateUtils.removeSession(p);
                return;
            } else if (p.protocol == Bridge.PROTOCOL_USB) {
                // USB, YIM and Ding sessions stop recording or rendering through their own
                // entrance, remove the session and stop any paired mirror audio. None of them
                // reaches native stop.
                SinkLog.w(TAG, "stop usb cast");
                UsbEntrance instance = UsbEntrance.getInstance();
                if (instance != null) {
                    instance.stopRecord(p.sessionID, p.mimeType);
                }
                CreateUtils.removeSession(p);
                stopMirrorAudio(p);
                return;
            } else if (p.protocol == Bridge.PROTOCOL_NET_YIM) {
                YoumeEntrance instance = YoumeEntrance.getInstance();
                instance.stopRender(p.sessionID, p.mimeType);
                CreateUtils.removeSession(p);
                stopMirrorAudio(p);
                return;
            } else if (p.protocol == Bridge.PROTOCOL_NET_DING) {
                DingEntrance instance = DingEntrance.getInstance();
                instance.stopRender(p.sessionID, p.mimeType);
                CreateUtils.removeSession(p);
                stopMirrorAudio(p);
                return;
            }
        } else {
            SinkLog.i(TAG, "stop find playInfo failed");
        }

        // The remaining path needs the native session map and a non-empty key, even when the play
        // info was found above.
        if ((mBridgeContext == null)
                || (mBridgeContext.sessions == null)
                || TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "something wrong");
            return;
        }

        // 如果是强制停止，则把所有都停了
        if (forceStopConnect) {
            // A force stop ends every native session through forceStopAll and then stops each
            // reverse-control player and the outside reverse control. No per-session stop type is
            // worked out on this path.
            SinkLog.i(TAG, "stop forceStopConnect");
            forceStopAll();
            // 停止反控播放器
            for (Map.Entry<String, IReverseControl> entry : mBridgeContext
                    .reverseControls.entrySet()) {
                SinkLog.i(TAG, "stop player: " + entry.getKey());
                IReverseControl controller = entry.getValue();
                controller.stop();
            }
            OutsideReverseControl outsideReverseControl = OutsideReverseControl.getInstance();
            if (outsideReverseControl != null) {
                SinkLog.i(TAG, "stop forceStopConnect stop outside player");
                outsideReverseControl.stop();
            }
            return;
        }

        // 保存快要被顶掉的session
        OutParameters dyingSession = null;

        // 停止的类型，默认是STOP_ALL
        int type = STOP_ALL;

        SinkLog.i(TAG, "dying sessions: " + mBridgeContext.sessions.entrySet().size());
        Iterator<Map.Entry<String, OutParameters>> it = mBridgeContext
                .sessions.entrySet().iterator();

        // Only the first session whose getKey equals key is taken. It is removed at once, so a
        // repeated stop for the same key finds nothing.
        while (it.hasNext()) {
            Map.Entry<String, OutParameters> entry = it.next();
            if (TextUtils.equals(entry.getValue().getKey(), key)) {
                dyingSession = entry.getValue();
                CreateUtils.removeSession(dyingSession);
                break;
            }
        }

        SinkLog.i(TAG, "dying session: " + dyingSession);
        // A missing match means the session was already removed, for example by forceStopAll or an
        // earlier stop, so no second native stop is sent.
        if (dyingSession == null) {
            SinkLog.i(TAG, "session already be stopped");
            return;
        }

        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(TAG, "stop sessionID is empty");
            return;
        }

        // 找到最新的session
        OutParameters latest = BridgeContext.getInstance().latestSession;
        SinkLog.i(TAG, "latest session: " + latest);

        // The stop type is chosen by comparing against the latest session, so without one nothing
        // is stopped natively, although the dying session has already been removed.
        if (latest == null) {
            SinkLog.i(TAG, "stop ignore, reason: latest is null");
            return;
        }

        // Case 1 applies when both sessions are lelink mirror sessions. A photo from a different
        // source IP gets STOP_ALL, while a photo from the same IP or any non-photo gets
        // STOP_REMOTE_PLAYER, so the socket stays open.
        if ((dyingSession.protocol == latest.protocol)
                && (dyingSession.protocol == Bridge.PROTOCOL_LELINK)
                && (dyingSession.castType == latest.castType)
                && (dyingSession.castType == Bridge.CASTTYPE_MIRROR)) {
            // case 1 同为乐播协议的镜像
            if ((dyingSession.mimeType == Bridge.MIMETYPE_PHOTO)
                    && (!TextUtils.equals(dyingSession.sourceIp, latest.sourceIp))) {
                SinkLog.i(TAG, "lelink photo, stop all");
                type = STOP_ALL;
            } else {
                SinkLog.i(TAG, "lelink non-photo, stop player only");
                type = STOP_REMOTE_PLAYER;
            }
        } else if ((dyingSession.protocol == latest.protocol)
                && (TextUtils.equals(dyingSession.sourceIp, latest.sourceIp))) {
            // case 2 相同的协议和IP，sessionID包含来源IP时只停止播放器
            if ((!TextUtils.isEmpty(latest.sourceIp))
                    && (sessionID.contains(latest.sourceIp))) {
                type = STOP_REMOTE_PLAYER;
            } else {
                type = STOP_ALL;
            }
        } else {
            // 不同的协议或IP，直接断开socket和播放器
            SinkLog.i(TAG, "different protocol/ip, stop socket and player");
            type = STOP_ALL;
        }

        // In conference mode a player-only stop is turned into STOP_ALL when the dying and latest
        // sessions have different non-empty session IDs.
        if ((Feature.getConferenceMode() != 0) && (type != STOP_ALL)) {
            String lastSessionID = latest.sessionID;
            String dyingSessionID = dyingSession.sessionID;
            if (!TextUtils.isEmpty(lastSessionID)
                    && !TextUtils.isEmpty(dyingSessionID)
                    && !lastSessionID.equals(dyingSessionID)) {
                SinkLog.i(TAG, "stop, lastSessionID:" + lastSessionID);
                SinkLog.i(TAG, "stop dyingSessionID:" + dyingSessionID);
                SinkLog.i(TAG, "Conference scene， different sessionID, stop socket and player");
                type = STOP_ALL;
            }
        }

        // The native stop runs in an AsyncManager task with p, which may be null, in which case
        // stopNative uses drama ID "0". The session removal, mirror-audio stop and reverse-control
        // notice below run at once on the calling thread and do not wait for it.
        final OutParameters tmpInfo = p;
        final int tmpType = type;
        final String tmpSession = sessionID;
        Runnable asyncRunnable = new Runnable() {
            @Override
            public void run() {
                sendPCEventMessage(tmpInfo, tmpType);
                stopNative(tmpInfo, tmpSession, tmpType);
            }
        };
        AsyncManager.getInstance().exeRunnable(asyncRunnable, null);
        SinkUtils2.logTrace("stop");

        SinkLog.i(TAG, "stop sessionID: " + sessionID + " type: " + type);
        CreateUtils.removeSession(p);
        stopMirrorAudio(p);
        // 停止反向控制
        ReverseControlConfig.getInstance().notifyStop(p, type);
    }


    /**
     * 通知底层停止推送
     */
    public void stopNative(OutParameters info, String key, int type) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "stop ignore so load failed");
            return;
        }

        // PC sources get a stop event over pass-through before the native stop. Non-PC sources
        // skip it inside sendPCEventMessage.
        sendPCEventMessage(info, type);

        // The drama ID defaults to "0" both when info is null and when its dramaID is empty.
        String dramaID = DEFAULT_DRAMA_ID;
        if (info != null) {
            dramaID = info.dramaID;
        }
        if (TextUtils.isEmpty(dramaID)) {
            dramaID = DEFAULT_DRAMA_ID;
        }

        // A multi-mirror session is stopped through its inner multiSession ID instead of the given
        // key.
        if (info != null && info.isMultiMirror && info.multiSession != null) {
            _stop(info.multiSession.sessionID, type, dramaID);
        } else {
            _stop(key, type, dramaID);
        }
    }

    final void sendPCEventMessage(OutParameters info, int type) {
        // Only sources of type DEVICE_PC with a sourceID and a sourceUid get the event. It carries
        // event 1 and the stop type as stopReason, is sent as message type 27, and its result is
        // only logged. The send returns -1 when the peer's pass session does not support type 27.
        if (info != null && info.sourceID != null
                && !TextUtils.isEmpty(info.sourceUid)
                && info.sourceDeviceType == DEVICE_PC) {
            PCEventBean bean = new PCEventBean();
            bean.uri = info.urlID;
            bean.event = 1;
            bean.msg = new EventMessage();
            bean.msg.stopReason = type;

            String pass = PassMessageBuilder.build(mContext, info.sessionID, bean);
            int result = sendPassThroughData(info.sourceUid, pass, 27);
            SinkLog.i(TAG, "sendPCEventMessage result: " + result);
        }
    }

    /**
     * 向手机发送暂停接收画面的PassThrough数据
     *
     * @param info   播放信息
     * @param action 发送类型
     */
    public void sendMirrorPauseMessage(OutParameters info, int action) {
        // Builds a mirror-control message with actionType 0 and the caller's action and sends it
        // as type 26. A missing sourceUid only logs a warning.
        if (info != null && !TextUtils.isEmpty(info.sourceUid)) {
            MirrorControlBean bean = new MirrorControlBean();
            bean.uri = info.urlID;
            bean.actionType = 0;
            bean.action = action;

            String pass = PassMessageBuilder.build(mContext, info.sessionID, bean);
            SinkLog.i(TAG, "sendMirrorPauseMessage msg: " + pass);
            int result = sendPassThroughData(info.sourceUid, pass, 26);
            SinkLog.i(TAG, "sendMirrorPauseMessage result: " + result);
        } else {
            SinkLog.w(TAG, "sendMirrorPauseMessage invalid sourceUid: ");
        }
    }

    /**
     * Used after a mirror video session ends. The shared audio player is stopped and released only
     * when it plays the same sessionID, so audio that belongs to another session keeps playing.
     */
    private void stopMirrorAudio(OutParameters info) {
        if (info == null) {
            return;
        }
        if (info.castType == Bridge.CASTTYPE_MIRROR && info.mimeType == Bridge.MIMETYPE_VIDEO) {
            AudioPlayerWrapper audioPlayer = AudioPlayerWrapper.getInstance();
            if (audioPlayer != null) {
                OutParameters audioInfo = audioPlayer.getPlayInfo();
                if (audioInfo != null && TextUtils.equals(audioInfo.sessionID, info.sessionID)) {

                    SinkLog.i(TAG, "stopMirrorAudio " + info.getKey());

                    audioPlayer.stop();
                    AudioPlayerWrapper.releaseInstance();

                    // 停止对应的镜像渲染
                    if (info.protocol == Bridge.PROTOCOL_NET_YIM) {
                        YoumeEntrance instance = YoumeEntrance.getInstance();
                        instance.stopRender(audioInfo.sessionID, audioInfo.mimeType);
                    } else if (info.protocol == Bridge.PROTOCOL_NET_DING) {
                        DingEntrance instance = DingEntrance.getInstance();
                        instance.stopRender(audioInfo.sessionID, audioInfo.mimeType);
                    } else if (info.protocol == Bridge.PROTOCOL_USB) {
                        UsbEntrance instance = UsbEntrance.getInstance();
                        if (instance != null) {
                            instance.stopRecord(audioInfo.sessionID, audioInfo.mimeType);
                        }
                    }
                    CreateUtils.removeSession(audioInfo);
                }
            }
        }
    }

    /**
     * 向遥控器发送控制
     *
     * @param sourceID 来源的ID
     * @param keyCode  键值
     * @param action   事件
     */
    public void sendRemoteControlEvent(String sourceID, int keyCode, int action) {
        // The pass session is looked up first because PassMessageBuilder needs its sessionId. An
        // unknown source only logs a warning, and sendPassThroughData then checks the session
        // again, including whether it supports type 29.
        RemoteControlEventBean bean = new RemoteControlEventBean();
        bean.keyCode = keyCode;
        bean.action = action;
        PassSessionBean sessionBean = PassParser.getInstance().getSession(sourceID);
        if (sessionBean == null) {
            SinkLog.w(TAG,
                    "sendRemoteControlEvent bean is null cuid: "
                            + sourceID);
            return;
        } else {
            int result = sendPassThroughData(
                    sourceID,
                    PassMessageBuilder.build(mContext, sessionBean.sessionId,
                            bean),
                    29);
            SinkLog.i(TAG,
                    "sendRemoteControlEvent result: " + result + ", keyCode:" + keyCode
                            + ", action:" + action);
        }
    }

    /**
     * Reports the media duration to native code. Resetting the counter makes the next
     * setCurrentPosition call log again, so the first position after a new duration is always
     * visible in the log.
     */
    @Override
    public void setDuration(String key, int duration) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setDuration ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "setDuration sessionID: " + key + " duration: " + duration);
        mPositionCount = 0;

        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().setDuration(sessionID, duration);
                return;
            }
            if (p.protocol == PROTOCOL_NET_YIM || p.protocol == PROTOCOL_NET_DING
                    || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        if (mBridgeContext != null) {
            _setDuration(sessionID, duration);
        }
    }

    @Override
    public void setCurrentPosition(String key, int position) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setCurrentPosition ignore so load failed");
            return;
        }

        // Calls number 0, 5, 10 and so on are logged, while the native update runs on every call.
        if (mPositionCount % 5 == 0) {
            SinkLog.i(TAG, "setCurrentPosition sessionID: " + key
                    + " position: " + position);
        }
        mPositionCount++;

        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().setCurrentPosition(sessionID, position);
                return;
            }
            if (p.protocol == PROTOCOL_NET_YIM || p.protocol == PROTOCOL_NET_DING
                    || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        if (mBridgeContext != null) {
            _setCurrentPosition(sessionID, position);
        }

    }

    /**
     * Reads the max and current volume from the key-scroll helper and reports them to native code.
     * A current volume of 7 with a max of 15 is sent as the pair 15 and 7.
     */
    @Override
    public void updateVolume(String key) {

        int maxVolume = mVolumeControl.getMaxVolume();
        int currentVolume = mVolumeControl.getCurrentVolume();

        SinkLog.i(TAG,
                "updateVolume sessionID: " + key + " "
                        + currentVolume + "/"
                        + maxVolume);

        updateVolume(key, maxVolume, currentVolume);
    }

    /**
     * Unlike the other session methods, this one does no protocol filtering. Net-cast, YIM, Ding
     * and USB sessions also reach native _setVolume.
     */
    public void updateVolume(String key, int maxVolume, int currentVolume) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "updateVolume ignore so load failed");
            return;
        }
        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
        }

        _setVolume(sessionID, maxVolume, currentVolume);

    }

    /**
     * Forwards player info only for sessions the native library serves. All four net and USB
     * protocols return before the native call.
     */
    @Override
    public void setInfo(String key, int what, int extra) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setInfo ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "setInfo sessionID: " + key + "position: what/extra: " + what + "/" + extra);

        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST || p.protocol == PROTOCOL_NET_YIM
                    || p.protocol == PROTOCOL_NET_DING || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        if (mBridgeContext != null) {
            _setInfo(sessionID, what, extra);
        }

    }

    /**
     * 错误信息，目前不通知底层
     *
     * @param key
     * @param what
     * @param extra
     */
    public void setError(String key, int what, int extra) {
        OutParameters p = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);

        if (p != null) {
            sessionID = p.sessionID;
        }
    }

    /**
     * Marks normal playback completion, which is sent to native code with flag 0.
     */
    @Override
    public void complete(String sessionID) {
        realComplete(sessionID, STOP_ON_COMPLETE);
    }

    /**
     * Marks the end of a playlist, which is sent to native code with flag 1.
     */
    public void completeFromPlayList(String sessionID) {
        realComplete(sessionID, STOP_ON_PLAY_LIST_COMPLETE);
    }

    /**
     * The empty-ID check runs before the library check, so empty input is refused even when the
     * library is missing.
     */
    private void realComplete(String sessionID, String type) {
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.i(TAG, "complete invalid input");
            return;
        }
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "complete ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "complete sessionID: " + sessionID);

        OutParameters p = getOutParameter(sessionID);
        String key = OutParameters.covertSessionID(sessionID);

        // The play info is removed from the native session map before the protocol routing, so net
        // and USB sessions are removed here too.
        CreateUtils.removePlayInfo(mBridgeContext.sessions, p);

        if (p != null) {
            key = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().stop(key, p.urlID, type);
                return;
            }
            if (p.protocol == PROTOCOL_NET_YIM || p.protocol == PROTOCOL_NET_DING
                    || p.protocol == PROTOCOL_USB) {
                return;
            }
        }

        // Only STOP_ON_PLAY_LIST_COMPLETE gives flag 1. complete and completeFromPlayList are the
        // only callers shown, so STOP_ON_REAL_STOP does not reach this branch from them.
        if (STOP_ON_PLAY_LIST_COMPLETE.equals(type)) {
            _complete(key, 1);
        } else {
            _complete(key, 0);
        }
    }

    /**
     * Reports the start of a seek to native code. Net and USB protocols return without a native
     * call.
     */
    @Override
    public void seekStart(String key, int position) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "seekStart ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "seekStart sessionID: " + key);

        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST || p.protocol == PROTOCOL_NET_YIM
                    || p.protocol == PROTOCOL_NET_DING || p.protocol == PROTOCOL_USB) {
                return;
            }
        }
        _seekStart(sessionID, position);

    }

    /**
     * seek操作完成之后的通知
     *
     * @param key
     * @param position
     */
    @Override
    public void seekComplete(String key, int position) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "seekComplete ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "seekComplete sessionID: " + key);

        String sessionID = null;

        OutParameters p = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (p != null) {
            sessionID = p.sessionID;
            if (p.protocol == PROTOCOL_NET_CAST || p.protocol == PROTOCOL_NET_YIM
                    || p.protocol == PROTOCOL_NET_DING || p.protocol == PROTOCOL_USB) {
                return;
            }
        }
        _seekComplete(sessionID, position);

    }

    /**
     * 发送passThrough数据
     *
     * @param sourceID 要发送给的设备ID
     * @param data     要发送的数据
     * @param msgType  消息类型
     * @return 返回码，失败为-1
     */
    public int sendPassThroughData(String sourceID, String data, int msgType) {
        // The checks run in order: data must be non-empty, a pass session with a sessionId must
        // exist for sourceID, and that session must support msgType. The session's mode then picks
        // the route: 1 sends locally through native code, 2 sends over the network, and any other
        // mode returns -1.
        if (TextUtils.isEmpty(data)) {
            SinkLog.w(TAG, "sendPassThroughData invalid input");
            return -1;
        }
        SinkLog.i(TAG, "sendPassThroughData length: " + data.getBytes().length);
        PassSessionBean sessionBean = PassParser.getInstance().getSession(sourceID);
        // 检测有效性
        if (sessionBean == null
                || TextUtils.isEmpty(sessionBean.sessionId)) {
            SinkLog.i(TAG, "sendPassThroughData can not find valid pass session " + sessionBean);
            return -1;
        }

        // 首先检测是否支持对应的格式
        if (!sessionBean.isSupportMessage(msgType)) {
            SinkLog.i(TAG, "sendPassThroughData nonsupport " + msgType);
            return -1;
        }
        switch (sessionBean.mode) {
            case 1:
                return passThroughLocal(sessionBean.sessionId, data);
            case 2:
                return passThroughNet(sourceID, data);
            default:
                // 不应该走到这一步
                SinkLog.w(TAG, "sendPassThroughData never should be here");
                return -1;
        }
    }

    /**
     * synchronized, so concurrent local sends reach the native call one at a time. The length is a
     * byte count in the default charset, so "abc" gives 3 and one CJK character gives 3 under
     * UTF-8.
     */
    private synchronized int passThroughLocal(String sessionID, String data) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "passThroughLocal ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "passThroughLocal ");
        return _sendPassThroughData(sessionID, data, data.getBytes().length);
    }

    private int passThroughNet(String sourceID, String data) {
        // A network send needs a valid GSLB switch. The data is wrapped as the value under key 0
        // of a JsonBuilder, and the client's boolean result becomes 0 or -1.
        if (!SwitchManager.getInstance().isGslbValid()) {
            SinkLog.w(TAG, "passThroughNet ignore, invalid gslb");
            return -1;
        }

        JsonBuilder builder = new JsonBuilder();
        builder.put(0, data);
        String msg = builder.toString();

        return PublicCastClient.getInstance().sendPassThrough(sourceID, msg) ? 0 : -1;
    }


    /**
     * @param mode 0 - 自由模式 1 - 禁止第二个屏抢占
     * @brief 设置抢占模式
     */
    @Deprecated
    public void setPreemptMode(int mode) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "setPreemptMode ignore so load failed");
            return;
        }
        // The mode is passed to native code with no range check.
        _setPreemptMode(mode);
    }

    /**
     * Resolves a caller key to cached play info. The exact cache key is tried first. Then the
     * converted session ID is matched against every cached entry other than a net-cast one, and an
     * exception from a broken entry is logged and skipped. The result is null when neither lookup
     * matches.
     */
    private OutParameters getOutParameter(String key) {
        OutParameters info = mSession.outParameterCache.get(key);

        if (info == null) {
            String sessionID = OutParameters.covertSessionID(key);
            if (!TextUtils.isEmpty(sessionID)) {
                Iterator<OutParameters> it = mSession.outParameterCache.values().iterator();
                while (it.hasNext()) {
                    try {
                        OutParameters out = it.next();
                        // Net-cast entries are excluded from the session-ID match, so they are
                        // found only through their exact cache key.
                        if (TextUtils.equals(sessionID, out.sessionID)
                                && out.protocol != PROTOCOL_NET_CAST) {
                            SinkLog.i(TAG, "getOutParameter find playInfo from sessionID");
                            return out;
                        }
                    } catch (Exception ex) {
                        SinkLog.w(TAG, ex);
                    }
                }
            }

            SinkLog.w(TAG, "getOutParameter can not find playInfo");
            info = null;
        }

        return info;
    }

    /**
     * @return 当前服务状态
     * @brief 获取服务状态
     */
    public int getServerState() {
        // Returns minDevices, whose values follow SERVER_IDLE to SERVER_STOPPING as set in
        // startServer, stopServer and the server callbacks.
        return SessionManager.getInstance().minDevices;
    }

    public int addBroadcastIp(String ip) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "addBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "addBroadcastIp ip:" + ip);
        // The add, remove and clear calls return 0 whatever the native result. Only a missing
        // library returns -1.
        _addBroadcastIp(ip);
        return 0;

    }

    public int removeBroadcastIp(String ip) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "removeBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "removeBroadcastIp ip:" + ip);
        _removeBroadcastIp(ip);
        return 0;

    }

    public int clearBroadcastIp() {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "clearBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "clearBroadcastIp ");
        _clearBroadcastIp();
        return 0;

    }

    /**
     * Returns null when the library is not loaded and otherwise a new list. Reading stops at the
     * first empty entry, so {"a", "b", "", "c"} gives [a, b].
     */
    public ArrayList<String> getBroadcastIpList() {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "getBroadcastIpList ignore so load failed");
            return null;
        }
        SinkLog.i(TAG, "getBroadcastIpList ");
        String[] list = _getBroadcastIpList();
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String ip : list) {
            if (!TextUtils.isEmpty(ip)) {
                arrayList.add(ip);
            } else {
                break;
            }
        }
        return arrayList;

    }

    /**
     * Returns "" when the library is missing or the native call throws an Error such as
     * UnsatisfiedLinkError, and the native string otherwise.
     */
    private String getLelinkSoInfo(int type) {
        String result = "";
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            SinkLog.w(TAG, "getLelinkSoInfo ignore so load failed");
            return result;
        }
        try {
            result = _getLelinkSoInfo(type);
        } catch (Error e) {
            SinkLog.e(TAG, "no crash,getLelinkSoInfo: " + e);
        }
        SinkLog.i(TAG, "getLelinkSoInfo info:" + result);
        return result;
    }

    /**
     * Unlike the other methods, this one returns -1 without logging when the library is missing.
     * The native call returns nothing, so success is always 0.
     */
    public int setHisiDonglePlayerMode(int mode) {
        // 检测加载状态
        if (!LelinkLibLoader.sLoaded) {
            return -1;
        }
        SinkLog.i(TAG, "setHisiDonglePlayerMode type:" + mode);
        _setHisiDonglePlayerMode(mode);

        return 0;
    }

    /**
     * Native entry points in the loaded library. Most callers check LelinkLibLoader.sLoaded first,
     * because calling an unbound native method throws UnsatisfiedLinkError.
     */
    final native String _getPublishInfo(int what);

    private native int _pause(String sessionID, String dramaID);

    private native int _load(String sessionID);

    private native int _start(String sessionID, String dramaID);

    /**
     * _initServer must be given the assembled parameters before _startServer. startServer calls
     * them in that order.
     */
    final native int _initServer(InParameters p);

    final native int _startServer();

    private native int _stopServer();

    private native int _stop(String sessionID, int type, String dramaID);

    private native int _setDuration(String sessionID, int duration);

    private native int _setCurrentPosition(String sessionID, int duration);

    private native int _setVolume(String sessionID, int maxVolume, int volume);

    private native int _setInfo(String sessionID, int what, int extra);

    private native int _complete(String sessionID, int isRealComplete);

    private native int _seekStart(String sessionID, int position);

    private native int _seekComplete(String sessionID, int position);

    private native int _setMaxFps(int fps);

    private native int _setResolution(int width, int height);

    private native int _setPreemptMode(int mode);

    private native int _sendPassThroughData(String sessionID, String data,
                                            int length);

    private native int _changeDeviceName(String deviceName);


    private native int _changeAuthMode(int authMode, String authPwd);

    private native int _changeTeleControlPort(int port);

    private native int _publishService(InParameters p);

    private native int _addBroadcastIp(String ip);

    private native int _removeBroadcastIp(String ip);

    private native int _clearBroadcastIp();

    private native String[] _getBroadcastIpList();

    private native String _getLelinkSoInfo(int type);

    private native void _setHisiDonglePlayerMode(int mode);

    private native void _finalize();

    /**
     * Runs when the garbage collector finalizes this object. The superclass finalizer runs first,
     * and the native release only when the library is loaded.
     */
    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
        if (LelinkLibLoader.sLoaded) {
            _finalize();
        }
    }

    /**
     * The entry point for native callbacks. It post-processes the output, clones it, records cast
     * events, posts the clone to the main-thread handler and hands the same clone to the
     * dispatcher.
     */
    public void notify(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "ERROR: null from bridge!");
            return;
        }
        out.postProcess();

        // The handler and the dispatcher both receive this clone rather than out.
        OutParameters outClone = out.clone();
        // WHAT_SERVER_INFO callbacks are left out of the log. Every other code logs its what, the
        // contents and the clone's identity hash, which findServiceID logs too.
        if (out.what != WHAT_SERVER_INFO) {
            SinkLog.i(TAG, "notify: what: " + out.what);
            SinkLog.i(TAG, "notify: out: " + out.toString());
            SinkLog.i(TAG, "notify: address:" + System.identityHashCode(outClone));
        }

        // Casts, media assets and album URLs are recorded before dispatch.
        if (outClone.what == WHAT_SERVER_CAST
                || outClone.what == WHAT_MEDIA_ASSETS
                || outClone.what == WHAT_LELINK_FP_ALBUM_URL) {
            CastUtil.recordCast(mContext, outClone);
        }

        final int what = outClone.what;

        // The message is queued while dispatchNotify runs right away. When notify is called on the
        // main thread, the dispatcher therefore sees the output before mCallback handles it.
        Message m = mHandler.obtainMessage();
        m.what = what;
        m.obj = outClone;
        mHandler.sendMessage(m);

        mDispatcher.dispatchNotify(outClone);
    }

    /**
     * Incoming pass-through data is wrapped and posted to the handler, where processBusiness hands
     * it to PassParser. Null data or a missing handler drops it with a warning.
     */
    public void notifyPassThroughData(String playID, String id, String data) {
        if (data == null || mHandler == null) {
            SinkLog.w(TAG, "passthrough ERROR: null from bridge! ");
            return;
        }

        SinkLog.i(TAG, "passThrough data");
        PassThroughMessage message = new PassThroughMessage();
        message.cuid = playID;
        message.sessionId = id;
        message.content = data;

        mHandler.obtainMessage(WHAT_PASS_THROUGH, message).sendToTarget();
    }

    /**
     * 处理底层回调及内部业务消息
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        // Internal business messages are handled first. Anything processBusiness does not consume
        // must carry an OutParameters and is routed by its what. It returns false in every case,
        // so the Handler also runs its own handleMessage afterwards.
        @Override
        public boolean handleMessage(Message msg) {
            if (!processBusiness(msg)) {
                if (msg.what == WHAT_CONTROL_STOPPED ||
                        msg.what == WHAT_SERVER_CAST) {
                    SinkUtils2.logTrace("handleMessage");
                }
                OutParameters out = null;
                // An object that is not an OutParameters, such as an invalid pass-through payload
                // that processBusiness left unconsumed, ends here with only a warning.
                if (msg.obj instanceof OutParameters) {
                    out = (OutParameters) msg.obj;
                }

                if (out == null) {
                    SinkLog.w(TAG, "Warning: null info from bridge! ");
                } else {
                    switch (msg.what) {
                        case WHAT_CONTROL_PLAYED:
                            mDispatcher.onPlayed(out);
                            break;
                        case WHAT_CONTROL_PAUSED:
                            mDispatcher.onPaused(out);
                            break;
                        case WHAT_CONTROL_STOPPED:

                            // processWhatControlStop returns false when the player must keep
                            // running, and onStopped is then skipped.
                            if (!processWhatControlStop(out)) {
                                break;
                            }

                            SinkLog.i(TAG, "handleMessage,WHAT_CONTROL_STOPPED");

                            mDispatcher.onStopped(out);
                            break;
                        case WHAT_CONTROL_SEEKTO:
                            mDispatcher.onSeekTo(out);
                            break;
                        case WHAT_CONTROL_SELECTAUDIOTRACK:
                            mDispatcher.onAudioTrackSelected(out);
                            break;
                        case WHAT_CONTROL_SETVOLUME:
                            mDispatcher.onVolumeChanged(out);
                            break;
                        case WHAT_SERVER_CAST:
                            processWhatServerCast(out);
                            break;
                        case WHAT_LELINK_FP_ALBUM_URL:
                        case WHAT_MEDIA_ASSETS:
                            mDispatcher.onMediaAssets(out);
                            break;
                        case WHAT_DLNA_DEC:
                        case WHAT_EVENT_REPORT:
                            break;
                        case WHAT_PORT_ERROR:
                            // Port errors are reported with the fixed code 30000 and the native
                            // extra value.
                            mServerTaskManager.onError(findServiceID(out),
                                    30000, out.extra);
                            break;
                        case WHAT_SERVER_INFO:
                            // Server-info callbacks only refresh the MAC-address cache.
                            MacAddressUtil.refreshCache();
                            break;
                        case WHAT_SERVER_ERROR:
                            if (null != mServerTaskManager) {
                                mServerTaskManager.onError(findServiceID(out), out.what,
                                        out.extra);
                            }
                            break;
                        case WHAT_SERVER_STARTED:
                            processWhatServerStarted(out);
                            break;
                        case WHAT_SERVER_STOPED:
                            // The server is idle again. This is the only place in this class that
                            // sets state 0.
                            SessionManager.getInstance().minDevices = 0;
                            if (null != mServerTaskManager) {
                                mServerTaskManager.onStop(findServiceID(out));
                            }
                            break;
                        case WHAT_CONNECT_REPORT:
                            processWhatConnectReport(out);
                            break;
                        case WHAT_AUTHCODE_START:
                            String authCode = out.pinCode;
                            SinkLog.i(TAG, "WHAT_AUTHCODE_START authcode: " + authCode);
                            // The auth code is shown only when it is non-empty and a callback is
                            // registered. Dismissal needs only the callback.
                            if (!TextUtils.isEmpty(authCode)
                                    && mSession.authCodeCallback != null) {
                                mSession.authCodeCallback.onShowAuthCode(authCode, 15000);
                            }
                            break;
                        case WHAT_AUTHCODE_STOP:
                            SinkLog.i(TAG, "WHAT_AUTHCODE_STOP authcode: " + out.pinCode);
                            if (mSession.authCodeCallback != null) {
                                mSession.authCodeCallback.onDismissAuthCode();
                            }
                            break;
                        case WHAT_CONTROL_CLEARLIST:
                            // The playlist commands are ignored unless playlists are supported.
                            // Previous, next and assign each look up a DramaInfo and play it.
                            if (Feature.isPlaylistSupported()) {
                                PlayController controller = BusinessManager.getInstance()
                                        .getPlayController();
                                if (null != controller) {
                                    controller.updatePlaylist("clear-playlist", null);
                                }
                            }
                            break;
                        case WHAT_CONTROL_PLAYPREV:
                            if (Feature.isPlaylistSupported()) {
                                DramaInfo dramaInfo = OutParametersUtil.getPrevDrama();
                                OutParametersUtil.playDrama(dramaInfo);
                            }
                            break;
                        case WHAT_CONTROL_PLAYNEXT:
                            if (Feature.isPlaylistSupported()) {
                                DramaInfo dramaInfo = OutParametersUtil.getNextDrama();
                                OutParametersUtil.playDrama(dramaInfo);
                            }
                            break;
                        case WHAT_CONTROL_ASSIGN:
                            if (Feature.isPlaylistSupported()) {
                                DramaInfo dramaInfo = OutParametersUtil
                                        .getDramaById(out.dramaID);
                                OutParametersUtil.playDrama(dramaInfo);
                            }
                            break;
                        case WHAT_CONTROL_APPENDLIST:
                            // Appended items first get limit times and head and tail durations
                            // through configureDrama with isFixId true, so the current URL's head
                            // and tail are set. The playlist is still updated when urls is null.
                            if (Feature.isPlaylistSupported()) {
                                if (null != out.urls) {
                                    configureDrama(out, true);
                                }
                                PlayController playController = BusinessManager.getInstance()
                                        .getPlayController();
                                if (null != playController) {
                                    playController.updatePlaylist("append-playlist", out.urls);
                                }
                            }
                            break;
                        default:
                            SinkLog.w(TAG, "Warning: wrong info from bridge!");
                            break;
                    }
                }
            }
            return false;
        }

        /**
         * 处理业务逻辑
         *
         * @param msg
         */
        private boolean processBusiness(Message msg) {
            // Returns true when the message was consumed here. An invalid pass-through object is
            // not consumed and falls through to the main switch, where it triggers the null-info
            // warning.
            boolean ignore = false;
            switch (msg.what) {
                // 外界透传数据处理
                case WHAT_PASS_THROUGH:
                    if (msg.obj == null || !(msg.obj instanceof PassThroughMessage)) {
                        SinkLog.w(TAG, "processBusiness invalid PassthroughMessage "
                                + msg.obj);
                        break;
                    }
                    PassThroughMessage passThrough = (PassThroughMessage) msg.obj;
                    PassParser.getInstance().parse(passThrough);
                    ignore = true;
                    break;
                // 黑名单用户提示
                case WHAT_TIP_BLACK_USER:
                    // An invalid black-user object is still consumed, so it never reaches the main
                    // switch.
                    if (msg.obj == null || !(msg.obj instanceof PreemptBean)) {
                        SinkLog.w(TAG, "processBusiness invalid InputPreemptBean " + msg.obj);
                        ignore = true;
                        break;
                    }
                    PreemptBean inputPreemptBean = (PreemptBean) msg.obj;
                    PreemptProcessor.getInstance(mContext)
                            .showBlackView(101, inputPreemptBean.ip, 3, null);
                    ignore = true;
                    break;
                case WHAT_TOAST:
                    ToastUtil.showToast(mContext, (String) msg.obj, 0);
                    ignore = true;
                    break;
                case WHAT_STOP_UI:
                    // obj is the Boolean posted by stopServer and is unboxed here. The player and
                    // the mirror both get the same keepPush value.
                    boolean keepPush = (Boolean) msg.obj;
                    mDispatcher.setPlayerStopped(keepPush);
                    mDispatcher.setMirrorStopped(keepPush);
                    ignore = true;
                    break;
                case WHAT_TIP_TEMP_RESTRICT:
                    ToastUtil.showToast(mContext, Resource.getString(
                            "temp_forbid_preemp"), 0);
                    ignore = true;
                    break;
                // The grace period from stopServer(true) ran out with no new cast. A long
                // network-error toast is shown and the player and mirror stop with keepPush false.
                case WHAT_STOP_CAST_TIMEOUT:
                    ToastUtil.showToast(mContext, Resource
                            .getString("KEY_network_error"), ToastUtil.DURATION_LONG);
                    mDispatcher.setPlayerStopped(false);
                    mDispatcher.setMirrorStopped(false);
                    ignore = true;
                    break;
                default:
                    break;
            }
            return ignore;
        }

    };

    private void processWhatServerStarted(final OutParameters out) {
        // Marks the server as SERVER_STARTED, which lets the change* methods run, and stores the
        // reported port as the mirror status.
        SessionManager.getInstance().minDevices = 2;
        mSession.mirrorStatus = out.port;
        // Each of the three publish-info strings is persisted only when non-empty. The first is
        // saved asynchronously and the other two through their own setters.
        String airplay = _getPublishInfo(PUBLISH_INFO_LELINKFP);
        if (!TextUtils.isEmpty(airplay)) {
            // airplay 信息要持久化
            SinkPreferences.saveAsync(airplay);
        }
        String raop = _getPublishInfo(PUBLISH_INFO_RAOP);
        if (!TextUtils.isEmpty(raop)) {
            SinkPreferences.setRaopData(raop);
        }
        String lelink = _getPublishInfo(PUBLISH_INFO_LELINK);
        if (!TextUtils.isEmpty(lelink)) {
            // The reconnect count is the number between "mirror=" and the next "&". For
            // "a=1&mirror=3&b=2" the result is 3. A string without "mirror=" makes index 1 throw,
            // and the exception is logged while the count stays unchanged.
            try {
                SessionManager.getInstance().reconnectCount = Integer
                        .parseInt(lelink.split("mirror=")[1].split("&")[0]);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkPreferences.setLelinkData(lelink);
        }
        if (null != mServerTaskManager) {
            ServerInfo serverInfo = CreateUtils.createServerInfo(
                    mContext);
            // aliasName is written only when ServerInfo has a String field with that name, so a
            // ServerInfo without it still works.
            if (ApiSupport.findFiledByName(serverInfo, "aliasName",
                    "class java.lang.String")) {
                serverInfo.aliasName = out.dlnaName;
            }

            // pendingTag is cleared when the native name matches the stored one. Otherwise it
            // holds the native-reported name, which also replaces deviceName in the info passed to
            // onStart.
            if (TextUtils.equals(serverInfo.deviceName, out.deviceName)) {
                mSession.pendingTag = "";
            } else {
                serverInfo.deviceName = out.deviceName;
                mSession.pendingTag = out.deviceName;
            }

            // The permission data file is synced with its backup before listeners are told the
            // server has started.
            checkHpplayDat();

            mServerTaskManager.onStart(findServiceID(out), serverInfo);
        }
    }

    private void processWhatConnectReport(OutParameters out) {
        SinkLog.i(TAG, "WHAT_CONNECT_REPORT ");
        // A missing source MAC is looked up from the source IP through the MAC cache.
        if (TextUtils.isEmpty(out.sourceMac) && !TextUtils.isEmpty(out.sourceIp)) {
            out.sourceMac = MacAddressUtil.getMacByIp(out.sourceIp);
        }

        // For PROTOCOL_LELINK_FP, the output is indexed by the lower-cased MAC, so lookups must
        // lower-case their MAC as well.
        if (out.protocol == PROTOCOL_LELINK_FP && !TextUtils.isEmpty(out.sourceMac)) {
            SessionManager.getInstance().outParametersByKey.put(out.sourceMac.toLowerCase(), out);
        }

        if (null != mServerTaskManager) {
            final ClientInfo clientInfo;

            String cu = null;
            // sourceInfo holds JSON device details. A device with an empty cu is logged and
            // skipped. Otherwise it is synced with out, stored under its cu for isLocalUserDenied
            // to find, and its appID becomes cu for the client info.
            if (null != out.sourceInfo && out.sourceInfo.length > 0) {
                LelinkDeviceBean bean = JsonMapper.fromJson(new String(out.sourceInfo), LelinkDeviceBean.class);
                if (bean == null) {
                    SinkLog.w(TAG, "WHAT_CONNECT_REPORT parse device failed");
                } else if (TextUtils.isEmpty(bean.cu)) {
                    SinkLog.w(TAG, "WHAT_CONNECT_REPORT invalid device info " + bean);
                } else {
                    SinkLog.i(TAG, "WHAT_CONNECT_REPORT deviceBean: " + bean.toString());

                    bean.sync(out);
                    cu = bean.appID;
                    if (!TextUtils.isEmpty(bean.name)) {
                        try {
                            // The device name is URL-decoded as UTF-8, so "My%20Phone" becomes "My
                            // Phone". On a decode error the raw name is kept.
                            bean.name = URLDecoder.decode(bean.name, "utf-8");
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }

                    SessionManager.getInstance().devicesById.put(bean.cu, bean);
                }
            } else {
                SinkLog.i(TAG, "WHAT_CONNECT_REPORT  sourceInfo empty");
            }

            clientInfo = CreateUtils.createClientInfo(out, cu);

            // A client whose appID matches this app's own ID, ignoring case, gets mirrorSourceType
            // 102.
            if (!TextUtils.isEmpty(cu)
                    && mSession.appId.equalsIgnoreCase(cu)) {
                clientInfo.mirrorSourceType = 102;
                SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " +
                        clientInfo.mirrorSourceType);
            }
            // Connections are always reported with service ID 0, not through findServiceID.
            mServerTaskManager.onConnect(0, clientInfo);
        }
    }

    private void processWhatServerCast(OutParameters out) {
        // A refused cast is reported as error 1 with extra 100 and is not dispatched.
        if (!mDispatcher.canCast(out)) {
            int serviceID = findServiceID(out);
            mServerTaskManager.onError(serviceID, 1, 100);
            return;
        }

        // Any new cast cancels the grace-period timeout set by stopServer(true).
        mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
        // Playlist casts are dropped without dispatch or error when playlists are unsupported.
        // Otherwise their items get limit times and head and tail durations keyed by the cast's
        // urlID.
        if (null != out.urls) {
            if (!Feature.isPlaylistSupported()) {
                return;
            }
            configureDrama(out, false);
        }
        SinkLog.i(TAG, "handleMessage,WHAT_SERVER_CAST");
        mDispatcher.dispatchCast(out);
    }

    /**
     * @return false 表示不再继续停止播放器
     */
    private boolean processWhatControlStop(OutParameters out) {
        // 停止全部
        if (out != null) {
            // A force close of everything, or of the mirror, stops every session first. For lelink
            // video, the mirror case also tells the middleware state 103 and position -1 before
            // doing so.
            if (out.stopReason == Bridge.STOP_REASON_FORCE_CLOSE_ALL) {
                forceStopAll();
            } else if (out.stopReason == Bridge.STOP_REASON_FORCE_CLOSE_MIRROR) {

                if (out.mimeType == MIMETYPE_VIDEO && out.protocol == PROTOCOL_LELINK) {
                    MiddlewareManager manager = MiddlewareManager.getInstance();
                    if (manager != null) {
                        manager.notifyPlayerState(out.sessionID, 103);
                        manager.notifyPlayerPosition(out.sessionID, -1);
                    }
                }
                // 停止全部
                forceStopAll();
            }
            // With the assistant status on, a URL video over PROTOCOL_LELINK_FP keeps playing. A
            // toast is posted and false makes mCallback skip onStopped.
            if (SinkPreferences.getLelinkFpAssistantStatus() != 0
                    && out.protocol == PROTOCOL_LELINK_FP
                    && out.castType == CASTTYPE_URL
                    && out.mimeType == MIMETYPE_VIDEO) {
                SinkLog.i(TAG, "do not stop player");
                mHandler.obtainMessage(
                        Bridge.WHAT_TOAST,
                        Resource.getString("lelink_fp_assistant"))
                        .sendToTarget();
                return false;
            }
        }

        // Reached on every path that returns true, including the force-close ones, and allows the
        // video post-ad on the active controller.
        if (BusinessManager.getInstance().getActiveController() != null) {
            BusinessManager.getInstance().getActiveController().setCanShowVideoPostAD(true);
        }
        return true;
    }

    /**
     * Set by each Bridge constructor. The static helpers use it because they have no instance to
     * work from.
     */
    static Context mContext;

    /**
     * Fills p with IDLE or ALIVE. A non-empty native session map, or a non-zero maxDevices as an
     * audio signal, counts as alive, and an alive player also copies the current play info's
     * source IP. A null p is ignored.
     */
    public static void getPlayerStatus(PlayerStatus p) {
        if (p == null) {
            return;
        }

        boolean isUiAlive = BridgeContext.getInstance().sessions.size() > 0;

        boolean isAudioAlive = SessionManager.getInstance().maxDevices != 0;

        SinkLog.i(TAG, "getPlayerStatus isUIAlive: " + isUiAlive
                + "  isAudioAlive: " + isAudioAlive);
        if (!isUiAlive && !isAudioAlive) {
            p.playerStatus = PLAYER_STATUS_IDLE;
        } else {
            p.playerStatus = PLAYER_STATUS_ALIVE;

            // Needs a Bridge to have been constructed, since BridgeContext.bridge is read without
            // a null check.
            Dispatcher dispatcher = BridgeContext.getInstance().bridge.getDispatcher();
            if (null != dispatcher) {
                OutParameters playInfo = dispatcher.getPlayInfo();
                if (null != playInfo) {
                    p.sourceIp = playInfo.sourceIp;
                } else {
                    SinkLog.w(TAG, "getPlayerStatus null playInfo");
                }
            } else {
                SinkLog.w(TAG, "getPlayerStatus null dispatcher");
            }
        }
    }

    /**
     * 检测用户是否应该被屏蔽
     *
     * @param sourceInfo
     * @return
     */
    public static int isLocalUserDenied(SourceInfo sourceInfo) {

        // Returns 0 to allow, 1 to deny and 2 for a temporary restriction. The forbidden-cast
        // check runs first and also runs for null input, and a hit denies and posts the matching
        // toast when one exists.
        int forbiddenResult = FeatureSupport.forbiddenCast(mContext,
                sourceInfo == null ? null : sourceInfo.sourceIp, 0);
        if (forbiddenResult != 0) {
            SinkLog.w(TAG, "isLocalUserDenied forbiddenCast, sourceInfo:" + sourceInfo);
            String toast = Feature.getForbiddenToast(forbiddenResult);
            if (!TextUtils.isEmpty(toast) &&
                    BridgeContext.getInstance().bridge.mHandler != null) {
                BridgeContext.getInstance().bridge.mHandler
                        .obtainMessage(WHAT_TOAST, toast)
                        .sendToTarget();
            }
            return 1;
        }

        // Input with neither a UID nor an IP is allowed, but only after the forbidden-cast check
        // has passed.
        if (sourceInfo == null || (TextUtils.isEmpty(sourceInfo.sourceUid)
                && TextUtils.isEmpty(sourceInfo.sourceIp))) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }

        // The platform stays DEVICE_UNKNOWN unless processWhatConnectReport stored a device for
        // this UID earlier.
        int platform = DEVICE_UNKNOWN;
        LelinkDeviceBean deviceBean;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid) && (deviceBean = SessionManager.getInstance()
                .devicesById.get(sourceInfo.sourceUid)) != null) {
            platform = deviceBean.platform;
        }
        PreemptBean preemptBean = new PreemptBean(101, platform);
        preemptBean.ip = sourceInfo.sourceIp;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            preemptBean.setUid(sourceInfo.sourceUid);
        }
        if (!TextUtils.isEmpty(preemptBean.ip)) {
            preemptBean.mac = MacAddressUtil.getMacByIp(preemptBean.ip);
        }

        SinkLog.i(TAG, "isLocalUserDenied cu:" + sourceInfo.sourceUid + " lebop:"
                + EncryptUtil.logEncode(preemptBean.ip) + " lebomc:" +
                EncryptUtil.logEncode(preemptBean.mac));

        // The preempt manager's result code 453, the same value as CAST_OCCUPIED, is the only code
        // that leads to a denial or restriction. Any other result allows the connection.
        PreemptResult resultBean = PreemptManager.getInstance(mContext)
                .checkPreempt(preemptBean);
        int mode = PreemptManager.getInstance(mContext).getPreemptMode();
        SinkLog.i(TAG, "isLocalUserDenied resultBean:" + resultBean + "  preemptMode:" +
                mode);
        if ((resultBean != null) && (resultBean.code == 453)) {
            // In mode 2, when the preempt view preference is off, the preempt listener gets the
            // rejection with listType 2 and no UI is shown. Otherwise WHAT_TIP_BLACK_USER is
            // posted for processBusiness to show the black-list view. Both return 1.
            if (mode == 2) {
                SinkLog.i(TAG, "isLocalUserDenied show black user tip");
                if (!SinkPreferences.isPreemptViewShow()) {
                    SinkLog.i(TAG, "isLocalUserDenied ignore show black user");
                    if (SessionManager.getInstance().preemptListener != null) {
                        PreemptInfo info = preemptBean.toPreemptInfo();
                        info.listType = 2;
                        SessionManager.getInstance().preemptListener.onRejectConnect(info);
                    }

                    return 1;
                }
                if (BridgeContext.getInstance().bridge.mHandler != null) {
                    BridgeContext.getInstance().bridge.mHandler
                            .obtainMessage(Bridge.WHAT_TIP_BLACK_USER, preemptBean)
                            .sendToTarget();
                } else {
                    SinkLog.w(TAG, "isLocalUserDenied invalid handler");
                }

                return 1;
            } else if (mode == PREEMPT_MODE_RESTRICTED) {
                // The restricted-mode toast is shown only when preempting is enabled, but 2 is
                // returned either way.
                if (PreemptManager.getInstance(mContext).isPreemptEnabled()) {
                    if (BridgeContext.getInstance().bridge.mHandler != null) {
                        BridgeContext.getInstance().bridge.mHandler
                                .obtainMessage(Bridge.WHAT_TIP_TEMP_RESTRICT)
                                .sendToTarget();
                    }
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Asks the registered cast-ready callback about the protocol. Only CAST_BADREQUEST_UNSTARNDARD
     * and CAST_OCCUPIED pass through; any other status, or no callback, gives CAST_READY.
     */
    public static int checkCastReady(int protocol) {
        if (SessionManager.getInstance().castReadyCallback != null) {
            CastReadyBean bean = new CastReadyBean();
            bean.protocol = protocol;
            int status = SessionManager.getInstance().castReadyCallback.onCastReady(bean);
            if (status == CAST_BADREQUEST_UNSTARNDARD) {
                return CAST_BADREQUEST_UNSTARNDARD;
            }
            if (status == CAST_OCCUPIED) {
                return CAST_OCCUPIED;
            }
        }
        return CAST_READY;
    }

    public static int checkMultiMirror(byte[] content) {
        // The packet bytes are decoded with the default charset and checked with the fixed
        // argument 6. The boolean becomes 1 or 0.
        return CapabilityUtil.isMultiMirrorPacket(new String(content), 6) ? 1 : 0;
    }

    /**
     * Logs the text and writes it to the log file. It always returns 0.
     */
    public static int notifyLog(String s) {
        SinkLog.i(TAG, "weiweiwei notifyLog " + s);
        SinkLog.writeLog(s);
        return 0;
    }

    /**
     * The bytes are decoded with the default charset. A failure is logged, and the method still
     * returns 0.
     */
    public static int notifyLog(byte[] res) {
        try {
            SinkLog.writeLog(new String(res));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * The raw delay bytes go unchanged to the mirror transport-delay listener when one is
     * registered. It always returns 0.
     */
    public static int notifyDelay(byte[] data) {
        if (SessionManager.getInstance().mirrorTransportDelayListener != null) {
            SessionManager.getInstance().mirrorTransportDelayListener.onMirrorTransportDelayCallback(data);
        }
        return 0;
    }

    /**
     * Replaces the first hex digit of each of the six MAC pairs with the first six hex digits of
     * the package-name MD5, two per byte with zero padding. The loop stops once more than six
     * digits exist, after four bytes. For "11:22:33:44:55:66" and a digest starting "a1b2c3d4",
     * the result is "a1:12:b3:24:c5:36". A MAC of 15 characters or fewer is returned unchanged.
     */
    public static String createDeviceName(String mac, String packageName) {
        char[] macArray = mac.toCharArray();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(packageName.getBytes());
            String md5Str = "";
            for (int i = 0; i < result.length; i++) {
                String h = Integer.toHexString(0xFF & result[i]);
                if (h.length() == 1) {
                    h = "0" + h;
                }
                md5Str += h;
                if (md5Str.length() > 6) {
                    break;
                }
            }
            char[] digestArray = md5Str.toCharArray();
            if (macArray.length > 15 && digestArray.length > 5) {
                macArray[0] = digestArray[0];
                macArray[3] = digestArray[1];
                macArray[6] = digestArray[2];
                macArray[9] = digestArray[3];
                macArray[12] = digestArray[4];
                macArray[15] = digestArray[5];
                mac = new String(macArray);
            } else {
                SinkLog.w(TAG, "mac or packagename is broken, use default mac");
            }
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
        }
        return mac;
    }

    /**
     * Builds a 12-digit hex ID from the MAC without colons and the package-name MD5, then formats
     * it as six colon-separated pairs. A MAC shorter than 12 characters makes the index throw, and
     * the catch keeps the raw MAC as the ID.
     */
    public static String createDeviceId(String mac, String packageName) {
        String deviceId = mac;
        byte[] macByte = mac.replace(":", "").getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5Byte = digest.digest(packageName.getBytes());
            String temp = "";
            for (int i = 0; i < 12; i++) {
                // Each digit is the low four bits of the MAC character's byte plus the signed MD5
                // byte. '1' (49) plus 0x20 (32) gives 81 = 0x51, so the digit is 1. '1' (49) plus
                // -1 gives 48 = 0x30, so the digit is 0.
                temp += Integer.toHexString((int) (macByte[i] + md5Byte[i]) & 0xf);
            }
            // Inserting ":" after every two characters of 12 digits leaves a trailing colon, which
            // the substring removes. So "0123456789ab" becomes "01:23:45:67:89:ab".
            String formatted = temp.replaceAll("(.{2})", "$1:");
            deviceId = formatted.substring(0, formatted.length() - 1);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "createDeviceId deviceId:" + EncryptUtil.logEncode(deviceId));
        return deviceId;
    }


    /**
     * 确定当前的 OutParameter 对应 InParameter 的 id
     */
    final int findServiceID(OutParameters out) {
        // Maps a callback to the registered service whose deviceName and regType both equal the
        // output's, in map iteration order. With no match, including after stopServer has cleared
        // the map, it returns 0, the ID of the main server.
        SinkLog.i(TAG, "findServiceID start out: " + System.identityHashCode
                (out));
        for (Map.Entry<Integer, InParameters> entry : mBridgeContext.inParameters.entrySet()) {
            SinkLog.i(TAG,
                    "in key: " + entry.getKey() + " value: " + entry.getValue());
            if (TextUtils.equals(entry.getValue().deviceName, out.deviceName)
                    && TextUtils.equals(entry.getValue().regType, out.regType)) {
                return entry.getKey();
            }
        }

        SinkLog.i(TAG, "findServiceID end");
        return 0;

    }

    /**
     * Keeps the permission data file and its backup path in sync when permissions are enabled and
     * a backup path is stored. A missing copy is restored from the one that exists. When both or
     * neither exist nothing is copied, and copy errors are only logged. It always returns 0.
     */
    final int checkHpplayDat() {
        if (!Feature.isPermissionDisabled()) {
            String backPath = SinkPreferences.getPermissionBackPath();
            SinkLog.i(TAG, "backupHpplayDat bakPath:" + backPath);
            if (!TextUtils.isEmpty(backPath)) {
                String datPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
                SinkLog.i(TAG, "backupHpplayDat datPath:" + datPath);
                try {
                    File datFile = new File(datPath);
                    File bakFile = new File(backPath);
                    if (!bakFile.exists() && datFile.exists()) {
                        BPIFileUtil.copyFile(datFile, bakFile);
                        SinkLog.i(TAG, "backupHpplayDat backup dat");
                    } else if (bakFile.exists() && !datFile.exists()) {
                        BPIFileUtil.copyFile(bakFile, datFile);
                        SinkLog.i(TAG, "backupHpplayDat recovery dat");
                    }
                } catch (Exception ex) {
                    SinkLog.w(TAG, ex);
                }
            }
        }
        return 0;
    }

    /**
     * Sets per-item expiry times and the head and tail skip durations for a playlist cast. isFixId
     * true applies to appended items and sets head and tail on the URL playing now. False applies
     * to a new cast, keyed by its urlID, and also sets the cast's own limitTime.
     */
    final void configureDrama(OutParameters out, boolean isFixId) {
        long limitTime = 0;
        if (out.period > 0) {
            // The limit is the current time in seconds plus the period. With a clock of 1,000,000
            // s and a period of 3600, every item gets 1,003,600. With a period of 0 or less the
            // items are left unchanged, and the cast's limitTime becomes 0.
            limitTime = (System.currentTimeMillis() / 1000) + out.period;
            for (DramaInfo drama : out.urls) {
                drama.limitTime = limitTime;
            }
        }

        if (isFixId) {
            PlaySpeedManager.getInstance().setHeadTail(
                    PlaySpeedManager.getInstance().getCurrentUrl(),
                    out.headduration, out.tailduration);
        } else {
            out.limitTime = limitTime;
            PlaySpeedManager.getInstance().setHeadTail(
                    out.urlID, out.headduration, out.tailduration);
        }
    }
}
