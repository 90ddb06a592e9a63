/*
 * Connects the Java side of the cast receiver to a native library through JNI, in both directions.
 * Outgoing, it builds the InParameters for the native server from preferences and cloud switches,
 * and starts it on a background thread. It also turns player events (start, pause, stop, progress,
 * volume, completion) into native calls. For the public-cast, cloud-mirror, Ding and USB
 * protocols, those events go to other entrances instead. Incoming, the native side calls notify,
 * notifyPassThroughData and the static callbacks, and those results are posted to a main-looper
 * handler that fans them out to dispatchers. Server lifecycle state lives in the shared
 * Session.mServerState, and the sessions and publish parameters live in the ProtocolManager
 * singleton.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncRunnableListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.adapter.MirrorRejectStrategy;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.PopBusinessManager;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.cloud.BusinessConfigManager;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.PassInfo;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptResult;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressTask;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.PlayInfoCompleter;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Player-facing control object: the IActiveControl methods receive a player key, resolve it to a
 * session through getOutParameter, and fall back to OutParameters.covertSessionID(key) when no
 * play info matches.
 */
public class Bridge implements IActiveControl {
    private static final String TAG = "Bridge";
    private static final String DEFAULT_DRAMA_ID = "0";
    private VolumeControl mVolumeControl;
    /**
     * Upper bound passed to Utils.limitAndReplaceString for the device and DLNA names in
     * assembleInParameters, for published service names, and in changeDeviceName; setDeviceName
     * stores its argument without this limit, but the next assembleInParameters applies it.
     */
    public static final int DEVICE_NAME_MAX_LEN = 48;

    public static final int INIT_SERVER_START = 100;
    public static final int INIT_SERVER_END = 200;
    /**
     * Values kept in Session.mServerState: changeDeviceName moves STARTED back to STARTING,
     * stopServer sets STOPPING, and the WHAT_SERVER_STOPED handler sets IDLE; stopNative and the
     * change* methods act only while the state equals SERVER_STARTED.
     */
    public static final int SERVER_IDLE = 0;
    public static final int SERVER_STARTING = 1;
    public static final int SERVER_STARTED = 2;
    public static final int SERVER_STOPPING = 3;

    public static final int MIMETYPE_UNKNOWN = 0;
    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_SLIDE = 104;
    public static final int MIMETYPE_FOLDER = 105;

    public static final int CASTTYPE_URL = 1;
    public static final int CASTTYPE_MIRROR = 2;

    /**
     * The FORCE_CLOSE_* reasons are read back from StatusDispatcher: forceStopAll maps the audio,
     * video and photo ones to stop types, and stop() checks FORCE_CLOSE_MIRROR for the conference
     * switching case.
     */
    public static final int STOP_REASON_NORMAL = 1;
    public static final int STOP_REASON_TIMEOUT = 2;
    public static final int STOP_REASON_ERROR = 3;
    public static final int STOP_REASON_FORCE_CLOSE_ALL = 100;
    public static final int STOP_REASON_FORCE_CLOSE_MIRROR = 101;
    public static final int STOP_REASON_FORCE_CLOSE_AUDIO = 102;
    public static final int STOP_REASON_FORCE_CLOSE_VIDEO = 103;
    public static final int STOP_REASON_FORCE_CLOSE_PHOTO = 104;


    public static final int PUBLISH_INFO_LELINKFP = 0;
    public static final int PUBLISH_INFO_RAOP = 1;
    public static final int PUBLISH_INFO_LELINK = 2;

    /**
     * Port choices for mIn.port in assembleInParameters: PORT_DING wins when Ding mode is on or
     * stored, PORT_PIN (-1) is used when pin mode is non-zero, and otherwise a positive stored
     * port is used or PORT_RANDOM (0).
     */
    public static final int PORT_RANDOM = 0;
    public static final int PORT_PIN = -1;
    public static final int PORT_DING = 52245;

    public static final int WHAT_UNKNOWN = -1;

    // info report id
    public static final int WHAT_PASS_THROUGH = 10000;
    /**
     * Message codes from 10000 up are posted by this class itself rather than by native callbacks:
     * pass-through from notifyPassThroughData, the black-user and temporary-restrict tips and
     * toast from isLocalUserDenied, and the timeout and stop-UI messages from stopServer.
     */
    public static final int WHAT_TIP_BLACK_USER = 10001;
    public static final int WHAT_TOAST = 10002;
    public static final int WHAT_STOP_CAST_TIMEOUT = 10003;
    public static final int WHAT_TIP_TEMP_RESTRICT = 10004;
    public static final int WHAT_STOP_UI = 10005;

    /**
     * These codes arrive as OutParameters.what in notify and become Message.what for mCallback,
     * which forwards each to the UI controls under the same code.
     */
    public static final int WHAT_SERVER_STARTED = 201;
    public static final int WHAT_SERVER_STOPED = 202;
    public static final int WHAT_SERVER_CAST = 203;
    public static final int WHAT_SERVER_ERROR = 204;
    public static final int WHAT_SERVER_INFO = 205;
    public static final int WHAT_CONNECT_REPORT = 400;
    public static final int WHAT_DISCONNECT_REPORT = 401;
    public static final int WHAT_AUTHCODE_START = 500;
    public static final int WHAT_AUTHCODE_STOP = 501;
    public static final int WHAT_EVENT_REPORT = 301;
    public static final int WHAT_MEDIA_ASSETS = 302;
    public static final int WHAT_LELINK_FP_ALBUM_URL = 303;

    /**
     * Stop reasons sent to PublicCastClient.sendStop: stop() sends STOP_ON_REAL_STOP, and
     * realComplete sends STOP_ON_COMPLETE or STOP_ON_PLAY_LIST_COMPLETE depending on which
     * completion entry point was used.
     */
    public static final String STOP_ON_COMPLETE = "0";
    public static final String STOP_ON_REAL_STOP = "1";
    public static final String STOP_ON_PLAY_LIST_COMPLETE = "2";
    public static final String STOP_ON_CAST_OCCUPIED = "3";

    // protocols
    public static final int PROTOCOL_UNKNOWN = 1;
    /**
     * Sessions whose protocol is NET_CAST, CLOUD_MIRROR, NET_DING or USB are not driven through
     * the native player calls; the control methods below either forward them to their own entrance
     * or return early.
     */
    public static final int PROTOCOL_DMP = 101;
    public static final int PROTOCOL_NET_CAST = 100;
    public static final int PROTOCOL_USB = 102;
    public static final int PROTOCOL_CLOUD_MIRROR = 103;
    public static final int PROTOCOL_NET_DING = 104;
    public static final int PROTOCOL_NET_WELLER = 105;
    public static final int PROTOCOL_NET_ALI = 106;

    /**
     * DEVICE_PC gates the stop event built in sendPCEventMessage, and DEVICE_IOS/DEVICE_MAC take
     * part in the conference mirror-switch rule inside stop().
     */
    public static final int DEVICE_ANDROID = 100;
    public static final int DEVICE_IOS = 101;
    public static final int DEVICE_MAC = 102;
    public static final int DEVICE_PC = 103;
    public static final int DEVICE_WINPHONE = 105;
    public static final int DEVICE_H5 = 104;
    public static final int DEVICE_UNKNOWN = 200;
    public static final int DEVICE_LINUX = 106;

    // stop remote reason
    public static final int STOP_ALL = 0;
    /**
     * Stop types passed as the remoteID argument of _stop through stopNative; stop() chooses
     * STOP_ALL or STOP_REMOTE_PLAYER, and forceStopAll maps force-close reasons to the remaining
     * three.
     */
    public static final int STOP_REMOTE_PLAYER = 1;
    public static final int STOP_SOCKET = 2;
    public static final int STOP_REMOTE_CONTROLLER_FORCE_STOP = 3;
    public static final int STOP_USER_EXIT = 4;
    public static final int STOP_SERVER = 5;

    // audio type
    public static final int AUDIO_ALAC = 1;
    public static final int AUDIO_AAC_ELD = 2;

    // user casted conflict mode
    public static final int PREEMPT_MODE_FREE = 0;
    public static final int PREEMPT_MODE_RESTRICTED = 1;

    // extra from Dlna
    public static final int EXTRA_DLNA_SERVER_FAIL = -55;


    /**
     * Several constant groups reuse the same numbers (for example 101 is also MIMETYPE_AUDIO,
     * PROTOCOL_DMP and DEVICE_IOS), so a value means something only against the field it is
     * compared with.
     */
    public static final int WHAT_CONTROL_PLAYED = 101;
    public static final int WHAT_CONTROL_PAUSED = 102;
    public static final int WHAT_CONTROL_STOPPED = 103;
    public static final int WHAT_CONTROL_SEEKTO = 104;
    public static final int WHAT_CONTROL_GETDURATION = 105;
    public static final int WHAT_CONTROL_GETCURRENTPOSITION = 106;
    public static final int WHAT_CONTROL_SETVOLUME = 107;
    public static final int WHAT_CONTROL_SELECTAUDIOTRACK = 108;

    public static final int WHAT_CONTROL_CLEARLIST = 601;
    public static final int WHAT_CONTROL_PLAYPREV = 602;
    public static final int WHAT_CONTROL_PLAYNEXT = 603;
    public static final int WHAT_CONTROL_ASSIGN = 604;
    public static final int WHAT_CONTROL_APPENDLIST = 605;

    public static final int WHAT_DLNA_DEC = 207;

    public static final int WHAT_PORT_ERROR = 206;

    public static final int WHAT_DLNA_SERVER_FAIL = 503;

    public static final int JUMP_SEEK = 0;
    public static final int JUMP_SWITCH_PLAYER = 1;

    // permission mode
    public static final int PERMISSION_MODE_FREE = 0;
    public static final int PERMISSION_MODE_PRESN = 1;
    public static final int PERMISSION_MODE_SN = 2;
    public static final int PERMISSION_MODE_IP = 3;

    // remote control type
    public static final int TYPE_INSIDE = 1;
    public static final int TYPE_OUTSIDE = 2;
    public static final int TYPE_IGNORE = 3;
    public static final int TYPE_BILI_VIDEO = 4;

    /**
     * PROTOCOL_LELINK is the protocol compared in stop() to decide whether a mirror session stops
     * only the player or the whole connection.
     */
    public static final int PROTOCOL_LELINK_FP = 2;

    public static final int PROTOCOL_AIRPARROT = 4;

    public static final int PROTOCOL_LELINK = 3;

    public static final int PROTOCOL_DLNA = 5;

    public static final int PROTOCOL_LELINK2 = 6;

    public static final int PROTOCOL_ANDLINK = 7;

    public static final int VOLUME_RAISE = 10000;
    public static final int VOLUME_LOWER = -10000;
    public static final int VOLUME_SET_MUTE = -1000;
    public static final int VOLUME_RESUME_MUTE = 1000;

    // auth code mode
    public static final int AUTH_MODE_FREE = 0;
    /**
     * Only AUTH_MODE_FIXED makes assembleInParameters load a stored password; the other modes
     * leave mIn.authPwd null.
     */
    public static final int AUTH_MODE_FIXED = 1;
    public static final int AUTH_MODE_RANDOM = 2;

    // cast ready result
    public static final int CAST_READY = 200;
    /**
     * Results of checkCastReady; any callback answer other than OCCUPIED or BADREQUEST_UNSTARNDARD
     * is turned into CAST_READY.
     */
    public static final int CAST_OCCUPIED = 453;
    public static final int CAST_BADREQUEST_UNSTARNDARD = 10000;

    // so info type
    public static final int INFO_TYPE_VERSION = 0;
    public static final int INFO_TYPE_COMMITID = 1;

    // player status
    public static final int PLAYER_STATUS_IDLE = 0;
    public static final int PLAYER_STATUS_ALIVE = 1;

    /**
     * The constant DELAY_STOP_CAST.
     */
    public static int DELAY_STOP_CAST = 60 * 1000 * 3 / 4;


    /**
     * Main-looper handler that runs mCallback; static methods reach it through
     * ProtocolManager.getInstance().bridge to post tips and toasts from native threads.
     */
    public LBHandler mHandler;
    /**
     * Static so the static JNI entry points can use it; each new Bridge overwrites it with its own
     * context.
     */
    static Context mContext;
    InParameters mIn;
    /**
     * ProtocolManager singleton holding the sessions, reverse controls and the publish parameters
     * keyed by service id.
     */
    private ProtocolManager mBridgeContext;
    /**
     * Used only for the random digits of the fallback MAC address.
     */
    private SecureRandom mRandom = new SecureRandom();
    /**
     * Single-session UI dispatcher; when Feature2.hasCloudFlag() is set, MultipleDispatcher is
     * used instead and this field is bypassed.
     */
    Dispatcher mDispatcher;
    Session mSession = Session.getInstance();

    /**
     * Runs on the main thread and routes each message code either to MultipleDispatcher (cloud
     * flag) or to mDispatcher, plus the local side effects some codes need.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            // msg.obj is an OutParameters for the native server codes, a LocalCastInfo for
            // pass-through, a String for auth code and toast, an InputPreemptBean for the
            // black-user tip and a Boolean for stop UI.
            switch (msg.what) {
                case WHAT_EVENT_REPORT:
                    // Pop-mirror business is told about event reports in addition to, not instead
                    // of, the normal dispatch below.
                    if (Feature.isPopMirrorEnable()) {
                        PopBusinessManager.getInstance().notify((OutParameters) msg.obj);
                    }
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_EVENT_REPORT);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_EVENT_REPORT);
                        }
                    }
                    break;
                case WHAT_MEDIA_ASSETS:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_MEDIA_ASSETS);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_MEDIA_ASSETS);
                        }
                    }
                    break;
                case WHAT_SERVER_STARTED:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_SERVER_STARTED);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_STARTED);
                        }
                    }
                    break;
                case WHAT_SERVER_STOPED:

                    // When a WHAT_STOP_CAST_TIMEOUT is still pending, the final release is left to
                    // that timeout message, which also restarts the server; releasing here as well
                    // would tear things down before that delay ran out.
                    if (mHandler != null && !mHandler.hasMessages(WHAT_STOP_CAST_TIMEOUT)) {
                        SinkLog.i(TAG, "handleMessage stopServer release finally");
                        ServerTaskManager.getInstance().releaseFinally();
                    }

                    // This is the only place shown that returns the state to IDLE after stopServer
                    // set STOPPING.
                    Session.getInstance().mServerState.set(Bridge.SERVER_IDLE);

                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_SERVER_STOPED);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_STOPED);
                        }
                    }
                    break;
                case WHAT_SERVER_CAST:
                    SinkLog.i(TAG, "handleMessage WHAT_SERVER_CAST");
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_SERVER_CAST);
                    } else {
                        // If no dispatcher was set yet, the one held by the Session is looked up
                        // and cached in mDispatcher, so a cast request is not lost only because
                        // setDispatcher had not been called.
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_CAST);
                        } else {
                            SinkLog.w(TAG, "handleMessage not found mDispatcher ");
                            mDispatcher = mSession.getDispatcher();
                            if (mDispatcher != null) {
                                mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_CAST);
                            } else {
                                SinkLog.w(TAG, "handleMessage notifyAllUIControls aborted");
                            }
                        }
                    }
                    break;
                case WHAT_SERVER_ERROR:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_SERVER_ERROR);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_ERROR);
                        }
                    }
                    break;
                case WHAT_SERVER_INFO:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_SERVER_INFO);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_SERVER_INFO);
                        }
                    }
                    break;
                case WHAT_PORT_ERROR:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_PORT_ERROR);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_PORT_ERROR);
                        }
                    }
                    break;
                case WHAT_DLNA_DEC:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_DLNA_DEC);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj, WHAT_DLNA_DEC);
                        }
                    }
                    break;
                case WHAT_PASS_THROUGH: {
                    LocalCastInfo info = (LocalCastInfo) msg.obj;
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls(
                                (LocalCastInfo) msg.obj, WHAT_PASS_THROUGH);
                    } else {
                        // Without a dispatcher the pass-through payload goes straight to
                        // InteractionManager; data and msg.obj are then cleared so the message no
                        // longer holds the payload.
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((LocalCastInfo) msg.obj, WHAT_PASS_THROUGH);
                        } else {
                            InteractionManager.getInstance().notifyPassThroughSession(info.uid,
                                    info.sessionId, info.data);
                            info.data = null;
                            msg.obj = null;
                        }
                    }
                    break;
                }
                case WHAT_LELINK_FP_ALBUM_URL:
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyAllUIControls((OutParameters) msg.obj,
                                WHAT_LELINK_FP_ALBUM_URL);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyAllUIControls((OutParameters) msg.obj,
                                    WHAT_LELINK_FP_ALBUM_URL);
                        }
                    }
                    break;
                case WHAT_AUTHCODE_START:
                    SinkLog.i(TAG, "handleMessage WHAT_AUTHCODE_START");
                    if (Feature2.hasCloudFlag()) {
                        // Auth code start and stop use notifyIfAlreadyCreated with the code
                        // string, so only UI that already exists is told; the two int arguments
                        // are unused zeros.
                        MultipleDispatcher.getInstance().notifyIfAlreadyCreated(WHAT_AUTHCODE_START,
                                (String) msg.obj, 0, 0);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyIfAlreadyCreated(WHAT_AUTHCODE_START, (String) msg.obj, 0,
                                    0);
                        }
                    }
                    break;
                case WHAT_AUTHCODE_STOP:
                    SinkLog.i(TAG, "handleMessage WHAT_AUTHCODE_STOP");
                    if (Feature2.hasCloudFlag()) {
                        MultipleDispatcher.getInstance().notifyIfAlreadyCreated(WHAT_AUTHCODE_STOP,
                                (String) msg.obj, 0, 0);
                    } else {
                        if (mDispatcher != null) {
                            mDispatcher.notifyIfAlreadyCreated(WHAT_AUTHCODE_STOP, (String) msg.obj, 0,
                                    0);
                        }
                    }
                    break;
                case WHAT_STOP_CAST_TIMEOUT:
                    SinkLog.i(TAG, "handleMessage stopServer release finally");
                    // Reached when a keep-push stop was not cancelled by a new startServer within
                    // DELAY_STOP_CAST: resources are released now and the server restarts unless
                    // the configured player host port is zero.
                    ServerTaskManager.getInstance().releaseFinally();

                    if (BusinessConfigManager.getInstance().isPlayerHostPortNotZero()) {
                        startServer();
                    } else {
                        SinkLog.i(TAG, "handleMessage stopServer isPlayerHostPortNotZero is 0");
                    }
                    break;
                case WHAT_TIP_BLACK_USER:
                    if (Session.getInstance().mPreemptListener != null) {
                        InputPreemptBean inputPreemptBean = (InputPreemptBean) msg.obj;
                        PreemptInfo preemptInfo = inputPreemptBean.toPreemptInfo();
                        // listType is set to 2 before the listener is told, the same value
                        // isLocalUserDenied uses when it notifies the listener directly instead of
                        // posting this message.
                        preemptInfo.listType = 2;
                        Session.getInstance().mPreemptListener.onRejectConnect(preemptInfo);
                    } else {
                        SinkLog.w(TAG, "handleMessage tip black user abort");
                    }
                    break;
                case WHAT_TIP_TEMP_RESTRICT:
                    if (Session.getInstance().mPreemptListener != null) {
                        // Temporary restriction rejects are reported with a null PreemptInfo, so
                        // the listener must accept null.
                        Session.getInstance().mPreemptListener.onRejectConnect(null);
                        SinkLog.w(TAG, "handleMessage tip temp restrict");
                    }
                    break;
                case WHAT_TOAST:
                    // Toasts need a Looper thread, which is why isLocalUserDenied posts WHAT_TOAST
                    // here instead of showing it from the native caller's thread.
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_STOP_UI:
                    // The Boolean posted by stopServer is the keep-push flag, passed through so
                    // StatusDispatcher knows whether the stop should keep the push state.
                    StatusDispatcher.getInstance().stop(StatusDispatcher.STATUS_MANUAL_STOP, (Boolean) msg.obj);
                    break;

                default:
                    SinkLog.w(TAG, "handleMessage no handle " + msg.what);
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }

    };

    /**
     * Creating a Bridge registers it as ProtocolManager.bridge, so the static callbacks below act
     * on the most recently built instance.
     */
    public Bridge(Context context) {
        mContext = context;
        mVolumeControl = VolumeControl.getInstance();
        // Bound to the main looper so every message handled by mCallback, including toasts and UI
        // notifications, runs on the UI thread whatever thread posted it.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, mCallback);
        mBridgeContext = ProtocolManager.getInstance();
        mBridgeContext.bridge = this;

        mIn = new InParameters();
        // Key 0 holds the main server parameters; if an earlier Bridge already stored its
        // InParameters there, that entry is kept and this instance's mIn is not registered.
        if (null == mBridgeContext.inParameters.get(0)) {
            mBridgeContext.inParameters.put(0, mIn);
        }
        mServerTaskManager = ServerTaskManager.getInstance();

        // Replaces the built-in 45000 ms default (60 * 1000 * 3 / 4) with the stored socket wait
        // timeout in seconds converted to milliseconds, e.g. 30 becomes 30000.
        DELAY_STOP_CAST = PreferenceStore.getSockWaitTimeout() * 1000;
    }

    ServerTaskManager mServerTaskManager;
    /**
     * Counts setCurrentPosition calls so progress is logged only once every five updates;
     * setDuration resets it for a new media item.
     */
    private int mPositionCount = 0;

    /**
     * Used by mCallback's non-cloud path and by notify, which calls startReport on it.
     */
    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;


    }

    /**
     * Fills mIn from the MAC, preferences, cloud switches, session data and build config right
     * before _initServer; called by startServer on the background thread, it returns the same mIn
     * instance, not a copy.
     */
    final InParameters assembleInParameters() {
        SinkLog.i(TAG, "assembleInParameters");

        mIn.mac = MacAddressUtil.getMacAddress(mContext);
        mIn.packageName = mContext.getPackageName();

        // The MAC lookup is tried a second time if the first returned empty, and only then
        // replaced by a synthetic value.
        if (TextUtils.isEmpty(mIn.mac)) {
            mIn.mac = MacAddressUtil.getMacAddress(mContext);
            if (TextUtils.isEmpty(mIn.mac)) {
                // Fallback address built from a fixed prefix plus two random digits, each from 0
                // to 8 because nextInt(9) excludes 9.
                mIn.mac =
                        "00:00:00:00:00" + mRandom.nextInt(9) + ":" + mRandom.nextInt(9);
            }
        }

        // The device id is the raw MAC only for that dongle build; otherwise it is derived from
        // MAC and package name by createDeviceId, and did type 4 later overrides both with the
        // eth0 address.
        if (Feature.isLeBoDongle() && ConfigControl.IS_LEBO_APK) {
            mIn.deviceId = mIn.mac;
        } else {
            mIn.deviceId = createDeviceId(mIn.mac, mIn.packageName);
        }

        if (4 == PreferenceStore.getDidType()) {
            mIn.deviceId = MacAddressUtil.getMacByInterface("eth0");
        }

        mIn.ip = Session.getInstance().getIPAddress(mContext);
        mIn.regType = "_leboremote._tcp.";

        mIn.dlna = CloudSwitch.getInstance().isDlnaEnabled() ? 1 : 0;
        mIn.lelinkfp = CloudSwitch.getInstance().isLeFreePlayEnabled() ? 1 : 0;

        // The preference name is used only when no name was set earlier through setDeviceName or
        // changeDeviceName.
        if (TextUtils.isEmpty(mIn.deviceName)) {
            mIn.deviceName = PreferenceStore.getDeviceName();
        }

        // With no stored DLNA alias, the DLNA name copies the device name before both are limited
        // to DEVICE_NAME_MAX_LEN.
        mIn.dlnaName = PreferenceStore.getDlnaNameAlias();
        if (TextUtils.isEmpty(mIn.dlnaName)) {
            SinkLog.i(TAG, "assembleInParameters none alias name use device name: " + mIn.deviceName);
            mIn.dlnaName = mIn.deviceName;
        }

        String validDeviceName = Utils.limitAndReplaceString(mIn.deviceName, DEVICE_NAME_MAX_LEN);
        String validDlnaName = Utils.limitAndReplaceString(mIn.dlnaName, DEVICE_NAME_MAX_LEN);
        if (!validDeviceName.equals(mIn.deviceName)) {
            mIn.deviceName = validDeviceName;
        }
        if (!validDlnaName.equals(mIn.dlnaName)) {
            mIn.dlnaName = validDlnaName;
        }

        mIn.fps = PreferenceStore.getEffectiveFps();

        // The stored resolution is accepted only as exactly two positive values; otherwise
        // whatever mIn held stays, and any non-positive width or height then falls back to
        // 1920x1080.
        int[] resolution = PreferenceStore.getMirrorResolution(mContext);
        if (resolution.length == 2 && resolution[0] > 0 && resolution[1] > 0) {
            mIn.width = resolution[0];
            mIn.height = resolution[1];
        }

        if (mIn.width <= 0 || mIn.height <= 0) {
            mIn.width = 1920;
            mIn.height = 1080;
        }

        mIn.broadcastTimeout = Feature.sendAdvertisementsTimeout();

        if (CloudSwitch.getInstance().isBrSearchEnabled()) {
            mIn.broadcastState = 1;
        } else {
            mIn.broadcastState = 0;
        }

        // The DLNA manufacturer flag is set only for one manufacturer string and only when the
        // dlnatp switch is non-zero; it is never reset to 0 here.
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (BusinessConfigManager.getInstance().getDlnatpEnable() != 0) {
                mIn.dlnaManufacturer = 1;
            }
        }

        // Cloud DLNA description fields override mIn only when present and non-empty, so missing
        // JSON keys keep the previous values.
        String dlnaConfig = mSession.getDlnaConfig();
        if (!TextUtils.isEmpty(dlnaConfig)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity dlnaConfigEntity = JsonWrapper.fromJson(
                    dlnaConfig, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (dlnaConfigEntity != null) {
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp)) {
                    mIn.dlnaCompany = dlnaConfigEntity.cmp;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp_url)) {
                    mIn.dlnaCompanyURL = dlnaConfigEntity.cmp_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv)) {
                    mIn.dlnaDeviceName = dlnaConfigEntity.dv;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_url)) {
                    mIn.dlnaDeviceURL = dlnaConfigEntity.dv_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_dec)) {
                    mIn.dlnaDeviceDescribe = dlnaConfigEntity.dv_dec;
                }
            }
        }
        mIn.dlnaUUID = PreferenceStore.getDlnaUuid(mContext);
        mIn.dlnaLelinkSwitch = CloudSwitch.getInstance().getDls();

        mIn.authMode = PreferenceStore.getAuthMode();
        // Only fixed mode sends a stored password; every other mode clears it so a previous
        // password is not reused.
        if (mIn.authMode == AUTH_MODE_FIXED) {
            mIn.authPwd = PreferenceStore.getAuthPwd();
        } else {
            mIn.authPwd = null;
        }
        int permissionMode = PreferenceStore.getPermissionMode();
        // When the SDK is not free and permission mode is not 4, the permission fields are filled
        // and mIn.mac is replaced by the MAC chosen by did type, after deviceId was already
        // derived from the earlier MAC.
        if (!Feature.isSdkFree()
                && permissionMode != 4) {
            // Restores or backs up the dat file first so the native side finds it at the data_file
            // path logged below.
            checkHpplayDat();
            SinkLog.i(TAG, "path:" + ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat"));
            SinkLog.i(TAG, "mAppId:" + mSession.mAppId);

            int didType = PreferenceStore.getDidType();
            String deviceSn = PreferenceStore.getDeviceSn();
            SinkLog.i(TAG, "mode:" + permissionMode);
            SinkLog.i(TAG, "type:" + didType);
            SinkLog.i(TAG, "SN:" + deviceSn);
            SinkLog.i(TAG, "backPath:" + PreferenceStore.getPermissionBackpath());
            mIn.permissionMode = permissionMode;
            mIn.permissionDid = PreferenceStore.getPerssionDidData();
            if (TextUtils.isEmpty(mIn.permissionDid)) {
                mIn.permissionDid = MacAddressUtil.getMacAddressByType(mContext, didType);
            }
            mIn.permissionPreSN = deviceSn;
            mIn.mac = MacAddressUtil.getMacAddressByType(mContext, didType);
        }

        // Any custom setting turns broadcast direction on; the flag is not cleared when the
        // setting is absent.
        if (mSession.getCustomSetting() != null) {
            mIn.broadcastDirection = 1;
            SinkLog.i(TAG, "broadcastDirection");
        }
        if (BusinessConfigManager.getInstance().getDlnatpEnable() != 0) {
            mIn.dlnaUPC = PreferenceStore.getDlnaUpc();
        }
        // Exceptions from the dlnatp readiness check are swallowed so a failure there leaves
        // desPath unchanged instead of aborting startup.
        try {
            if (BusinessConfigManager.getInstance().isDlnatpReady()) {
                mIn.desPath = BusinessConfigManager.getInstance().getDlnatpPath();
            }
        } catch (Exception e) {
        }

        mIn.uid = mSession.getUid() + "";

        mIn.netCastVer = "2.0";
        // The channel string concatenates a fixed prefix, the build's APK channel, a fixed number
        // and the BU version, separated by dashes.
        mIn.channel =
                "LEBO-APK-" + BuildConfig.sAPKChannel + "-60057-" + BuildConfig.sBUVersion;
        mIn.appInfo = PreferenceStore.getAppInfo();
        mIn.mdnsEnable = PreferenceStore.getMdnsEnable();

        int pinMode = PreferenceStore.getPinMode();

        // Port precedence: Ding mode or a stored Ding port first, then pin mode as PORT_PIN, then
        // a positive stored port, else PORT_RANDOM.
        if (DingEntrance.isEnableDingModel || PreferenceStore.getCastPort() == Bridge.PORT_DING) {
            mIn.port = Bridge.PORT_DING;
        } else if (pinMode != 0) {
            mIn.port = Bridge.PORT_PIN;
        } else {
            int portRandom = PreferenceStore.getCastPort();
            if (portRandom > 0) {
                mIn.port = portRandom;
            } else {
                mIn.port = Bridge.PORT_RANDOM;
            }
        }

        mIn.serverPorts = PortManager.getInstance().getExtraPorts();

        mIn.domain = DeviceUtils.getDomain(mContext);
        mIn.videoFrameType = PreferenceStore.getVideoFrameType();
        mIn.buildType = BuildConfigSupport.getBuildType();
        mIn.appKey = mSession.mAppId;
        mIn.sockWaitTimeOut = PreferenceStore.getSockWaitTimeout();
        mIn.teleControlPort = PreferenceStore.getTeleControlPort();
        mIn.logBaseState = Utils.getBaseLogPrintSwitch();
        mIn.mirrorSyncType = Feature.getMirrorAudioVideoSync();
        mIn.lelinkfp2 = PreferenceStore.getLelinkfp2();
        // 3 tunnels when multi-channel is enabled, otherwise 0.
        mIn.tunnels = MultiChannelUtils.isMultiChannelEnabled() ? 3 : 0;
        mIn.drainage = Feature2.getRedirectSearchFlag();
        try {
            String feature = CreateUtils.createFeature();
            // The feature flags arrive as a binary digit string and are sent as its decimal value,
            // e.g. "101" becomes "5"; a malformed string is logged and mIn.feature keeps its old
            // value.
            BigInteger source = new BigInteger(feature, 2);// parse the binary feature string
            mIn.feature = source + "";
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "mIn: " + mIn.toString());
        return mIn;
    }

    /**
     * Checks that the loaded liblelink.so has the expected version.
     *
     * @return the boolean
     */
    public boolean soInfoCheck() {
        // Returns true only when the loaded library reports exactly the version string compared
        // here; an empty result from getLelinkSoInfo also counts as a mismatch.
        String version = getLelinkSoInfo(INFO_TYPE_VERSION);
        if (!TextUtils.isEmpty(version) && TextUtils.equals(version, "28108")) {
            return true;
        } else {
            SinkLog.e(TAG, "soInfoCheck liblelink.so mismatch \n version:" + version + " / 28108");
            return false;
        }
    }

    /**
     * Start server int.
     *
     * @return the int
     */
    public int startServer() {
        // Returns 0 once the start is scheduled, not the native result, and -1 when the library is
        // not loaded or the stored init_server_state is above 2.
        int ret = -1;
        if (LelinkSoLoader.soLoaded) {
            int serverState = Preference.getInstance().getInt("init_server_state", 0);

            if (serverState > 2) {
                SinkLog.w(TAG, "startServer ignore native error");
                ret = -1;
            } else {
                // Cancels a pending keep-push timeout so it does not release and restart a server
                // that is being started again now.
                if (mHandler != null && mHandler.hasMessages(Bridge.WHAT_STOP_CAST_TIMEOUT)) {
                    mHandler.removeMessages(Bridge.WHAT_STOP_CAST_TIMEOUT);
                    SinkLog.i(TAG, "startServer,remove WHAT_STOP_CAST_TIMEOUT msg ");
                }
                // Both native calls run on the "BaseServ" async worker in order: _initServer must
                // receive the freshly assembled parameters before _startServer runs.
                AsyncManager.getInstance().exeRunnable("BaseServ", new Runnable() {
                    @Override
                    public void run() {
                        _initServer(assembleInParameters());
                        _startServer();
                    }
                }, new AsyncRunnableListener() {
                    @Override
                    public void onRunResult(int code) {
                        SinkLog.i(TAG, "startServer result: " + code);
                    }
                });
                ret = 0;
            }
        } else {
            SinkLog.w(TAG, "startServer ignore so load failed");
        }
        return ret;
    }

    /**
     * Publish service int.
     *
     * @param type the key the publish parameters are stored under
     * @param info the publish service interface
     * @return the int
     */
    public int publishService(final int type, PublishParameter info) {
        // Copies a PublishParameter into a new InParameters, stores it in ProtocolManager under
        // the caller's type key and asks native code to publish it; returns -1 for a null info or
        // unloaded library.
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "publishService");
            if (info == null) {
                ret = -1;
                SinkLog.i(TAG, "ignore publish: " + info);
            } else {
                InParameters inParameters = new InParameters();

                // The service name is limited like the device name so findServiceID can later
                // match it against OutParameters.deviceName.
                inParameters.deviceName = Utils.limitAndReplaceString(info.serviceName, DEVICE_NAME_MAX_LEN);

                inParameters.regType = info.regType;
                inParameters.domain = info.domain;
                inParameters.host = info.host;
                inParameters.port = info.port;
                String[] keys = null;
                String[] values = null;
                // The TXT record map is split into two parallel arrays in the map's iteration
                // order; a null map leaves both arrays null.
                if (info.txtRecord != null) {
                    keys = new String[info.txtRecord.size()];
                    values = new String[info.txtRecord.size()];
                    int index = 0;
                    for (Map.Entry<String, String> entry : info.txtRecord.entrySet()) {
                        keys[index] = entry.getKey();
                        values[index] = entry.getValue();
                        index++;
                    }
                }

                inParameters.txtKeys = keys;
                inParameters.txtValues = values;

                // Using an existing key replaces the earlier publish parameters; a type of 0 would
                // replace the main server entry stored by the constructor.
                mBridgeContext.inParameters.put(type, inParameters);

                _publishService(inParameters);
            }
        } else {
            SinkLog.w(TAG, "publishService ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Change device name int.
     *
     * @param name the name
     * @return the int
     */
    public int changeDeviceName(String name) {
        // The new name is stored in mIn even when the server is not started, so the next start
        // uses it; the native change happens only in SERVER_STARTED.
        int ret = -1;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "changeDeviceName");
            mIn.deviceName = Utils.limitAndReplaceString(name, DEVICE_NAME_MAX_LEN);
            int state = Session.getInstance().mServerState.get();
            if (state != SERVER_STARTED) {
                SinkLog.w(TAG, "changeDeviceName illegal state: " + state);
            } else {
                _changeDeviceName(mIn.deviceName);
                ret = 0;
                // After a live rename the state goes back to STARTING, so stopNative and the other
                // change* calls are refused until the state is set to STARTED again.
                Session.getInstance().mServerState.set(SERVER_STARTING);
            }
        } else {
            SinkLog.w(TAG, "changeDeviceName ignore so load failed");
        }
        return ret;
    }


    /**
     * Change auth mode int.
     *
     * @param mode the mode
     * @param pwd  the pwd
     * @return the int
     */
    public int changeAuthMode(int mode, String pwd) {
        // The mode and password are stored and sent only while the server is started; in other
        // states nothing changes and -1 is returned.
        int ret = -1;
        if (LelinkSoLoader.soLoaded) {
            int state = Session.getInstance().mServerState.get();
            if (state != SERVER_STARTED) {
                SinkLog.w(TAG, "changeDeviceName illegal state: " + state);
            } else {
                mIn.authMode = mode;
                mIn.authPwd = pwd;
                _changeAuthMode(mode, pwd);
                ret = 0;
            }
        } else {
            SinkLog.w(TAG, "changeAuthMode ignore so load failed");
        }
        return ret;
    }

    /**
     * Change tele control port int.
     *
     * @param port the port
     * @return the int
     */
    public int changeTeleControlPort(int port) {
        // The port is stored in mIn and sent to native code only in SERVER_STARTED, otherwise -1
        // is returned.
        int ret = -1;
        if (LelinkSoLoader.soLoaded) {
            int state = Session.getInstance().mServerState.get();
            if (state != SERVER_STARTED) {
                SinkLog.w(TAG, "changeTeleControlPort illegal state: " + state);
            } else {
                mIn.teleControlPort = port;
                _changeTeleControlPort(port);
                ret = 0;
            }
        } else {
            SinkLog.w(TAG, "changeTeleControlPort ignore so load failed");
        }
        return ret;
    }

    /**
     * Sets device name.
     *
     * @param name the name
     */
    public void setDeviceName(String name) {
        // Sets the name without length limiting or a native call; it takes effect through
        // assembleInParameters on the next server start.
        mIn.deviceName = name;
    }

    /**
     * Sets max fps.
     *
     * @param fps the fps
     * @return the max fps
     */
    public int setMaxFps(int fps) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            // A frame rate of 0 is replaced with 30 before it is stored and sent.
            if (fps == 0) {
                fps = 30;
            }
            mIn.fps = fps;
            _setMaxFps(fps);
        } else {
            SinkLog.w(TAG, "setMaxFps ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Set resolution.
     *
     * @param width  the width
     * @param height the height
     */
    public void setResolution(int width, int height) {
        // Stores and sends the resolution with no validation; assembleInParameters falls back to
        // 1920x1080 only when building parameters for a start.
        if (LelinkSoLoader.soLoaded) {
            mIn.width = width;
            mIn.height = height;
            _setResolution(width, height);
        } else {
            SinkLog.w(TAG, "setResolution ignore so load failed");
        }
    }

    /**
     * Stop server int.
     *
     * @return the int
     */
    public int stopServer() {
        return stopServer(false);
    }

    /**
     * Stop server int.
     *
     * @param isKeepPush the is keep push
     * @return the int
     */
    public int stopServer(final boolean isKeepPush) {
        // Returns 0 when the stop was issued and -1 if the library is not loaded; the final IDLE
        // state is set later by the WHAT_SERVER_STOPED message.
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "stopServer" + " keepPush: " + isKeepPush);
            // With keep-push and a live business entity, a delayed WHAT_STOP_CAST_TIMEOUT is
            // scheduled; a startServer within DELAY_STOP_CAST cancels it, otherwise the timeout
            // releases resources and restarts the server.
            if (isKeepPush && null != UISession.getInstance().getBusinessEntity()) {
                SinkLog.i(TAG, "startServer,send WHAT_STOP_CAST_TIMEOUT msg ");
                mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(WHAT_STOP_CAST_TIMEOUT, DELAY_STOP_CAST);
            }
            // Any queued stop-UI message is replaced so only the latest keep-push flag reaches
            // StatusDispatcher.
            if (mHandler != null) {
                mHandler.removeMessages(WHAT_STOP_UI);
                android.os.Message msg = mHandler.obtainMessage();
                msg.what = WHAT_STOP_UI;
                msg.obj = isKeepPush;
                mHandler.sendMessage(msg);
            }
            _stopServer();
            // Clearing the publish parameters means findServiceID returns 0 for every output until
            // services are published again.
            mBridgeContext.inParameters.clear();
            ReverseManager.getInstance().releaseAll();
            Session.getInstance().mServerState.set(Bridge.SERVER_STOPPING);
        } else {
            SinkLog.w(TAG, "stopServer ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Load.
     *
     * @param key the key
     */
    public void load(String key) {
        // Resolves the key to a session id and asks native code to load it; an Error from the
        // native call is logged instead of propagating.
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "load key: " + key);
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
            }
            if (mBridgeContext != null) {
                SinkLog.i(TAG, "load sessionID: " + sessionId);
                try {
                    _load(sessionId);
                } catch (Error e) {
                    SinkLog.w(TAG, "load by sessionID failed, " + e);
                }
            }
        } else {
            SinkLog.w(TAG, "load ignore so load failed");
        }
    }

    @Override
    public void start(String key) {
        // For public-cast, cloud-mirror, Ding and USB sessions the start is sent through
        // PublicCastClient; the rest go to _start with the drama id, which defaults to "0" when
        // missing or empty.
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "start key: " + key);
            String dramaId = DEFAULT_DRAMA_ID;
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
                dramaId = outParameters.dramaID;
                if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST
                        || outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || outParameters.protocol == Bridge.PROTOCOL_NET_DING
                        || outParameters.protocol == Bridge.PROTOCOL_USB) {
                    PublicCastClient.getInstance().sendStart(sessionId);
                    return;
                }
            }
            if (TextUtils.isEmpty(dramaId)) {
                dramaId = DEFAULT_DRAMA_ID;
            }
            if (mBridgeContext != null) {
                _start(sessionId, dramaId);
            }
        } else {
            SinkLog.w(TAG, "start ignore so load failed");
        }
    }

    @Override
    public void pause(String key) {
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "pause key: " + key);
            String dramaId = DEFAULT_DRAMA_ID;
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
                dramaId = outParameters.dramaID;
                // Public-cast sessions send a pause through PublicCastClient, while cloud-mirror,
                // Ding and USB sessions ignore pause entirely.
                if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST) {
                    PublicCastClient.getInstance().sendPause(sessionId);
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || outParameters.protocol == Bridge.PROTOCOL_NET_DING
                        || outParameters.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }

            if (TextUtils.isEmpty(dramaId)) {
                dramaId = DEFAULT_DRAMA_ID;
            }
            if (mBridgeContext != null) {
                _pause(sessionId, dramaId);
            }
        } else {
            SinkLog.w(TAG, "pause ignore so load failed");
        }
    }

    /**
     * Stops every session in ProtocolManager synchronously, using one stop type for all of them
     * chosen from StatusDispatcher's last force-close reason.
     */
    final void forceStopAll() {
        int type = STOP_ALL;
        if (mBridgeContext != null && mBridgeContext.sessions != null) {
            StatusDispatcher dispatcher = StatusDispatcher.getInstance();
            if (dispatcher != null) {
                // Audio, video and photo force-close reasons map to stop types 3, 4 and 5; any
                // other reason keeps STOP_ALL.
                switch (dispatcher.getReason()) {
                    case STOP_REASON_FORCE_CLOSE_AUDIO:
                        type = STOP_REMOTE_CONTROLLER_FORCE_STOP;
                        break;
                    case STOP_REASON_FORCE_CLOSE_VIDEO:
                        type = STOP_USER_EXIT;
                        break;
                    case STOP_REASON_FORCE_CLOSE_PHOTO:
                        type = STOP_SERVER;
                        break;
                }
            }
            SinkLog.i(TAG, "forceStopAll:" + type);
            Iterator<Map.Entry<String, OutParameters>> it = mBridgeContext.sessions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, OutParameters> entry = it.next();
                SinkLog.i(TAG, "forceStopAll stop session: " + entry.getKey());
                String sessionID = OutParameters.covertSessionID(entry.getKey());
                OutParameters out = entry.getValue();
                // Session bookkeeping is cleaned before the native stop, and only for outputs with
                // a non-empty key.
                if (out != null && !TextUtils.isEmpty(out.getKey())) {
                    CreateUtils.cleanupSessions(out);
                }


                stopNative(entry.getValue(), sessionID, type);
                MirrorRejectStrategy.getInstance().onCastStopped(out, type);
            }
        } else {
            SinkLog.w(TAG, "forceStopAll something wrong");
        }
    }

    @Override
    public void stop(String key, boolean forceStopConnect) {
        // Three routes: with the cloud flag the play info comes from MultipleDispatcher, with pop
        // mirror from PopBusinessManager, and otherwise from getOutParameter with
        // protocol-specific handling and the stop-type rules below.
        if (Feature2.hasCloudFlag()) {
            OutParameters playInfo = MultipleDispatcher.getInstance().getParameters(key);
            if (null != playInfo) {
                if (forceStopConnect) {
                    stopNative(playInfo, playInfo.sessionID, STOP_ALL);
                } else {
                    stopNative(playInfo, playInfo.sessionID, STOP_REMOTE_PLAYER);
                }
            }
        } else if (Feature.isPopMirrorEnable()) {
            // In pop-mirror mode the key is ignored and the single current play info is stopped.
            OutParameters playInfo = PopBusinessManager.getInstance().getPlayInfo();
            if (playInfo == null) {
                SinkLog.w(TAG, "stop playInfo is null");
                return;
            }
            if (forceStopConnect) {
                stopNative(playInfo, playInfo.sessionID, STOP_ALL);
            } else {
                stopNative(playInfo, playInfo.sessionID, STOP_REMOTE_PLAYER);
            }
        } else {
            SinkLog.i(TAG, "stop key: " + key + " force: " + forceStopConnect);
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                // The preempt processor is told about the stop before any protocol branch returns.
                PreemptProcessor.getInstance(mContext).onCastStop(outParameters);
                sessionId = outParameters.sessionID;
                // Public-cast stops are reported to the client as a real stop and never reach the
                // native server.
                if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST) {
                    SinkLog.w(TAG, "net cast stop");
                    PublicCastClient.getInstance().sendStop(sessionId, outParameters.urlID, STOP_ON_REAL_STOP);
                    CreateUtils.cleanupSessions(outParameters);
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_USB) {
                    SinkLog.w(TAG, "stop usb cast");
                    UsbEntrance cloudMirrorEntrance = UsbEntrance.getInstance();
                    if (cloudMirrorEntrance != null) {
                        cloudMirrorEntrance.stopRecord(outParameters.sessionID, outParameters.mimeType);
                    }
                    CreateUtils.cleanupSessions(outParameters);
                    stopMirrorAudio(outParameters);
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
                    // Cloud mirror additionally reports the stop to the public cast client and
                    // tells all UI controls, which the USB and Ding branches do not.
                    PublicCastClient.getInstance().sendStop(sessionId, outParameters.urlID, STOP_ON_REAL_STOP);
                    CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (cloudMirrorEntrance != null) {
                        cloudMirrorEntrance.stopRender(outParameters.sessionID, outParameters.mimeType);
                    }
                    CreateUtils.cleanupSessions(outParameters);
                    stopMirrorAudio(outParameters);
                    Dispatcher dispatcher = getDispatcher();
                    if (dispatcher != null) {
                        dispatcher.notifyAllUIControlsStop();
                    }
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_NET_DING) {
                    DingEntrance.getInstance().stopRender(outParameters.sessionID, outParameters.mimeType);
                    CreateUtils.cleanupSessions(outParameters);
                    stopMirrorAudio(outParameters);
                    return;
                }
            } else {
                SinkLog.i(TAG, "stop find playInfo failed");
            }
            // Everything below needs a non-empty key; a null play info still reaches here with the
            // session id derived from the key.
            if (mBridgeContext != null && mBridgeContext.sessions != null && !TextUtils.isEmpty(key)) {
                // A forced stop ends all sessions and then every reverse-control player, including
                // the outside one, regardless of which key was passed.
                if (forceStopConnect) {
                    SinkLog.i(TAG, "stop forceStopConnect");
                    forceStopAll();
                    Iterator<Map.Entry<String, IReverseControl>> it = mBridgeContext.reverseControls.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, IReverseControl> entry = it.next();
                        SinkLog.i(TAG, "stop player: " + entry.getKey());
                        entry.getValue().stop();
                    }
                    if (OutsideReverseControl.getInstance() != null) {
                        SinkLog.i(TAG, "stop forceStopConnect stop outside player");
                        OutsideReverseControl.getInstance().stop();
                    }
                } else {
                    // Finds the first session whose key equals the given key; if none matches, the
                    // session is treated as already stopped and nothing is sent.
                    Iterator<Map.Entry<String, OutParameters>> it = mBridgeContext.sessions.entrySet().iterator();
                    SinkLog.i(TAG, "dying sessions: " + mBridgeContext.sessions.entrySet().size());
                    OutParameters dyingSession = null;
                    while (it.hasNext()) {
                        Map.Entry<String, OutParameters> entry = it.next();
                        if (TextUtils.equals(entry.getValue().getKey(), key)) {
                            dyingSession = entry.getValue();
                            CreateUtils.cleanupSessions(dyingSession);
                            break;
                        }
                    }
                    SinkLog.i(TAG, "dying session: " + dyingSession);
                    if (dyingSession == null) {
                        SinkLog.i(TAG, "session already be stopped");
                        return;
                    }
                    // A session id that is still empty here cannot be sent to native code, so the
                    // stop ends.
                    if (TextUtils.isEmpty(sessionId)) {
                        SinkLog.w(TAG, "stop sessionID is empty");
                        return;
                    }

                    int stopType = STOP_ALL;
                    // The stop type depends on comparing the dying session with the latest one, so
                    // without a latest session no stop is issued.
                    final OutParameters latest = ProtocolManager.getInstance().latest;
                    SinkLog.i(TAG, "latest session: " + latest);
                    if (null == latest) {
                        SinkLog.i(TAG, "stop ignore, reason: latest is null");
                        return;
                    }
                    // Both LELINK mirror sessions: a photo whose source IP differs from the latest
                    // one stops everything, any other case stops only the player, e.g. two mirror
                    // videos from one phone keep the connection.
                    if (dyingSession.protocol == latest.protocol
                            && dyingSession.protocol == Bridge.PROTOCOL_LELINK
                            && dyingSession.castType == latest.castType
                            && dyingSession.castType == Bridge.CASTTYPE_MIRROR) {
                        if (dyingSession.mimeType == Bridge.MIMETYPE_PHOTO
                                && !TextUtils.equals(dyingSession.sourceIp, latest.sourceIp)) {
                            SinkLog.i(TAG, "lelink photo, stop all");
                        } else {
                            SinkLog.i(TAG, "lelink non-photo, stop player only");
                            stopType = STOP_REMOTE_PLAYER;
                        }
                    } else if (dyingSession.protocol == latest.protocol
                            && TextUtils.equals(dyingSession.sourceIp, latest.sourceIp)) {

                        // Same protocol and same source IP: if the session id contains the latest
                        // source IP only the player stops, otherwise the socket too; an empty
                        // latest IP always gives STOP_ALL.
                        if (!TextUtils.isEmpty(latest.sourceIp)
                                && sessionId.contains(latest.sourceIp)) {
                            stopType = STOP_REMOTE_PLAYER;
                        } else {
                            stopType = STOP_ALL;
                        }
                    } else {
                        SinkLog.i(TAG, "different protocol/ip, stop socket and player");
                        stopType = STOP_ALL;
                    }
                    // In conference mode a player-only stop is widened to STOP_ALL when the two
                    // session ids differ.
                    if (Feature.getConferenceType() != 0) {
                        if (stopType != STOP_ALL) {
                            String lastSessionID = latest.sessionID;
                            String dyingSessionID = dyingSession.sessionID;
                            if (!TextUtils.isEmpty(lastSessionID) && !TextUtils.isEmpty(dyingSessionID) && !lastSessionID.equals(dyingSessionID)) {
                                SinkLog.i(TAG, "stop, lastSessionID:" + lastSessionID);
                                SinkLog.i(TAG, "stop dyingSessionID:" + dyingSessionID);
                                SinkLog.i(TAG, "Conference scene\uff0c different sessionID, stop socket and player");
                                stopType = STOP_ALL;
                            }
                            // iOS / Mac mirror switching
                            int reason = StatusDispatcher.getInstance().getStopReason(latest.sessionID);
                            // It is also widened for a forced mirror close whose latest session is
                            // an audio mirror over LELINK2 from an iOS or Mac source.
                            if (stopType != STOP_ALL && reason == STOP_REASON_FORCE_CLOSE_MIRROR
                                    && latest.castType == Bridge.CASTTYPE_MIRROR &&
                                    latest.mimeType == Bridge.MIMETYPE_AUDIO
                                    && Bridge.PROTOCOL_LELINK2 == latest.protocol
                                    && (latest.sourceDeviceType == Bridge.DEVICE_IOS || latest.sourceDeviceType == Bridge.DEVICE_MAC)) {
                                stopType = STOP_ALL;
                            }
                        }
                    }

                    // Copied to final locals so the async runnable captures the values chosen
                    // above.
                    final OutParameters stopOut = outParameters;
                    final String stopSessionId = sessionId;
                    final int stopReason = stopType;
                    // The native stop runs on the "stpBrg" worker, so the cleanup and notification
                    // lines below may run before it completes.
                    AsyncManager.getInstance().exeRunnable("stpBrg",
                            new Runnable() {
                                @Override
                                public void run() {
                                    stopNative(stopOut, stopSessionId, stopReason);
                                }
                            }, null);
                    SinkUtils.traceDevices("stop");
                    SinkLog.i(TAG, "stop sessionID: " + sessionId + " type: " + stopType);
                    // The cleanup uses outParameters from getOutParameter, which may differ from
                    // the dyingSession matched by key.
                    CreateUtils.cleanupSessions(outParameters);
                    stopMirrorAudio(outParameters);
                    MirrorRejectStrategy.getInstance().onCastStopped(outParameters, stopType);
                }
            } else {
                SinkLog.w(TAG, "something wrong");
            }
        }
    }

    /**
     * Stop native.
     *
     * @param out       the out
     * @param sessionID the session id
     * @param remoteID  the remote id
     */
    public void stopNative(OutParameters out, String sessionID, int remoteID) {
        // Does nothing unless the server state is SERVER_STARTED, so stops issued while STARTING
        // or STOPPING are only logged.
        if (LelinkSoLoader.soLoaded) {
            int state = Session.getInstance().mServerState.get();
            if (state != SERVER_STARTED) {
                SinkLog.w(TAG, "stopNative illegal state: " + state);
            } else {
                // A PC source is told the stop reason over pass-through before the native stop is
                // sent.
                sendPCEventMessage(out, remoteID);
                String ps = DEFAULT_DRAMA_ID;
                if (out != null) {
                    ps = out.dramaID;
                }
                if (TextUtils.isEmpty(ps)) {
                    ps = DEFAULT_DRAMA_ID;
                }
                // Multi-mirror outputs are stopped by their multi-session id instead of the given
                // session id.
                if (out != null && out.isMultiMirror && out.multiSession != null) {
                    _stop(out.multiSession.sessionId, remoteID, ps);
                } else {
                    _stop(sessionID, remoteID, ps);
                }
            }
        } else {
            SinkLog.w(TAG, "stop ignore so load failed");
        }
    }

    /**
     * Builds a stop event (event 1) carrying the stop type as stopReason and sends it as message
     * type 27, only for PC sources with a non-null sourceID and a non-empty source uid.
     */
    final void sendPCEventMessage(OutParameters out, int type) {
        if (out != null && out.sourceID != null && !TextUtils.isEmpty(out.sourceUid)) {
            if (out.sourceDeviceType == Bridge.DEVICE_PC) {
                PCEventBean eventBean = new PCEventBean();
                eventBean.uri = out.urlID;
                eventBean.event = 1;
                eventBean.msg = new PCEventBean.EventMessage();
                eventBean.msg.stopReason = type;
                String msg = PassMessageBuilder.buildMessage(mContext, out.sessionID,
                        eventBean);
                int ret = sendPassThroughData(out.sourceUid, msg, 27);
                SinkLog.i(TAG, "sendPCEventMessage result: " + ret);
            }
        }
    }

    /**
     * Send mirror pause message.
     *
     * @param out           the out
     * @param actionControl the action control
     */
    public void sendMirrorPauseMessage(OutParameters out, int actionControl) {
        // Sends a mirror control with actionType 0 and the given action as message type 26;
        // skipped when the output has no source uid.
        if (out != null && !TextUtils.isEmpty(out.sourceUid)) {
            MirrorControlBean mirrorControlBean = new MirrorControlBean();
            mirrorControlBean.uri = out.urlID;
            mirrorControlBean.actionType = 0;
            mirrorControlBean.action = actionControl;
            String msg = PassMessageBuilder.buildMessage(mContext, out.sessionID,
                    mirrorControlBean);
            SinkLog.i(TAG, "sendMirrorPauseMessage msg: " + msg);
            int ret = sendPassThroughData(out.sourceUid, msg, 26);
            SinkLog.i(TAG, "sendMirrorPauseMessage result: " + ret);
        } else {
            SinkLog.w(TAG, "sendMirrorPauseMessage invalid sourceUid: ");
        }
    }

    /**
     * Only for mirror video outputs: if the shared audio player is playing the same session, it is
     * stopped and released, and that audio's renderer or recorder is stopped for cloud-mirror,
     * Ding or USB.
     */
    private void stopMirrorAudio(OutParameters out) {
        if (out != null && out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_VIDEO) {
            AudioPlayerWrapper audioPlayer = AudioPlayerWrapper.getInstance();
            if (audioPlayer != null) {
                OutParameters audioOut = audioPlayer.getPlayInfo();
                if (audioOut != null && TextUtils.equals(audioOut.sessionID, out.sessionID)) {
                    SinkLog.i(TAG, "stopMirrorAudio " + out.getKey());
                    audioPlayer.stopPlayer();
                    AudioPlayerWrapper.releaseInstance();

                    if (out.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
                        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                        if (cloudMirrorEntrance != null) {
                            cloudMirrorEntrance.stopRender(audioOut.sessionID, audioOut.mimeType);
                        }
                    } else if (out.protocol == Bridge.PROTOCOL_NET_DING) {
                        DingEntrance.getInstance().stopRender(audioOut.sessionID, audioOut.mimeType);
                    } else if (out.protocol == Bridge.PROTOCOL_USB) {
                        UsbEntrance cloudMirrorEntrance = UsbEntrance.getInstance();
                        if (cloudMirrorEntrance != null) {
                            cloudMirrorEntrance.stopRecord(audioOut.sessionID, audioOut.mimeType);
                        }
                    }
                    CreateUtils.cleanupSessions(audioOut);
                }
            }
        }
    }

    /**
     * Needs an existing pass session for the source uid, whose session id goes into the built
     * message; it is sent as message type 29.
     */
    public void sendRemoteControlEvent(String sourceUID, int keyCode, int action) {
        RemoteControlEventBean remoteControlEvent = new RemoteControlEventBean();
        remoteControlEvent.keyCode = keyCode;
        remoteControlEvent.action = action;
        PassInfo passInfo = PassMessageParser.getInstance().getPassSession(sourceUID);
        if (passInfo == null) {
            SinkLog.w(TAG, "sendRemoteControlEvent bean is null cuid: " + sourceUID);
        } else {
            String msg = PassMessageBuilder.buildMessage(mContext, passInfo.sessionId, remoteControlEvent);
            int ret = sendPassThroughData(sourceUID, msg, 29);
            SinkLog.i(TAG, "sendRemoteControlEvent result: " + ret + ", keyCode:" + keyCode + ", action:" + action);
        }
    }

    /**
     * Sets duration.
     *
     * @param key      the key
     * @param duration the duration
     */
    @Override
    public void setDuration(String key, int duration) {
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "setDuration sessionID: " + key + " duration: " + duration);
            // Resetting the counter makes the first progress update of a new item be logged.
            mPositionCount = 0;
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
                // Public-cast durations go to the cast client; the three mirror-style protocols
                // ignore it.
                if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST) {
                    PublicCastClient.getInstance().putDuration(sessionId, duration);
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || outParameters.protocol == Bridge.PROTOCOL_NET_DING
                        || outParameters.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }
            if (mBridgeContext != null) {
                _setDuration(sessionId, duration);
            }
        } else {
            SinkLog.w(TAG, "setDuration ignore so load failed");
        }
    }

    /**
     * Sets current position.
     *
     * @param key      the key
     * @param position the position
     */
    @Override
    public void setCurrentPosition(String key, int position) {
        if (LelinkSoLoader.soLoaded) {
            // Logs calls 0, 5, 10 and so on; with updates every second that is one line per five
            // seconds.
            if (mPositionCount % 5 == 0) {
                SinkLog.i(TAG, "setCurrentPosition sessionID: " + key + " position: " + position);
            }
            mPositionCount++;
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
                if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST) {
                    PublicCastClient.getInstance().sendProgress(sessionId, position);
                    return;
                } else if (outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || outParameters.protocol == Bridge.PROTOCOL_NET_DING
                        || outParameters.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }
            if (mBridgeContext != null) {
                _setCurrentPosition(sessionId, position);
            }
        } else {
            SinkLog.w(TAG, "setCurrentPosition ignore so load failed");
        }
    }

    @Override
    public void updateVolume(String key) {
        // Reads current and maximum volume from VolumeControl and forwards them; the
        // three-argument overload sends to native for every protocol, with no protocol filtering.
        int maxVol = mVolumeControl.getMaxVolume();
        int currVol = mVolumeControl.getCurrentVolume();

        SinkLog.i(TAG, "updateVolume sessionID: " + key + " " + currVol + "/" + maxVol);
        updateVolume(key, maxVol, currVol);
    }

    /**
     * Update volume.
     *
     * @param key     the key
     * @param maxVol  the max vol
     * @param currVol the curr vol
     */
    public void updateVolume(String key, int maxVol, int currVol) {
        if (LelinkSoLoader.soLoaded) {
            OutParameters outParameters = getOutParameter(key);
            String sessionId = OutParameters.covertSessionID(key);
            if (outParameters != null) {
                sessionId = outParameters.sessionID;
            }
            _setVolume(sessionId, maxVol, currVol);
        } else {
            SinkLog.w(TAG, "updateVolume ignore so load failed");
        }
    }

    /**
     * Sets info.
     *
     * @param key   the key
     * @param what  the what
     * @param extra the extra
     */
    @Override
    public void setInfo(String key, int what, int extra) {
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "setInfo sessionID: " + key + "position: what/extra: " + what
                    + "/" + extra);

            OutParameters out = getOutParameter(key);
            String sessionID = OutParameters.covertSessionID(key);
            if (out != null) {
                sessionID = out.sessionID;
                // Both protocol branches return, so info is sent to native code only for sessions
                // that are not public-cast, cloud-mirror, Ding or USB, or that have no play info.
                if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                    return;
                } else if (out.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || out.protocol == Bridge.PROTOCOL_NET_DING
                        || out.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }
            if (mBridgeContext != null) {
                _setInfo(sessionID, what, extra);
            }
        } else {
            SinkLog.w(TAG, "setInfo ignore so load failed");
        }
    }

    public void setError(String key, int what, int extra) {
        String sessionID = null;
        OutParameters out = getOutParameter(key);
        sessionID = OutParameters.covertSessionID(key);
        if (out != null) {
            sessionID = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                return;
            } else if (out.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                    || out.protocol == Bridge.PROTOCOL_NET_DING
                    || out.protocol == Bridge.PROTOCOL_USB) {
                return;
            }
        }
    }

    /**
     * Complete.
     *
     * @param key the key
     */
    @Override
    public void complete(String key) {
        // Normal completion; completeFromPlayList differs only in the reason passed to
        // realComplete.
        realComplete(key, STOP_ON_COMPLETE);
    }

    /**
     * Complete from play list.
     *
     * @param key the key
     */
    public void completeFromPlayList(String key) {
        realComplete(key, STOP_ON_PLAY_LIST_COMPLETE);
    }

    /**
     * An empty key is only logged; otherwise the play info is removed from the sessions map first,
     * even when it then goes to the public cast client.
     */
    private void realComplete(String key, String type) {
        OutParameters outParameters = null;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "complete invalid input");
        } else {
            if (LelinkSoLoader.soLoaded) {
                SinkLog.i(TAG, "complete sessionID: " + key);
                outParameters = getOutParameter(key);
                String sessionId = OutParameters.covertSessionID(key);
                CreateUtils.removePlayInfo(mBridgeContext.sessions, outParameters);
                if (outParameters != null) {
                    sessionId = outParameters.sessionID;
                    // For the four public-cast style protocols the completion is sent as a stop
                    // carrying the completion reason instead of calling _complete.
                    if (outParameters.protocol == Bridge.PROTOCOL_NET_CAST
                            || outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                            || outParameters.protocol == Bridge.PROTOCOL_NET_DING
                            || outParameters.protocol == Bridge.PROTOCOL_USB) {
                        PublicCastClient.getInstance().sendStop(sessionId, outParameters.urlID, type);
                        return;
                    }
                }
                // The native call receives 1 for a playlist completion and 0 for a normal one.
                if (STOP_ON_PLAY_LIST_COMPLETE.equals(type)) {
                    _complete(sessionId, 1);
                } else {
                    _complete(sessionId, 0);
                }
            } else {
                SinkLog.w(TAG, "complete ignore so load failed");
            }
        }
    }

    /**
     * Seek start.
     *
     * @param key      the key
     * @param position the position
     */
    @Override
    public void seekStart(String key, int position) {
        // Seek notifications reach native code only for sessions not handled by the public-cast
        // style protocols; seekComplete follows the same rule.
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "seekStart sessionID: " + key);
            OutParameters out = getOutParameter(key);
            String sessionID = OutParameters.covertSessionID(key);
            if (out != null) {
                sessionID = out.sessionID;
                if (out.protocol == Bridge.PROTOCOL_NET_CAST
                        || out.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || out.protocol == Bridge.PROTOCOL_NET_DING
                        || out.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }
            _seekStart(sessionID, position);
        } else {
            SinkLog.w(TAG, "seekStart ignore so load failed");
        }
    }

    /**
     * Seek complete.
     *
     * @param key      the key
     * @param position the position
     */
    @Override
    public void seekComplete(String key, int position) {
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "seekComplete sessionID: " + key);
            OutParameters out = getOutParameter(key);
            String sessionID = OutParameters.covertSessionID(key);
            if (out != null) {
                sessionID = out.sessionID;
                if (out.protocol == Bridge.PROTOCOL_NET_CAST
                        || out.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                        || out.protocol == Bridge.PROTOCOL_NET_DING
                        || out.protocol == Bridge.PROTOCOL_USB) {
                    return;
                }
            }
            _seekComplete(sessionID, position);
        } else {
            SinkLog.w(TAG, "seekComplete ignore so load failed");
        }
    }

    /**
     * Send pass through data int.
     *
     * @param uid     the uid
     * @param data    the data
     * @param msgType the msg type
     * @return the int
     */
    public int sendPassThroughData(final String uid, final String data, final int msgType) {
        // Returns -1 for empty data or when no route succeeds; with no pass session the data goes
        // over the network and 0 is returned without checking that send.
        int ret = -1;
        if (TextUtils.isEmpty(data)) {
            SinkLog.w(TAG, "sendPassThroughData invalid input");
        } else {
            SinkLog.i(TAG, "sendPassThroughData" +
                    " length: " + data.getBytes().length +
                    " sourceUid: " + uid
                    + " msgType: " + msgType
            );
            // The pass session chooses the route: type 1 tries the local native channel first,
            // type 2 goes over the network only.
            PassInfo passSession = PassMessageParser.getInstance().getPassSession(uid);
            if (passSession == null) {
                passThroughNet(uid, data);
                ret = 0;
            } else if (passSession == null || TextUtils.isEmpty(passSession.sessionId)) {
                SinkLog.i(TAG, "sendPassThroughData can not find valid pass session " + passSession);
            } else if (!passSession.isMsgTypeSupported(msgType)) {
                SinkLog.i(TAG, "sendPassThroughData nonsupport " + msgType);
            } else {
                switch (passSession.type) {
                    case 1:
                        ret = passThroughLocal(passSession.sessionId, data);
                        // A local result of 0 or less falls back to the network route, so ret then
                        // reflects the network result.
                        if (ret <= 0) {
                            ret = passThroughNet(uid, data);
                        }
                        break;
                    case 2:
                        ret = passThroughNet(uid, data);
                        break;
                    default:
                        SinkLog.w(TAG, "sendPassThroughData never should be here");
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized so concurrent senders reach the native send one at a time; the length passed is
     * the byte count in the platform default charset.
     */
    private synchronized int passThroughLocal(String sessionID, String data) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "passThroughLocal ");
            ret = _sendPassThroughData(sessionID, data, data.getBytes().length);
        } else {
            SinkLog.w(TAG, "passThroughLocal ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    private int passThroughNet(String uid, String data) {
        int ret = -1;
        // Network pass-through needs the GSLB switch; otherwise -1 is returned.
        if (!CloudSwitch.getInstance().isGslbEnabled()) {
            SinkLog.w(TAG, "passThroughNet ignore, invalid gslb");
        } else {
            JsonArrayWrapper jsonArrayWrapper = new JsonArrayWrapper();
            // The payload is wrapped as the single element of a JSON array before sending through
            // PublicCastClient.
            jsonArrayWrapper.put(0, data);
            if (PublicCastClient.getInstance().sendPassIgnoreConnect(uid,
                    jsonArrayWrapper.toString())) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Set preempt mode.
     *
     * @param mode the mode
     */
    @Deprecated
    public void setPreemptMode(int mode) {
        if (LelinkSoLoader.soLoaded) {
            _setPreemptMode(mode);
        } else {
            SinkLog.w(TAG, "setPreemptMode ignore so load failed");
        }
    }

    /**
     * Tries an exact key lookup in Session.sourceMap, then scans for an entry with the same
     * session id that is not public-cast; returns null when neither matches.
     */
    private OutParameters getOutParameter(String key) {
        OutParameters outParameters = mSession.sourceMap.get(key);
        if (outParameters == null) {
            String sessionID = OutParameters.covertSessionID(key);
            outParameters = null;
            if (!TextUtils.isEmpty(sessionID)) {
                Iterator<OutParameters> it = mSession.sourceMap.values()
                        .iterator();
                while (it.hasNext()) {
                    try {
                        OutParameters temp = it.next();
                        // Public-cast entries are skipped in the fallback scan, so a public-cast
                        // session is found only by its exact key.
                        if (TextUtils.equals(sessionID, temp.sessionID)
                                && temp.protocol != Bridge.PROTOCOL_NET_CAST) {
                            SinkLog.i(TAG, "getOutParameter find playInfo from sessionID");
                            outParameters = temp;
                            break;
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            if (null == outParameters) {
                SinkLog.w(TAG, "getOutParameter can not find playInfo");
            }
        }
        return outParameters;
    }


    /**
     * Gets server state.
     *
     * @return the server state
     */
    public int getServerState() {
        return Session.getInstance().mServerState.get();
    }

    /**
     * Add broadcast ip int.
     *
     * @param ip the ip
     * @return the int
     */
    public int addBroadcastIp(String ip) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "addBroadcastIp ip:" + ip);
            _addBroadcastIp(ip);
        } else {
            SinkLog.w(TAG, "addBroadcastIp ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Remove broadcast ip int.
     *
     * @param ip the ip
     * @return the int
     */
    public int removeBroadcastIp(String ip) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "removeBroadcastIp ip:" + ip);
            _removeBroadcastIp(ip);
        } else {
            SinkLog.w(TAG, "removeBroadcastIp ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Clear broadcast ip int.
     *
     * @return the int
     */
    public int clearBroadcastIp() {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "clearBroadcastIp ");
            _clearBroadcastIp();
        } else {
            SinkLog.w(TAG, "clearBroadcastIp ignore so load failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * Gets broadcast ip list.
     *
     * @return the broadcast ip list
     */
    public ArrayList<String> getBroadcastIpList() {
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "getBroadcastIpList ");
            ArrayList<String> list = new ArrayList<String>();
            // Entries are copied until the first empty one, which ends the list; null is returned,
            // not an empty list, when the library is not loaded.
            String[] ips = _getBroadcastIpList();
            for (String ip : ips) {
                if (TextUtils.isEmpty(ip)) {
                    break;
                }

                list.add(ip);
            }
            return list;
        } else {
            SinkLog.w(TAG, "getBroadcastIpList ignore so load failed");
            return null;
        }
    }

    /**
     * Gets lelink so info.
     *
     * @param type the type
     * @return the lelink so info
     */
    private String getLelinkSoInfo(int type) {
        // Returns an empty string when the library is not loaded or the native call throws an
        // Error.
        String version = "";
        if (LelinkSoLoader.soLoaded) {
            try {
                version = _getLelinkSoInfo(type);
            } catch (Error e) {
                SinkLog.e(TAG, "no crash,getLelinkSoInfo: " + e);
            }
            SinkLog.i(TAG, "getLelinkSoInfo info:" + version);
        } else {
            SinkLog.w(TAG, "getLelinkSoInfo ignore so load failed");
        }
        return version;
    }


    /**
     * Sets hisi dongle player mode.
     *
     * @param type the type
     * @return the int
     */
    public int setHisiDonglePlayerMode(int type) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "setHisiDonglePlayerMode type:" + type);
            _setHisiDonglePlayerMode(type);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Set drection use broadcast int.
     *
     * @param isOpen the broadcast direction flag
     * @return int
     */
    public int setDrectionUseBroadcast(int isOpen) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "setDrectionUseBroadcast broadcast:" + isOpen);
            _setDrectionUseBroadcast(isOpen);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Sets audio protocol.
     *
     * @param type the type
     * @return the int
     */
    public int setAudioProtocol(int type) {
        int ret = 0;
        if (LelinkSoLoader.soLoaded) {
            SinkLog.i(TAG, "setAudioProtocol type:" + type);
            // The audio channel type is sent with an empty value string.
            _setAudioChannelType("", type);
        } else {
            ret = -1;
        }
        return ret;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");

        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }

        // The native finalize runs after the superclass finalize, and only when the library was
        // loaded.
        if (LelinkSoLoader.soLoaded) {
            _finalize();
        }
    }

    /**
     * Native callback for server events; logs a null output and otherwise processes and posts it.
     */
    public void notify(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "ERROR: null from bridge!");
        } else {
            // postProcess runs on the native object, and the clone is what gets posted and
            // reported, so later native changes to the original do not reach the handler.
            out.postProcess();
            out = out.clone();
            // WHAT_SERVER_INFO is not logged.
            if (out.what != WHAT_SERVER_INFO) {
                SinkLog.i(TAG, "notify: what: " + out.what);
                SinkLog.i(TAG, "notify: out: " + out.toString());
                SinkLog.i(TAG, "notify: address:" + System.identityHashCode(out));
            }
            // Only cast, media-asset and album-url events get their play info completed before
            // dispatch.
            if (out.what == Bridge.WHAT_SERVER_CAST
                    || out.what == Bridge.WHAT_MEDIA_ASSETS
                    || out.what == Bridge.WHAT_LELINK_FP_ALBUM_URL) {
                PlayInfoCompleter.completeInfo(mContext, out);
            }
            // The message is handled later on the main thread, while startReport runs now on the
            // calling thread.
            android.os.Message msg = mHandler.obtainMessage();
            msg.what = out.what;
            msg.obj = out;
            mHandler.sendMessage(msg);
            mDispatcher.startReport(out);
        }
    }

    public void notifyPassThroughData(String uid, String sessionID, String data) {
        if (data == null || mHandler == null) {
            SinkLog.w(TAG, "passthrough ERROR: null from bridge! ");
        } else {
            SinkLog.i(TAG, "passThrough data");
            // Wraps uid, session id and data so mCallback can route them on the main thread.
            LocalCastInfo info = new LocalCastInfo();
            info.uid = uid;
            info.sessionId = sessionID;
            info.data = data;
            android.os.Message msg = mHandler.obtainMessage(Bridge.WHAT_PASS_THROUGH, info);
            msg.sendToTarget();
        }
    }

    /**
     * Get player status.
     *
     * @param status the status
     */
    public static void getPlayerStatus(PlayerStatus status) {
        if (status != null) {
            // The player counts as alive when any session exists or the audio player status is
            // non-zero, and only then is the source IP of the dispatcher's last play info copied.
            boolean isUIAlive = ProtocolManager.getInstance().sessions.size() > 0;
            boolean isAudioAlive = Session.getInstance().mAudioPlayerStatus != 0;
            SinkLog.i(TAG, "getPlayerStatus isUIAlive: " + isUIAlive + "  isAudioAlive: " + isAudioAlive);
            if (isUIAlive || isAudioAlive) {
                status.playerStatus = PLAYER_STATUS_ALIVE;
                Dispatcher dispatcher = ProtocolManager.getInstance().bridge.getDispatcher();
                if (dispatcher != null) {
                    OutParameters lastPlayInfo = dispatcher.getLastPlayInfo();
                    if (null != lastPlayInfo) {
                        status.sourceIp = lastPlayInfo.sourceIp;
                    } else {
                        SinkLog.w(TAG, "getPlayerStatus null playInfo");
                    }
                } else {
                    SinkLog.w(TAG, "getPlayerStatus null dispatcher");
                }
            } else {
                status.playerStatus = PLAYER_STATUS_IDLE;
            }
        }
    }

    /**
     * Is local user denied int.
     *
     * @param sourceInfo the source info
     * @return the int
     */
    public static int isLocalUserDenied(SourceInfo sourceInfo) {
        // The forbidden-cast check runs first, even for a null sourceInfo; a non-zero code posts
        // its description as a toast when there is one and returns 1.
        int code = Feature2.forbiddenCast(mContext, sourceInfo == null ? null : sourceInfo.sourceIp, 0);
        if (code != 0) {
            SinkLog.w(TAG, "isLocalUserDenied forbiddenCast, sourceInfo:" + sourceInfo);
            String des = Feature.getForbiddenDes(code);
            if (!TextUtils.isEmpty(des) && ProtocolManager.getInstance().bridge.mHandler != null) {
                ProtocolManager.getInstance().bridge.mHandler.obtainMessage(WHAT_TOAST, des).sendToTarget();
            }
            return 1;
        }

        // With neither uid nor IP there is nothing to check, so 0 (allowed) is returned.
        if (null == sourceInfo || (TextUtils.isEmpty(sourceInfo.sourceUid) &&
                TextUtils.isEmpty(sourceInfo.sourceIp))) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }
        // Device type comes from the known source device map by uid and stays DEVICE_UNKNOWN when
        // the uid is missing or unknown.
        int sourceDeviceType = DEVICE_UNKNOWN;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            LelinkDeviceBean deviceBean =
                    Session.getInstance().mSourceDeviceInfoMap.get(sourceInfo.sourceUid);
            if (deviceBean != null) {
                sourceDeviceType = deviceBean.platform;
            }
        }
        InputPreemptBean bean = new InputPreemptBean(101,
                sourceDeviceType);
        bean.sourceIp = sourceInfo.sourceIp;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            bean.setUid(sourceInfo.sourceUid);
        }
        if (!TextUtils.isEmpty(bean.sourceIp)) {
            // The MAC is looked up from the ARP table for the source IP.
            bean.mac = MacAddressTask.getArpMac(bean.sourceIp);
        }
        SinkLog.i(TAG, "isLocalUserDenied cu:" + sourceInfo.sourceUid
                + " lebop:" + EncryptUtil.logEncode(bean.sourceIp)
                + " lebomc:" + EncryptUtil.logEncode(bean.mac));
        PreemptResult resultBean = PreemptManager.getInstance(mContext).connect(bean);
        int preemptMode = PreemptManager.getInstance(mContext).getModelType();
        SinkLog.i(TAG, "isLocalUserDenied resultBean:" + resultBean
                + "  preemptMode:" + preemptMode);
        // Only an occupied result denies: model type 2 returns 1 and model type 1 returns 2; any
        // other result returns 0.
        if (resultBean != null
                && resultBean.code == CAST_OCCUPIED) {
            if (preemptMode == 2) {
                SinkLog.i(TAG, "isLocalUserDenied show black user tip");
                // When the preempt view is not shown, the listener is told directly and the tip
                // message is not posted; both paths return 1.
                if (!PreferenceStore.isKeyPreemptViewShow()) {
                    SinkLog.i(TAG, "isLocalUserDenied ignore show black user");
                    if (Session.getInstance().mPreemptListener != null) {
                        PreemptInfo preemptInfo = bean.toPreemptInfo();
                        preemptInfo.listType = 2;
                        Session.getInstance().mPreemptListener.onRejectConnect(preemptInfo);
                    }
                    return 1;
                }
                if (ProtocolManager.getInstance().bridge.mHandler != null) {
                    ProtocolManager.getInstance().bridge.mHandler.obtainMessage(WHAT_TIP_BLACK_USER, bean).sendToTarget();
                } else {
                    SinkLog.w(TAG, "isLocalUserDenied invalid handler");
                }
                return 1;
            } else if (preemptMode == 1) {
                // In model type 1 the restriction tip is posted only in force mode, but 2 is
                // returned either way.
                if (PreemptManager.getInstance(mContext).getForceMode()
                        && ProtocolManager.getInstance().bridge.mHandler != null) {
                    ProtocolManager.getInstance().bridge.mHandler.obtainMessage(WHAT_TIP_TEMP_RESTRICT).sendToTarget();
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Check cast ready int.
     *
     * @param protocol the protocol
     * @return the int
     */
    public static int checkCastReady(int protocol) {
        // Without a registered callback the cast is always ready; with one, only its two refusal
        // codes are passed through.
        if (Session.getInstance().mCastReadyCallback != null) {
            CastReadyBean bean = new CastReadyBean();
            bean.protocol = protocol;
            int ret = Session.getInstance().mCastReadyCallback.onCastReady(bean);
            if (ret == Bridge.CAST_BADREQUEST_UNSTARNDARD) {
                return Bridge.CAST_BADREQUEST_UNSTARNDARD;
            }
            if (ret == Bridge.CAST_OCCUPIED) {
                return Bridge.CAST_OCCUPIED;
            }
        }
        return Bridge.CAST_READY;
    }

    /**
     * Native entry points implemented in the loaded library; callers in this class check
     * LelinkSoLoader.soLoaded first, except the network-only paths.
     */
    final native int _initServer(InParameters in);

    private native int _publishService(InParameters in);

    private native int _changeDeviceName(String name);

    private native int _changeAuthMode(int mode, String pwd);

    private native int _changeTeleControlPort(int port);

    private native int _setMaxFps(int fps);

    private native int _setResolution(int width, int height);

    /**
     * remoteID receives one of the STOP_* types and playringIndex the drama id, "0" by default.
     */
    private native int _stop(String sessionid, int remoteID, String playringIndex);

    private native int _setDuration(String sessionid, int duration);

    private native int _setCurrentPosition(String sessionid, int position);

    private native int _setVolume(String sessionid, int maxVol, int currVol);

    private native int _setInfo(String sessionid, int what, int extra);

    private native int _sendPassThroughData(String sessionid, String data, int length);

    /**
     * remoteID here is 1 for a playlist completion and 0 otherwise, as chosen in realComplete.
     */
    private native int _complete(String sessionid, int remoteID);

    private native int _start(String sessionId, String playringIndex);

    private native int _seekStart(String sessionid, int position);

    private native int _seekComplete(String sessionid, int position);

    final native int _startServer();

    private native int _stopServer();

    final native String _getPublishInfo(int publish);

    private native int _setPreemptMode(int mode);

    private native int _pause(String sessionId, String playringIndex);

    private native int _load(String sessionId);

    private native int _addBroadcastIp(String ips);

    private native int _removeBroadcastIp(String ip);

    private native int _clearBroadcastIp();

    private native String[] _getBroadcastIpList();

    private native String _getLelinkSoInfo(int type);

    private native void _setHisiDonglePlayerMode(int type);

    private native void _setAudioChannelType(String value, int type);

    private native int _setDrectionUseBroadcast(int broadcast);

    private native void _finalize();

    public static int checkMultiMirror(byte[] bytes) {
        // The uid bytes are decoded with the platform default charset; returns 1 when the
        // multi-channel keep check passes, else 0.
        String deviceUid = new String(bytes);
        if (MultiChannelUtils.keepMultiChannel(deviceUid, 6)) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int notifyLog(String str) {
        SinkLog.i(TAG, "weiweiwei notifyLog " + str);
        // Native log text is written to the SinkLog log file as well as logged.
        SinkLog.writeLog(str);
        return 0;
    }

    public static int notifyLog(byte[] bytes) {
        try {
            // A decoding failure is logged and 0 is still returned.
            SinkLog.writeLog(new String(bytes));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    public static int notifyDelay(byte[] delay) {
        // The raw delay bytes go to the registered listener unchanged; with no listener they are
        // dropped.
        if (Session.getInstance().mMirrorTransportDelayListener != null) {
            Session.getInstance().mMirrorTransportDelayListener.onMirrorTransportDelayCallback(delay);
        }
        return 0;
    }

    public static String createDeviceName(String uuid, String packageName) {
        // Overwrites characters 0, 3, 6, 9, 12 and 15 of the uuid with the first six hex digits of
        // the MD5 of the package name; for a colon-separated MAC "AA:BB:CC:DD:EE:FF" these are the
        // first digit of each octet.
        char[] ret = uuid.toCharArray();
        try {
            final MessageDigest mdInst = MessageDigest.getInstance("MD5");
            byte[] packageBytes = packageName.getBytes();
            final byte[] md = mdInst.digest(packageBytes);

            String mp = "";
            // Two hex digits per digest byte; the loop stops once the string passes 6 characters,
            // i.e. after four bytes give 8 digits.
            for (byte element : md) {
                int temp = element & 0xff;
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    mp += "0" + str;
                } else {
                    mp += str;
                }
                if (mp.length() > 6) {
                    break;
                }
            }
            char[] u = mp.toCharArray();

            // Inputs of 16 characters or fewer are returned unchanged.
            if (ret.length > 15 && u.length > 5) {
                ret[0] = u[0];
                ret[3] = u[1];
                ret[6] = u[2];
                ret[9] = u[3];
                ret[12] = u[4];
                ret[15] = u[5];
                uuid = new String(ret);
            } else {
                SinkLog.w(TAG, "mac or packagename is broken, use default mac");
            }
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
        }

        return uuid;
    }

    public static String createDeviceId(String uuid, String packageName) {
        // Adds each of the first 12 bytes of the colon-stripped uuid to the matching MD5 byte of
        // the package name and keeps the low hex digit, e.g. 65 plus -1 gives 64, whose low nibble
        // is 0.
        byte[] ret = uuid.replace(":", "").getBytes();
        try {
            final MessageDigest mdInst = MessageDigest.getInstance("MD5");
            byte[] packageBytes = packageName.getBytes();
            final byte[] md = mdInst.digest(packageBytes);

            String mp = "";
            // Fewer than 12 bytes after stripping raise an exception that is caught, and the uuid
            // is returned unchanged.
            for (int i = 0; i < 12; ++i) {
                int value = ret[i] + md[i];
                mp += Integer.toHexString(value & 0xf);


            }

            // Inserts a colon after every two digits and drops the trailing one, so 12 digits
            // become six MAC-style pairs.
            mp = mp.replaceAll("(.{2})", "$1:");
            uuid = mp.substring(0, mp.length() - 1);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "createDeviceId deviceId:" + EncryptUtil.logEncode(uuid));
        return uuid;
    }

    /**
     * Finds the id of the published service matching the given output.
     *
     * @param out
     */
    final int findServiceID(OutParameters out) {
        SinkLog.i(TAG, "findServiceID start out: " + System.identityHashCode(out));
        int ret = 0;
        // Returns the key of the first publish entry whose device name and reg type both equal the
        // output's; 0 is returned both for no match and for the main server entry.
        for (Map.Entry<Integer, InParameters> entry : mBridgeContext.inParameters.entrySet()) {
            SinkLog.i(TAG, "in key: " + entry.getKey() + " value: " + entry.getValue());
            if (TextUtils.equals(entry.getValue().deviceName, out.deviceName)
                    && TextUtils.equals(entry.getValue().regType,
                    out.regType)) {
                ret = entry.getKey();
                return ret;
            }
        }
        SinkLog.i(TAG, "findServiceID end");
        return ret;
    }

    /**
     * Keeps the data-file copy and the backup path in step: whichever one exists is copied to the
     * missing one, and nothing happens when both or neither exist. Always returns 0.
     */
    final int checkHpplayDat() {
        if (!Feature.isSdkFree()) {
            String bakPath = PreferenceStore.getPermissionBackpath();
            SinkLog.i(TAG, "backupHpplayDat bakPath:" + bakPath);
            if (!TextUtils.isEmpty(bakPath)) {
                String datPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
                SinkLog.i(TAG, "backupHpplayDat datPath:" + datPath);
                try {
                    File datFile = new File(datPath);
                    File bakFile = new File(bakPath);

                    if (!bakFile.exists() && datFile.exists()) {
                        BPIFileUtil.copyFile(datFile, bakFile);
                        SinkLog.i(TAG, "backupHpplayDat backup dat");
                    } else if (bakFile.exists() && !datFile.exists()) {
                        BPIFileUtil.copyFile(bakFile, datFile);
                        SinkLog.i(TAG, "backupHpplayDat recovery dat");
                    }

                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return 0;
    }

    final void configureDrama(OutParameters out, boolean keepCurrentUrl) {
        long limitTime = 0;
        // A positive period gives every drama an expiry in epoch seconds, e.g. now 1000000 plus
        // period 600 gives 1000600; otherwise the limit stays 0.
        if (out.period > 0) {
            limitTime = System.currentTimeMillis() / 1000 + out.period;
            for (DramaInfo dramaInfo : out.urls) {
                dramaInfo.limitTime = limitTime;
            }
        }
        // Keeping the current URL configures playback speed for PlaySpeedManager's current url id
        // and leaves out.limitTime untouched; otherwise out takes the limit and its own url id is
        // configured.
        if (keepCurrentUrl) {
            String dramaId = PlaySpeedManager.getInstance().getCurrentUrlId();
            PlaySpeedManager.getInstance().configure(dramaId, out.headduration, out.tailduration);
        } else {
            out.limitTime = limitTime;
            PlaySpeedManager.getInstance().configure(out.urlID, out.headduration, out.tailduration);
        }
    }
}
