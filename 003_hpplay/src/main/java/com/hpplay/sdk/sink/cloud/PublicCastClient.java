/*
 * Sink-side client for a cloud IM channel, kept as one lazily created instance. `connect` opens
 * the channel through `IMEntrance` with a capability JSON built from device state, and registers
 * callback objects that are constructed with this instance. The package-level handle methods take
 * raw JSON payloads for connect, push, mirror and stop-play messages, decode them, and fill shared
 * maps keyed by session id and source uid. The send methods turn playback and connection state
 * into JSON status, connect, device-info and pass-through messages. Sends that go by session id
 * reach a sender only after a connect or URL push has mapped that session to its source uid.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.imsdk.IMConnectBean;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.pass.NetCastPassSender;
import com.hpplay.sdk.sink.pass.PassInfo;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.XorUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds every map and counter the send methods depend on, so callers must go through `getInstance`
 * to share one state.
 */
public class PublicCastClient {
    /**
     * Receives parsed URL casts, mirror casts and connects; `parsePushMessage` returns null while
     * this is null, so URL pushes are dropped until a listener is set.
     */
    PublicCastListener listener;
    /**
     * Created on first `getInstance` call with the application context.
     */
    private static PublicCastClient INSTANCE;
    private static final String LOG_TAG = "IM_PublicCastClient";
    /**
     * Fetched once when the instance is built and reused for `connect`, every send and
     * `disconnect`.
     */
    private IMEntrance imEntrance = IMEntrance.getInstance();
    /**
     * Session id to source uid, written by `handleConnectMsg` and `handleUrlCast`; `sendMsg`
     * resolves its recipient here, so a session absent from this map cannot be messaged by sid.
     */
    private Map<String, String> sourceUidBySid = new HashMap();
    /**
     * Source uid to the connect bean last received from that uid; a later connect from the same
     * uid replaces the entry, and `sendPass` refuses uids missing here.
     */
    Map<String, NetCastUserBean> userBeans = new HashMap();
    /**
     * Media duration in milliseconds per session, written by `putDuration` and read by
     * `sendProgress`.
     */
    private Map<String, Integer> durationBySid = new HashMap();
    /**
     * URL push bean per session, the only source `getUriBySid` uses for the uri field of outgoing
     * status messages.
     */
    private Map<String, NetCastUrlBean> urlBeansBySid = new HashMap();
    /**
     * Counts progress calls since the last `sendStart`; `sendProgress` sends only when it is a
     * multiple of 3.
     */
    private int heartbeatCount = 0;
    /**
     * Set by `sendPause` and cleared by `sendStart`; while true, `sendProgress` neither sends nor
     * advances the counter.
     */
    private boolean paused = false;
    private static final int MSG_TYPE_QUERY = 33554943;
    private static final int MSG_TYPE_ACK = 33555199;
    /**
     * Type used for every play status message: start, pause, stop, error, progress and
     * mirror-secure stop.
     */
    private static final int STATUS_MSG_TYPE = 33555455;
    private static final int MSG_TYPE_NOTIFY = 33555711;
    private static final int MSG_TYPE_UPLOAD = 33555967;
    private static final int MSG_TYPE_DOWNLOAD = 33556223;
    /**
     * Type used by `sendConnectMessage`.
     */
    private static final int CONNECT_MSG_TYPE = 33556479;
    private static final int MSG_TYPE_RECORD = 33559551;
    private static final int MSG_TYPE_TRACE = 33559807;
    @Deprecated
    private static final int MSG_TYPE_LEGACY = 33560063;
    /**
     * Type used for XOR-encoded pass-through payloads in `sendPassIgnoreConnect`.
     */
    private static final int PASS_MSG_TYPE = 33560575;
    private static final int MSG_TYPE_CONFIG = 33560831;
    private static final int MSG_TYPE_SCREEN = 33561087;
    private static final int MSG_TYPE_RESOLUTION = 33564159;
    private static final int MSG_TYPE_VIDEO = 33566975;
    private static final int MSG_TYPE_SUBTITLE = 33567231;
    public static final int MSG_TYPE_CAPABILITY_ALT = 33567999;
    /**
     * Same value that `sendDeviceInfo` passes as a literal.
     */
    private static final int DEVICE_INFO_MSG_TYPE = 33568255;
    private static final int MSG_TYPE_TRACKS = 33568511;
    private static final int MSG_TYPE_PLAY_CONTROL = 33568767;
    private static final int MSG_TYPE_VOLUME = 33569023;
    private static final int MSG_TYPE_SEEK = 33573119;
    private static final int MSG_TYPE_MIRROR = 33575935;
    private static final int MSG_TYPE_AUDIO = 33576191;
    private static final int MSG_TYPE_KEY = 33562879;
    private static final int MSG_VERSION = 1;
    public static final int MSG_TYPE_CAPABILITY = 50337279;
    private static final int MSG_TYPE_PROXY = 50331903;
    private static final int MSG_TYPE_DISPLAY = 83886079;
    private static final int MSG_TYPE_LOGIN = 34605055;
    private static final int MSG_TYPE_MASK = 537002495;
    private NetCastPassSender passSender;
    /**
     * Matches the st value that `sendError` writes.
     */
    public static final String STATUS_ERROR_CODE = "4";
    /**
     * These policy strings match the tokens `buildCapability` appends to the pol field for each
     * enabled plugin type.
     */
    public static final String POLICY_ZEGO_RTC = "5";
    public static final String POLICY_NE = "6";
    public static final String POLICY_TRTC = "1";
    /**
     * Start time of the current connect attempt in milliseconds; 0 means no attempt is being
     * timed, and `reportConnectEnd2` then reports nothing.
     */
    private static long connectStartTime = 0L;
    /**
     * Cleared to null by `disconnect`.
     */
    static volatile String connectedImUrl;
    volatile String pendingSid = null;
    /**
     * Read and written only through the synchronized accessors at the end of the class.
     */
    CloudMirrorEntrance mirrorEntrance;
    /**
     * These callback objects are built with this instance; the two IM ones are attached to
     * `imEntrance` on each `connect`.
     */
    OnMirrorServerListener mirrorServerCallback = new MirrorServerCallback(this);
    private OnReceiveMessageListener receiveMessageCallback = new ReceiveMessageCallback(this);
    private OnConnectServerListener connectServerCallback = new ConnectServerCallback(this);
    /**
     * Application context supplied by `getInstance`, used for network, IP, MAC and domain lookups.
     */
    Context context;

    /**
     * Private so the only instance comes from `getInstance`; the pass sender is created here with
     * the same context.
     */
    private PublicCastClient(Context context) {
        this.context = context;
        this.passSender = new NetCastPassSender(context);
    }

    /**
     * Reports a stop with detail "1" for the mirror bean's session; an empty uri in the bean falls
     * back to the uri stored for that sid.
     */
    public void stopCastAfterReady(NetCastMirrorBean netCastMirrorBean) {
        SinkLog.i("IM_PublicCastClient", "stopCastAfterReady...");
        this.sendStop(netCastMirrorBean.sid, netCastMirrorBean.uri, "1");
    }

    /**
     * Runs `MirrorStartTask` off the calling thread through `AsyncManager`, passing this client
     * and the mirror bean.
     */
    public void asyncStartCastAfterReady(final NetCastMirrorBean netCastMirrorBean) {
        AsyncManager.getInstance().exeRunnable("stCstAfRad", new MirrorStartTask(this, netCastMirrorBean), null);
    }

    /**
     * Handles a push message: decodes it through `parsePushMessage`, then either starts a new URL
     * cast or edits the playlist already playing.
     */
    final void handlePushList(String value) {
        NetCastUrlBean netCastUrlBean = this.parsePushMessage(value);
        SinkLog.i("IM_PublicCastClient", "handlePushList netCastUrlBean:" + netCastUrlBean);
        if (netCastUrlBean != null) {
            // Head and tail durations are registered before branching, so both a new cast and a
            // playlist edit apply them to this uri.
            PlaySpeedManager.getInstance().setHeadTailDuration(netCastUrlBean.uri, netCastUrlBean.headDuration, netCastUrlBean.tailDuration);
            // Only "set-playlist" starts a cast. Every other prop_type goes to the current play
            // controller, and it is dropped when nothing is playing.
            if ("set-playlist".equals(netCastUrlBean.prop_type)) {
                this.handleUrlCast(netCastUrlBean);
            } else {
                PlayController playController = UISession.getInstance().getPlayController();
                if (playController != null) {
                    playController.updatePlayList(netCastUrlBean.prop_type, netCastUrlBean.playlist);
                }
            }
        }

    }

    /**
     * Parses a cloud mirror request and hands it to the listener; invalid JSON is only logged.
     */
    final void handleCloudMirror(String jsonMsg) {
        NetCastMirrorBean netCastMirrorBean = JsonWrapper.fromJson(jsonMsg, NetCastMirrorBean.class);
        if (netCastMirrorBean == null) {
            SinkLog.w("IM_PublicCastClient", "msg cloud mirror,value is invalid");
        } else {
            // A non-empty csid replaces sid, so the listener and later stop or start calls use
            // csid as the session id.
            if (!TextUtils.isEmpty(netCastMirrorBean.csid)) {
                netCastMirrorBean.sid = netCastMirrorBean.csid;
            }

            SinkLog.w("IM_PublicCastClient", "msg cloud mirror, roomid:" + netCastMirrorBean.roomid);
            if (this.listener != null) {
                this.listener.onReceiveMirrorCast(netCastMirrorBean);
            }
        }

    }

    /**
     * Returns the usable URL bean, or null when the raw JSON fails to parse, no listener is set,
     * or an encrypted body is empty or cannot be decrypted. For example, an encrypted push whose
     * sbody does not Base64-decode returns null, but its pc content has already been processed.
     */
    final NetCastUrlBean parsePushMessage(String value) {
        NetCastUrlBean netCastUrlBean = null;
        SinkLog.i("IM_PublicCastClient", "processPushMsg ");
        NetCastUrlBean netCastUrlBeanTemp = NetCastUrlBean.formJSON(value);
        if (netCastUrlBeanTemp != null && this.listener != null) {
            if (TextUtils.isEmpty(netCastUrlBeanTemp.pc)) {
                SinkLog.i("IM_PublicCastClient", "onMsg Pass content is empty");
            } else {
                // Pass content is handled before the encryption check, so it takes effect even
                // when the body itself is rejected.
                this.processPassMsg(netCastUrlBeanTemp.pc);
            }

            // For encrypted pushes the outer bean only carries sbody; the returned bean is parsed
            // fresh from the decrypted text, so outer fields such as pc are not carried over.
            if (netCastUrlBeanTemp.isEncrypt()) {
                SinkLog.i("IM_PublicCastClient", "onMsg aes encrypt");

                if (TextUtils.isEmpty(netCastUrlBeanTemp.sbody)) {
                    SinkLog.i("IM_PublicCastClient", "url push encrypt error:sbody is empty");
                } else {

                    String data = this.decodeAesData(netCastUrlBeanTemp.sbody);
                    if (TextUtils.isEmpty(data)) {
                        SinkLog.i("IM_PublicCastClient", "url push encrypt error:data is empty");
                    } else {
                        netCastUrlBean = JsonWrapper.fromJson(data, NetCastUrlBean.class);
                    }
                }
            } else {
                SinkLog.i("IM_PublicCastClient", "onMsg not encrypt");
                netCastUrlBean = netCastUrlBeanTemp;
            }
        } else {
            SinkLog.i("IM_PublicCastClient", "urlBean is null or listener is null");
        }
        return netCastUrlBean;
    }

    /**
     * Records a sender that connects, reports the result through `ConnectResponder`, notifies the
     * listener, registers pass and preempt handling, and finally hands the sender to the preempt
     * logic.
     */
    final void handleConnectMsg(String value) {
        NetCastUserBean userBean = JsonWrapper.fromJson(value, NetCastUserBean.class);
        // A bean without suid cannot be keyed or answered, so it takes the failure branch with
        // code "100201001".
        if (userBean != null && !TextUtils.isEmpty(userBean.suid)) {
            SinkLog.i("IM_PublicCastClient", "onMsg connect, sourceUid: " + userBean.suid + "  user id: " + userBean.vuuid);
            if (!TextUtils.isEmpty(userBean.sname)) {
                try {
                    // The sender name arrives URL-encoded, so "Living%20Room" becomes "Living
                    // Room"; if decoding throws, the encoded text is kept.
                    userBean.sname = URLDecoder.decode(userBean.sname, "utf-8");
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", e);
                }
            }

            // Both maps are filled before anything else so that replies sent from the listener or
            // preempt handling can already resolve the sender. `HashMap` accepts a null key, so a
            // missing sid is still stored.
            this.sourceUidBySid.put(userBean.sid, userBean.suid);
            this.userBeans.put(userBean.suid, userBean);
            // Success is reported only when a sid came with the connect; otherwise it fails with
            // "100201002", but the listener, pass and preempt steps below still run.
            if (!TextUtils.isEmpty(userBean.sid)) {
                ConnectResponder.getInstance().reportConnect(true, userBean.suid, (String) null);
            } else {
                SinkLog.w("IM_PublicCastClient", "connect ignore, sid is null");
                ConnectResponder.getInstance().reportConnect(false, userBean.suid, "100201002");
            }

            if (this.listener != null) {
                SinkLog.i("IM_PublicCastClient", "onMsg mPublicCastListener: " + this.listener);
                this.listener.onReceiveConnect(userBean);
            }

            // A non-empty sm registers a pass session for this uid with `PassMessageParser`.
            if (!TextUtils.isEmpty(userBean.sm)) {
                SinkLog.i("IM_PublicCastClient", "connect sm: " + userBean.sm);
                PassInfo passInfo = new PassInfo(userBean.suid, 2, userBean.sm);
                PassMessageParser.getInstance().putPassSession(userBean.suid, passInfo);
            }

            // The preempt request takes its device type from the sender's app_id and carries mac,
            // uid and decoded name.
            int casetype = Utils.getDeviceType(userBean.app_id);
            InputPreemptBean preemptBean = new InputPreemptBean(100, casetype);
            preemptBean.mac = userBean.mac;
            preemptBean.setSourceUid(userBean.suid);
            preemptBean.sourceName = userBean.sname;
            PreemptProcessor.getInstance(this.context).handlePreempt(preemptBean, userBean);
        } else {
            SinkLog.w("IM_PublicCastClient", "connect can not find user info or suid is empty ");
            ConnectResponder.getInstance().reportConnect(false, null, "100201001");
        }

    }

    /**
     * Shows a cast-reject notice only when the message has allowcast 0 and its media, series and
     * cp codes all match the current player's codes, ignoring case. A missing controller, play
     * info, player bean or any empty code ends it early.
     */
    final void handleStopPlayMsg(String jsonMsg) {
        CIBNHeatBean cibnHeatBean = JsonWrapper.fromJson(jsonMsg, CIBNHeatBean.class);
        if (cibnHeatBean==null || cibnHeatBean.allowcast != 0) {
            SinkLog.w("IM_PublicCastClient", "processStopPlayMsg,stop play,value is invalid");
            return;
        }
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController==null || playController.getPlayInfo()==null) {
            SinkLog.w("IM_PublicCastClient", "processStopPlayMsg,stop play,playController is invalid");
            return;
        }
        PlayerInfoBean playerInfoBean = PassMessageParser.getInstance().getPlayerInfoBean(playController.getPlayInfo().urlID);
        if (playerInfoBean == null || TextUtils.isEmpty(playerInfoBean.mediaCode) || TextUtils.isEmpty(playerInfoBean.mediaScode) || TextUtils.isEmpty(playerInfoBean.mediaCpcode)){
            SinkLog.w("IM_PublicCastClient", "processStopPlayMsg,stop play,playerInfoBean is invalid");
            return;
        }
        if (playerInfoBean.mediaCode.equalsIgnoreCase(cibnHeatBean.media_code) && playerInfoBean.mediaScode.equalsIgnoreCase(cibnHeatBean.media_seriescode) && playerInfoBean.mediaCpcode.equalsIgnoreCase(cibnHeatBean.media_cpcode)) {
            ControlManager.getInstance().showCastReject(cibnHeatBean.reason);
        }
    }

    /**
     * Base64-decodes the body, takes the first 16 bytes as IV and the rest as AES/CBC/PKCS5 cipher
     * text keyed by the bytes of `mAppSecret`. For example, 48 decoded bytes give a 16-byte IV and
     * 32 bytes of cipher text. It returns null on an empty key, a Base64 or decrypt exception,
     * fewer than 16 bytes, or a null result.
     */
    private String decodeAesData(String data) {
        String aesDecodeData = null;
        SinkLog.i("IM_PublicCastClient", "decodeAesData:" + data);
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i("IM_PublicCastClient", "decodeAesData error: key is empty");
        } else {
            byte[] decodeBytes = null;

            try {
                decodeBytes = Base64.decode(data, 0);
            } catch (Exception e) {
                SinkLog.i("IM_PublicCastClient", "decodeAesData error:sbody base64 decode error " + e);
                return aesDecodeData;
            }

            if (decodeBytes != null && decodeBytes.length >= 16) {
                // the first 16 bytes carry the IV, the rest is the cipher text
                byte[] iv = Arrays.copyOfRange(decodeBytes, 0, 16);
                byte[] sbody = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
                byte[] bbody = null;

                try {
                    bbody = EncryptUtil.decryptAES(sbody, key.getBytes(), "AES/CBC/PKCS5Padding", iv);
                } catch (Exception e) {
                    SinkLog.i("IM_PublicCastClient", "decodeAesData error:decryptAES error " + e);
                    return aesDecodeData;
                }

                if (bbody == null) {
                    SinkLog.i("IM_PublicCastClient", "decodeAesData error:decryptAES empty");
                } else {
                    // Decrypted bytes are turned into text with the platform default charset,
                    // which is UTF-8 on Android.
                    aesDecodeData = new String(bbody);
                }
            } else {
                SinkLog.i("IM_PublicCastClient", "decodeAesData error:decodeBytes is null or length less-than 16");
            }

            return aesDecodeData;
        }
        return aesDecodeData;
    }

    /**
     * Decodes pass content in the reverse order of `encodeXORData`: XOR with the app secret,
     * URL-decode, then parse a JSON array whose elements are strings and feed each to
     * `PassMessageParser` in array order.
     */
    final void processPassMsg(String value) {
        SinkLog.i("IM_PublicCastClient", "processPassMsg");
        if (TextUtils.isEmpty(value)) {
            SinkLog.i("IM_PublicCastClient", "processPassMsg error:data is empty");
        } else {

            String temp = this.decodeXORData(value);
            try {
                // If URL-decoding throws, the XOR output is used as it is.
                temp = URLDecoder.decode(temp, "utf-8");
            } catch (Exception e) {
                SinkLog.w("IM_PublicCastClient", e);
            }

            if (TextUtils.isEmpty(temp)) {
                SinkLog.i("IM_PublicCastClient", "processPassMsg error:decodeXORData is empty");
            } else {
                // Each element is cast to `String` below, so the array is expected to hold only
                // strings.
                List<String> contentList = JsonWrapper.fromJson(temp, ArrayList.class);
                if (contentList != null && !contentList.isEmpty()) {
                    PassMessageParser parser = PassMessageParser.getInstance();
                    Iterator iterator = contentList.iterator();

                    while (iterator.hasNext()) {
                        String content = (String) iterator.next();
                        parser.parseRemoteMessage(content);
                    }
                } else {
                    SinkLog.i("IM_PublicCastClient", "processPassMsg contentList is empty");
                }
            }
        }
    }

    /**
     * URL-encodes the value as UTF-8 and XORs it with the app secret; an empty secret is only
     * logged and the XOR still runs. Returns null if either step throws.
     */
    private String encodeXORData(String value) {
        String encodeData = null;
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i("IM_PublicCastClient", "encodeXORData appsecret is empty");
        }

        try {
            String temp = URLEncoder.encode(value, "utf-8");
            encodeData = XorUtils.xorText(temp, key);
        } catch (Exception e) {
            SinkLog.w("IM_PublicCastClient", e);
        }

        return encodeData;
    }

    /**
     * XORs incoming text with the app secret through `xorTextWrapper`; an empty secret is only
     * logged.
     */
    private String decodeXORData(String data) {
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i("IM_PublicCastClient", "decodeXORData appsecret is empty");
        }

        String xorData = XorUtils.xorTextWrapper(data, key);
        return xorData;
    }

    /**
     * Records a new URL cast under its sid so that later status messages find both the sender uid
     * and the uri, then notifies the listener.
     */
    private void handleUrlCast(NetCastUrlBean netCastUrlBean) {
        if (netCastUrlBean == null) {
            SinkLog.i("IM_PublicCastClient", "processPushMsg urlBean is null");
        } else {
            this.sourceUidBySid.put(netCastUrlBean.sid, netCastUrlBean.suid);
            this.urlBeansBySid.put(netCastUrlBean.sid, netCastUrlBean);
            // Reached only after `parsePushMessage` saw a non-null listener.
            this.listener.onReceiveUrlCast(netCastUrlBean);
        }

    }

    /**
     * Reports how long the connect took. With a start at 1000 ms and now at 1350 ms it reports 350
     * ms with the error code; it reports nothing without monitoring support or when no start time
     * was recorded.
     */
    private void reportConnectEnd2(int errorCode) {
        if (Feature.isSupportImMonitor() && connectStartTime != 0L) {
            long diff = System.currentTimeMillis() - connectStartTime;
            ImEventReporter.getInstance().reportConnectEnd(ImConfig.defaultHost, diff, errorCode);
        }
    }

    /**
     * The method is synchronized and also double-checks inside a class lock; the instance uses the
     * application context.
     */
    public static synchronized PublicCastClient getInstance() {
        if (INSTANCE == null) {
            synchronized (PublicCastClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PublicCastClient(Utils.getApplication());
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Without a host it starts the auth task and does not connect. With a host it asks for an auth
     * retry if the token is missing, notifies the connect listener, and then connects anyway with
     * the current token.
     */
    public void reconnect() {
        if (TextUtils.isEmpty(ImConfig.defaultHost)) {
            SinkLog.w("IM_PublicCastClient", "reconnect ignore " + this);
            ImReconnector.getInstance().startAuthTask();
        } else {

            if (TextUtils.isEmpty(Session.getInstance().mToken)) {
                SinkLog.w("IM_PublicCastClient", "reconnect miss token");
                ImReconnector.getInstance().retryAuth();
            }

            SinkLog.i("IM_PublicCastClient", "reconnect " + Session.getInstance().mPublicConnectListener);
            if (Session.getInstance().mPublicConnectListener != null) {
                Session.getInstance().mPublicConnectListener.onReconnecting();
            }

            this.connect();
        }
    }

    /**
     * Connects only when the IM switch is on, a host is set and the build includes IM; the
     * capability JSON is rebuilt on every call.
     */
    public void connect() {
        // `isImSwitchEnabled` also disconnects when the switch is off.
        if (!this.isImSwitchEnabled()) {
            SinkLog.w("IM_PublicCastClient", "connect,im switch disable");
        } else {
            if (TextUtils.isEmpty(ImConfig.defaultHost)) {
                SinkLog.w("IM_PublicCastClient", "value is invalid");
                return;
            }

            if (BuildConfig.im == 0) {
                SinkLog.w("IM_PublicCastClient", "IM is delete when build");
            } else {
                Session session = Session.getInstance();
                IMConnectBean imConnectBean = new IMConnectBean();
                imConnectBean.imUrl = ImConfig.defaultHost;
                // The numeric uid is turned into a string by concatenation.
                imConnectBean.uid = "" + session.getUid();
                imConnectBean.appid = session.mAppId;
                imConnectBean.sdkVersion = 60057;
                imConnectBean.token = session.mToken;
                imConnectBean.capability = this.buildCapability();
                // Timing starts only with monitoring support, and is reset to 0 when the start
                // report fails, so `reportConnectEnd2` skips an attempt it cannot pair.
                if (Feature.isSupportImMonitor()) {
                    SinkLog.i("IM_PublicCastClient", "IM connect mConnectServerListener:" + this.connectServerCallback.hashCode());
                    connectStartTime = System.currentTimeMillis();
                    boolean success = ImEventReporter.getInstance().reportConnect(imConnectBean.imUrl);
                    if (!success) {
                        connectStartTime = 0L;
                    }
                }

                // Listeners are attached after the connect call, and again on each reconnect.
                this.imEntrance.connect(imConnectBean);
                this.imEntrance.setReceiveMessageListener(this.receiveMessageCallback);
                this.imEntrance.setOnConnectListener(this.connectServerCallback);
            }
        }
    }

    /**
     * Builds the capability JSON sent at connect and on `updateCapability`: network identity,
     * device name and address, a feature flag string, supported RTC policies and several version
     * and state fields.
     */
    private String buildCapability() {
        CapbilityBean capbilityBean = new CapbilityBean();

        try {
            String bssid = NetworkUtils2.getWifiBssid(this.context);
            if (!TextUtils.isEmpty(bssid)) {
                // The BSSID is URL-encoded, so a colon becomes %3A; a failure in lookup or
                // encoding leaves bssid unset and the rest still builds.
                capbilityBean.bssid = URLEncoder.encode(bssid, "utf-8");
            }

            SinkLog.w("IM_PublicCastClient", "connect BSSID:" + capbilityBean.bssid + " / " + bssid);
        } catch (Exception e) {
            SinkLog.w("IM_PublicCastClient", e);
        }

        capbilityBean.name = PreferenceStore.getDeviceName();
        capbilityBean.localip = Session.getInstance().getIPAddress(this.context);
        capbilityBean.localport = PreferenceStore.getRemotePort() + "";
        // Fe is a positional flag string built from "11000100": position 2 is forced to 0,
        // position 3 is mirror support and position 4 is playlist support. With mirror supported
        // and playlists off it becomes "11010100".
        StringBuilder sb = new StringBuilder("11000100");
        sb.replace(2, 3, "0");
        if (this.isMirrorSupported()) {
            sb.replace(3, 4, "1");
        } else {
            sb.replace(3, 4, "0");
        }

        sb.replace(4, 5, Feature.isPlayListEnable() ? "1" : "0");
        capbilityBean.fe = sb.toString();
        SinkLog.i("IM_PublicCastClient", "connect capbilityBean.fe\uFF1A" + capbilityBean.fe);
        capbilityBean.ver = "1.3";
        capbilityBean.pol = "";
        // A positive stored RTC protocol is advertised alone. Otherwise the tokens for enabled
        // plugin types are joined by commas in the order 5, 6, 1, so plugins 5 and 1 give "5,1",
        // and none gives an empty string.
        int keyRtcProtocol = PreferenceStore.getKeyRtcProtocol();
        if (keyRtcProtocol > 0) {
            capbilityBean.pol = keyRtcProtocol + "";
            SinkLog.i("IM_PublicCastClient", "user switch connect only support " + keyRtcProtocol);
        } else {
            if (Feature2.isPluginType5Enabled()) {
                capbilityBean.pol = capbilityBean.pol + (TextUtils.isEmpty(capbilityBean.pol) ? "" : ",") + "5";
                SinkLog.i("IM_PublicCastClient", "connect support zego rtc");
            }

            if (Feature2.isPluginType6Enabled()) {
                capbilityBean.pol = capbilityBean.pol + (TextUtils.isEmpty(capbilityBean.pol) ? "" : ",") + "6";
                SinkLog.i("IM_PublicCastClient", "connect support ne");
            }

            if (Feature2.isPluginType1Enabled()) {
                capbilityBean.pol = capbilityBean.pol + (TextUtils.isEmpty(capbilityBean.pol) ? "" : ",") + "1";
                SinkLog.i("IM_PublicCastClient", "connect support trtc");
            }
        }

        SinkLog.i("IM_PublicCastClient", "++++++++upload cloud mirror support " + capbilityBean.pol);
        capbilityBean.dsn = DeviceUtils.getDongleSn();
        // Tunnels is "3" with multi-channel enabled and "0" otherwise, the same rule
        // `sendDeviceInfo` uses.
        capbilityBean.tunnels = MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0";
        capbilityBean.sdkVer = Utils.getAllVersion();
        capbilityBean.wr = Feature.getWrState() + "";
        capbilityBean.mtr = Feature.isSupportImMonitor() ? "1" : "0";
        capbilityBean.mirrorSecure = "" + Feature.getMirrorSecureState();
        return capbilityBean.toJson().toString();
    }

    /**
     * Mirroring is advertised only on API level 19 or higher and when the LePlayer switch is on.
     */
    private boolean isMirrorSupported() {
        return Build.VERSION.SDK_INT < 19 ? false : FeatureSwitch.getInstance().isLePlayerEnabled();
    }

    /**
     * Pushes a freshly built capability over the current IM connection, skipped in builds without
     * IM.
     */
    public void updateCapability() {
        if (this.imEntrance != null && BuildConfig.im != 0) {
            this.imEntrance.updateCapability(this.buildCapability());
        } else {
            SinkLog.w("IM_PublicCastClient", "updateCapability ignore " + BuildConfig.im);
        }

    }

    /**
     * Notifies the connect listener before closing the IM connection, then clears the connected
     * URL.
     */
    public void disconnect() {
        if(BuildConfig.im == 0){
            SinkLog.w("IM_PublicCastClient", "IM is delete when build");
        }else {
            SinkLog.i("IM_PublicCastClient", "disconnect");
            if (Session.getInstance().mPublicConnectListener != null) {
                Session.getInstance().mPublicConnectListener.onDisconnect();
            }

            this.imEntrance.disconnect();
            connectedImUrl = null;
        }
    }

    /**
     * Reads the IM feature switch; when it is off this disconnects as a side effect before
     * returning false.
     */
    public boolean isImSwitchEnabled() {
        boolean enable;
        if (!FeatureSwitch.getInstance().isImEnabled()) {
            this.disconnect();
            SinkLog.i("IM_PublicCastClient", "cs 0 ");
            enable = false;
        } else {
            SinkLog.i("IM_PublicCastClient", "cs 1 ");
            enable = true;
        }

        return enable;
    }

    /**
     * Empty uid returns null without touching the map.
     */
    public NetCastUserBean getUserByUid(String sourceUid) {
        return TextUtils.isEmpty(sourceUid) ? null : this.userBeans.get(sourceUid);
    }

    /**
     * Two lookups, sid to source uid and then uid to connect bean; null when either is missing.
     */
    public NetCastUserBean getUserBySid(String sessionID) {
        return TextUtils.isEmpty(sessionID) ? null : this.getUserByUid(this.sourceUidBySid.get(sessionID));
    }

    /**
     * Only sessions that came from a URL push have a uri here; mirror or unknown sessions yield
     * null.
     */
    private String getUriBySid(String sessionID) {
        String uri = null;
        if (sessionID != null) {
            NetCastUrlBean urlBean = this.urlBeansBySid.get(sessionID);
            if (urlBean != null) {
                uri = urlBean.uri;
            }
        }

        return uri;
    }

    /**
     * Sends a message to the sender mapped to this session. A null sid is ignored silently, and an
     * unmapped sid is logged and dropped. When the trace reporter returns a trace, its id is added
     * to the message and the trace and uid go to the send callback.
     */
    public void sendMsg(String sessionID, int type, String msg) {
        if(BuildConfig.im == 0){
            SinkLog.w("IM_PublicCastClient", "IM is delete when build");
        }else {
            if (sessionID != null) {
                String sourceUid = this.sourceUidBySid.get(sessionID);
                if (!TextUtils.isEmpty(sourceUid)) {
                    String traceMsg = ImEventReporter.getInstance().reportTraceMsg(sourceUid, "/1/push");
                    if (!TextUtils.isEmpty(traceMsg)) {
                        msg = ImEventReporter.getInstance().addTraceId(traceMsg, msg);
                    }

                    String sourceAppId = SinkUtils.getAppId(sourceUid);
                    this.imEntrance.sendSingleMsg(type, msg, sourceUid, sourceAppId, new SendMsgCallback(this, traceMsg, sourceUid));
                } else {
                    SinkLog.w("IM_PublicCastClient", "sendMsg can not find cast user info");
                }
            }
        }
    }

    /**
     * Like `sendMsg`, but addressed directly by source uid, for senders that need no session
     * mapping.
     */
    public void sendMsgBySourceUid(String sourceUid, int type, String msg) {
        if (!TextUtils.isEmpty(sourceUid) && BuildConfig.im != 0) {
            String traceMsg = ImEventReporter.getInstance().reportTraceMsg(sourceUid, "/1/push");
            if (!TextUtils.isEmpty(traceMsg)) {
                msg = ImEventReporter.getInstance().addTraceId(traceMsg, msg);
            }

            String sourceAppId = SinkUtils.getAppId(sourceUid);
            this.imEntrance.sendSingleMsg(type, msg, sourceUid, sourceAppId, new SendSourceMsgCallback(this, traceMsg, sourceUid));
        } else {
            SinkLog.w("IM_PublicCastClient", "sendMsgBySourceUid,value is invalid");
        }
    }

    /**
     * Reports play start with st "1". The drama id is added only when the current play parameters
     * belong to the same session. The counter and pause flag are reset, so the next `sendProgress`
     * sends at once.
     */
    public void sendStart(String sessionID) {
        SinkLog.i("IM_PublicCastClient", "sendStart sessionID: " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "1";
        statusBean.uri = this.getUriBySid(sessionID);
        OutParameters outParameters = UISession.getInstance().getPlayParameters();
        if (outParameters != null && TextUtils.equals(sessionID, outParameters.sessionID)) {
            statusBean.dramaid = outParameters.getDramaId();
        }

        this.sendMsg(sessionID, STATUS_MSG_TYPE, statusBean.toJson().toString());
        this.heartbeatCount = 0;
        this.paused = false;
    }

    /**
     * The pause flag is set before sending, so progress updates stop even if this message is not
     * delivered.
     */
    public void sendPause(String sessionID) {
        SinkLog.i("IM_PublicCastClient", "sendPause,sessionID: " + sessionID);
        this.paused = true;
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "2";
        statusBean.uri = this.getUriBySid(sessionID);
        this.sendMsg(sessionID, STATUS_MSG_TYPE, statusBean.toJson().toString());
    }

    /**
     * Reports a stop with st "3" and the caller's detail; a non-empty uri argument wins over the
     * stored uri.
     */
    public void sendStop(String sessionID, String uri, String statusDetail) {
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "3";
        statusBean.std = statusDetail;
        if (TextUtils.isEmpty(uri)) {
            statusBean.uri = this.getUriBySid(sessionID);
        } else {
            statusBean.uri = uri;
        }

        SinkLog.i("IM_PublicCastClient", "sendStop sessionID: " + sessionID + " / " + statusBean.uri);
        this.sendMsg(sessionID, STATUS_MSG_TYPE, statusBean.toJson().toString());
    }

    /**
     * Sends a stop with detail "100" and the mirror-secure text directly through `imEntrance`, not
     * through `sendMsg`. The caller may pass a source uid that is not mapped; an empty uid falls
     * back to the sid lookup, an empty app id becomes "", and without any uid nothing is sent.
     */
    public void sendMirrorSecureStop(String sourceUID, String sessionID, String uri, String mirrorSecureMsg) {
        if (BuildConfig.im == 0) {
            SinkLog.w("IM_PublicCastClient", "sendMirrorSecureStop,IM is delete when build");
        } else {
            NetCastStatusBean statusBean = new NetCastStatusBean();
            statusBean.mirrorSecureMsg = mirrorSecureMsg;
            statusBean.sid = sessionID;
            statusBean.st = "3";
            statusBean.std = "100";
            if (TextUtils.isEmpty(uri)) {
                statusBean.uri = this.getUriBySid(sessionID);
            } else {
                statusBean.uri = uri;
            }
            String sendMsg = statusBean.toJson().toString();
            SinkLog.i("IM_PublicCastClient", "sendMirrorSecureStop sessionID: " + sessionID + " sourceUID: " + sourceUID + " / " + statusBean.uri + " sendMsg: " + sendMsg);

            if (TextUtils.isEmpty(sourceUID) && sessionID != null) {
                sourceUID = this.sourceUidBySid.get(sessionID);
            }

            if (TextUtils.isEmpty(sourceUID)) {
                SinkLog.w("IM_PublicCastClient", "sendMirrorSecureStop,sourceUID is null");
            } else {
                String sourceAppId = SinkUtils.getAppId(sourceUID);
                SinkLog.i("IM_PublicCastClient", "sendMirrorSecureStop,SourceUID:" + sourceUID + " sourceAppID:" + sourceAppId);

                String traceMsg = ImEventReporter.getInstance().reportTraceMsg(sourceUID, "/1/push");
                if (!TextUtils.isEmpty(traceMsg)) {
                    sendMsg = ImEventReporter.getInstance().addTraceId(traceMsg, sendMsg);
                }
                if (TextUtils.isEmpty(sourceAppId)) {
                    sourceAppId = "";
                }
                String tempSourceUID = sourceUID;
                this.imEntrance.sendSingleMsg(STATUS_MSG_TYPE, sendMsg, tempSourceUID, sourceAppId, new SendMirrorSecureStopCallback(this, traceMsg, tempSourceUID));
            }
        }
    }

    /**
     * Reports an error with st "4", the value of `STATUS_ERROR_CODE`.
     */
    public void sendError(String sessionID) {
        SinkLog.i("IM_PublicCastClient", "sendError,sessionID " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "4";
        statusBean.uri = this.getUriBySid(sessionID);
        this.sendMsg(sessionID, STATUS_MSG_TYPE, statusBean.toJson().toString());
    }

    /**
     * Sends pass-through content only to a uid that has connected; returns false otherwise.
     */
    public boolean sendPass(String sourceUid, String passContent) {
        SinkLog.i("IM_PublicCastClient", "sendPass");
        NetCastUserBean userBean = this.userBeans.get(sourceUid);
        boolean result;
        if (userBean == null) {
            SinkLog.i("IM_PublicCastClient", "sendPass sourceUid:" + sourceUid + " can not find cast user info");
            result = false;
        } else {
            result = this.sendPassIgnoreConnect(sourceUid, passContent);
        }

        return result;
    }

    /**
     * Sends without checking for a connect. True means the encoded payload was handed to
     * `NetCastPassSender`, not that it was delivered; false means encoding returned nothing.
     */
    public boolean sendPassIgnoreConnect(String sourceUid, String passContent) {
        boolean result = false;
        String encrySend = this.encodeXORData(passContent);
        if (TextUtils.isEmpty(encrySend)) {
            SinkLog.i("IM_PublicCastClient", "sendPassIgnoreConnect encrypt xor data is empty");
        } else if (this.passSender == null) {
            SinkLog.i("IM_PublicCastClient", "sendPassIgnoreConnect NetCastPassSender is null");
        } else {
            NetPassBean netPassBean = new NetPassBean();
            netPassBean.pc = encrySend;
            this.passSender.sendPassThroughMessage(sourceUid, PASS_MSG_TYPE, netPassBean.toJson().toString());
            result = true;
        }

        return result;
    }

    /**
     * Stores duration in milliseconds for later progress messages; a repeat call for the same
     * session overwrites it.
     */
    public void putDuration(String sessionID, int duration) {
        SinkLog.i("IM_PublicCastClient", "sendDuration");
        this.durationBySid.put(sessionID, duration);
    }

    /**
     * Sends progress only when not paused, and only on every third call. With the counter at 0 it
     * sends, at 1 and 2 it skips, and at 3 it sends again. Values go out in whole seconds by
     * integer division, so 65432 ms becomes "65", and duration is included only after
     * `putDuration`.
     */
    public void sendProgress(String sessionID, int progressMs) {
        if (!this.paused && !TextUtils.isEmpty(sessionID)) {
            // only every third progress update is sent
            if (this.heartbeatCount % 3 == 0) {
                NetCastStatusBean statusBean = new NetCastStatusBean();
                statusBean.sid = sessionID;
                statusBean.st = "0";
                statusBean.period = progressMs / 1000 + "";
                if (this.durationBySid.containsKey(sessionID)) {
                    statusBean.duration = this.durationBySid.get(sessionID) / 1000 + "";
                }

                statusBean.uri = this.getUriBySid(sessionID);
                this.sendMsg(sessionID, STATUS_MSG_TYPE, statusBean.toJson().toString());
            }

            ++this.heartbeatCount;
        }
    }

    /**
     * Removes the cached device info for this session's sender when its cached appID and the sc
     * from the sender's connect bean are both present and differ, ignoring case.
     */
    private void checkSourceDeviceInfo(String sessionID) {
        if (!TextUtils.isEmpty(sessionID) && !this.sourceUidBySid.isEmpty()) {
            String sourceUid = this.sourceUidBySid.get(sessionID);
            // `getInstance()` returns this same singleton, so this reads the same user map.
            NetCastUserBean bean = getInstance().getUserByUid(sourceUid);
            String sourceAppId = "";
            if (bean != null && !TextUtils.isEmpty(bean.sc)) {
                sourceAppId = bean.sc;
            }

            SinkLog.i("IM_PublicCastClient", "checkSourceDeviceInfoMap appid: " + sourceAppId + ",sourceUid:" + sourceUid);
            if (Session.getInstance().mSourceDeviceInfoMap != null) {
                LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
                if (lelinkDeviceBean != null && !TextUtils.isEmpty(lelinkDeviceBean.appID) && !TextUtils.isEmpty(sourceAppId) && !sourceAppId.equalsIgnoreCase(lelinkDeviceBean.appID)) {
                    SinkLog.i("IM_PublicCastClient", "checkSourceDeviceInfoMap lelinkDeviceBean.appID: " + lelinkDeviceBean.appID);
                    Session.getInstance().mSourceDeviceInfoMap.remove(sourceUid);
                }
            }

        }
    }

    /**
     * Purges stale device info for the session before sending the connect status, so later lookups
     * do not use an entry for another app id; a null bean is ignored.
     */
    public void sendConnectMessage(NetCastConnectBean netCastConnectBean) {
        if (netCastConnectBean == null) {
            SinkLog.w("IM_PublicCastClient", "sendConnectMessage,value is invalid");
            return;
        }

        this.checkSourceDeviceInfo(netCastConnectBean.sid);
        SinkLog.i("IM_PublicCastClient", "sendConnectMessage status: " + netCastConnectBean.st + " statusDetail: " + netCastConnectBean.std + " cm: " + netCastConnectBean.cm + " time: " + netCastConnectBean.time + " pics: " + netCastConnectBean.pics);
        this.sendMsg(netCastConnectBean.sid, CONNECT_MSG_TYPE, netCastConnectBean.toJson().toString());
    }

    /**
     * Sends this device's address to a sender by uid. Every port field carries the server port
     * except remote_port, which comes from preferences, and tmp is the current time in
     * milliseconds.
     */
    public void sendDeviceInfo(String sourceUid) {
        int port = Session.getInstance().serverPort;
        String hostname = DeviceUtils.getDomain(this.context);
        DataBean data = new DataBean();
        data.ip = Session.getInstance().getIPAddress(this.context);
        data.port = port + "";
        data.raop_port = port + "";
        data.airplay_port = port + "";
        data.mirror_port = port + "";
        data.link_port = port + "";
        data.agent_port = port + "";
        data.remote_port = PreferenceStore.getRemotePort() + "";
        data.mac = MacAddressUtil.getMacAddress(this.context);
        data.version = Utils.getAllVersion();
        data.tmp = System.currentTimeMillis() + "";
        data.hostname = hostname;
        data.name = PreferenceStore.getDeviceName();
        data.extendStr = "";
        data.uid = Session.getInstance().getUid();
        data.hid = Session.getInstance().getHid();
        data.a = Session.getInstance().mAppId;
        data.pt = "2";
        data.tunnels = MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0";
        data.wr = Feature.getWrState() + "";
        data.mtr = Feature.isSupportImMonitor() ? "1" : "0";
        String sendMsg = data.toJson().toString();
        this.sendMsgBySourceUid(sourceUid, 33568255, sendMsg);
    }

    /**
     * Replaces the single listener; null turns off the listener callbacks.
     */
    public void setListener(PublicCastListener listener) {
        this.listener = listener;
    }

    public PublicCastListener getListener() {
        return this.listener;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect `sendPass` and the
     * lookups.
     */
    public Map<String, NetCastUserBean> getUserBeans() {
        return this.userBeans;
    }

    /**
     * The getter and setter lock on the instance, so mirror-entrance access is serialized across
     * threads.
     */
    public synchronized CloudMirrorEntrance getCloudMirrorEntrance() {
        return this.mirrorEntrance;
    }

    public synchronized void setCloudMirrorEntrance(CloudMirrorEntrance mirrorEntrance) {
        this.mirrorEntrance = mirrorEntrance;
    }
}
