/*
 * Links Java to the native cast library in both directions. Calls out, such as start, stop,
 * setDuration and the server setters, end in native methods. Reports coming in through notify and
 * notifyPassThroughData are posted as Messages to a main-looper handler, and mCallback forwards
 * them to the Dispatcher after mBusinessCallback has run. Play commands such as start, stop and
 * seekStart first resolve a key to an OutParameters through Session.sourceMap, then hand network,
 * cloud, Ding and USB sessions to their own clients or drop them instead of calling native code.
 * Shared state lives outside the instance: server state in Session.mServerState, published
 * services and live sessions in the BridgeContext singleton, and the init outcome in the
 * init_server_state preference. startServer must run before the state-checked calls, and a
 * Dispatcher must be set before startServer completes or notify is called.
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
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.UIPage;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.PlayStatus;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.MirrorInfo;
import com.hpplay.sdk.sink.mirror.TransTracker;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.MessageEntity;
import com.hpplay.sdk.sink.pass.MessageWrapper;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.PassthroughMessageEntity;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.service.DirectionPublishManager;
import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

/**
 * 投屏协议Jni层JAVA管理类，负责JAVA层对jni的直接管理
 */
public class Bridge implements IActiveControl {
    public static final int TYPE_INSIDE = 1;
    public static final int TYPE_OUTSIDE = 2;
    public static final int TYPE_IGNORE = 0x03;
    public static final int TYPE_BILI_VIDEO = 4;
    public static final int TYPE_REDIRECT_VIDEO = 0x05;
    private static final String TAG = "Bridge";

    // 服务状态
    public static final int SERVER_IDLE = 0x00;
    public static final int SERVER_STARTING = 0x01;
    /**
     * Server states are kept in Session.mServerState. Only STARTED lets changeDeviceName,
     * changeAuthMode, changeTeleControlPort and stopNative reach native code. startServer's
     * runnable resets the state to IDLE after init, changeDeviceName drops it to STARTING, and
     * stopServer sets STOPPING.
     */
    public static final int SERVER_STARTED = 0x02;
    public static final int SERVER_STOPPING = 0x03;

    /**
     * These values are written to the init_server_state preference: START by the async failure
     * listener in startServer, and END when _initServer throws an Error. Both exceed 2, which is
     * startServer's cut-off.
     */
    public static final int INIT_SERVER_START = 100;
    public static final int INIT_SERVER_END = 200;

    /**
     * These codes serve both as OutParameters.what in notify and as Message.what on mHandler, so
     * each must stay distinct among the codes mCallback switches on. Duplicate case labels would
     * not compile.
     */
    public static final int WHAT_UNKNOWN = -1;
    public static final int WHAT_SERVER_STARTED = 201;
    public static final int WHAT_SERVER_STOPED = 202;
    /**
     * For this code, and for WHAT_MEDIA_ASSETS and WHAT_LELINK_FP_ALBUM_URL, notify also runs
     * MediaAssetsParser on the calling thread before posting.
     */
    public static final int WHAT_SERVER_CAST = 203;

    public static final int WHAT_SERVER_ERROR = 204;
    public static final int WHAT_SERVER_INFO = 205;
    public static final int WHAT_PORT_ERROR = 206;
    public static final int WHAT_DLNA_DEC = 207;

    /**
     * Connect and disconnect reports go straight to Dispatcher.connectReport and disconnectReport,
     * with none of the session checks that casts and controls get.
     */
    public static final int WHAT_CONNECT_REPORT = 400;
    public static final int WHAT_DISCONNECT_REPORT = 401;
    public static final int WHAT_EVENT_REPORT = 301;
    //media assets
    public static final int WHAT_MEDIA_ASSETS = 302;
    public static final int WHAT_LELINK_FP_ALBUM_URL = 303;

    public static final int WHAT_AUTHCODE_START = 500;
    public static final int WHAT_AUTHCODE_STOP = 501;
    /**
     * This code is used as a Message.what and also as the what value passed to onOtherEvent when
     * DLNA has no usable IP address.
     */
    public static final int WHAT_DLNA_SERVER_FAIL = 503;

    /**
     * Control codes 101 to 108 and 601 to 605 share one path in mCallback. A control for an
     * unknown session may be dropped, and the rest fall through to onEvent.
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

    /**
     * Codes from 10000 up are posted from inside this class. notifyPassThroughData posts
     * WHAT_PASS_THROUGH. isLocalUserDenied posts WHAT_TIP_BLACK_USER, WHAT_TOAST and
     * WHAT_TIP_TEMP_RESTRICT. stopServer posts WHAT_STOP_CAST_TIMEOUT and WHAT_STOP_UI.
     */
    public static final int WHAT_PASS_THROUGH = 10000;
    public static final int WHAT_TIP_BLACK_USER = 10001;
    public static final int WHAT_TOAST = 10002;
    public static final int WHAT_STOP_CAST_TIMEOUT = 10003;
    public static final int WHAT_TIP_TEMP_RESTRICT = 10004;
    public static final int WHAT_STOP_UI = 10005;

    public static final int JUMP_SEEK = 0;
    public static final int JUMP_SWITCH_PLAYER = 1;

    /**
     * These stop-type strings are passed to PublicCastClient.sendStop. stop sends
     * STOP_ON_REAL_STOP, complete sends STOP_ON_COMPLETE, and completeFromPlayList sends
     * STOP_ON_PLAY_LIST_COMPLETE. realComplete also maps the play-list value to native completion
     * type 1.
     */
    public static final String STOP_ON_COMPLETE = "0";
    public static final String STOP_ON_REAL_STOP = "1";
    public static final String STOP_ON_PLAY_LIST_COMPLETE = "2";
    public static final String STOP_ON_CAST_OCCUPIED = "3";
    public static final String STOP_ON_USER_REFUSE = "4";

    /**
     * STOP_REASON_ERROR is the reason mCallback passes to stopNative for a WHAT_SERVER_ERROR whose
     * payload is not an Integer.
     */
    public static final int STOP_REASON_NORMAL = 0x01;
    public static final int STOP_REASON_TIMEOUT = 0x02;
    public static final int STOP_REASON_ERROR = 0x03;

    /**
     * getPlayerStatus writes these into PlayerStatus.playerStatus, and it counts audio as alive
     * whenever Session.mAudioPlayerStatus differs from PLAYER_STATUS_IDLE.
     */
    public static final int PLAYER_STATUS_IDLE = 0x00;
    public static final int PLAYER_STATUS_ALIVE = 0x01;

    /**
     * Native stop types, passed as _stop's stopType. They are not in numeric order. stopNative
     * itself picks STOP_DEVICE_LIMIT (6) when the session's recorded stop reason is 107, and
     * forceStopAll reuses 3, 4 and 5 for force-closed audio, video and photo.
     */
    public static final int STOP_ALL = 0;
    public static final int STOP_REMOTE_PLAYER = 1;
    public static final int STOP_SOCKET = 2;
    public static final int STOP_DEVICE_LIMIT = 6;
    public static final int STOP_REMOTE_CONTROLLER_FORCE_STOP = 3;
    public static final int STOP_USER_EXIT = 4;

    public static final int STOP_SERVER = 5;

    /**
     * Force-close reasons as read back from StatusDispatcher. forceStopAll maps the last one to a
     * native stop type, and stop's conference branch compares the latest session's reason with the
     * mirror value.
     */
    public static final int STOP_REASON_FORCE_CLOSE_ALL = 100;
    public static final int STOP_REASON_FORCE_CLOSE_MIRROR = 101;
    public static final int STOP_REASON_FORCE_CLOSE_AUDIO = 102;
    public static final int STOP_REASON_FORCE_CLOSE_VIDEO = 103;
    public static final int STOP_REASON_FORCE_CLOSE_PHOTO = 104;

    // 投屏就绪检查的返回码
    public static final int CAST_READY = 200;
    /**
     * checkCastReady returns one of these three codes. CAST_OCCUPIED (453) is also the preempt
     * authResult that leads to refusal in isLocalUserDenied and to the black-user tip in
     * mCallback.
     */
    public static final int CAST_BADREQUEST_UNSTARNDARD = 10000;
    public static final int CAST_OCCUPIED = 453;

    /**
     * The cap is applied through Utils.limitAndReplaceString in assembleInParameters,
     * publishService and changeDeviceName. setDeviceName stores the raw name, and the next
     * assembleInParameters caps it.
     */
    public static final int DEVICE_NAME_MAX_LEN = 48;

    // 投屏协议
    public static final int PROTOCOL_UNKNOWN = 1;
    /**
     * start, pause, setDuration, setCurrentPosition, setInfo, seekStart, seekComplete and
     * completion check these codes. NET_CAST, CLOUD_MIRROR, NET_DING and USB are handled outside
     * the native server, and getOutParameter's session-ID fallback never returns a NET_CAST entry.
     */
    public static final int PROTOCOL_LELINK_FP = 2;
    public static final int PROTOCOL_LELINK = 3;
    public static final int PROTOCOL_AIRPARROT = 4;
    public static final int PROTOCOL_NET_CAST = 100;
    public static final int PROTOCOL_DMP = 101;
    public static final int PROTOCOL_USB = 102;
    public static final int PROTOCOL_CLOUD_MIRROR = 103;
    public static final int PROTOCOL_NET_DING = 104;
    public static final int PROTOCOL_NET_WELLER = 105;
    public static final int PROTOCOL_NET_ALI = 106;
    public static final int PROTOCOL_DLNA = 5;
    public static final int PROTOCOL_ANDLINK = 7;
    public static final int PROTOCOL_LELINK2 = 6;
    // 媒体类型
    public static final int MIMETYPE_UNKNOWN = 0;
    /**
     * MIMETYPE_AUDIO and MIMETYPE_VIDEO equal the literals 101 and 102 that mCallback's cast
     * branch compares out.mimeType with. stopMirrorAudio acts only on MIMETYPE_VIDEO, and stop's
     * lelink-mirror branch escalates only for MIMETYPE_PHOTO.
     */
    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_SLIDE = 104;
    public static final int MIMETYPE_FOLDER = 105;
    // 投屏类型
    public static final int CASTTYPE_URL = 1;
    /**
     * CASTTYPE_MIRROR marks a mirror session. stopMirrorAudio and stop's lelink branch check it,
     * and stop's conference branch needs it for the audio-mirror escalation.
     */
    public static final int CASTTYPE_MIRROR = 2;
    // 在InParameters.permissionMode、InParameters.authMode里定义
    public static final int PERMISSION_MODE_FREE = 0;
    public static final int PERMISSION_MODE_PRESN = 1;
    public static final int PERMISSION_MODE_SN = 2;
    public static final int PERMISSION_MODE_IP = 3;
    /**
     * Auth modes share their values with the permission modes. Only AUTH_MODE_FIXED makes
     * assembleInParameters load the stored password; any other mode sets authPwd to null.
     */
    public static final int AUTH_MODE_FREE = PERMISSION_MODE_FREE;
    public static final int AUTH_MODE_FIXED = PERMISSION_MODE_PRESN;
    public static final int AUTH_MODE_RANDOM = PERMISSION_MODE_SN;
    // 在InParameters.port里定义
    public static final int PORT_RANDOM = 0;
    public static final int PORT_PIN = -1;
    public static final int PORT_DING = 52245;
    /**
     * isLocalUserDenied handles these two preempt modes plus a third mode that has no constant and
     * is compared as the literal 2, as mCallback also does.
     */
    public static final int PREEMPT_MODE_FREE = 0;
    public static final int PREEMPT_MODE_RESTRICTED = 1;//限制

    /**
     * soInfoCheck queries type 0 and compares the answer with a fixed version string.
     */
    public static final int INFO_TYPE_VERSION = 0;
    public static final int INFO_TYPE_COMMITID = 1;

    // 获取到的publish service的服务的信息类型
    public static final int PUBLISH_INFO_LELINKFP = 0x00;
    public static final int PUBLISH_INFO_RAOP = 0x01;
    public static final int PUBLISH_INFO_LELINK = 0x02;

    // 投屏源
    public static final int DEVICE_ANDROID = 100;
    /**
     * These are sourceDeviceType values. DEVICE_PC enables sendPCEventMessage, IOS and MAC allow
     * the conference audio-mirror escalation in stop, and DEVICE_UNKNOWN is isLocalUserDenied's
     * default when the UID has no known platform.
     */
    public static final int DEVICE_IOS = 101;
    public static final int DEVICE_MAC = 102;
    public static final int DEVICE_PC = 103;
    public static final int DEVICE_H5 = 104;
    public static final int DEVICE_WINPHONE = 105;
    public static final int DEVICE_LINUX = 106;
    public static final int DEVICE_UNKNOWN = 200;

    public static final int AUDIO_ALAC = 1;
    public static final int AUDIO_AAC_ELD = 2;

    /**
     * start, pause and stopNative use this when the OutParameters is missing or has an empty
     * dramaID.
     */
    private static final String DEFAULT_DRAMA_ID = "0";

    public static final int EXTRA_DLNA_SERVER_FAIL = -55;
    public static final int VOLUME_RAISE = 10000;
    public static final int VOLUME_LOWER = -10000;
    public static final int VOLUME_SET_MUTE = -1000;
    public static final int VOLUME_RESUME_MUTE = 1000;
    /**
     * This starts at 45000 ms but is overwritten by every constructor with the stored socket wait
     * timeout in seconds times 1000. For example, 30 s gives 30000 ms.
     */
    public static int DELAY_STOP_CAST = 45000;
    /**
     * Business handling of each message (starting casts, server state to ServerTaskManager); it
     * runs first and always lets mCallback's reporting follow.
     */
    private final Handler.Callback mBusinessCallback = new BridgeBusinessCallback(this);
    /**
     * Runs on the main looper for every message posted to mHandler. Business handling goes first,
     * then this switch reports the event. Every path returns false, including the early
     * rejections.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            mBusinessCallback.handleMessage(msg);
            switch (msg.what) {
                case Bridge.WHAT_SERVER_CAST:
                    final OutParameters out = (OutParameters) msg.obj;
                    SinkLog.i(TAG, "cast src:" + ModuleCode.Module_Bridge);
                    // castReport comes before the duplicate check, so a repeated cast is still
                    // reported even though it is not dispatched again.
                    mDispatcher.castReport(out);
                    // sessionMap is keyed by the converted session ID, not the raw key, so every
                    // lookup into it must convert the same way.
                    String sessionID = OutParameters.covertSessionID(out.getKey());
                    // A cast key seen for the first time is dispatched and cached in sessionMap. A
                    // repeat of the same session ID is reported as ignored, so a duplicate cast
                    // notification never starts playback twice.
                    if (!mSession.sessionMap.containsKey(sessionID)) {
                        // onCastEvent runs before the session is cached, so during this call the
                        // session is not yet in sessionMap.
                        mDispatcher.onCastEvent(out);
                        // cache
                        mSession.sessionMap.put(sessionID, out);
                        // The mirror tracker is looked up by the same converted session ID.
                        // Without an entry, no mirror cast is started.
                        MirrorInfo info = TransTracker.getInstance().getMirrorInfo(sessionID);
                        if (info != null) {
                            // Only a media type of 101 or 102 starts a mirror cast, and only while
                            // the tracker reports the mirror cast status as ready.
                            if ((out.mimeType == 102 || out.mimeType == 101) &&
                                    TransTracker.getInstance().getMirrorCastStatus() == TransTracker.CAST_STATUS_READY) {
                                TransTracker.getInstance().onMirrorCastStart(info.sessionID, out);
                            }
                        }
                    } else {
                        mDispatcher.onOtherEvent(out.what, "ignore invalid cast: " + out.getKey());
                        SinkLog.w(TAG, "ignore invalid cast: " + out.getKey());
                    }
                    break;
                case Bridge.WHAT_CONNECT_REPORT:
                    // Connect reports carry the OutParameters posted by notify and are passed on
                    // without any session lookup.
                    mDispatcher.connectReport((OutParameters) msg.obj);
                    break;
                case Bridge.WHAT_DISCONNECT_REPORT:
                    OutParameters param = (OutParameters) msg.obj;
                    mDispatcher.disconnectReport(param);
                    break;
                case Bridge.WHAT_TOAST:
                    mDispatcher.onToast(msg.obj.toString());
                    break;
                case Bridge.WHAT_SERVER_STARTED:
                    HysinkMessage.broadCast("0");
                    break;
                case Bridge.WHAT_CONTROL_PLAYED:
                case Bridge.WHAT_CONTROL_PAUSED:
                case Bridge.WHAT_CONTROL_STOPPED:
                case Bridge.WHAT_CONTROL_SEEKTO:
                case Bridge.WHAT_CONTROL_GETDURATION:
                case Bridge.WHAT_CONTROL_GETCURRENTPOSITION:
                case Bridge.WHAT_CONTROL_SETVOLUME:
                case Bridge.WHAT_CONTROL_SELECTAUDIOTRACK:
                case Bridge.WHAT_CONTROL_PLAYNEXT:
                case Bridge.WHAT_CONTROL_PLAYPREV:
                case Bridge.WHAT_CONTROL_CLEARLIST:
                case Bridge.WHAT_CONTROL_ASSIGN:
                case Bridge.WHAT_CONTROL_APPENDLIST: {
                    // The block limits para and sID to the control cases, so the fall-through into
                    // WHAT_EVENT_REPORT does not see them.
                    final OutParameters para = (OutParameters) msg.obj;
                    String sID = OutParameters.covertSessionID(para.getKey());
                    // A control for a session that never cast is dropped only when all three hold:
                    // the session is unknown, the last status is not casting, and the feature flag
                    // asks to ignore invalid controls. Returning false here skips the onEvent
                    // delivery below.
                    if (!mSession.sessionMap.containsKey(sID)
                            && StatusDispatcher.getInstance().getLastSessionStatus() != PlayStatus.STATUS_CASTING
                            && BuFeature.isIgnoreInvalidControl()) {
                        mDispatcher.onOtherEvent(msg.what, "ignore invalid control : " + para.getKey());
                        SinkLog.w(TAG, "ignore invalid control : " + para.getKey());
                        return false;
                    }
                }
                // Deliberate fall-through: a control message that passes the session check above
                // is then delivered through onEvent, like WHAT_EVENT_REPORT.
                case Bridge.WHAT_EVENT_REPORT:
                    // For a control message the payload is the same OutParameters just checked, so
                    // onEvent receives controls and plain event reports alike.
                    mDispatcher.onEvent((OutParameters) msg.obj);
                    break;
                case WHAT_MEDIA_ASSETS: {
                    // When posted by notify, this payload has already been through
                    // MediaAssetsParser on the calling thread.
                    final OutParameters assets = (OutParameters) msg.obj;
                    SinkLog.i(TAG, "cast src:" + ModuleCode.Module_Bridge);
                    mDispatcher.onMediaAssetsEvent(assets);
                    break;
                }
                case WHAT_LELINK_FP_ALBUM_URL: {
                    final OutParameters album = (OutParameters) msg.obj;
                    SinkLog.i(TAG, "cast src:" + ModuleCode.Module_Bridge);
                    mDispatcher.onMediaAssetsAlbum(album);
                    break;
                }
                case WHAT_PASS_THROUGH: {
                    // notifyPassThroughData builds this payload from the source UID, the session
                    // ID, the raw data and the IP of a source sharing that session ID.
                    final PassthroughMessage passMsg = (PassthroughMessage) msg.obj;
                    // The pass session is registered before the sessionID check, so even a message
                    // that is then rejected updates PassParser.
                    PassParser.getInstance().putSession(passMsg, false);
                    String passMessage = passMsg.sessionID;
                    if (TextUtils.isEmpty(passMessage)) {
                        SinkLog.w(TAG, "INVALID sessionID: " + passMessage);
                        return false;
                    }
                    // The raw data is parsed before any routing. A null result means the text was
                    // not a recognized message, and it is dropped.
                    MessageEntity.MessageData messageData = MessageCreator.parserMessage(passMsg.data);
                    if (messageData == null) {
                        SinkLog.w(TAG, "invalid message: " + passMsg.data);
                        return false;
                    } else if (messageData.getMsgType() == MessageWrapper.MSG_TYPE_ACTIVIVTY_PROPERTY && !TextUtils.equals(passMessage, "0")) {
                        // Activity-property messages are special only for session IDs other than
                        // "0". They are handed to PassthroughMessageEntity and then dropped unless
                        // the mirror tracker reports internal forwarding enabled.
                        PassthroughMessageEntity.onMessageReceived(messageData);
                        if (!TransTracker.getInstance().isInternalEnable()) {
                            SinkLog.w(TAG, "invalid internalEnable");
                            return false;
                        }
                    }
                    // Monitored types that reach this point are also handed to
                    // PassthroughMessageEntity, before the normal client or mirror-server routing
                    // below.
                    if (PassParser.getInstance().isMonitorMessage(messageData.getMsgType())) {
                        PassthroughMessageEntity.onMessageReceived(messageData);
                    }
                    PassSessionBean passSession = PassParser.getInstance().getPassSession(passMessage);
                    // passSession is dereferenced without a null check. This relies on putSession
                    // above having registered this session ID.
                    boolean isClientMessage = passSession.isClientMessage();
                    boolean isControlMessage = passSession.isControlMessage();
                    SinkLog.i(TAG, "cast src:" + ModuleCode.Module_Bridge + " ,messageType: " + messageData.getMsgType());
                    SinkLog.i(TAG, "cast session :" + passMessage + " , sessionId:" + messageData.getSessionID()
                            + " , isClientMessage:" + isClientMessage + " , isControlMessage:" + isControlMessage);
                    // A message from a client or control session goes to the dispatcher; any other
                    // message is relayed to the mirror server.
                    if (isClientMessage || isControlMessage) {
                        mDispatcher.onMessage(passMsg.sourceUid, messageData);
                    } else {
                        TransTracker.getInstance().transMessageToMirrorServer(passMsg.sourceUid, messageData);
                    }
                    break;
                }
                case WHAT_TIP_BLACK_USER: {
                    final InputPreemptBean inputPreemptBean = (InputPreemptBean) msg.obj;
                    // The preempt manager is asked again here, on the main thread. The tip depends
                    // on this second result, not on the one isLocalUserDenied got when it posted
                    // the message.
                    AuthResultBean resultBean = PreemptManager.getInstance(mContext).handleBlackUser(inputPreemptBean);
                    int preemptMode = PreemptManager.getInstance(mContext).getPreemptMode();
                    // The black-user tip is shown only in preempt mode 2 and only when the
                    // occupied code 453 is returned.
                    if (resultBean != null && resultBean.authResult == CAST_OCCUPIED && preemptMode == 2) {
                        mDispatcher.onTipBlackUser(inputPreemptBean);
                    }
                    break;
                }
                case WHAT_STOP_CAST_TIMEOUT: {
                    // stopServer(true) schedules this after DELAY_STOP_CAST ms, and startServer
                    // removes it, so a restart within the delay prevents the disconnect.
                    SinkLog.i(TAG, "handleMessage WHAT_STOP_CAST_TIMEOUT ");
                    if (mDispatcher != null) {
                        mDispatcher.onDisconnect(null, Dispatcher.DISCONNECT_TYPE_SCREEN_PROJECTION_TIME_OUT);
                    }
                    break;
                }
                case WHAT_STOP_UI: {
                    SinkLog.i(TAG, "handleMessage WHAT_STOP_UI ");
                    // The unboxing cast expects a Boolean; stopServer posts its delay flag here.
                    // True keeps the page on a timed hide and false hides it at once.
                    final boolean keepPush = (boolean) msg.obj;
                    // With no UI page registered there is nothing to hide, and the message has no
                    // effect.
                    UIPage uiPage = UILife.getInstance().getUIPage();
                    if (uiPage != null) {
                        if (keepPush) {
                            uiPage.setTimeHide();
                        } else {
                            uiPage.hide();
                        }
                    }
                    break;
                }
                case WHAT_TIP_TEMP_RESTRICT: {
                    // The temporary-restriction timer is stopped whether or not a dispatcher
                    // exists. The page is closed and the strict-mode end reported only when one
                    // does.
                    PreemptManager.getInstance(mContext).stopStrictTempTimer();
                    if (mDispatcher != null) {
                        UIPage uiPage = UILife.getInstance().getUIPage();
                        if (uiPage != null) {
                            uiPage.finish();
                            // The page reference is cleared after finish, so later lookups through
                            // UILife see no page.
                            UILife.getInstance().setUIPage(null);
                        }
                        mDispatcher.onStrictModeFinish();
                    }
                    break;
                }
                case WHAT_DLNA_DEC: {
                    // With no usable IP the DLNA description is not forwarded, and a DLNA failure
                    // is reported instead.
                    if (TextUtils.isEmpty(mSession.getIPAddress(mContext))) {
                        if (mDispatcher != null) {
                            mDispatcher.onOtherEvent(WHAT_DLNA_SERVER_FAIL, "dlna server fail");
                        }
                        break;
                    } else {
                        SinkLog.e(TAG, "handleMessage WHAT_DLNA_DEC ");
                        // The description is cut at the first backslash-u sequence and a fixed
                        // suffix is appended. For example, the text Hall followed by a backslash-u
                        // escape becomes Hall plus the suffix. Text without that sequence is
                        // passed on unchanged.
                        String dlnaDec = msg.obj.toString();
                        int unicodeIndex = dlnaDec.indexOf("\\u");
                        if (unicodeIndex != -1) {
                            dlnaDec = dlnaDec.substring(0, unicodeIndex) + "投屏";
                        }
                        if (mDispatcher != null) {
                            SinkLog.i(TAG, "handleMessage WHAT_DLNA_DEC mDispatcher.onDlnaDescription " + dlnaDec);
                            mDispatcher.onDlnaDescription(dlnaDec);
                        }
                    }
                    break;
                }
                case WHAT_SERVER_ERROR: {
                    SinkLog.i(TAG, "WHAT_SERVER_ERROR start stop Server message " + msg.obj);
                    // An Integer msg.obj is the stop reason. Otherwise (the native report's
                    // OutParameters) STOP_REASON_ERROR is used. The session ID is "0".
                    stopNative(null, "0", msg.obj instanceof Integer ? (int) msg.obj : STOP_REASON_ERROR);
                    break;
                }
                case WHAT_DLNA_SERVER_FAIL: {
                    if (mDispatcher != null) {
                        mDispatcher.onOtherEvent(WHAT_DLNA_SERVER_FAIL, "dlna server fail");
                    }
                    break;
                }
                case WHAT_AUTHCODE_START:
                case WHAT_AUTHCODE_STOP:
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Parameters of the main service. assembleInParameters fills them for _initServer, and the
     * setters update them too. Assembly reloads fields such as fps, authMode and port from
     * preferences, while a non-empty deviceName survives.
     */
    InParameters mIn;
    /**
     * Receives reports from mCallback, notify and startServer. notify and startServer's runnable
     * call it without a null check, so setDispatcher must come before either.
     */
    Dispatcher mDispatcher;
    /**
     * Session singleton. sessionMap records casts already dispatched, sourceMap backs
     * getOutParameter, and mServerState gates the native setters.
     */
    Session mSession = Session.getInstance();
    /**
     * Main-looper handler created in the constructor. notify, notifyPassThroughData and stopServer
     * post to it, and so does the static isLocalUserDenied through BridgeContext.bridge.
     */
    public LBHandler mHandler;
    /**
     * Used only for the two random digits of the fallback MAC in assembleInParameters.
     */
    private SecureRandom mRandom = new SecureRandom();
    /**
     * BridgeContext singleton. This Bridge registers itself as its bridge. Its inParametersMap,
     * outParametersMap, reverseControlMap and latest outParameters drive publishing and stopping.
     */
    private BridgeContext mBridgeContext;
    /**
     * Counts setCurrentPosition calls since the last setDuration, for sampling the position log.
     */
    private int mPositionCount = 0;
    private VolumeControl mVolumeControl;
    /**
     * Static so that the static isLocalUserDenied can use it. Each constructor overwrites it, so
     * the last Bridge created decides the context.
     */
    static Context mContext;
    ServerTaskManager mServerTaskManager;

    /**
     * Sets up the main-looper handler, registers this instance in BridgeContext and refreshes
     * DELAY_STOP_CAST from preferences. It does not start the server.
     */
    public Bridge(Context context) {
        mContext = context;
        mVolumeControl = VolumeControl.getInstance();
        // Callbacks run on the main looper, so handleMessage work is serialized on the UI thread
        // no matter which thread calls notify.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, mCallback);
        mBridgeContext = BridgeContext.getInstance();
        // Each new Bridge replaces BridgeContext.bridge, which the static isLocalUserDenied and
        // getPlayerStatus use to reach a handler and a dispatcher.
        mBridgeContext.bridge = this;
        // Each Bridge gets a fresh InParameters, so values set on an earlier instance are not
        // carried over.
        mIn = new InParameters();
        // Slot 0 is reserved for the main service's parameters. Only the first Bridge claims it;
        // later instances keep their own mIn but do not replace the mapped one.
        if (mBridgeContext.inParametersMap.get(0) == null) {
            mBridgeContext.inParametersMap.put(0, mIn);
        }
        mServerTaskManager = ServerTaskManager.getInstance();
        DELAY_STOP_CAST = PreferenceStore.getSockWaitTimeout() * 1000;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * This builds the native start-up parameters from preferences, switches and the license state.
     * Later steps override earlier ones, so their order decides the final mac, deviceId and port.
     */
    final InParameters assembleInParameters() {

        SinkLog.i(TAG, "assembleInParameters");

        // The MAC is read once and, if empty, read a second time before the random fallback is
        // used.
        mIn.mac = MacUtil.getUniqueMac(mContext);
        mIn.packageName = mContext.getPackageName();
        if (TextUtils.isEmpty(mIn.mac)) {
            mIn.mac = MacUtil.getUniqueMac(mContext);
            if (TextUtils.isEmpty(mIn.mac)) {
                // A fallback MAC used when no unique MAC can be read. The last two octets are
                // built from random digits 0–8, and the fifth octet joins "00" with a digit, e.g.
                // "00:00:00:00:003:7".
                mIn.mac = "00:00:00:00:00" + mRandom.nextInt(9) + ":" + mRandom.nextInt(9);
            }
        }
        // When both dongle flags hold, the MAC itself becomes the device ID. Otherwise
        // createDeviceId derives one from the MAC and the package name.
        if (Feature.isLeBoDongle() && ConfigControl.isLeboApk) {
            mIn.deviceId = mIn.mac;
        } else {
            mIn.deviceId = createDeviceId(mIn.mac, mIn.packageName);
        }
        // Device-ID type 4 overrides the deviceId chosen above with the eth0 interface MAC.
        if (4 == PreferenceStore.getDidType()) {
            mIn.deviceId = MacUtil.getMacByInterface("eth0");
        }
        // IP and network publish mode are read from Session at assembly time, so a network change
        // reaches mIn on the next assembly.
        mIn.ip = Session.getInstance().getIPAddress(mContext);
        mIn.netPubMode = Session.getInstance().getNetPubMode(mContext);
        mIn.regType = "_leboremote._tcp.";
        // The Switch flags are turned into 1 or 0 for native code.
        mIn.dlna = Switch.getInstance().isDLNAEnable() ? 1 : 0;
        mIn.lelinkfp = Switch.getInstance().isLelinkFpEnable() ? 1 : 0;
        // A name already set through setDeviceName or changeDeviceName is kept. Only an empty name
        // is reloaded from preferences.
        if (TextUtils.isEmpty(mIn.deviceName)) {
            mIn.deviceName = PreferenceStore.getDeviceName();
        }
        mIn.dlnaName = PreferenceStore.getDlnaNameAlias();
        if (TextUtils.isEmpty(mIn.dlnaName)) {
            SinkLog.i(TAG, "assembleInParameters none alias name use device name: " + mIn.deviceName);
            mIn.dlnaName = mIn.deviceName;
        }

        // Both names are capped at DEVICE_NAME_MAX_LEN (48) and sanitized before being handed to
        // native code.
        String safeDeviceName = Utils.limitAndReplaceString(mIn.deviceName, DEVICE_NAME_MAX_LEN);
        String safeDlnaName = Utils.limitAndReplaceString(mIn.dlnaName, DEVICE_NAME_MAX_LEN);
        if (!safeDeviceName.equals(mIn.deviceName)) {
            mIn.deviceName = safeDeviceName;
        }
        if (!safeDlnaName.equals(mIn.dlnaName)) {
            mIn.dlnaName = safeDlnaName;
        }
        mIn.fps = PreferenceStore.getFpsMax();

        // The stored resolution counts only as a two-element array with both values positive.
        // Otherwise the current width and height are left for the check below.
        int resolution[] = PreferenceStore.getMirrorResolution(mContext);
        if (resolution.length == 2) {
            if (resolution[0] > 0 && resolution[1] > 0) {
                mIn.width = resolution[0];
                mIn.height = resolution[1];
            }
        }
        // If the stored resolution is missing or not positive, the default is 1920x1080.
        if (mIn.width <= 0 || mIn.height <= 0) {
            mIn.width = 1920;
            mIn.height = 1080;
        }
        mIn.broadcastTimeout = Feature.sendAdvertisementsTimeout();
        if (Switch.getInstance().isBroadcastSearchEnable()) {
            mIn.broadcastState = 1;
        } else {
            mIn.broadcastState = 0;
        }
        // The DLNA manufacturer flag is set to 1 only for one manufacturer string together with a
        // nonzero DLNA flag in BusinessConfig. Nothing here sets it back to 0.
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (BusinessConfig.getInstance().getDlnaMiEnable() != 0) {
                mIn.dlnaManufacturer = 1;
            }
        }

        // Each field of the stored DLNA config JSON replaces the current value only when
        // non-empty. A null parse result leaves all five fields untouched.
        String carryConfig = mSession.getDlnaConfig();
        if (!TextUtils.isEmpty(carryConfig)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity config = JsonWrapper.fromJson(carryConfig, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (config != null) {
                if (!TextUtils.isEmpty(config.cmp)) {
                    mIn.dlnaCompany = config.cmp;
                }
                if (!TextUtils.isEmpty(config.cmp_url)) {
                    mIn.dlnaCompanyURL = config.cmp_url;
                }
                if (!TextUtils.isEmpty(config.dv)) {
                    mIn.dlnaDeviceName = config.dv;
                }
                if (!TextUtils.isEmpty(config.dv_url)) {
                    mIn.dlnaDeviceURL = config.dv_url;
                }
                if (!TextUtils.isEmpty(config.dv_dec)) {
                    mIn.dlnaDeviceDescribe = config.dv_dec;
                }
            }
        }
        mIn.dlnaUUID = PreferenceStore.getDlnaUuid(mContext);
        mIn.dlnaLelinkSwitch = Switch.getInstance().getDlnaLelinkSwitch();

        mIn.authMode = PreferenceStore.getAuthMode();
        if (mIn.authMode == AUTH_MODE_FIXED) {
            mIn.authPwd = PreferenceStore.getAuthPwd();
        } else {
            mIn.authPwd = null;
        }

        // App type 10 forces serial-number permission mode, whatever mode is stored.
        int mode = PreferenceStore.getPermissionMode();
        if (AppIdHelper.getAppType() == 10) {
            mode = PERMISSION_MODE_SN;
        }

        // For licensed builds that are not yet licensed, mac is replaced below with the permission
        // DID. So the deviceId computed earlier no longer matches mac in this branch.
        if (!Feature.isSdkFree() && !LicenseManager.getInstance().isLicensed()) {
            // checkHpplayDat runs before the permission values are read, so a missing data file is
            // restored from its backup first.
            checkHpplayDat();
            SinkLog.i(TAG, "path:" + ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat"));
            SinkLog.i(TAG, "mAppId:" + mSession.mAppId);

            int type = PreferenceStore.getDidType();
            String sn = PreferenceStore.getPermissionSn();
            SinkLog.i(TAG, "mode:" + mode);
            SinkLog.i(TAG, "type:" + type);
            SinkLog.i(TAG, "SN:" + sn);
            SinkLog.i(TAG, "backPath:" + PreferenceStore.getPermissionBackpath());
            // permissionMode, permissionDid and permissionPreSN are written only in this branch.
            // Otherwise mIn keeps whatever values it already holds.
            mIn.permissionMode = mode;
            mIn.permissionDid = PreferenceStore.getPerssionDidData();
            if (TextUtils.isEmpty(mIn.permissionDid)) {
                mIn.permissionDid = MacUtil.getPermissionDid(mContext, type);
            }
            // Empty and the placeholder MACs 02:00:00:00:00:00 and 00:00:00:00:00:00 are treated
            // as unusable, and the standby DID from preferences is used instead.
            if (TextUtils.isEmpty(mIn.permissionDid) || mIn.permissionDid.equals("02:00:00:00:00:00") || mIn.permissionDid.equals("00:00:00:00:00:00")) {
                mIn.permissionDid = Preference.getInstance().getString("key_standby_did", "");
            }

            mIn.permissionPreSN = sn;
            // mac gets the permission DID for the stored type, with the same empty and placeholder
            // checks and the same standby fallback as permissionDid.
            mIn.mac = MacUtil.getPermissionDid(mContext, type);
            if (TextUtils.isEmpty(mIn.mac) || mIn.mac.equals("02:00:00:00:00:00") || mIn.mac.equals("00:00:00:00:00:00")) {
                mIn.mac = Preference.getInstance().getString("key_standby_did", "");
            }
        }
        // A custom setting turns on directional broadcast. broadcastDirection is not cleared when
        // there is no custom setting.
        if (mSession.getCustomSetting() != null) {
            mIn.broadcastDirection = 1;
            SinkLog.i(TAG, "broadcastDirection");
        }
        if (BusinessConfig.getInstance().getDlnaMiEnable() != 0) {
            mIn.dlnaUPC = PreferenceStore.getDlnaUpc();
        }
        //默认去检测盘符下面是否有配置文件
        try {
            if (BusinessConfig.getInstance().isDlnaConfigFileValid()) {
                mIn.desPath = BusinessConfig.getInstance().getDlnaConfigPath();
            }
        } catch (Exception e) {

        }
        // uid, netCastVer and channel are plain strings. The channel joins the APK channel and the
        // BU version around a fixed middle part.
        mIn.uid = "" + mSession.getUid();
        mIn.netCastVer = "2.0";
        mIn.channel = "LEBO-APK-" + BuildConfig.sAPKChannel + "-60066-" + BuildConfig.sBUVersion;

        mIn.appInfo = PreferenceStore.getAppInfo();
        mIn.mdnsEnable = PreferenceStore.getMdnsEnable();
        int pinMode = PreferenceStore.getPinMode();
        // Port precedence: Ding mode or a stored Ding port comes first, then PIN mode, then a
        // positive stored port, and 0 (random) otherwise.
        if (DingEntrance.isEnableDingModel || PreferenceStore.getCastPort() == PORT_DING) {
            mIn.port = PORT_DING;
        } else if (pinMode != 0) {
            // 0xFFFFFFFF is -1 as an int, which equals PORT_PIN.
            mIn.port = 0xFFFFFFFF;
        } else {
            int p = PreferenceStore.getCastPort();
            if (p > 0) {
                mIn.port = p;
            } else {
                mIn.port = 0;
            }
        }
        mIn.serverPorts = PortManager.getInstance().getBasePorts();
        mIn.domain = DeviceUtils.getDomain(mContext);
        mIn.videoFrameType = PreferenceStore.getVideoFrameType();
        mIn.buildType = AppIdHelper.getBuildType();
        mIn.appKey = mSession.mAppId;
        // sockWaitTimeOut is in seconds. The constructor scales the same preference by 1000 for
        // DELAY_STOP_CAST.
        mIn.sockWaitTimeOut = PreferenceStore.getSockWaitTimeout();
        mIn.teleControlPort = PreferenceStore.getTeleControlPort();
        mIn.logBaseState = Utils.getBaseLogPrintSwitch();
        mIn.mirrorSyncType = Feature.getMirrorAudioVideoSync();
        mIn.lelinkfp2 = PreferenceStore.getLelinkfp2();

        // tunnels is 3 with multi-channel support and 0 without.
        mIn.tunnels = MultiChannel.isSupportMultiChannel() ? 3 : 0;

        mIn.drainage = BuFeature.getRedirectSearchFlag();
        try {
            // The feature string is parsed as binary and passed on as decimal. For example, "101"
            // becomes "5". On a parse failure the previous feature value is kept.
            BigInteger featureInt = new BigInteger(CreateUtils.createFeature(), 2);
            mIn.feature = "" + featureInt;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.online(TAG, "assembleInParameters mIn: " + mIn.toString());
        return mIn;
    }

    /**
     * Valid only when the native library reports exactly the expected version string. An empty or
     * failed query counts as a mismatch.
     */
    public boolean soInfoCheck() {
        boolean isCorrect = false;
        String version = "29767";
        // getLelinkSoInfo returns an empty string when the library is not loaded or the query
        // throws, and either case fails the check.
        String info = getLelinkSoInfo(0);
        if (!TextUtils.isEmpty(info) && TextUtils.equals(info, version)) {
            isCorrect = true;
        } else {
            isCorrect = false;
            SinkLog.e(TAG, "soInfoCheck liblelink.so mismatch " + "\n version:" + info + " / " + version);
        }
        return isCorrect;
    }

    /**
     * Starts the native server asynchronously on the "BaseServ" runnable. The two early -1 returns
     * mean nothing was queued.
     */
    public int startServer() {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "startServer ignore so load failed");
            return -1;
        }
        int initServerState = Preference.getInstance().getInt("init_server_state", 0);
        // A stored init state above 2 (100 after a load failure, 200 after an init error) blocks
        // every later start until the preference is reset.
        if (initServerState > 2) {
            SinkLog.w(TAG, "startServer ignore native error");
            return -1;
        }
        // A pending delayed stop-cast timeout is cancelled so it cannot fire against the server
        // now being restarted.
        if (mHandler != null && mHandler.hasMessages(Bridge.WHAT_STOP_CAST_TIMEOUT)) {
            mHandler.removeMessages(Bridge.WHAT_STOP_CAST_TIMEOUT);
            SinkLog.i(TAG, "startServer,remove WHAT_STOP_CAST_TIMEOUT msg ");
        }
        AsyncManager.getInstance().exeRunnable("BaseServ", new Runnable() {
            @Override
            public void run() {
                // _startServer's result is only logged here and later passed to startServerResult.
                // _initServer runs even when that result is non-zero.
                int ret = _startServer();
                SinkLog.i(TAG, "_startServer finished: " + ret);
                try {
                    // Parameters are assembled on the worker thread just before init, so
                    // preference changes made up to this point are used.
                    _initServer(assembleInParameters());
                } catch (Error error) {
                    // An Error from _initServer shows an alert and stores INIT_SERVER_END so later
                    // starts stop early. It then returns without setting IDLE or calling
                    // startServerResult.
                    HPlayerAlert alert = new HPlayerAlert();
                    Context context = mContext.getApplicationContext();
                    alert.alert(context, "SDK未正确初始化", HPlayerAlert.HPLAYER_CONTACT_CUSTOMER_SERVICE);
                    SinkLog.w(TAG, "_initServer error" + error);
                    Preference.getInstance().putInt("init_server_state", INIT_SERVER_END);
                    return;
                }
                // The state is reset to IDLE after init and before the result is sent to the
                // dispatcher.
                Session.getInstance().mServerState.set(SERVER_IDLE);
                mDispatcher.startServerResult(ret);

                BuUtils.logSessions("after _startServer");
            }
        }, new AsyncRunnableListener() {
            @Override
            public void onRunResult(int result) {
                // The listener acts only on a non-OK result: it broadcasts a process error and
                // marks the library load as failed.
                if (result == RESULT_OK) {
                    return;
                }
                HysinkMessage.broadCast(HysinkMessage.SINK_PROCESS_ERROR);
                Preference.getInstance().putBoolean(Preference.KEY_SO_LOAD_RESULT, false);
                // The failure runnable records 100, which also makes later starts return early.
                Preference.getInstance().putInt("init_server_state", INIT_SERVER_START);
            }
        });
        // 0 means only that the start was queued; the real result reaches the dispatcher through
        // startServerResult.
        return 0;
    }

    /**
     * Native entry points of the loaded library. A native method whose library is not loaded
     * throws UnsatisfiedLinkError, so the Java wrappers check LelinkSoLoader.soLoaded before
     * calling them.
     */
    final native String _getPublishInfo(int type);


    final native int _startServer();

    final native int _initServer(InParameters in);

    private native int _publishService(InParameters in);

    private native int _load(String sessionID);

    private native int _start(String sessionID, String dramaID);

    private native int _pause(String sessionID, String dramaID);

    /**
     * stopType takes the STOP_* codes chosen by forceStopAll, stop and stopNative.
     */
    private native int _stop(String sessionID, int stopType, String dramaID);

    private native int _changeDeviceName(String deviceName);

    private native int _changeAuthMode(int authMode, String authPwd);

    private native int _changeTeleControlPort(int port);

    private native int _setResolution(int width, int height);

    private native int _setMaxFps(int fps);

    private native int _stopServer();

    private native int _setDuration(String sessionID, int duration);

    private native int _setCurrentPosition(String sessionID, int position);

    private native int _setInfo(String sessionID, int what, int extra);

    /**
     * completeType is 1 for the end of a play list and 0 for the end of a single item, as chosen
     * by realComplete.
     */
    private native int _complete(String sessionID, int completeType);

    private native int _seekStart(String sessionID, int position);

    private native int _seekComplete(String sessionID, int position);

    private native int _setVolume(String sessionID, int max, int cur);

    private native int _sendPassThroughData(String sessionID, String data, int type);

    private native int _setPreemptMode(int mode);

    private native int _addBroadcastIp(String ip);

    private native int _removeBroadcastIp(String ip);

    private native int _clearBroadcastIp();

    private native String[] _getBroadcastIpList();

    private native String _getLelinkSoInfo(int type);

    private native void _setHisiDonglePlayerMode(int type);

    private native int _setDrectionUseBroadcast(int type);

    private native void _setAudioChannelType(String channelName, int type);

    private native void _finalize();

    /**
     * Registers an extra service under id. It always returns 0 once input is accepted, whatever
     * _publishService returns.
     */
    public int publishService(int id, PublishParameter pp) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "publishService ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "publishService");
        if (pp == null) {
            SinkLog.i(TAG, "ignore publish: " + pp);
            return -1;
        }
        InParameters in = new InParameters();
        // The service name is capped and sanitized in the same way as the main device name.
        in.deviceName = Utils.limitAndReplaceString(pp.serviceName, DEVICE_NAME_MAX_LEN);
        in.regType = pp.regType;
        in.domain = pp.domain;
        in.host = pp.host;
        in.port = pp.port;
        String[] keys = null;
        String[] values = null;
        // The TXT record map is flattened into parallel key and value arrays in iteration order,
        // so the index of each key matches its value.
        if (pp.txtRecord != null) {
            keys = new String[pp.txtRecord.size()];
            values = new String[pp.txtRecord.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : pp.txtRecord.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
        }
        in.txtKeys = keys;
        in.txtValues = values;
        // The entry is stored before the native call, so findServiceID can match later reports by
        // deviceName and regType. An id of 0 replaces the main service's slot.
        mBridgeContext.inParametersMap.put(id, in);

        _publishService(in);

        return 0;
    }

    public int changeDeviceName(String name) throws IllegalStateException {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "changeDeviceName ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "changeDeviceName");
        // mIn is updated before the state check, so even a refused change is used by the next
        // assembleInParameters.
        mIn.deviceName = Utils.limitAndReplaceString(name, DEVICE_NAME_MAX_LEN);
        // The name change is applied only while started, and the state then moves back to
        // STARTING. Until native code reports started again, later changes return -1.
        if (Session.getInstance().mServerState.get() == SERVER_STARTED) {
            _changeDeviceName(mIn.deviceName);
            Session.getInstance().mServerState.set(SERVER_STARTING);
            return 0;
        }

        SinkLog.w(TAG, "changeDeviceName illegal state: " + Session.getInstance().mServerState.get());
        return -1;
    }

    public int changeAuthMode(int mode, String pwd) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "changeAuthMode ignore so load failed");
            return -1;
        }
        if (Session.getInstance().mServerState.get() == SERVER_STARTED) {
            // Unlike changeDeviceName, mIn changes only when the native call is made and the state
            // stays STARTED. A refused change leaves mIn untouched.
            mIn.authMode = mode;
            mIn.authPwd = pwd;
            _changeAuthMode(mode, pwd);
            return 0;
        }
        SinkLog.w(TAG, "changeDeviceName illegal state: " + Session.getInstance().mServerState.get());
        return -1;
    }

    public int changeTeleControlPort(int port) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "changeTeleControlPort ignore so load failed");
            return -1;
        }
        // The port is stored in mIn only when it is also sent to native code.
        if (Session.getInstance().mServerState.get() == SERVER_STARTED) {
            mIn.teleControlPort = port;
            _changeTeleControlPort(port);
            return 0;
        }
        SinkLog.w(TAG, "changeTeleControlPort illegal state: " + Session.getInstance().mServerState.get());
        return -1;
    }

    /**
     * Only stores the raw name. No length cap or native call happens until assembleInParameters
     * runs.
     */
    public void setDeviceName(String name) {
        mIn.deviceName = name;
    }

    public int setMaxFps(int fps) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setMaxFps ignore so load failed");
            return -1;
        }
        // An fps of 0 means 30.
        if (fps == 0) {
            fps = 30;
        }
        // There is no server-state check: the value is stored and sent to native code in any
        // state. The next assembleInParameters reloads fps from preferences.
        mIn.fps = fps;
        _setMaxFps(fps);
        return 0;
    }

    public void setResolution(int width, int height) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setResolution ignore so load failed");
            return;
        }
        // The next assembleInParameters keeps these values only when the stored resolution is not
        // a valid positive pair. For example, a stored 1280x720 replaces a set 3840x2160.
        mIn.width = width;
        mIn.height = height;
        _setResolution(width, height);
    }

    public int stopServer() {
        // The plain stop hides the UI at once and schedules no timeout.
        return stopServer(false);
    }

    public int stopServer(boolean delay) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "stopServer ignore so load failed");
            return -1;
        }
        SinkLog.online(TAG, "stopServer keepPush: " + delay);
        // With delay set and a UI entry present, the cast-timeout disconnect is scheduled after
        // DELAY_STOP_CAST.
        if (delay && UILife.getInstance().getUIEntry() != null) {
            SinkLog.i(TAG, "startServer,send WHAT_STOP_CAST_TIMEOUT msg ");
            mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_STOP_CAST_TIMEOUT, DELAY_STOP_CAST);
        }
        if (mHandler != null) {
            // Any pending STOP_UI is removed first, so only the newest delay flag reaches the
            // handler.
            mHandler.removeMessages(WHAT_STOP_UI);
            Message message = mHandler.obtainMessage();
            message.what = WHAT_STOP_UI;
            message.obj = delay;
            mHandler.sendMessage(message);
        }
        // The native stop is requested whatever the current server state is.
        _stopServer();
        // Every published service mapping, including slot 0, is dropped on stop, so a later start
        // sees an empty map and the constructor is the only place that refills slot 0.
        mBridgeContext.inParametersMap.clear();
        // Reverse-control players are released and the state set to STOPPING only after the native
        // stop request.
        ReverseManager.getInstance().release();
        Session.getInstance().mServerState.set(SERVER_STOPPING);
        return 0;
    }

    public void load(String key) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "load ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "load key: " + key);
        // The session ID comes from the matching OutParameters when one is known, and from the
        // converted key otherwise. Unlike start, load has no protocol routing.
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
        }
        if (mBridgeContext == null) {
            return;
        }
        SinkLog.i(TAG, "load sessionID: " + sessionID);
        // An Error from _load is caught and logged, so a failed load is not passed to the caller.
        try {
            _load(sessionID);
        } catch (Error e) {
            SinkLog.w(TAG, "load by sessionID failed, " + e);
        }

    }

    /**
     * Sends a start for key either to the cast client or to native code, depending on the resolved
     * session's protocol.
     */
    @Override
    public void start(String key) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "start ignore so load failed");
            return;
        }
        SinkLog.online(TAG, "start key: " + key);
        // The key is resolved in the same order as in load: the OutParameters session ID first,
        // the converted key otherwise.
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        String dramaID = DEFAULT_DRAMA_ID;
        if (param != null) {
            sessionID = param.sessionID;
            dramaID = param.dramaID;
            // These protocols are not driven by the native server, so start goes through the cast
            // client and the native call is skipped.
            if (param.protocol == PROTOCOL_NET_CAST || param.protocol == PROTOCOL_CLOUD_MIRROR
                    || param.protocol == PROTOCOL_NET_DING || param.protocol == PROTOCOL_USB) {
                PublicCastClient.getInstance().sendStart(sessionID);
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        // A found OutParameters with an empty dramaID falls back to DEFAULT_DRAMA_ID before the
        // native call.
        if (TextUtils.isEmpty(dramaID)) {
            dramaID = DEFAULT_DRAMA_ID;
        }
        _start(sessionID, dramaID);
    }

    @Override
    public void pause(String key) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "pause ignore so load failed");
            return;
        }
        SinkLog.online(TAG, "pause key: " + key);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        String dramaID = DEFAULT_DRAMA_ID;
        if (param != null) {
            sessionID = param.sessionID;
            dramaID = param.dramaID;
            // Only net cast forwards a pause to the cast client. Cloud mirror, Ding and USB
            // sessions ignore pause, although start forwards all four.
            if (param.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendPause(sessionID);
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        if (TextUtils.isEmpty(dramaID)) {
            dramaID = DEFAULT_DRAMA_ID;
        }
        _pause(sessionID, dramaID);
    }

    /**
     * Stops every session in outParametersMap natively with one shared stop type. For each one it
     * removes the play info and notifies UnusualMirrorStrategy.
     */
    final void forceStopAll() {
        if (mBridgeContext == null || mBridgeContext.outParametersMap == null) {
            SinkLog.w(TAG, "forceStopAll something wrong");
            return;
        }
        // The last force-close reason is mapped to a native stop type: audio to 3, video to 4,
        // photo to 5, and anything else to STOP_ALL.
        int stopReason = STOP_ALL;
        StatusDispatcher dispatcher = StatusDispatcher.getInstance();
        if (dispatcher != null) {
            int lastReason = dispatcher.getLastStopReason();
            if (lastReason == STOP_REASON_FORCE_CLOSE_AUDIO) {
                stopReason = STOP_REMOTE_CONTROLLER_FORCE_STOP;
            } else if (lastReason == STOP_REASON_FORCE_CLOSE_VIDEO) {
                stopReason = STOP_USER_EXIT;
            } else if (lastReason == STOP_REASON_FORCE_CLOSE_PHOTO) {
                stopReason = STOP_SERVER;
            }
        }
        SinkLog.online(TAG, "forceStopAll:" + stopReason);
        for (Map.Entry<String, OutParameters> entry : mBridgeContext.outParametersMap.entrySet()) {
            SinkLog.i(TAG, "forceStopAll stop session: " + entry.getKey());
            // Each map key is converted to a session ID, but the OutParameters is still passed, so
            // stopNative can pick its drama and multi-session IDs.
            String sessionID = OutParameters.covertSessionID(entry.getKey());
            OutParameters par = entry.getValue();
            // Play info is removed only for entries that have a non-empty key.
            if (par != null && (!TextUtils.isEmpty(par.getKey()))) {
                CreateUtils.removePlayInfo(par);
            }
            stopNative(entry.getValue(), sessionID, stopReason);

            UnusualMirrorStrategy.getInstance().onStopCast(par, stopReason);
        }
    }

    /**
     * Stops the session for key. With flag true every session and player is brought down. With
     * false it stops only as much as the comparison with the latest session requires.
     */
    @Override
    public void stop(String key, boolean flag) {
        // Multi-session and pop-mirror modes look up the session in their own stores and stop it
        // directly, bypassing the protocol and stop-type logic below.
        if (BuFeature.isMultipleEnable()) {
            // In multi-session mode the key is looked up in MultipleDispatcher. A forced stop uses
            // STOP_ALL and a normal one STOP_REMOTE_PLAYER, and no play info is removed here.
            OutParameters param = MultipleDispatcher.getInstance().getPlayInfo(key);
            if (param == null) {
                return;
            }
            if (flag) {
                stopNative(param, param.sessionID, STOP_ALL);
            } else {
                stopNative(param, param.sessionID, STOP_REMOTE_PLAYER);
            }
            return;
        }


        if (Feature.isPopMirrorEnable()) {
            // Pop-mirror mode ignores the key and stops the single play info held by
            // PopBusinessEntity.
            OutParameters param = PopBusinessEntity.getInstance().getPlayInfo();
            if (param == null) {
                SinkLog.w(TAG, "stop playInfo is null");
                return;
            }
            if (flag) {
                stopNative(param, param.sessionID, STOP_ALL);
            } else {
                stopNative(param, param.sessionID, STOP_REMOTE_PLAYER);
            }
            return;
        }

        SinkLog.online(TAG, "stop key: " + key + " force: " + flag);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            // The preempt processor is told about every found session before protocol routing, so
            // it also sees stops for client-protocol sessions.
            PreemptProcessor.getInstance(mContext).handleStop(param);
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                SinkLog.w(TAG, "net cast stop");
                // Net cast stops go to the cast client with STOP_ON_REAL_STOP, and the play info
                // is removed. No native stop is made.
                PublicCastClient.getInstance().sendStop(sessionID, param.urlID, STOP_ON_REAL_STOP);
                CreateUtils.removePlayInfo(param);
                return;
            } else if (param.protocol == PROTOCOL_USB) {
                SinkLog.w(TAG, "stop usb cast");
                UsbEntrance mi = UsbEntrance.getInstance();
                if (mi != null) {
                    // USB stops recording for the session's media type, then removes the play info
                    // and any mirror audio.
                    mi.stopRecord(param.sessionID, param.mimeType);
                }
                CreateUtils.removePlayInfo(param);
                stopMirrorAudio(param);
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR) {
                // Cloud mirror both tells the cast client and stops the local renderer, then asks
                // the dispatcher to stop all UI controls.
                PublicCastClient.getInstance().sendStop(sessionID, param.urlID, STOP_ON_REAL_STOP);
                CloudMirrorEntrance mi = PublicCastClient.getInstance().getCloudMirrorEntrance();
                if (mi != null) {
                    mi.stopRender(param.sessionID, param.mimeType);
                }
                CreateUtils.removePlayInfo(param);
                stopMirrorAudio(param);
                Dispatcher dispatcher = getDispatcher();
                if (dispatcher != null) {
                    dispatcher.notifyAllUIControlsStop();
                }
                return;
            } else if (param.protocol == PROTOCOL_NET_DING) {
                DingEntrance mi = DingEntrance.getInstance();
                mi.stopRender(param.sessionID, param.mimeType);
                CreateUtils.removePlayInfo(param);
                stopMirrorAudio(param);
                return;
            }
        } else {
            SinkLog.i(TAG, "stop find playInfo failed");
        }
        // Only native-server sessions, or keys with no play info, reach this point. An empty key
        // ends here.
        if (mBridgeContext == null || mBridgeContext.outParametersMap == null || TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "something wrong");
            return;
        }
        // A forced stop ends every tracked session, every reverse-control player and the outside
        // player.
        if (flag) {
            SinkLog.i(TAG, "stop forceStopConnect");
            forceStopAll();
            for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
                SinkLog.i(TAG, "stop player: " + entry.getKey());
                entry.getValue().stop();
            }
            if (OutsideReverseControl.getInstance() != null) {
                SinkLog.i(TAG, "stop forceStopConnect stop outside player");
                OutsideReverseControl.getInstance().stop();
            }
            return;
        }
        // STOP_REMOTE_PLAYER is the default. The comparisons below can only raise it to STOP_ALL.
        int stopType = STOP_REMOTE_PLAYER;
        SinkLog.i(TAG, "dying sessions: " + mBridgeContext.outParametersMap.entrySet().size());
        OutParameters dying = null;
        // Only the first entry whose key matches the given key is treated as the dying session. If none
        // matches, the session was already stopped and nothing is sent.
        for (Map.Entry<String, OutParameters> entry : mBridgeContext.outParametersMap.entrySet()) {
            if (TextUtils.equals(entry.getValue().getKey(), key)) {
                dying = entry.getValue();
                // The dying session's play info is removed as soon as it is found, before the stop
                // type is decided.
                CreateUtils.removePlayInfo(dying);

                break;
            }
        }
        SinkLog.i(TAG, "dying session: " + dying);
        if (dying == null) {
            SinkLog.i(TAG, "session already be stopped");
            return;
        }
        // sessionID is the one resolved from param or from the converted key, not one taken from
        // the dying entry.
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(TAG, "stop sessionID is empty");
            return;
        }
        // latest is BridgeContext's current OutParameters, compared with the dying session to
        // choose the stop type.
        OutParameters latest = BridgeContext.getInstance().outParameters;
        SinkLog.i(TAG, "latest session: " + latest);
        if (latest == null) {
            SinkLog.i(TAG, "stop ignore, reason: latest is null");
            return;
        }
        // For a lelink mirror on the same protocol and cast type, only a photo from a different
        // source IP escalates to STOP_ALL; anything else stops just the player.
        if (dying.protocol == latest.protocol &&
                dying.protocol == PROTOCOL_LELINK &&
                dying.castType == latest.castType &&
                dying.castType == CASTTYPE_MIRROR) {
            if (dying.mimeType == MIMETYPE_PHOTO &&
                    !TextUtils.equals(dying.sourceIp, latest.sourceIp)) {
                SinkLog.i(TAG, "lelink photo, stop all");
                stopType = STOP_ALL;
            } else {
                SinkLog.i(TAG, "lelink non-photo, stop player only");
            }
        } else if (dying.protocol == latest.protocol && TextUtils.equals(dying.sourceIp, latest.sourceIp)) {
            if (TextUtils.isEmpty(latest.sourceIp)) {
                stopType = STOP_ALL;
            } else {
                if (!sessionID.contains(latest.sourceIp)) {
                    stopType = STOP_ALL;
                }
            }
        } else {
            SinkLog.i(TAG, "different protocol/ip, stop socket and player");
            stopType = STOP_ALL;
        }
        // In conference mode the stop type may only move to STOP_ALL: when the two session IDs
        // differ, or when an iOS/Mac lelink2 audio mirror was force-closed as a mirror.
        if (Feature.getConferenceType() != 0 && stopType != 0) {
            String lastSessionID = latest.sessionID;
            String dyingSessionID = dying.sessionID;
            if (!TextUtils.isEmpty(lastSessionID) && !TextUtils.isEmpty(dyingSessionID)) {
                if (!lastSessionID.equals(dyingSessionID)) {
                    SinkLog.i(TAG, "stop, lastSessionID:" + lastSessionID);
                    SinkLog.i(TAG, "stop dyingSessionID:" + dyingSessionID);
                    SinkLog.i(TAG, "Conference scene，different sessionID, stop socket and player");
                    stopType = STOP_ALL;
                }
            }

            if (stopType != 0) {
                int lastSessionReason = StatusDispatcher.getInstance().getStopReason(latest.sessionID);
                if (lastSessionReason == STOP_REASON_FORCE_CLOSE_MIRROR) {
                    if (latest.castType == CASTTYPE_MIRROR
                            && latest.mimeType == MIMETYPE_AUDIO
                            && latest.protocol == PROTOCOL_LELINK2) {
                        if (latest.sourceDeviceType == DEVICE_IOS || latest.sourceDeviceType == DEVICE_MAC) {
                            stopType = STOP_ALL;
                        }
                    }
                }

            }

        }

        // Final copies are captured for the worker runnable. stopParam is the looked-up param and
        // may be null, in which case stopNative uses the default drama ID.
        final OutParameters stopParam = param;
        final String stopSessionID = sessionID;
        final int nativeStopType = stopType;
        // The native stop runs off the calling thread; the play info and mirror audio below are
        // cleared without waiting for it to finish.
        AsyncManager.getInstance().exeRunnable("stpBrg", new Runnable() {
            @Override
            public void run() {
                stopNative(stopParam, stopSessionID, nativeStopType);
            }
        }, null);

        BuUtils.logSessions("stop");
        SinkLog.i(TAG, "stop sessionID: " + sessionID + " type: " + stopType);
        CreateUtils.removePlayInfo(param);
        stopMirrorAudio(param);
        // UnusualMirrorStrategy gets the computed stop type, not the STOP_DEVICE_LIMIT that
        // stopNative may substitute locally.
        UnusualMirrorStrategy.getInstance().onStopCast(param, stopType);
    }

    /**
     * Sends one native stop while the server is STARTED, first telling a PC source through a
     * pass-through event. In any other state it only logs.
     */
    public void stopNative(OutParameters outParam, String sessionId, int reason) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "stop ignore so load failed");
            return;
        }
        if (Session.getInstance().mServerState.get() == SERVER_STARTED) {
            // The PC event carries the caller's reason, before any STOP_DEVICE_LIMIT replacement
            // below.
            sendPCEventMessage(outParam, reason);

            String dramaID = DEFAULT_DRAMA_ID;
            if (outParam != null) {
                dramaID = outParam.dramaID;
            }
            if (TextUtils.isEmpty(dramaID)) {
                dramaID = DEFAULT_DRAMA_ID;
            }
            // The recorded reason is looked up by the given sessionId, before any multi-mirror
            // substitution.
            int stopReason = StatusDispatcher.getInstance().getStopReason(sessionId);
            // Stop reason 107 recorded for this session is sent to native code as
            // STOP_DEVICE_LIMIT.
            if (stopReason == 107) {
                reason = STOP_DEVICE_LIMIT;
            }

            // A multi-mirror session is stopped under its shared multi-session ID rather than its
            // own.
            if (outParam != null && outParam.isMultiMirror && outParam.multiSession != null) {
                sessionId = outParam.multiSession.sessionID;
                _stop(sessionId, reason, dramaID);
            } else {
                _stop(sessionId, reason, dramaID);
            }
            return;
        }
        SinkLog.w(TAG, "stopNative illegal state: " + Session.getInstance().mServerState.get());
    }

    /**
     * Sends a stop event to a PC source as pass-through type 27. A source with no sourceID, an
     * empty sourceUid or another device type gets nothing.
     */
    final void sendPCEventMessage(OutParameters outParam, int reason) {
        if (outParam == null || outParam.sourceID == null) {
            return;
        }
        if (TextUtils.isEmpty(outParam.sourceUid)) {
            return;
        }
        if (outParam.sourceDeviceType == Bridge.DEVICE_PC) {
            PCEventBean bean = new PCEventBean();
            bean.uri = outParam.urlID;
            bean.event = 1;
            bean.msg = new PCEventBean.EventMessage();
            bean.msg.stopReason = reason;
            String pcEventMsg = MessageCreator.buildPCEventMessage(mContext, outParam.sessionID, bean);

            int result = sendPassThroughData(outParam.sourceUid, pcEventMsg, 27);
            SinkLog.i(TAG, "sendPCEventMessage result: " + result);
        }
    }

    /**
     * Sends a mirror-control message with action type 0 and the given code as action, as
     * pass-through type 26 to the session's source UID.
     */
    public void sendMirrorPauseMessage(OutParameters para, int code) {
        if (para == null || TextUtils.isEmpty(para.sourceUid)) {
            SinkLog.w(TAG, "sendMirrorPauseMessage invalid sourceUid: ");
            return;
        }
        MirrorControlBean bean = new MirrorControlBean();
        bean.uri = para.urlID;
        bean.actionType = 0;
        bean.action = code;
        String mirrorMsg = MessageCreator.buildMirrorControlMessage(mContext, para.sessionID, bean);

        SinkLog.i(TAG, "sendMirrorPauseMessage msg: " + mirrorMsg);
        int result = sendPassThroughData(para.sourceUid, mirrorMsg, 26);
        SinkLog.i(TAG, "sendMirrorPauseMessage result: " + result);
    }

    /**
     * Stops the separate audio player used for a video mirror session. For cloud, Ding and USB
     * mirrors it also ends the audio render or recording.
     */
    private void stopMirrorAudio(OutParameters para) {
        if (para == null) {
            return;
        }
        if (para.castType != CASTTYPE_MIRROR) {
            return;
        }

        // only mirror video, we provide audio stream
        if (para.mimeType != MIMETYPE_VIDEO) {
            return;
        }
        AudioPlayerWrapper audioWrapper = AudioPlayerWrapper.getInstance();
        if (audioWrapper != null) {
            OutParameters playInfo = audioWrapper.getPlayInfo();
            // Only an audio player whose play info belongs to the same session is stopped, so
            // another session's audio keeps playing.
            if (playInfo != null && TextUtils.equals(playInfo.sessionID, para.sessionID)) {
                SinkLog.i(TAG, "stopMirrorAudio " + para.getKey());
                audioWrapper.stopPlayer();
                AudioPlayerWrapper.releaseInstance();
                // audio notify stop at mirror service
                if (para.protocol == PROTOCOL_CLOUD_MIRROR) {
                    CloudMirrorEntrance mi = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (mi != null) {
                        mi.stopRender(playInfo.sessionID, playInfo.mimeType);
                    }
                } else if (para.protocol == PROTOCOL_NET_DING) {
                    DingEntrance mi = DingEntrance.getInstance();
                    mi.stopRender(playInfo.sessionID, playInfo.mimeType);
                } else if (para.protocol == PROTOCOL_USB) {
                    UsbEntrance mi = UsbEntrance.getInstance();
                    if (mi != null) {
                        mi.stopRecord(playInfo.sessionID, playInfo.mimeType);
                    }
                }
                // The audio play info is removed apart from the video session's own play info.
                CreateUtils.removePlayInfo(playInfo);
            }
        }
    }

    /**
     * Sends a key event as pass-through type 29. A known pass session for the UID is required
     * here, whereas sendPassThroughData falls back to the network.
     */
    public void sendRemoteControlEvent(String sourceUid, int keyCode, int action) {
        RemoteControlEventBean bean = new RemoteControlEventBean();
        bean.keyCode = keyCode;
        bean.action = action;
        PassSessionBean passSessionBean = PassParser.getInstance().getPassSession(sourceUid);
        if (passSessionBean == null) {
            SinkLog.w(TAG, "sendRemoteControlEvent bean is null cuid: " + sourceUid);
            return;
        }
        String rcMessage = MessageCreator.buildRemoteControlEventMessage(mContext, passSessionBean.sessionID, bean);
        int result = sendPassThroughData(sourceUid, rcMessage, 29);
        SinkLog.i(TAG, "sendRemoteControlEvent result: " + result + ", keyCode:" + keyCode + ", action:" + action);
    }

    @Override
    public void setDuration(String key, int dur) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setDuration ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "setDuration sessionID: " + key + " duration: " + dur);
        // The position log counter restarts with each new duration, so the first position after it
        // is logged.
        mPositionCount = 0;
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendDuration(sessionID, dur);
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        _setDuration(sessionID, dur);
    }

    @Override
    public void setCurrentPosition(String key, int pos) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setCurrentPosition ignore so load failed");
            return;
        }
        // The position log is sampled once every 5 updates; setDuration resets the counter.
        if (mPositionCount % 5 == 0) {
            SinkLog.i(TAG, "setCurrentPosition sessionID: " + key + " position: " + pos);
        }
        mPositionCount++;
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendPosition(sessionID, pos);
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        _setCurrentPosition(sessionID, pos);
    }

    @Override
    public void updateVolume(String sid) {
        // Reads the current and maximum volume from VolumeControl and sends them through the
        // three-argument overload.
        int max = mVolumeControl.getMaxVolume();
        int cur = mVolumeControl.getCurrentVolume();
        SinkLog.i(TAG, "updateVolume sessionID: " + sid + " " + cur + "/" + max);
        updateVolume(sid, max, cur);
    }

    /**
     * Unlike setDuration, there is no protocol routing: the volume is sent to native code for
     * every resolved session ID.
     */
    public void updateVolume(String sid, int max, int cur) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "updateVolume ignore so load failed");
            return;
        }
        OutParameters param = getOutParameter(sid);
        String sessionID = OutParameters.covertSessionID(sid);
        if (param != null) {
            sessionID = param.sessionID;
        }
        _setVolume(sessionID, max, cur);
    }

    @Override
    public void setInfo(String key, int what, int pos) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setInfo ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "setInfo sessionID: " + key + "position: what/extra: " + what + "/" + pos);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            // Net cast, cloud, Ding and USB sessions drop info updates without any cast-client
            // call.
            if (param.protocol == PROTOCOL_NET_CAST) {
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        _setInfo(sessionID, what, pos);
    }

    @Override
    public void setError(String key, int what, int pos) {
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
    }

    /**
     * Completes a single item. completeFromPlayList shares realComplete but marks the end of a
     * play list.
     */
    @Override
    public void complete(String key) {
        realComplete(key, STOP_ON_COMPLETE);
    }

    public void completeFromPlayList(String key) {
        realComplete(key, STOP_ON_PLAY_LIST_COMPLETE);
    }

    private void realComplete(String key, String stopType) {
        // An empty key returns at once, before any lookup or play info removal.
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "complete invalid input");
            return;
        }
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "complete ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "complete sessionID: " + key);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        // The play info is removed before protocol routing, so every completion path drops it,
        // including the early cast-client returns.
        if (mBridgeContext != null) {
            CreateUtils.removePlayInfo(mBridgeContext.outParametersMap, param);
        }
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST || param.protocol == PROTOCOL_CLOUD_MIRROR
                    || param.protocol == PROTOCOL_NET_DING || param.protocol == PROTOCOL_USB) {
                // Client protocols receive the stop-type string, so net cast, cloud, Ding and USB
                // sessions learn whether an item or a play list ended.
                PublicCastClient.getInstance().sendStop(sessionID, param.urlID, stopType);
                return;
            }
        }
        if (mBridgeContext == null) {
            return;
        }
        // Native completion type 1 marks the end of a play list and 0 the end of a single item.
        if (STOP_ON_PLAY_LIST_COMPLETE.equals(stopType)) {
            _complete(sessionID, 1);
        } else {
            _complete(sessionID, 0);
        }
    }

    @Override
    public void seekStart(String key, int pos) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "seekStart ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "seekStart sessionID: " + key);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        _seekStart(sessionID, pos);
    }

    @Override
    public void seekComplete(String key, int pos) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "seekComplete ignore so load failed");
            return;
        }
        SinkLog.i(TAG, "seekComplete sessionID: " + key);
        OutParameters param = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (param != null) {
            sessionID = param.sessionID;
            if (param.protocol == PROTOCOL_NET_CAST) {
                return;
            } else if (param.protocol == PROTOCOL_CLOUD_MIRROR || param.protocol == PROTOCOL_NET_DING
                    || param.protocol == PROTOCOL_USB) {
                return;
            }
        }
        _seekComplete(sessionID, pos);
    }

    public int sendPassThroughData(String sourceUid, String data, int type) {
        // Empty data returns -1 before any session lookup.
        if (TextUtils.isEmpty(data)) {
            SinkLog.w(TAG, "sendPassThroughData invalid input");
            return -1;
        }
        SinkLog.i(TAG, "sendPassThroughData length: " + data.getBytes().length
                + " sourceUid: " + sourceUid
                + " msgType: " + type);
        PassSessionBean passSessionBean = PassParser.getInstance().getPassSession(sourceUid);
        // When no pass session is known for the UID, the data goes over the network and 0 is
        // returned, even if that send fails.
        if (passSessionBean == null) {
            passThroughNet(sourceUid, data);
            return 0;
        }
        if (passSessionBean != null && !TextUtils.isEmpty(passSessionBean.sessionID)) {
            // The pass session must list the message type as supported. For example,
            // sendPCEventMessage's type 27 is refused with -1 when the session does not support
            // it.
            if (!passSessionBean.isSupportMessage(type)) {
                SinkLog.w(TAG, "sendPassThroughData nonsupport " + type);
                return -1;
            }
            switch (passSessionBean.mode) {
                // Mode 1 tries the local native channel first and falls back to the network when
                // the result is 0 or below. Mode 2 is network-only.
                case 1: {
                    int result = passThroughLocal(passSessionBean.sessionID, data);
                    if (result <= 0) {
                        return passThroughNet(sourceUid, data);
                    } else {
                        return result;
                    }
                }
                case 2:
                    return passThroughNet(sourceUid, data);
                default:
                    SinkLog.w(TAG, "sendPassThroughData never should be here");
            }
            // Reached for a mode other than 1 or 2.
            return -1;
        }
        SinkLog.w(TAG, "sendPassThroughData can not find valid pass session " + passSessionBean);
        return -1;
    }

    /**
     * Synchronized on the Bridge, so native pass-through sends from different threads do not
     * overlap.
     */
    private synchronized int passThroughLocal(String sessionID, String data) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "passThroughLocal ignore so load failed");
            return -1;
        }
        SinkLog.online(TAG, "passThroughLocal, " + sessionID + "/" + data);
        // The third native argument is the UTF byte length of data under the default charset, not
        // the message type.
        return _sendPassThroughData(sessionID, data, data.getBytes().length);
    }

    private int passThroughNet(String sourceUid, String data) {
        // Network pass-through needs a valid GSLB state. Without it -1 is returned, which mode 1
        // passes back when its local send also failed.
        if (!Switch.getInstance().isGSLBValid()) {
            SinkLog.w(TAG, "passThroughNet ignore, invalid gslb");
            return -1;
        }
        SinkLog.online(TAG, "passThroughNet, " + sourceUid + "/" + data);
        JsonArrayWrapper array = new JsonArrayWrapper();
        // The data becomes the only element of a JSON array, and sendPassIgnoreConnect's boolean
        // becomes 0 or -1.
        array.put(0, data);
        if (PublicCastClient.getInstance().sendPassIgnoreConnect(sourceUid, array.toString())) {
            return 0;
        }
        return -1;
    }

    @Deprecated
    public void setPreemptMode(int mode) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "setPreemptMode ignore so load failed");
            return;
        }
        _setPreemptMode(mode);
    }

    /**
     * An exact key match in sourceMap comes first. Otherwise the first entry with the same
     * converted session ID is used, skipping net-cast entries.
     */
    private OutParameters getOutParameter(String sessionID) {
        OutParameters param = null;
        param = mSession.sourceMap.get(sessionID);
        if (param != null) {
            return param;
        } else {
            // The parameter is reused for the converted ID. An empty result ends the search with
            // null.
            sessionID = OutParameters.covertSessionID(sessionID);
            if (!TextUtils.isEmpty(sessionID)) {
                for (OutParameters out : mSession.sourceMap.values()) {
                    try {
                        String id = out.sessionID;
                        if (TextUtils.equals(sessionID, id) && out.protocol != PROTOCOL_NET_CAST) {
                            param = out;
                            SinkLog.i(TAG, "getOutParameter find playInfo from sessionID");
                            return param;
                        }
                    } catch (Exception e) {
                        // An entry that throws during the comparison is logged and skipped, and
                        // the search goes on.
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }
        SinkLog.i(TAG, "getOutParameter can not find playInfo");
        return null;
    }

    public int getServerState() {
        return Session.getInstance().mServerState.get();
    }

    public int addBroadcastIp(String ip) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "addBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "addBroadcastIp ip:" + ip);
        // The IP is added natively and recorded in DirectionPublishManager. The list is then read
        // back only for logging, and the result is discarded.
        _addBroadcastIp(ip);
        DirectionPublishManager.getInstance().recordIp(ip);
        getBroadcastIpList();
        return 0;
    }

    public int removeBroadcastIp(String ip) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "removeBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "removeBroadcastIp ip:" + ip);
        _removeBroadcastIp(ip);
        DirectionPublishManager.getInstance().removeIp(ip);
        return 0;
    }

    public int clearBroadcastIp() {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "clearBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "clearBroadcastIp ");
        _clearBroadcastIp();
        DirectionPublishManager.getInstance().clear();
        return 0;
    }

    /**
     * Returns null when the library is not loaded. Otherwise it returns a new list of the leading
     * non-empty IPs.
     */
    public ArrayList<String> getBroadcastIpList() {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "getBroadcastIpList ignore so load failed");
            return null;
        }
        ArrayList<String> ipList = new ArrayList<String>();
        String[] ips = _getBroadcastIpList();
        // Reading stops at the first empty entry, so anything after a gap is ignored. The native
        // array is assumed to be non-null.
        for (String ip : ips) {
            SinkLog.i(TAG, "getBroadcastIpList ip:" + ip);
            if (!TextUtils.isEmpty(ip)) {
                ipList.add(ip);
            } else {
                break;
            }
        }
        return ipList;
    }

    private String getLelinkSoInfo(int type) {
        if (!LelinkSoLoader.soLoaded) {
            SinkLog.w(TAG, "getLelinkSoInfo ignore so load failed");
            return "";
        }
        String ret = "";
        // An Error from the native query is caught, so a failed call leaves the result empty
        // instead of propagating.
        try {
            ret = _getLelinkSoInfo(type);
        } catch (Error e) {
            SinkLog.e(TAG, "no crash,getLelinkSoInfo: " + e);
        }
        SinkLog.i(TAG, "getLelinkSoInfo info:" + ret);
        return ret;
    }

    public int setHisiDonglePlayerMode(int type) {
        if (!LelinkSoLoader.soLoaded) {
            return -1;
        }
        SinkLog.i(TAG, "setHisiDonglePlayerMode type:" + type);
        _setHisiDonglePlayerMode(type);
        return 0;
    }

    public int setDrectionUseBroadcast(int useBoardcast) {
        if (!LelinkSoLoader.soLoaded) {
            return -1;
        }
        SinkLog.i(TAG, "setDrectionUseBroadcast broadcast:" + useBoardcast);
        _setDrectionUseBroadcast(useBoardcast);
        return 0;
    }

    public int setAudioProtocol(int type) {
        if (!LelinkSoLoader.soLoaded) {
            return -1;
        }
        SinkLog.i(TAG, "setAudioProtocol type:" + type);
        // The channel name is passed empty; only the type varies.
        _setAudioChannelType("", type);
        return 0;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        // super.finalize runs first and any Throwable from it is logged. The native release
        // follows only when the library is loaded.
        try {
            super.finalize();
        } catch (Throwable throwable) {
            SinkLog.w(TAG, throwable);
        }
        if (!LelinkSoLoader.soLoaded) {
            return;
        }
        _finalize();
    }

    public void notify(OutParameters obj) {
        if (obj == null) {
            SinkLog.w(TAG, "ERROR: null from bridge!");
            return;
        }
        // postProcess runs on the caller's object before it is cloned. The clone is what the
        // handler and startReport receive.
        obj.postProcess();
        OutParameters out = obj.clone();
        // WHAT_SERVER_INFO reports are left out of the online log.
        if (obj.what != WHAT_SERVER_INFO) {
            SinkLog.online(TAG, "notify: what: " + obj.what);
            SinkLog.online(TAG, "notify: out: " + obj.toString());
            SinkLog.i(TAG, "notify: address:" + System.identityHashCode(out));
        }

        if (out.what == WHAT_SERVER_CAST || out.what == WHAT_MEDIA_ASSETS ||
                out.what == WHAT_LELINK_FP_ALBUM_URL) {
            // Media assets are parsed on the calling thread before the message is posted, so the
            // handler sees the parsed result.
            MediaAssetsParser.parserMediaAssets(mContext, out);
        }
        Message message = mHandler.obtainMessage();
        message.what = out.what;
        message.obj = out;
        mHandler.sendMessage(message);
        // startReport runs on the calling thread right after posting. When that thread is the main
        // thread, it runs before mCallback handles the message.
        mDispatcher.startReport(out);
    }

    public void notifyPassThroughData(String sourceUid, String sessionID, String data) {
        // Null data or a missing handler drops the message. An empty sessionID is still posted and
        // rejected later in mCallback.
        if (data == null || mHandler == null) {
            SinkLog.w(TAG, "passthrough ERROR: null from bridge! ");
            return;
        }

        SinkLog.i(TAG, "passThrough data");
        PassthroughMessage message = new PassthroughMessage();
        message.sourceUid = sourceUid;
        message.sessionID = sessionID;
        message.data = data;
        // The loop does not stop at the first match, so the IP of the last source with the same
        // session ID is kept.
        for (OutParameters source : mSession.sourceMap.values()) {
            if (TextUtils.equals(source.sessionID, sessionID)) {
                message.ip = source.sourceIp;
            }
        }
        mHandler.obtainMessage(WHAT_PASS_THROUGH, message).sendToTarget();
    }

    public static void getPlayerStatus(PlayerStatus playerStatus) {
        if (null == playerStatus) {
            return;
        }
        // The player counts as alive while any session is in outParametersMap or the audio player
        // status is not idle.
        boolean isUIAlive = (BridgeContext.getInstance().outParametersMap.size() > 0);
        boolean isAudioAlive = (Session.getInstance().mAudioPlayerStatus != Bridge.PLAYER_STATUS_IDLE);
        SinkLog.i(TAG, "getPlayerStatus isUIAlive: " + isUIAlive + "  isAudioAlive: " + isAudioAlive);
        if (isUIAlive || isAudioAlive) {
            playerStatus.playerStatus = Bridge.PLAYER_STATUS_ALIVE;
            // This reads BridgeContext.bridge, so a Bridge must have been constructed before the
            // first call.
            Dispatcher dispatcher = BridgeContext.getInstance().bridge.getDispatcher();
            if (null != dispatcher) {
                OutParameters out = dispatcher.getLastPlayInfo();
                if (null != out) {
                    playerStatus.sourceIp = out.sourceIp;
                } else {
                    SinkLog.w(TAG, "getPlayerStatus null playInfo");
                }
            } else {
                SinkLog.w(TAG, "getPlayerStatus null dispatcher");
            }

        } else {
            // In the idle case, sourceIp is left as the caller set it.
            playerStatus.playerStatus = Bridge.PLAYER_STATUS_IDLE;
        }
    }


    /**
     * 判断接收端是否允许本次推送连接。
     * <p>
     * 1: 禁止投屏
     * 2: 待手动抢占
     * 0：直接投，不做处理
     *
     * @param sourceInfo
     * @return
     */
    public static int isLocalUserDenied(SourceInfo sourceInfo) {
        // Forbidden-cast rules are checked even when sourceInfo is null, using a null IP.
        String ip = sourceInfo == null ? null : sourceInfo.sourceIp;
        // The forbidden-cast check gets 0 as its third argument and runs before any input
        // validation.
        int forbiddenType = BuFeature.forbiddenCast(mContext, ip, 0);
        if (forbiddenType != 0) {
            SinkLog.w(TAG, "isLocalUserDenied forbiddenCast, sourceInfo:" + sourceInfo);
            // A toast is posted only when the forbidden type has a description, but the result is
            // 1 either way.
            String des = Feature.getForbiddenDes(forbiddenType);
            if (!TextUtils.isEmpty(des)) {
                if (BridgeContext.getInstance().bridge.mHandler != null) {
                    Message message = BridgeContext.getInstance().bridge.mHandler.obtainMessage();
                    message.obj = des;
                    message.what = WHAT_TOAST;
                    message.sendToTarget();
                }
            }
            return 1;
        }
        if (null == sourceInfo) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }
        // Without either a UID or an IP there is nothing to check against, so the cast is allowed.
        if (TextUtils.isEmpty(sourceInfo.sourceUid) && TextUtils.isEmpty(sourceInfo.sourceIp)) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }
        int deviceType = Bridge.DEVICE_UNKNOWN;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            // A known source UID's platform sets the device type. An unknown UID keeps
            // DEVICE_UNKNOWN.
            LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceInfo.sourceUid);
            if (lelinkDeviceBean != null) {
                deviceType = lelinkDeviceBean.platform;
            }
        }
        InputPreemptBean inputPreemptBean = new InputPreemptBean(101, deviceType);
        inputPreemptBean.ip = sourceInfo.sourceIp;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            inputPreemptBean.addUid(sourceInfo.sourceUid);
        }
        if (!TextUtils.isEmpty(inputPreemptBean.ip)) {
            // The MAC is looked up through MacTask.getArpMac only when an IP is present.
            inputPreemptBean.mac = MacTask.getArpMac(inputPreemptBean.ip);
        }

        SinkLog.i(TAG, "isLocalUserDenied cu:" + sourceInfo.sourceUid + " sp:" + EncryptUtil.logEncode(inputPreemptBean.ip) + " smc:" + EncryptUtil.logEncode(inputPreemptBean.mac));
        AuthResultBean resultBean = PreemptManager.getInstance(mContext).connect(inputPreemptBean);
        int preemptMode = PreemptManager.getInstance(mContext).getPreemptMode();
        SinkLog.i(TAG, "isLocalUserDenied resultBean:" + resultBean + "  preemptMode:" + preemptMode);
        // Return values: 1 means refuse, 2 means wait for manual preempt, and 0 means allow. Only
        // the occupied code 453 leads to refusal or waiting.
        if (resultBean != null && resultBean.authResult == CAST_OCCUPIED) {
            if (preemptMode == PREEMPT_MODE_FREE) {
                return 0;
            }
            /*
            抢占模式
            自由（默认） 	0
            限制 	1
            拦截 	2
             */
            if (preemptMode == PREEMPT_MODE_RESTRICTED) {
                // In restricted mode the answer is 2 either way. The temporary-restriction message
                // is posted only when the manager reports a current restriction.
                if (PreemptManager.getInstance(mContext).isRestricted()) {
                    if (BridgeContext.getInstance().bridge.mHandler != null) {
                        Message message = BridgeContext.getInstance().bridge.mHandler.obtainMessage();
                        message.what = WHAT_TIP_TEMP_RESTRICT;
                        message.sendToTarget();
                    }
                }
                return 2;

            } else if (preemptMode == 2) {
                SinkLog.i(TAG, "isLocalUserDenied show black user tip");

                // With the preempt view disabled, the connection is refused silently and the
                // listener gets list type 2 instead of a tip.
                if (!PreferenceStore.isPreemptViewShow()) {
                    SinkLog.i(TAG, "isLocalUserDenied ignore show black user");
                    if (null != Session.getInstance().mPreemptListener) {
                        PreemptInfo info = inputPreemptBean.toPreemptInfo();
                        info.listType = 2;
                        Session.getInstance().mPreemptListener.onRejectConnect(info);
                    }
                    return 1;
                }
                if (BridgeContext.getInstance().bridge.mHandler != null) {
                    Message message = BridgeContext.getInstance().bridge.mHandler.obtainMessage();
                    message.obj = inputPreemptBean;
                    message.what = WHAT_TIP_BLACK_USER;
                    message.sendToTarget();
                } else {
                    SinkLog.w(TAG, "isLocalUserDenied invalid handler");
                }
                return 1;
            }
            // Any other preempt mode allows the cast even when the device is occupied.
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 投屏就绪
     *
     * @param protocol 投屏的协议
     * @return
     */
    public static int checkCastReady(int protocol) {
        // With no cast-ready callback registered, every protocol is reported ready.
        if (null != Session.getInstance().mCastReadyCallback) {
            CastReadyBean castReadyBean = new CastReadyBean();
            castReadyBean.protocol = protocol;
            int result = Session.getInstance().mCastReadyCallback.onCastReady(castReadyBean);
            // Any callback result other than the two error codes counts as ready.
            if (result == CAST_BADREQUEST_UNSTARNDARD) {
                return CAST_BADREQUEST_UNSTARNDARD;
            } else if (result == CAST_OCCUPIED) {
                return CAST_OCCUPIED;
            } else {
                return CAST_READY;
            }
        }
        return CAST_READY;
    }

    /**
     * 判断是否保持多路镜像
     *
     * @param uidBytes 投屏端的uid
     * @return
     */
    public static int checkMultiMirror(byte[] uidBytes) {
        // The UID bytes are decoded with the platform default charset before the multi-channel
        // check.
        String uid = new String(uidBytes);
        // 1 tells the caller to keep the multi-channel mirror, and 0 not to.
        if (MultiChannel.keepMultiChannel(uid, 6)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Logs the text and also writes it through SinkLog.writeLog. The result is always 0.
     */
    public static int notifyLog(String data) {
        SinkLog.i(TAG, "tester notifyLog " + data);
        SinkLog.writeLog(data);
        return 0;
    }

    /**
     * The byte form decodes with the default charset. Any exception is logged, and 0 is still
     * returned.
     */
    public static int notifyLog(byte[] data) {
        try {
            String bytesData = new String(data);
            SinkLog.writeLog(bytesData);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Forwards the raw delay bytes unchanged to the registered listener. With none registered they
     * are dropped.
     */
    public static int notifyDelay(byte[] data) {
        if (Session.getInstance().mMirrorTransportDelayListener != null) {
            Session.getInstance().mMirrorTransportDelayListener.onMirrorTransportDelayCallback(data);
        }
        return 0;
    }

    /**
     * MD5 hex of the package name is computed, but only 8 characters are kept. Its first 6
     * overwrite the first character of each of the six octets of a colon-separated MAC that is at
     * least 16 characters long.
     */
    public static String createDeviceName(String mac, String packageName) {
        char[] macChars = mac.toCharArray();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(packageName.getBytes());
            String hash = "";
            for (int i = 0, len = md5.length; i < len; i++) {
                int index = md5[i];
                // Java bytes are signed; adding 256 maps -1..-128 to 255..128 before hex
                // formatting.
                if (index < 0) {
                    index += 256;
                }
                String a16 = Integer.toHexString(index);
                if (a16.length() == 1) {
                    a16 = "0" + a16;
                }
                hash += a16;
                // For example, a hash starting 1f3a9c turns aa:bb:cc:dd:ee:ff into
                // 1a:fb:3c:ad:9e:cf.
                if (hash.length() > 6) {
                    break;
                }
            }
            char[] hashChars = hash.toCharArray();
            if (macChars.length > 15 && hashChars.length > 5) {
                macChars[0] = hashChars[0];
                macChars[3] = hashChars[1];
                macChars[6] = hashChars[2];
                macChars[9] = hashChars[3];
                macChars[12] = hashChars[4];
                macChars[15] = hashChars[5];
                mac = new String(macChars);
            } else {
                SinkLog.w(TAG, "mac or packagename is broken, use default mac");
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the MAC is returned unchanged.
            SinkLog.w(TAG, e);
        }
        return mac;
    }

    public static String createDeviceId(String mac, String packageName) {
        String macNoColon = mac.replace(":", "");
        // The MAC characters are used as bytes of their default-charset encoding, so hex digits
        // contribute their character codes, not their numeric values.
        byte[] macBytes = macNoColon.getBytes();
        String deviceId = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(packageName.getBytes());
            // Needs a MAC of at least 12 characters after colons are removed. Each output hex
            // digit is (mac char + md5 byte) masked to its low 4 bits; '+' binds before '&'. A
            // shorter MAC throws, and the given mac is returned instead.
            for (int i = 0; i < 12; i++) {
                // For example, the MAC character 0 (code 48) plus an MD5 byte of 0x25 (37) gives
                // 85, or 0x55, whose low digit is 5. With an MD5 byte of -3 the sum 45 is 0x2D,
                // giving d.
                String a16 = Integer.toHexString(macBytes[i] + md5[i] & 0x0F);
                deviceId += a16;
            }
            String devRegExp = "(.{2})";
            // Inserts a colon after every 2 hex digits and drops the trailing colon. For example,
            // "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6".
            deviceId = deviceId.replaceAll(devRegExp, "$1:");
            deviceId = deviceId.substring(0, deviceId.length() - 1);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // fall back to the given mac
            deviceId = mac;
        }
        SinkLog.i(TAG, "createDeviceId deviceId:" + EncryptUtil.logEncode(deviceId));
        return deviceId;
    }

    /**
     * Maps an incoming report to the id of the published service that produced it. The first
     * matching entry in the map's iteration order wins.
     */
    final int findServiceID(OutParameters obj) {
        SinkLog.i(TAG, "findServiceID start out: " + System.identityHashCode(obj));
        for (Map.Entry<Integer, InParameters> entry : mBridgeContext.inParametersMap.entrySet()) {
            SinkLog.i(TAG, "in key: " + entry.getKey() + " value: " + entry.getValue());
            // A service matches on both device name and reg type. With no match, 0 (the main
            // service) is returned.
            if (TextUtils.equals(entry.getValue().deviceName, obj.deviceName)
                    && TextUtils.equals(entry.getValue().regType, obj.regType)) {
                return entry.getKey();
            }
        }
        SinkLog.i(TAG, "findServiceID end");
        return 0;
    }

    /**
     * Keeps the data file and its backup path in step before permission values are read. The
     * result is 0 on every path, so callers get no sign that a copy happened.
     */
    final int checkHpplayDat() {
        if (Feature.isSdkFree()) {
            return 0;
        }

        String bakPath = PreferenceStore.getPermissionBackpath();
        SinkLog.i(TAG, "backupHpplayDat bakPath:" + bakPath);
        if (TextUtils.isEmpty(bakPath)) {
            return 0;
        }
        String path = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
        SinkLog.i(TAG, "backupHpplayDat datPath:" + path);
        try {
            File file = new File(path);
            File bakFile = new File(bakPath);
            // The data file and its backup are copied one way, whichever side is missing. If both
            // exist or neither does, nothing is done.
            if (!bakFile.exists() && file.exists()) {
                BPIFileUtil.copyFile(file, bakFile);
                SinkLog.i(TAG, "backupHpplayDat backup dat");
            } else if (bakFile.exists() && !file.exists()) {
                BPIFileUtil.copyFile(bakFile, file);
                SinkLog.i(TAG, "backupHpplayDat recovery dat");
            }
        } catch (Exception e) {
            // A failed copy is only logged, and assembly goes on with whatever file is present.
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Sets the expiry and the head and tail durations for a cast's drama list. equals tells
     * whether the URL is the same as the current one.
     */
    final void configureDrama(OutParameters obj, boolean equals) {
        long expire = 0;
        // A positive period sets an absolute expiry in epoch seconds. For example, now=1000 s with
        // period 60 gives 1060 on every drama entry.
        if (obj.period > 0) {
            expire = (System.currentTimeMillis() / 1000) + obj.period;
            for (DramaInfo drama : obj.urls) {
                drama.limitTime = expire;
            }
        }
        // For the same URL, head and tail are applied to the current url ID and the object's
        // limitTime is left untouched.
        if (equals) { //same URL
            PlayerSetting.getInstance().setVideoBeginAndEnd(PlayerSetting.getInstance().getUrlID(),
                    obj.headduration, obj.tailduration);
        } else { //new URL, set all
            // With a period of 0 or less, expire stays 0, so a new URL gets limitTime 0 while the
            // drama entries keep their own values.
            obj.limitTime = expire;
            PlayerSetting.getInstance().setVideoBeginAndEnd(obj.urlID,
                    obj.headduration, obj.tailduration);
        }
    }
}
