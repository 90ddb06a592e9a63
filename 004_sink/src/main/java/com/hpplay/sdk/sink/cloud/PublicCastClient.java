/*
 * Runs the sink side of cloud casting over an IM connection, as the class comment says: it
 * connects with a capability JSON, turns incoming pushes into playback actions, and sends player
 * status back to senders. Incoming handlers (handleConnect, handlePushList, handleStopPlay,
 * handlePassMessage) fill two shared maps, sid to suid and suid to user bean, and cache URL beans
 * and durations per session id. The send methods depend on those maps, so a sender must have
 * connected or pushed a URL before status for its session can be delivered. Pass content is
 * URL-encoded and XOR-ciphered with SessionManager.pendingName as the key, and encrypted URL
 * bodies are AES-decrypted with the same value.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.imsdk.IMConnectBean;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.pass.NetCastPassSender;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.NetworkUtil2;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.XorCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公播独立模块，包含公播的准备工作和控制流程
 */
public class PublicCastClient {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static PublicCastClient instance;
    /**
     * Set through setPublicCastListener; while it is null, parseUrlMessage rejects every URL push.
     */
    NetCastCallback publicCastListener;
    OnMirrorServerListener mirrorServerListener = new YoumeServerListener(this);
    Context context;
    /**
     * Handler bound to the main looper, so the messages it handles run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new PublicCastHandlerCallback(this));
    volatile String pendingUrl = null;
    private IMEntrance imEntrance = IMEntrance.getInstance();
    /**
     * Maps a session id to the source uid; filled by handleConnect and cacheUrlCast and read by
     * every sid-based send.
     */
    private Map<String, String> sidToUid = new HashMap<>();
    /**
     * Maps a source uid to the bean from its connect message; a second connect with the same suid
     * replaces the earlier bean.
     */
    Map<String, NetCastUserBean> uidToUser = new HashMap<>();
    /**
     * Durations in milliseconds per session id, set by setDuration and reported in seconds by
     * sendProgress.
     */
    private Map<String, Integer> durations = new HashMap<>();
    /**
     * URL beans from set-playlist pushes per session id; getUri reads the uri for status messages
     * from here.
     */
    private Map<String, NetCastUrlBean> urlBeans = new HashMap<>();
    /**
     * Counts sendProgress calls so that only every third one is sent; sendStart resets it to zero.
     */
    private int periodCounter = 0;
    /**
     * Set by sendPause and cleared by sendStart; while true, sendProgress sends nothing.
     */
    private boolean paused = false;
    private NetCastPassSender passSender;
    private OnReceiveMessageListener receiveMessageListener = new PublicCastMessageListener(this);
    private OnConnectServerListener connectServerListener = new PublicCastConnectListener(this);
    private static final String TAG = "IM_PublicCastClient";

    private PublicCastClient(Context context) {
        this.context = context;
        // The pass sender is built once here; sendPass routes pass messages through it and not
        // through imEntrance.
        passSender = new NetCastPassSender(context);
    }

    /**
     * Command codes passed as the cmd argument of the IM send calls.
     */
    public static final int CMD_20034FF = 33567999;
    private static final int CMD_20001FF = 33554943;
    private static final int CMD_20002FF = 33555199;
    private static final int CMD_20004FF = 33555711;
    private static final int CMD_20005FF = 33555967;
    private static final int CMD_20006FF = 33556223;
    private static final int CMD_20013FF = 33559551;
    private static final int CMD_20014FF = 33559807;
    @Deprecated
    private static final int CMD_20015FF = 33560063;
    private static final int CMD_PASS = 33560575;
    private static final int CMD_20018FF = 33560831;
    private static final int CMD_20019FF = 33561087;
    private static final int CMD_20025FF = 33564159;
    private static final int CMD_20030FF = 33566975;
    private static final int CMD_20031FF = 33567231;
    private static final int CMD_20036FF = 33568511;
    private static final int CMD_20037FF = 33568767;
    private static final int CMD_20038FF = 33569023;
    private static final int CMD_30000FF = 50331903;
    private static final int CMD_4FFFFFF = 83886079;
    /**
     * Status command used for start, pause, stop, error and progress, whose st values are 1, 2, 3,
     * 4 and 0.
     */
    private static final int CMD_STATUS_ALT = 33555455;
    private static final int CMD_CONNECT_STATUS = 33556479;
    private static final int CMD_21007FF = 34605055;
    private static final int CMD_DEVICE_INFO = 33568255;
    private static final int CMD_1 = 1;


    /**
     * 处理播放列表的命令
     *
     * @param data 消息体
     */
    final void handlePushList(String data) {
        // Null here means the push was rejected or could not be decrypted, and the message is then
        // dropped.
        NetCastUrlBean netCastUrlBean = parseUrlMessage(data);
        SinkLog.i(TAG, "handlePushList netCastUrlBean:" + netCastUrlBean);
        if (netCastUrlBean != null) {
            // Head and tail durations are stored for the uri before the branch, so both branches
            // apply them.
            PlaySpeedManager.getInstance().setHeadTailDuration(netCastUrlBean.uri, netCastUrlBean.headDuration, netCastUrlBean.tailDuration);
            // A "set-playlist" push is cached and handed to the listener; any other prop_type
            // edits the running player's playlist, and nothing happens if no player exists.
            if ("set-playlist".equals(netCastUrlBean.prop_type)) {
                cacheUrlCast(netCastUrlBean);
            } else {
                PlayController playController = BusinessManager.getInstance().getPlayController();
                if (playController != null) {
                    playController.updatePlayList(netCastUrlBean.prop_type, netCastUrlBean.playlist);
                }
            }
        }

    }

    /**
     * Returns the usable URL bean: the outer bean as it is when not encrypted, or a new bean
     * parsed from the decrypted sbody. The outer pc is processed first, so pass content takes
     * effect even when decryption later fails. A decrypted bean replaces the outer one entirely,
     * so fields present only outside are lost.
     */
    final NetCastUrlBean parseUrlMessage(String data) {
        SinkLog.i(TAG, "processPushMsg ");
        NetCastUrlBean urlBean = NetCastUrlBean.formJSON(data);
        if (urlBean != null && publicCastListener != null) {
            if (!TextUtils.isEmpty(urlBean.pc)) {
                handlePassMessage(urlBean.pc);
            } else {
                SinkLog.i(TAG, "onMsg Pass content is empty");
            }
            if (urlBean.isEncrypt()) {
                SinkLog.i(TAG, "onMsg aes encrypt");
                if (TextUtils.isEmpty(urlBean.sbody)) {
                    SinkLog.i(TAG, "url push encrypt error:sbody is empty");
                    return null;
                } else {
                    // sbody is Base64 data whose first 16 bytes are the IV, decrypted by
                    // decodeAesData.
                    data = decodeAesData(urlBean.sbody);
                    if (TextUtils.isEmpty(data)) {
                        SinkLog.i(TAG, "url push encrypt error:data is empty");
                        return null;
                    } else {
                        return JsonMapper.fromJson(data, NetCastUrlBean.class);
                    }
                }
            } else {
                SinkLog.i(TAG, "onMsg not encrypt");
                return urlBean;
            }
        } else {
            SinkLog.i(TAG, "urlBean is null or listener is null");
            return null;
        }
    }


    /**
     * 建立连接命令
     *
     * @param data 消息
     */
    final void handleConnect(String data) {
        // The connect message must carry a non-empty suid; otherwise nothing is stored and no
        // preemption runs.
        NetCastUserBean userBean = JsonMapper.fromJson(data, NetCastUserBean.class);
        if (userBean != null && !TextUtils.isEmpty(userBean.suid)) {

            SinkLog.i(TAG, "onMsg connect, sourceUid: " + userBean.suid + "  user id: " + userBean.vuuid);
            if (!TextUtils.isEmpty(userBean.sname)) {
                try {
                    // sname arrives URL-encoded; if decoding throws, the raw value is kept.
                    userBean.sname = URLDecoder.decode(userBean.sname, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // The maps are filled before the listener runs, so the listener and later sends can
            // already find this user by sid or suid.
            sidToUid.put(userBean.sid, userBean.suid);
            uidToUser.put(userBean.suid, userBean);
            if (publicCastListener != null) {
                SinkLog.i(TAG, "onMsg mPublicCastListener: " + publicCastListener);
                publicCastListener.onReceiveConnect(userBean);
            }
            if (!TextUtils.isEmpty(userBean.sm)) {
                SinkLog.i(TAG, "connect sm: " + userBean.sm);
                // A non-empty sm registers a pass session of type 2 for this suid with PassParser.
                PassSessionBean m3u8SessionBean = new PassSessionBean(userBean.suid, 2, userBean.sm);
                PassParser.getInstance().addPassSession(userBean.suid, m3u8SessionBean);
            }

            int projectType = SinkUtils.getProjectType(userBean.app_id);
            // The preempt request carries the project type derived from app_id, plus the sender's
            // mac, uid and decoded name, and PreemptProcessor decides how the new connection is
            // handled.
            PreemptBean preemptBean = new PreemptBean(100, projectType);
            preemptBean.mac = userBean.mac;
            preemptBean.setUid(userBean.suid);
            preemptBean.name = userBean.sname;
            PreemptProcessor.getInstance(context).connectNet(preemptBean, userBean);
        } else {
            SinkLog.w(TAG, "connect can not find user info or suid is empty ");
        }
    }

    /**
     * 停止播放命令
     *
     * @param data 消息
     */
    final void handleStopPlay(String data) {
        CIBNHeatBean bean = JsonMapper.fromJson(data, CIBNHeatBean.class);
        // Acts only when allowcast is 0; any other value, or a message that does not parse, is
        // logged and ignored.
        if (bean != null && 0 == bean.allowcast) {
            PlayController playController = BusinessManager.getInstance().getPlayController();
            if (playController != null && playController.getPlayInfo() != null) {
                OutParameters outParameters = playController.getPlayInfo();
                String urlID = outParameters.urlID;

                // Player info is looked up by the urlID of what is playing now, so the stop
                // applies only to current playback.
                PlayerInfoBean playerInfoBean = PassParser.getInstance().getPlayerInfo(urlID);
                if (playerInfoBean != null && !TextUtils.isEmpty(playerInfoBean.mediaCode) && !TextUtils.isEmpty(playerInfoBean.mediaScode)
                        && !TextUtils.isEmpty(playerInfoBean.mediaCpcode)) {

                    // Playback stops only when media code, series code and cp code all match,
                    // ignoring case; a mismatch is ignored silently.
                    if (playerInfoBean.mediaCode.equalsIgnoreCase(bean.media_code)
                            && playerInfoBean.mediaScode.equalsIgnoreCase(bean.media_seriescode)
                            && playerInfoBean.mediaCpcode.equalsIgnoreCase(bean.media_cpcode)) {
                        ControlManager.getInstance().stopPlay(bean.reason);
                    }
                } else {
                    SinkLog.w(TAG, "processStopPlayMsg,stop play,playerInfoBean is invalid");
                }
            } else {
                SinkLog.w(TAG, "processStopPlayMsg,stop play,playController is invalid");
            }

        } else {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,value is invalid");
        }
    }

    /**
     * Returns the decrypted text, or null when the key is empty, the Base64 fails, the data is
     * shorter than 16 bytes, or decryption throws or yields null.
     */
    private String decodeAesData(String sbody) {
        SinkLog.i(TAG, "decodeAesData:" + sbody);

        String appSecret = SessionManager.getInstance().pendingName;
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.i(TAG, "decodeAesData error: key is empty");
            return null;
        }
        byte[] bytes = null;
        try {
            // Flag 0 is Base64.DEFAULT.
            bytes = Base64.decode(sbody, 0);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:sbody base64 decode error " + e);
            return null;
        }
        if (bytes != null && bytes.length >= 16) {
            // 前16字节为IV，其余为密文
            byte[] mIvKey = Arrays.copyOfRange(bytes, 0, 16);
            byte[] cryptData = Arrays.copyOfRange(bytes, 16, bytes.length);
            byte[] result = null;
            try {
                // AES in CBC mode with PKCS5 padding; the key bytes are those of pendingName in
                // the platform default charset.
                result = EncryptUtil.decryptAES(cryptData, appSecret.getBytes(), "AES/CBC/PKCS5Padding", mIvKey);
            } catch (Exception e) {
                SinkLog.i(TAG, "decodeAesData error:decryptAES error " + e);
                return null;
            }
            if (result == null) {
                SinkLog.i(TAG, "decodeAesData error:decryptAES empty");
                return null;
            } else {
                // Decoded with the platform charset, which is UTF-8 on Android.
                return new String(result);
            }
        } else {
            SinkLog.i(TAG, "decodeAesData error:decodeBytes is null or length less-than 16");
            return null;
        }
    }


    /**
     * 解密pass数据
     *
     * @param data 消息
     */
    final void handlePassMessage(String data) {
        // Reverses encodeXorData: XOR-decode first, then URL-decode, then read a JSON array whose
        // string items each go to PassParser.
        SinkLog.i(TAG, "processPassMsg");
        if (TextUtils.isEmpty(data)) {
            SinkLog.i(TAG, "processPassMsg error:data is empty");
            return;
        }
        String sdata = decodeXorData(data);
        try {
            // If the XOR step returns null, decode throws, the catch logs it, and the empty check
            // below returns.
            sdata = URLDecoder.decode(sdata, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (TextUtils.isEmpty(sdata)) {
            SinkLog.i(TAG, "processPassMsg error:decodeXORData is empty");
            return;
        }
        List<String> contentList = JsonMapper.fromJson(sdata, ArrayList.class);
        if (contentList == null || contentList.isEmpty()) {
            SinkLog.i(TAG, "processPassMsg contentList is empty");
            return;
        }
        PassParser passParser = PassParser.getInstance();
        for (String passData : contentList) {
            passParser.parse(passData);
        }
    }

    /**
     * URL-encodes first so the XOR step always works on ASCII text, then ciphers with pendingName.
     * Returns null when the encoding is not supported, which sendPass treats as a failure.
     */
    private String encodeXorData(String sdata) {
        String appSecret = SessionManager.getInstance().pendingName;
        if (appSecret == null || TextUtils.isEmpty(appSecret)) {
            SinkLog.i(TAG, "encodeXORData appsecret is empty");
        }
        String data = null;
        try {
            sdata = URLEncoder.encode(sdata, "utf-8");
            data = XorCipher.encode(sdata, appSecret);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        return data;
    }

    /**
     * The empty key is only logged; XorCipher.decode still runs with whatever pendingName holds.
     */
    private String decodeXorData(String sdata) {
        String appSecret = SessionManager.getInstance().pendingName;
        if (appSecret == null || TextUtils.isEmpty(appSecret)) {
            SinkLog.i(TAG, "decodeXORData appsecret is empty");
        }
        String data = XorCipher.decode(sdata, appSecret);
        return data;
    }

    /**
     * 缓存Url并通知上层
     *
     * @param urlBean URL对象
     */
    private void cacheUrlCast(NetCastUrlBean urlBean) {
        // Stores the sid-to-suid link as well, so a session that only pushed a URL can still
        // receive status messages.
        if (urlBean == null) {
            SinkLog.i(TAG, "processPushMsg urlBean is null");
            return;
        }
        sidToUid.put(urlBean.sid, urlBean.suid);
        urlBeans.put(urlBean.sid, urlBean);
        // No null check here: the caller reaches this only through parseUrlMessage, which has
        // already required a non-null listener.
        publicCastListener.onReceiveUrlCast(urlBean);
    }

    /**
     * The outer method is synchronized too, so the inner check runs under both the instance lock
     * and the class lock.
     */
    public static synchronized PublicCastClient getInstance() {
        if (instance == null) {
            synchronized (PublicCastClient.class) {
                if (instance == null) {
                    instance = new PublicCastClient(SinkUtils.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Without an IM URL it only asks for auth and returns. Without a token it retries auth but
     * still calls connect, which then sends an empty token.
     */
    public void reconnect() {
        if (TextUtils.isEmpty(CloudConfig.imUrl)) {
            SinkLog.w(TAG, "reconnect ignore " + this);
            AuthManager.getInstance().requestAuth();
            return;
        } else if (TextUtils.isEmpty(SessionManager.getInstance().serverAddress)) {
            SinkLog.w(TAG, "reconnect miss token");
            AuthManager.getInstance().onAuthRetry();
        }
        SinkLog.i(TAG, "reconnect");
        connect();
    }


    /**
     * isImSwitchOn also disconnects when IM is disabled, so calling connect then tears down any
     * open connection.
     */
    public void connect() {
        if (!isImSwitchOn()) {
            SinkLog.w(TAG, "connect,im switch disable");
            return;
        }
        if (TextUtils.isEmpty(CloudConfig.imUrl)) {
            SinkLog.w(TAG, "value is invalid");
            return;
        }
        SinkLog.i(TAG, "connect " + CloudConfig.imUrl + " " + this);
        SessionManager sessionManager = SessionManager.getInstance();
        IMConnectBean MSCMessage = new IMConnectBean();
        MSCMessage.imUrl = CloudConfig.imUrl;
        // uid, appid and token come from SessionManager's getUid, pendingUrl and serverAddress.
        MSCMessage.uid = "" + sessionManager.getUid();
        MSCMessage.appid = sessionManager.pendingUrl;
        MSCMessage.sdkVersion = 60045;
        MSCMessage.token = sessionManager.serverAddress;
        MSCMessage.capability = buildCapability();
        imEntrance.connect(MSCMessage);
        // The listeners are attached after connect is called; each call sets them again on the
        // same IMEntrance.
        imEntrance.setReceiveMessageListener(receiveMessageListener);
        imEntrance.setOnConnectListener(connectServerListener);
    }

    /**
     * Builds the JSON sent at connect and on updateCapability, so both carry the same current
     * values.
     */
    private String buildCapability() {
        CapbilityBean capbilityBean = new CapbilityBean();
        try {
            String bssid = NetworkUtil2.getBssid(context);
            if (!TextUtils.isEmpty(bssid)) {
                // The BSSID is URL-encoded; if reading or encoding fails, the field stays unset
                // and the exception is logged.
                capbilityBean.bssid = URLEncoder.encode(bssid, "utf-8");
            }
            SinkLog.w(TAG, "connect BSSID:" + capbilityBean.bssid + " / " + bssid);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        capbilityBean.name = SinkPreferences.getDeviceName();
        capbilityBean.localip = SessionManager.getInstance().getIpAddress(context);
        capbilityBean.localport = "" + SinkPreferences.getRemotePort();
        // The fe flags start from a fixed string: position 2 is forced to 0, position 3 is the SDK
        // switch, position 4 is playlist support. With both on, "11000100" becomes "11011100".
        StringBuilder fe = new StringBuilder("11000100");
        fe = fe.replace(2, 3, "0");
        if (isSdkSupported()) {
            fe = fe.replace(3, 4, "1");
        } else {
            fe = fe.replace(3, 4, "0");
        }
        fe = fe.replace(4, 5, Feature.isPlayListEnable() ? "1" : "0");
        capbilityBean.fe = fe.toString();
        SinkLog.i(TAG, "connect capbilityBean.fe：" + capbilityBean.fe);
        capbilityBean.ver = "1.3";
        if (FeatureSupport.isYoumiMirrorSupported()) {
            // pol is set to "4" only when youmi mirroring is supported; otherwise it keeps the
            // bean's default.
            capbilityBean.pol = "4";
            SinkLog.i(TAG, "connect support youme");
        }
        capbilityBean.dsn = DeviceCapability.getDsn();
        boolean enableBg = CapabilityUtil.isTunnelSupported();
        capbilityBean.tunnels = enableBg ? "3" : "0";
        capbilityBean.sdkVer = SinkUtils.getSdkVersion();
        return capbilityBean.toJson().toString();
    }

    private boolean isSdkSupported() {
        // Needs API 19 (KitKat) or later as well as the SDK switch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SwitchManager.getInstance().isSdkSwitchOn();
    }

    /**
     * Sends a new capability JSON on the existing connection without reconnecting.
     */
    public void updateCapability() {
        if (imEntrance == null) {
            SinkLog.w(TAG, "updateCapability ignore");
            return;
        }
        imEntrance.updateCapability(buildCapability());
    }

    /**
     * Only the user maps are cleared; cached URL beans and durations for session ids are kept.
     */
    public void disconnect() {
        SinkLog.i(TAG, "disconnect");
        imEntrance.disconnect();
        sidToUid.clear();
        uidToUser.clear();
    }

    /**
     * Returns the IM switch state, and as a side effect disconnects whenever it reads off.
     */
    public boolean isImSwitchOn() {
        if (!SwitchManager.getInstance().isImEnabled()) {
            disconnect();
            SinkLog.i(TAG, "cs 0 ");
            return false;
        } else {
            SinkLog.i(TAG, "cs 1 ");
            return true;
        }
    }

    /**
     * An empty or null suid returns null without a map lookup.
     */
    public NetCastUserBean getUserByUid(String suid) {
        return TextUtils.isEmpty(suid) ? null : uidToUser.get(suid);
    }

    /**
     * Two lookups: sid to suid, then suid to the user bean; null if either is missing.
     */
    public NetCastUserBean getUserBySid(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        return getUserByUid(sidToUid.get(sid));
    }

    /**
     * Returns a uri only for sessions cached by a set-playlist push; other sessions get null.
     */
    private String getUri(String sessionId) {
        if (sessionId != null) {
            NetCastUrlBean urlBean = urlBeans.get(sessionId);
            if (urlBean != null) {
                return urlBean.uri;
            }
        }
        return null;
    }

    /**
     * A null sid is ignored silently, and an unknown sid is logged and dropped; the target id is
     * derived from the suid.
     */
    public void sendMsg(String sid, int cmd, String json) {
        if (sid != null) {
            String suid = sidToUid.get(sid);
            if (TextUtils.isEmpty(suid)) {
                SinkLog.w(TAG, "sendMsg can not find cast user info");
                return;
            }
            imEntrance.sendSingleMsg(cmd, json, suid, DeviceIdUtil.getTargetId(suid));
        }
    }

    /**
     * Sends to a suid directly, so it works even before any session id is known.
     */
    public void sendMsgBySourceUid(String suid, int cmd, String json) {
        if (TextUtils.isEmpty(suid)) {
            SinkLog.w(TAG, "sendMsgBySourceUid,value is invalid");
            return;
        }
        imEntrance.sendSingleMsg(cmd, json, suid, DeviceIdUtil.getTargetId(suid));
    }

    public void sendStart(String sid) {
        SinkLog.i(TAG, "sendStart sessionID: " + sid);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sid;
        statusBean.st = "1";
        statusBean.uri = getUri(sid);
        OutParameters parameters = BusinessManager.getInstance().getOutParameters();
        if (parameters != null && TextUtils.equals(sid, parameters.sessionID)) {
            // dramaid is added only when the current output parameters belong to this same
            // session.
            statusBean.dramaid = parameters.getDramaId();
        }
        sendMsg(sid, CMD_STATUS_ALT, statusBean.toJson().toString());
        // A new start resets the progress cadence and lifts any pause, so the next progress call
        // is sent at once.
        periodCounter = 0;
        paused = false;
    }

    public void sendPause(String sid) {
        SinkLog.i(TAG, "sendPause,sessionID: " + sid);
        // The flag is set before sending, so progress stops even if this message is dropped for
        // lack of a known user.
        paused = true;
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sid;
        statusBean.st = "2";
        statusBean.uri = getUri(sid);
        sendMsg(sid, CMD_STATUS_ALT, statusBean.toJson().toString());
    }

    public void sendStop(String sid, String uri, String std) {
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sid;
        statusBean.st = "3";
        statusBean.std = std;
        // An explicit uri wins; otherwise the one cached for the session is used, which may be
        // null.
        if (TextUtils.isEmpty(uri)) {
            statusBean.uri = getUri(sid);
        } else {
            statusBean.uri = uri;
        }
        SinkLog.i(TAG, "sendStop sessionID: " + sid + " / " + statusBean.uri);
        sendMsg(sid, CMD_STATUS_ALT, statusBean.toJson().toString());
    }

    public void sendError(String sid) {
        SinkLog.i(TAG, "sendError,sessionID " + sid);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sid;
        statusBean.st = "4";
        statusBean.uri = getUri(sid);
        sendMsg(sid, CMD_STATUS_ALT, statusBean.toJson().toString());
    }

    /**
     * Returns false if the suid never connected, the XOR encoding gives nothing, or the sender is
     * missing; true means the message was handed to passSender.
     */
    public boolean sendPass(String suid, String json) {
        SinkLog.i(TAG, "sendPass");

        NetCastUserBean userBean = uidToUser.get(suid);
        if (userBean == null) {
            SinkLog.i(TAG, "sendPass sourceUid:" + suid + " can not find cast user info");
            return false;
        }
        String data = encodeXorData(json);
        if (TextUtils.isEmpty(data)) {
            SinkLog.i(TAG, "sendPass encrypt xor data is empty");
            return false;
        }
        if (passSender == null) {
            SinkLog.i(TAG, "sendPass NetCastPassSender is null");
            return false;
        }
        NetPassBean netPassBean = new NetPassBean();
        netPassBean.pc = data;
        passSender.send(suid, CMD_PASS, netPassBean.toJson().toString());
        return true;
    }

    /**
     * Duration is in milliseconds; sendProgress divides it by 1000.
     */
    public void setDuration(String sessionId, int duration) {
        SinkLog.i(TAG, "sendDuration");
        durations.put(sessionId, duration);
    }

    /**
     * Progress is in milliseconds and sent in whole seconds: 65432 gives period "65". Calls 0, 3,
     * 6 and so on after sendStart are sent, and the counter rises on every call that gets past the
     * pause and empty-session check.
     */
    public void sendProgress(String sessionId, int progress) {
        if (paused || TextUtils.isEmpty(sessionId)) {
            return;
        }
        // 每3次回调发送一次进度
        if (periodCounter % 3 == 0) {
            NetCastStatusBean statusBean = new NetCastStatusBean();
            statusBean.sid = sessionId;
            statusBean.st = "0";
            statusBean.period = "" + progress / 1000;
            if (durations.containsKey(sessionId)) {
                statusBean.duration = "" + durations.get(sessionId) / 1000;
            }
            statusBean.uri = getUri(sessionId);
            sendMsg(sessionId, CMD_STATUS_ALT, statusBean.toJson().toString());
        }
        periodCounter++;
    }

    public void sendConnectMessage(NetCastConnectBean netCastConnectBean) {
        if (netCastConnectBean == null) {
            SinkLog.w(TAG, "sendConnectMessage,value is invalid");
            return;
        }
        SinkLog.i(TAG, "sendConnectMessage status: "
                + netCastConnectBean.st + " statusDetail: " + netCastConnectBean.std + " cm:" + netCastConnectBean.cm);
        // Routed by sid, so it is dropped unless that session is already mapped to a suid.
        sendMsg(netCastConnectBean.sid, CMD_CONNECT_STATUS, netCastConnectBean.toJson().toString());
    }

    public void sendDeviceInfo(String suid) {
        // The single value of mirrorStatus is reported for every port field except remote_port,
        // which comes from preferences.
        int port = SessionManager.getInstance().mirrorStatus;
        DataBean dataBean = new DataBean();
        String hostname = DeviceCapability.getHostName(context);
        dataBean.ip = SessionManager.getInstance().getIpAddress(context);
        dataBean.port = "" + port;
        dataBean.raop_port = "" + port;
        dataBean.airplay_port = "" + port;
        dataBean.mirror_port = "" + port;
        dataBean.link_port = "" + port;
        dataBean.agent_port = "" + port;
        dataBean.remote_port = "" + SinkPreferences.getRemotePort();
        dataBean.mac = MacAddressUtil.getMac(context);
        dataBean.version = SinkUtils.getSdkVersion();
        // tmp is the current wall-clock time in milliseconds.
        dataBean.tmp = "" + System.currentTimeMillis();
        dataBean.hostname = hostname;
        dataBean.name = SinkPreferences.getDeviceName();
        dataBean.extendStr = "";
        dataBean.uid = SessionManager.getInstance().getUid();
        dataBean.hid = SessionManager.getInstance().getHid();
        dataBean.a = SessionManager.getInstance().pendingUrl;
        dataBean.pt = "2";
        dataBean.tunnels = CapabilityUtil.isTunnelSupported() ? "3" : "0";
        sendMsgBySourceUid(suid, CMD_DEVICE_INFO, dataBean.toJson().toString());
    }

    public void setPublicCastListener(NetCastCallback listener) {
        publicCastListener = listener;
    }



    public NetCastCallback getPublicCastListener() {
        return publicCastListener;
    }

    /**
     * Returns the live map itself, so changes made through it affect getUserByUid, sendPass and
     * disconnect.
     */
    public Map<String, NetCastUserBean> getUserMap() {
        return uidToUser;
    }
}
