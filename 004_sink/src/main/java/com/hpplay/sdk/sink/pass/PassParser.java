/*
 * Parses pass-through messages that arrive from a local cast session or as cast messages, routes
 * each one by its describe header to SDK-level or app-level handling, and answers or reports
 * errors through a PassSender. Each message is split into a describe part and a body part. The
 * describe part chooses the handler and the manifest type, and the body is decoded into the bean
 * for that type. Connect, player info, media, staff and service-info beans are cached in maps;
 * other code reads them through the getters and clears them with removePlayerData,
 * clearSourceBeans and clearAll. Outgoing messages are built with PassMessageBuilder and sent
 * through the sender or straight through the protocol Bridge, all from one lazily created
 * singleton that reset discards.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureManager;
import com.hpplay.sdk.sink.business.audio.AudioDevice;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.custom.CustomRequestHandler;
import com.hpplay.sdk.sink.feature.MicroBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonParser;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.bean.AudioSecretBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.BaseBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorActionBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.PassThroughMessage;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.remote.RemoteEventController;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.transceiver.bean.NotifyMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.PreloadCache;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 功能:透传解析与处理类
 */

public class PassParser {
    private final String TAG = "Parser";
    /**
     * The application context from SinkUtils, which lives as long as the process. It is used to
     * build outgoing describe beans and to initialise PreemptManager and PreloadCache.
     */
    private Context context;
    /**
     * Receives the beans parsed from manifest types 5 and 6. While it is null those messages are
     * still parsed and validated, but nothing is delivered.
     */
    private DanmakuListener listener;
    // key为cuid
    private Map<String, ConnectBean> connectBeans = new HashMap<>();
    // key为uri，唯一识别码
    private Map<String, PlayerInfoBean> playerInfoBeans = new HashMap<>();
    // key为uri，唯一识别码
    private Map<String, MediaBean> mediaBeans = new HashMap<>();
    /**
     * Filled by manifest type 7 and keyed by the source IP exactly as the caller passed it. Each
     * new staff message from the same IP replaces the earlier entry; sendMultiMirrorStateMessage
     * reads it with that same raw key.
     */
    private Map<String, StaffBean> staffBeans = new HashMap<>();
    /**
     * Holds the describe bean of the most recent accepted service-info message (type 8) from each
     * source IP. The multi-mirror state and device replies use it as their header.
     */
    private Map<String, DescribeBean> sourceBeans = new HashMap<>();
    /**
     * Holds service entries from every accepted type 8 message, keyed by each entry's own ip, so a
     * later message with the same ip overwrites the earlier entry. sendMultiMirrorDeviceMessage
     * copies pinCode and name from here.
     */
    private Map<String, ConferenceServiceInfo.ServiceInfo> serviceInfos = new HashMap<>();
    /**
     * Holds the last describe bean seen for each parse key (the passSessionId for local casts, the
     * cuid for cast messages). Both handlers write it before any validation, so getCuidBySessionId
     * works even for messages whose body fails to parse.
     */
    private Map<String, DescribeBean> passSessionBeans = new HashMap<>();
    /**
     * Holds the describe bean of the last manifest type 17 or 18 message that passed the feature
     * check. sendAudioSecretStopMessage replies against it. Nothing in this class clears it except
     * reset.
     */
    private DescribeBean currentBean;
    /**
     * Holds the touchEventType from the most recent reverse-control request whose body parsed. It
     * stays 0 until such a request arrives and keeps its last value afterwards.
     */
    private int touchEventType = 0;

    // key为cuid
    private Map<String, PassSessionBean> passSessions = new HashMap<>();
    /**
     * Created once in the constructor and shared by every send helper. Each helper still checks it
     * for null before use.
     */
    private PassSender sender;
    private static PassParser instance;

    /**
     * Private so that instances come only from getInstance. The one PassSender is built here with
     * the same application context.
     */
    private PassParser() {
        context = SinkUtils.getApplication();
        sender = new PassSender(context);
    }

    /**
     * Synchronised lazy creation, so concurrent first callers share one instance. After reset()
     * the next call builds a fresh parser with empty maps and a new sender.
     */
    public static synchronized PassParser getInstance() {
        if (instance == null) {
            instance = new PassParser();
        }
        return instance;
    }

    /**
     * Stores one session per key; a second call with the same key replaces the earlier bean. The
     * connect branch calls this with the sender's cuid as the key, which is also the key
     * getPassSession looks up.
     */
    public void addPassSession(String sessionId, PassSessionBean passSessionBean) {
        if (passSessionBean == null) {
            SinkLog.w(TAG, "connect invalid input");
            return;
        }
        passSessions.put(sessionId, passSessionBean);
    }

    /**
     * 当透传信息来自本地投屏时调用
     */
    public void parseLocalCast(PassThroughMessage passThroughMessage) {
        if (passThroughMessage == null) {
            SinkLog.w(TAG, "parseByLocalCast invalid input");
            return;
        }
        // Type 1 makes parseMessages key session state by passSessionId rather than by cuid. The
        // source IP is passed on for the service-info, staff and audio-device records.
        parseMessages(1, passThroughMessage.passSessionId, passThroughMessage.sourceIp, passThroughMessage.msg);
    }

    public void setListener(DanmakuListener listener) {
        // Replaces any earlier listener. Passing null stops danmaku delivery without affecting
        // parsing.
        this.listener = listener;
    }

    /**
     * 当收到投屏透传信息时调用，以cuid作为透传解析的唯一识别
     */
    public void parseCastMessage(String msg) {
        // Type 2 with an empty session ID makes the describe bean's cuid the parse key. Records
        // keyed by source IP get the empty string as their IP.
        parseMessages(2, "", "", msg);
    }

    private void parseMessages(int msgType, String passSessionId, String sourceIP, String msg) {
        // An empty message is only logged. Nothing is cached and no error reply is sent, because
        // no describe bean exists to reply to.
        if (TextUtils.isEmpty(msg)) {
            SinkLog.i(TAG, "parse invalid input");
            return;
        }
        // The wire format is a describe part and a body part, each prefixed with the marker and
        // joined by the separator. For example, "L[[[[[{d}]]]]]LL[[[[[{b}" splits into "L[[[[[{d}"
        // and "L[[[[[{b}". A message with only one part parses the describe bean and then stops,
        // so nothing is handled.
        String[] values = msg.split("]]]]]L");
        DescribeBean bean = null;
        String key = passSessionId;
        // The label lets a failure inside the switch end the whole loop; a plain break would only
        // leave the switch.
        OUT_LOOP:
        for (int index = 0; index < values.length; index++) {
            // Any empty part, or a part without the prefix, ends parsing. If this happens at index
            // 0, no describe bean exists and nothing is handled or answered.
            if (TextUtils.isEmpty(values[index]) || !values[index].startsWith("L[[[[[")) {
                SinkLog.w(TAG, "parse invalid msg at " + index);
                break;
            }
            switch (index) {
                case 0:
                    // parse describe bean
                    bean = JsonMapper.fromJson(values[index].substring("L[[[[[".length()), DescribeBean.class);
                    if (bean == null) {
                        SinkLog.w(TAG, "parse describeBean failed");
                        break OUT_LOOP;
                    }
                    if (TextUtils.isEmpty(bean.cuid)) {
                        SinkLog.w(TAG, "parse describeBean miss cuid");
                        break OUT_LOOP;
                    }
                    // 若来源消息类型是cast，则使用cuid作为透传解析的唯一识别
                    if (msgType == 2) {
                        key = bean.cuid;
                    }
                    // Only handlers 1 and 2 are routed. Any other value gets error code 5 sent
                    // back against the describe bean, and the body is never read.
                    if (bean.handler != 1 && bean.handler != 2) {
                        sendErrorMessage(bean, 5, "wrong handler");
                        break OUT_LOOP;
                    }
                    // Leaves only the switch, so the loop moves on to index 1 and handles the
                    // body.
                    break;
                case 1:
                    String body = values[index].substring("L[[[[[".length());
                    // The bean is always set here because index 0 must have succeeded for the loop
                    // to reach index 1. Handler 2 goes to the SDK dispatcher; handler 1 goes to
                    // the app dispatcher.
                    if (bean != null && bean.handler == 2) {
                        // for sdk
                        handleSDKMessage(msgType, key, sourceIP, bean, body);
                    } else {
                        // for app and lebo
                        handleAPPMessage(msgType, key, bean, body);
                    }
                    // Only the first body is handled. Any further separated parts in the same
                    // message are ignored.
                    break OUT_LOOP;
            }
        }
    }

    /**
     * Returns the raw text of one top-level field, using optString. For {"data":{"a":1}} and key
     * "data" it returns {"a":1}. A missing key gives an empty string, and null comes back only
     * when the body is not valid JSON.
     */
    private String parseJsonItem(String body, String key) {
        String value;
        try {
            value = new JSONObject(body).optString(key);
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJSONItem failed, key: " + key + " " + e);
            value = null;
        }
        return value;
    }

    // for sdk
    private void handleSDKMessage(int msgType, String key, String sourceIP, DescribeBean bean, String body) {
        // Dispatches on manifestType. A failing branch sets errorCode and errorMsg and breaks, so
        // that the check at the end sends exactly one error reply. Branches that return early, or
        // that break without setting a code, end with no reply at all.
        if (bean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(TAG, "handleSDKMessage invalid input");
            return;
        }
        // Recorded before the switch, so the latest describe bean for this key is kept even when
        // the body turns out to be invalid.
        passSessionBeans.put(key, bean);
        // -1 means no error. Only a positive code paired with a non-empty message triggers the
        // reply at the end.
        int errorCode = -1;
        String errorMsg = null;
        switch (bean.manifestType) {
            case -1:
                // The peer is reporting an error about a message sent from here. It is never
                // answered with another error.
                handleErrorMessage(bean, body);
                break;
            case 4:
                SinkLog.i(TAG, "handleSDKMessage parse receive connect");
                // A connect body that does not parse returns without an error reply. A parsed one
                // replaces any earlier connect bean for the same cuid.
                ConnectBean connectBean = JsonMapper.fromJson(body, ConnectBean.class);
                if (connectBean == null) {
                    return;
                }
                connectBeans.put(bean.cuid, connectBean);
                if (!TextUtils.isEmpty(connectBean.sm)) {
                    SinkLog.i(TAG, "handleSDKMessage connect sm: " + connectBean.sm);
                }
                // The session keeps the parse key, the message type and sm, and is stored under
                // the cuid. For a local cast this maps the cuid to the passSessionId it arrived
                // on.
                PassSessionBean passSessionBean = new PassSessionBean(key, msgType, connectBean.sm);
                addPassSession(bean.cuid, passSessionBean);
                // send connect message back
                sendConnectMessage(bean);
                // send decoder message back
                sendDecoderMessage(bean);
                // Each of the listed modes sends rotation 1 to every connecting sender. In any
                // other mode, rotation 2 is sent only when this cuid is in the saved full-mirror
                // device list.
                int mode = Preference.getInstanceFromApp().getMode();
                if (mode == 2 ||
                        mode == 3 ||
                        mode == 10 ||
                        mode == 1
                ) {
                    SinkLog.i(TAG, "connect rotate tv origin screen");
                    sendMirrorFixMessage(bean, 1);
                } else {
                    String[] fullScreens = SinkPreferences.getFullMirrorDevices();
                    // A null or empty list leaves the switch with no mirror fix message and no
                    // error.
                    if (fullScreens == null) {
                        break;
                    }
                    if (fullScreens.length == 0) {
                        break;
                    }
                    // The inner break leaves only the for loop, so at most one rotation 2 message
                    // is sent even if the cuid appears more than once.
                    for (String fullScreen : fullScreens) {
                        if (TextUtils.equals(fullScreen, bean.cuid)) {
                            sendMirrorFixMessage(bean, 2);
                            break;
                        }
                    }
                }
                break;
            case 2:
                SinkLog.i(TAG, "parse media asset,body: " + body);
                // A media body that does not parse is answered with code 2. A media bean without a
                // uri is answered with code 3, because uri is the cache key.
                MediaBean mediaBean = JsonMapper.fromJson(body, MediaBean.class);
                if (mediaBean == null) {
                    errorCode = 2;
                    errorMsg = "parse media asset failed";
                    SinkLog.w(TAG, "handleSDKMessage parse media asset failed");
                    break;
                }
                if (TextUtils.isEmpty(mediaBean.uri)) {
                    errorCode = 3;
                    errorMsg = "parse media asset miss uri";
                    SinkLog.w(TAG, "handleSDKMessage parse media asset miss uri");
                    break;
                }
                // Decodes the URL-encoded text fields in order. URLDecoder also turns "+" into a
                // space, so "a+b%21" becomes "a b!". If one field throws, the later fields stay
                // encoded, but the bean is still cached below.
                try {
                    if (!TextUtils.isEmpty(mediaBean.name)) {
                        mediaBean.name = URLDecoder.decode(mediaBean.name, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.actor)) {
                        mediaBean.actor = URLDecoder.decode(mediaBean.actor, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.director)) {
                        mediaBean.director = URLDecoder.decode(mediaBean.director, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.albumArtURI)) {
                        mediaBean.albumArtURI = URLDecoder.decode(mediaBean.albumArtURI, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.metaData)) {
                        mediaBean.metaData = URLDecoder.decode(mediaBean.metaData, "utf-8");
                        SinkLog.i(TAG, "parse media asset,metaData:  " + mediaBean.metaData);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "parse media asset,exception " + e);
                }
                // Replaces any earlier asset for the same uri. The notification comes after the
                // put, so code reacting to it can already read the asset through getMediaBean.
                mediaBeans.put(mediaBean.uri, mediaBean);
                SinkLog.i(TAG, "parse media asset,add media uri: " + mediaBean.uri);
                BusinessManager.getInstance().notifyMediaAssetUpdated();
                break;
            case 1:
                // Player info follows the same rules as media: code 2 when the body does not parse
                // and code 3 when uri is missing. No URL decoding is done here.
                PlayerInfoBean playerBean = JsonMapper.fromJson(body, PlayerInfoBean.class);
                if (playerBean == null) {
                    errorCode = 2;
                    errorMsg = "parse player info failed";
                    SinkLog.w(TAG, "handleSDKMessage parse player info failed");
                    break;
                }
                if (TextUtils.isEmpty(playerBean.uri)) {
                    errorCode = 3;
                    errorMsg = "parse player info miss uri";
                    SinkLog.w(TAG, "handleSDKMessage parse player info miss uri");
                    break;
                }
                // The header is kept as raw JSON text taken from the body, replacing whatever the
                // mapper put there. getPlayerHeader and getHeaderCuid read this text later.
                playerBean.header = parseJsonItem(body, "header");
                SinkLog.i(TAG, "parse player info header:" + playerBean.header);
                playerInfoBeans.put(playerBean.uri, playerBean);
                break;
            case 8:
                ConferenceServiceInfo conferenceServiceInfo = JsonMapper.fromJson(body, ConferenceServiceInfo.class);

                // A missing bean or an empty service list is answered with code 2, and the service
                // caches stay untouched.
                if (conferenceServiceInfo == null || conferenceServiceInfo.serviceInfos == null || conferenceServiceInfo.serviceInfos.isEmpty()) {
                    errorCode = 2;
                    errorMsg = "parse pin detail info failed";
                    break;
                }

                int msgInfoType = conferenceServiceInfo.msgType;

                //msgType=1&msgType=2&msgType=3都是有效msg type
                if (1 == msgInfoType || 2 == msgInfoType || 3 == msgInfoType) {
                    // Each service entry is cached under its own ip, so later messages listing the
                    // same ip overwrite it.
                    for (ConferenceServiceInfo.ServiceInfo serviceInfo : conferenceServiceInfo.serviceInfos) {
                        serviceInfos.put(serviceInfo.ip, serviceInfo);
                    }

                    // The describe bean is cached per source before the request is handed on.
                    // Replies built later from sourceBeans and serviceInfos can then find this
                    // message's header.
                    sourceBeans.put(sourceIP, bean);

                    CustomRequestHandler.getInstance().handleServiceInfo(sourceIP, conferenceServiceInfo);
                } else {
                    errorCode = 2;
                    // Any msgType outside 1 to 3 is answered with code 2, and its services are not
                    // cached.
                    errorMsg = "parse pin detail info failed:unSupport msgType:" + msgInfoType;
                }
                break;
            case 10:
                SinkLog.i(TAG, "handleSDKMessage pass conference multi mirror device info");
                // The body is not parsed here; only the requesting source IP is passed on for the
                // device query.
                CustomRequestHandler.getInstance().handleMultiMirrorDeviceQuery(sourceIP);
                break;
            case 7:
                // A staff body that does not parse is answered with code 2.
                StaffBean staffBean = JsonMapper.fromJson(body, StaffBean.class);
                if (staffBean == null) {
                    errorCode = 2;
                    errorMsg = "parse staff info failed";
                    break;
                }
                // The receive time and the identity fields are taken from the describe bean and
                // the transport, overwriting any values the body carried.
                staffBean.timestamp = System.currentTimeMillis();
                staffBean.cuid = bean.cuid;
                staffBean.sessionID = bean.sessionID;
                staffBean.sourceIp = sourceIP;
                SinkLog.i(TAG, "STAFF sourceIp:" + sourceIP);
                // Replaces the earlier staff record from the same IP.
                staffBeans.put(sourceIP, staffBean);
                break;
            case 12:
                // A body that fails to parse, or a rate of zero or below, is answered with code 2
                // and no rate change.
                MimeRateBean mLater = JsonParser.fromJson(body, MimeRateBean.class);
                if (mLater == null || mLater.rate <= 0) {
                    errorCode = 2;
                    errorMsg = "parse rate info failed";
                    break;
                }
                // The peer always gets a rate reply. Its status is true only when a player control
                // exists and setRate returns 0; otherwise it is false, and no error message is
                // sent.
                PlayerActiveControl playerActiveControl = PlayerActiveControl.getInstance();
                if (playerActiveControl == null) {
                    sendRateReplayMessage(bean, mLater, false);
                } else {
                    int result = playerActiveControl.setRate(mLater.rate);
                    if (result == 0) {
                        sendRateReplayMessage(bean, mLater, true);
                    } else {
                        sendRateReplayMessage(bean, mLater, false);
                    }
                }
                break;
            case 15:
                SinkLog.w(TAG, "handleSDKMessage player rate query");
                // The query body is not parsed; the reply is built from the describe bean alone.
                sendRateQueryReplyMessage(bean);
                break;
            case 17:
                // Both audio messages are refused with code 1 unless FeatureSupport reports an
                // extra feature as enabled.
                if (!FeatureSupport.isAnyExtraFeatureEnabled()) {
                    errorMsg = "Nonsupport message";
                    errorCode = 1;
                    break;
                }
                // Set before the body is validated, so a later stop notice targets this session
                // even if this request fails.
                currentBean = bean;
                AudioSecretBean audioSecretBean = AudioSecretBean.formJson(body);
                // Only action 0 (remove) and action 1 (add) are accepted; anything else is
                // answered with code 2.
                if (audioSecretBean == null || (audioSecretBean.action != 0 && audioSecretBean.action != 1)) {
                    errorCode = 2;
                    errorMsg = "parse audio secret info failed";
                    break;
                }
                AudioCapture audioCapture = AudioCaptureManager.getInstance().getAudioCapture();
                // A removal needs no port. When no capture exists, nothing is done and no error is
                // sent.
                if (audioSecretBean.action == 0) {
                    if (audioCapture != null) {
                        audioCapture.removeDevice(bean.cuid, context);
                    }
                    break;
                }
                // An add must carry a positive port, or it is answered with code 2.
                if (audioSecretBean.port <= 0) {
                    errorCode = 2;
                    errorMsg = "parse audio secret info failed";
                    break;
                }
                AudioDevice audioDevice = new AudioDevice();
                audioDevice.cuid = bean.cuid;
                audioDevice.sourceIp = sourceIP;
                audioDevice.port = audioSecretBean.port;
                // The device is registered and the audio server is started only when a capture
                // exists. Without one the request is dropped with no reply.
                if (audioCapture != null) {
                    audioCapture.addDevice(audioDevice);
                    audioCapture.createAudioServer();
                }
                break;
            case 18:
                if (!FeatureSupport.isAnyExtraFeatureEnabled()) {
                    errorMsg = "Nonsupport message";
                    errorCode = 1;
                    break;
                }
                // Status requests are answered directly through the bridge, using the same
                // describe bean just kept as currentBean.
                currentBean = bean;
                sendAudioSecretStatusMessage(bean);
                break;
            case 20:
                // Type 20 is always answered as unsupported, with code 1.
                errorMsg = "Nonsupport message";
                errorCode = 1;
                break;
            case 21:
                DataReportBean dataReportBean = DataReportBean.formJson(body);
                // A report is accepted when at least one of euqid and eid is non-empty. A missing
                // bean, or one with both empty, is answered with code 2.
                if (dataReportBean == null || (TextUtils.isEmpty(dataReportBean.euqid) && TextUtils.isEmpty(dataReportBean.eid))) {
                    errorCode = 2;
                    errorMsg = "parse data report info failed";
                    SinkLog.i(TAG, "parse data report info failed");
                    break;
                }
                UploadLogBean uploadLogBean = new UploadLogBean();
                uploadLogBean.euqid = dataReportBean.euqid;
                uploadLogBean.errorId = dataReportBean.eid;
                // Reports from a peer are marked isDrive false, and the peer's et value is passed
                // as the error code.
                uploadLogBean.isDrive = false;
                uploadLogBean.errorCode = dataReportBean.et;
                BPIFileUtil.processUploadLogMsg(uploadLogBean);
                break;
            case 22:
                // The body only needs to parse as a BaseBean. The reply itself is built from the
                // describe bean.
                BaseBean baseBean = BaseBean.formJson(body);
                if (baseBean == null) {
                    errorCode = 2;
                    errorMsg = "parse enterprise right query failed";
                    SinkLog.i(TAG, "parse enterprise right query failed");
                    break;
                }
                sendEnterpriseRightQueryReplyMessage(bean);
                break;
            case 100:
                // do nothing
                SinkLog.i(TAG, "handleSDKMessage sdk pass lebo msg ignore");
                break;
            case 10000:
                // do nothing
                SinkLog.w(TAG, "handleSDKMessage parse pass msg ignore");
                break;
            case 26:
                // Without a player control the mirror control request is ignored, with no error
                // reply.
                if (PlayerActiveControl.getInstance() == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse mirror control nonsupport playerActiveControl is null");
                    break;
                }
                MirrorControlBean mirrorControlBean = MirrorControlBean.formJson(body);
                if (mirrorControlBean == null) {
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed";
                    SinkLog.i(TAG, "parse  mirror control action failed");
                    break;
                }
                // Action 0 pauses playback, and any other value starts it; for example, action 2
                // also calls start.
                if (mirrorControlBean.action == 0) {
                    PlayerActiveControl.getInstance().pause();
                } else {
                    PlayerActiveControl.getInstance().start();
                }
                break;
            case 5:
                SinkLog.i(TAG, "handleSDKMessage parse pass danmakuPropertyBean property");
                // Danmaku property and danmaku bodies are answered with code 2 when they do not
                // parse. Parsed ones are delivered only if a listener is set.
                DanmakuPropertyBean properties = JsonMapper.fromJson(body, DanmakuPropertyBean.class);
                if (properties == null) {
                    errorCode = 2;
                    errorMsg = "parse danmakuPropertyBean info failed";
                    SinkLog.w(TAG, "handleSDKMessage parse danmakuPropertyBean info failed");
                    break;
                }
                if (listener != null) {
                    listener.onDamakuPropertyReceive(properties);
                }
                break;
            case 6:
                SinkLog.i(TAG, "handleSDKMessage parse pass danmaku");
                DanmakuBean danmaku = JsonMapper.fromJson(body, DanmakuBean.class);
                if (danmaku == null) {
                    errorCode = 2;
                    errorMsg = "parse danmaku info failed";
                    SinkLog.w(TAG, "handleSDKMessage parse danmaku info failed");
                    break;
                }
                if (listener != null) {
                    listener.onDanmakuReceive(danmaku);
                }
                break;
            case 11:
                // While reverse control is disabled, both reverse-control types are ignored
                // without any reply.
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                // touchEventType changes only when the body parses, but the start request runs
                // either way. The callback is given this parser and the describe bean.
                ReverseControlBean reverseControlBean = ReverseControlBean.fromJson(body);
                SinkLog.w(TAG, "handleSDKMessage MANIFEST_REVERSECONTROL: " + reverseControlBean);
                if (reverseControlBean != null) {
                    touchEventType = reverseControlBean.touchEventType;
                }
                ReverseControlManager.getInstance().start(new StartResultCallback(this, bean));
                // Cast messages also register the sender's cuid as a reverse-control receiver
                // here; local-cast requests are not registered in this branch.
                if (msgType == 2) {
                    ReverseControlManager.getInstance().registerReceiver(bean.cuid);
                }
                break;
            case 33:
                // The three micro types return without a reply when no micro callback is
                // registered.
                if (SessionManager.getInstance().microCallback == null) {
                    return;
                }
                MicroBean bean1 = MicroBean.formJson(body);
                // passSession carries the parse key, so the callback knows which session the
                // request came from.
                bean1.passSession = key;
                SessionManager.getInstance().microCallback.onStartMicro(bean1);
                break;
            case 34:
                if (SessionManager.getInstance().microCallback == null) {
                    return;
                }
                try {
                    MicroBean contentBean = MicroBean.formJson(body);
                    // The text is read separately from the raw JSON, and a missing "content" field
                    // gives an empty string. A body that is not JSON is caught and logged, with no
                    // delivery and no reply.
                    JSONObject jsonObject = new JSONObject(body);
                    contentBean.msg = jsonObject.optString("content");
                    contentBean.passSession = key;
                    SessionManager.getInstance().microCallback.onReceiveMicroMessage(contentBean);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 35:
                if (SessionManager.getInstance().microCallback == null) {
                    return;
                }
                MicroBean stopMicroBean = MicroBean.formJson(body);
                stopMicroBean.passSession = key;
                SessionManager.getInstance().microCallback.onStopMicro(stopMicroBean);
                break;
            case 36:
                boolean enable = false;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // enable is false when the field is absent. A body that is not JSON returns
                    // early, so the setting stays unchanged and no reply is sent.
                    enable = jsonObject.optBoolean("enable", false);
                    PreemptManager.getInstance(context).setEnable(enable);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    return;
                }
                break;
            case 24:
                // The float mirror body is only validated: code 2 when it fails to parse, and no
                // further action when it parses.
                FloatMirrorBean floatMirrorBean = FloatMirrorBean.formJson(body);
                if (floatMirrorBean == null) {
                    errorCode = 2;
                    errorMsg = "parse float mirror failed";
                    SinkLog.i(TAG, "parse float mirror failed");
                    break;
                }
                break;
            case 25:
                FloatMirrorActionBean floatMirrorActionBean = FloatMirrorActionBean.formJson(body);
                if (floatMirrorActionBean == null) {
                    errorCode = 2;
                    errorMsg = "parse float mirror action failed";
                    SinkLog.i(TAG, "parse float mirror action failed");
                    break;
                }
                // Action 0 exits the float mirror and action 1 enters it; any other value is
                // ignored without a reply.
                switch (floatMirrorActionBean.action) {
                    case 0:
                        BusinessManager.getInstance().exitFloatMirror();
                        break;
                    case 1:
                        BusinessManager.getInstance().enterFloatMirror();
                        break;
                }
                break;
            case 30:
                ShortVideoListBean shortVideoListBean = ShortVideoListBean.formJson(body);
                // A missing bean or list breaks with no reply, and an empty list returns.
                // Otherwise the cache is initialised before the preload starts from the given
                // index.
                if (shortVideoListBean != null && shortVideoListBean.videoList != null) {
                    if (shortVideoListBean.videoList.size() <= 0) {
                        return;
                    }
                    PreloadCache.getInstance().init(context);
                    PreloadCache.getInstance().preload(shortVideoListBean.videoList, shortVideoListBean.index);
                }
                break;
            case 28:
                // Without a remote event controller the request is answered with code 2.
                if (RemoteEventController.getInstance() == null || TextUtils.isEmpty(body)) {
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                    SinkLog.i(TAG, "handleSDKMessage ignore,invalid input");
                    break;
                }
                // regist stays 0 when the body lacks the field or is not JSON. Only the value 1
                // registers the cuid; for example, 2 unregisters it.
                int regist = 0;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    regist = jsonObject.optInt("regist");
                } catch (Exception e) {
                    SinkLog.w("FloatMirrorBean", e);
                }
                SinkLog.i(TAG, "handleSDKMessage regist:" + regist);
                if (regist == 1) {
                    RemoteEventController.getInstance().registerEventReceiver(bean.cuid);
                } else {
                    RemoteEventController.getInstance().unRegisterEventReceiver(bean.cuid);
                }
                break;
            case 31:
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                SinkLog.i(TAG, "handleSDKMessage RCEvent body:" + body);
                // Same pattern as type 28, but the registration goes to the reverse-control
                // manager, and only while the feature is enabled.
                if (ReverseControlManager.getInstance() == null || TextUtils.isEmpty(body)) {
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                    SinkLog.i(TAG, "handleSDKMessage ignore,invalid input");
                    break;
                }
                int regist2 = 0;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    regist2 = jsonObject.optInt("regist");//非1都视为0处理
                } catch (Exception e) {
                    SinkLog.w("FloatMirrorBean", e);
                }
                SinkLog.i(TAG, "handleSDKMessage RCEvent regist:" + regist2);
                if (regist2 == 1) {
                    ReverseControlManager.getInstance().registerReceiver(bean.cuid);
                } else {
                    ReverseControlManager.getInstance().unregisterReceiver(bean.cuid);
                }
                break;
            case 38:
                // Returns without a reply when no listener is registered or when the body does not
                // parse.
                if (SessionManager.getInstance().notifyMirrorListener == null) {
                    return;
                }
                NotifyMirrorBean notifyMirrorBean = NotifyMirrorBean.formJSON(body);
                if (notifyMirrorBean == null) {
                    return;
                }
                SessionManager.getInstance().notifyMirrorListener.onNotifyMirror(notifyMirrorBean);
                break;
            default:
                // Unknown manifest types are answered with code 1.
                SinkLog.w(TAG, "handleSDKMessage parse nonsupport msg type: " + bean.manifestType);
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        // The single error reply for every failing branch above. It is answered against the
        // describe bean of the message that failed.
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(bean, errorCode, errorMsg);
        }
    }

    // for app and lebo
    private void handleAPPMessage(int msgType, String key, DescribeBean bean, String body) {
        // The app dispatcher handles only error notices, type 100 and type 10000; every other type
        // is answered with code 1.
        if (bean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(TAG, "handleAPPMessage invalid input");
            return;
        }
        // Same record as on the SDK path, so getCuidBySessionId also covers app messages.
        passSessionBeans.put(key, bean);
        SessionManager sessionManager = SessionManager.getInstance();
        int errorCode = -1;
        String errorMsg = null;
        switch (bean.manifestType) {
            case -1:
                handleErrorMessage(bean, body);
                break;
            case 100:
                PassLeboBean passLeboBean = JsonMapper.fromJson(body, PassLeboBean.class);
                // A body that does not parse is answered with code 2. A body that is not JSON, so
                // that data cannot be read, is answered with code 3.
                if (passLeboBean == null) {
                    SinkLog.w(TAG, "handleAPPMessage, parse pass lebo failed");
                    errorCode = 2;
                    errorMsg = "parse pass lebo failed";
                    break;
                }
                passLeboBean.data = parseJsonItem(body, "data");
                if (passLeboBean.data == null) {
                    SinkLog.w(TAG, "handleAPPMessage, parse pass lebo invalid data");
                    errorCode = 3;
                    errorMsg = "parse pass lebo invalid data";
                    break;
                }
                // Delivered only when ConfigControl.isLeboApk is set; otherwise the message is
                // answered with code 1. A missing passCallback means the message is neither
                // delivered nor answered.
                if (ConfigControl.isLeboApk) {
                    SinkLog.w(TAG, "handleAPPMessage parse pass msg to lebo, callback " + sessionManager.passCallback);
                    if (sessionManager.passCallback != null) {
                        PassBean passBean = new PassBean();
                        // The callback receives the raw data text, the parse key as the session
                        // ID, and the describe id, so it can tie any answer to this message.
                        passBean.msg = passLeboBean.data.toString();
                        passBean.passSessionID = key;
                        passBean.msgID = bean.id;
                        sessionManager.passCallback.onReceivePassMessage(passBean);
                    }
                } else {
                    SinkLog.i(TAG, "handleAPPMessage parse receiver is not lebo app");
                    errorCode = 1;
                    errorMsg = "receiver is not lebo app";
                }
                break;
            case 10000:
                PassThirdBean passThirdBean = JsonMapper.fromJson(body, PassThirdBean.class);
                if (passThirdBean == null) {
                    SinkLog.w(TAG, "handleAPPMessage parse pass failed");
                    errorCode = 2;
                    errorMsg = "parse pass failed";
                    break;
                }
                passThirdBean.data = parseJsonItem(body, "data");
                if (passThirdBean.data == null) {
                    SinkLog.w(TAG, "handleAPPMessage parse pass invalid data");
                    errorCode = 3;
                    errorMsg = "parse pass invalid data";
                    break;
                }
                // The sender's appID must equal sessionManager.pendingUrl, or the message is
                // answered with code 4. TextUtils.equals treats two nulls as equal, so a null
                // appID passes while pendingUrl is null.
                if (!TextUtils.equals(sessionManager.pendingUrl, passThirdBean.appID)) {
                    SinkLog.w(TAG, "handleAPPMessage parse pass unequal appID");
                    errorCode = 4;
                    errorMsg = "wrong appID";
                    break;
                }
                SinkLog.w(TAG, "handleAPPMessage parse pass msg to app, callback " + sessionManager.passCallback);
                if (sessionManager.passCallback != null) {
                    PassBean passBean = new PassBean();
                    passBean.msg = passThirdBean.data.toString();
                    passBean.passSessionID = key;
                    passBean.msgID = bean.id;
                    // Unlike type 100, this delivery also tells the callback which app sent the
                    // data and which handler value the describe bean carried.
                    passBean.in = new PassBean.In();
                    passBean.in.sourceAppID = passThirdBean.appID;
                    passBean.in.handler = bean.handler;
                    sessionManager.passCallback.onReceivePassMessage(passBean);
                }
                break;
            default:
                SinkLog.w(TAG, "handleAPPMessage parse nonsupport msg type: " + bean.manifestType);
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(bean, errorCode, errorMsg);
        }
    }

    /**
     * Only peer error code 4 reaches the pass callback, tagged with the describe id of the error
     * notice. Other codes, and notices that fail to parse, are only logged.
     */
    private void handleErrorMessage(DescribeBean bean, String body) {
        SessionManager sessionManager = SessionManager.getInstance();
        ErrorBean errorBean = JsonMapper.fromJson(body, ErrorBean.class);
        if (errorBean != null) {
            SinkLog.w(TAG, "handleErrorMessage parse receive error msg code: " + errorBean.errorCode +
                    " error:" + errorBean.error);
            if (errorBean.errorCode == 4) {
                if (sessionManager.passCallback != null) {
                    PassErrorBean passErrorBean = new PassErrorBean();
                    passErrorBean.msgID = bean.id;
                    passErrorBean.errorCode = errorBean.errorCode;
                    passErrorBean.errorMsg = errorBean.error;
                    sessionManager.passCallback.onError(passErrorBean);
                }
            }
        } else {
            SinkLog.w(TAG, "handleErrorMessage parse error msg failed ");
        }
    }

    /**
     * The send helpers below share one pattern: check the sender, log and return if it is null,
     * and otherwise pass the describe bean through unchanged.
     */
    private void sendErrorMessage(DescribeBean describeBean, int code, String msg) {
        if (sender == null) {
            SinkLog.w(TAG, "sendErrorMessage invalid sender");
            return;
        }
        sender.sendErrorMessage(describeBean, code, msg);
    }

    private void sendConnectMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendConnectMessage invalid sender");
            return;
        }
        sender.sendConnectMessage(describeBean);
    }

    /**
     * Uses the staff record and the describe bean cached by earlier type 7 and type 8 messages
     * from the same IP. Either may be null if that message never arrived, and both are passed on
     * as they are.
     */
    public void sendMultiMirrorStateMessage(String sourceIP, ConferenceMultiMirrorStateBean bean, int msgType) {
        if (sender == null) {
            SinkLog.w(TAG, "sendMultiMirrorStateMessage invalid sender");
            return;
        }
        StaffBean staffBean = staffBeans.get(sourceIP);
        DescribeBean sourceBean = getSourceBean(sourceIP);
        sender.sendMultiMirrorStateMessage(msgType, sourceBean, bean, staffBean);
    }

    public void sendMultiMirrorDeviceMessage(String sourceIp, ConferenceMultiMirrorDeviceBean bean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage invalid sender");
            return;
        }
        // Fills in pinCode and name on each device item from the service entry with the same ip.
        // Items with no matching service keep their own values, and the bean is changed in place
        // before sending.
        for (ConferenceMultiMirrorDeviceBean.ConferenceMultiMirrorDeviceItem item : bean.data) {
            ConferenceServiceInfo.ServiceInfo serviceInfo = serviceInfos.get(item.ip);
            if (serviceInfo != null && !TextUtils.isEmpty(item.ip)
                    && !TextUtils.isEmpty(serviceInfo.ip) && TextUtils.equals(item.ip, serviceInfo.ip)) {
                item.pinCode = serviceInfo.pinCode;
                item.name = serviceInfo.name;
            }
        }
        // The reply is addressed using the describe bean of the service-info message last received
        // from this source.
        DescribeBean sourceBean = getSourceBean(sourceIp);
        sender.sendMultiMirrorDeviceMessage(sourceBean, bean);
    }

    private void sendDecoderMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendDecoderMessage invalid sender");
            return;
        }
        sender.sendDecoderMessage(describeBean);
    }

    /**
     * Builds a new describe bean of type 13 for the given session and addresses it to the source's
     * uid. A source with an empty uid gets nothing.
     */
    public void sendMirrorFixMessage(Context context, OutParameters outParameters, int rotation) {
        if (TextUtils.isEmpty(outParameters.sourceUid)) {
            SinkLog.w(TAG, "sendMirrorFixMessage ignore, invalid cuid");
            return;
        }
        DescribeBean bean = PassMessageBuilder.createDescribeBean(context, outParameters.sessionID,
                13,
                1,
                2);
        bean.cuid = outParameters.sourceUid;
        sendMirrorFixMessage(bean, rotation);
    }

    private void sendMirrorFixMessage(DescribeBean describeBean, int rotation) {
        if (sender == null) {
            SinkLog.w(TAG, "sendMirrorFixMessage invalid sender");
            return;
        }
        sender.sendMirrorFixMessage(describeBean, rotation);
    }

    /**
     * Sends the upload-log message to every known device. Local device IDs are sent first, then
     * public-cast users not already reached, and sendedcuids prevents duplicates. For example,
     * devices {A,B} and users {B,C} send to A, B and C once each.
     */
    public void sendUploadLogMessages(UploadLogBean uploadLogBean) {
        ArrayList<String> sendedcuids = new ArrayList<>();
        if (SessionManager.getInstance().devicesById != null
                && SessionManager.getInstance().devicesById.size() > 0) {
            Set<String> cuids = SessionManager.getInstance().devicesById.keySet();
            for (String deviceId : cuids) {
                if (!TextUtils.isEmpty(deviceId)) {
                    sendUploadLogMessage(context, deviceId, "", uploadLogBean);
                    sendedcuids.add(deviceId);
                }
            }
        }
        Map<String, NetCastUserBean> mirrors = PublicCastClient.getInstance().getUserMap();
        if (mirrors != null && mirrors.size() > 0) {
            Set<String> cuids = mirrors.keySet();
            for (String cuid : cuids) {
                if (!TextUtils.isEmpty(cuid)) {
                    if (!sendedcuids.contains(cuid)) {
                        sendUploadLogMessage(context, cuid, "", uploadLogBean);
                        sendedcuids.add(cuid);
                    }
                }
            }
        }
    }

    /**
     * Each message gets a fresh type 21 describe bean with an empty session ID, addressed by cuid
     * alone.
     */
    private void sendUploadLogMessage(Context context, String cuid, String sessionId, UploadLogBean uploadLogBean) {
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(TAG, "sendUploadLogMessage ignore, invalid cuid");
            return;
        }
        DescribeBean bean = PassMessageBuilder.createDescribeBean(context, sessionId,
                21,
                1,
                2);
        bean.cuid = cuid;
        sendUploadLogMessage(bean, uploadLogBean);
    }

    private void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean uploadLogBean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendUploadLogMessage invalid sender");
            return;
        }
        sender.sendUploadLogMessage(describeBean, uploadLogBean);
    }

    private void sendRateReplayMessage(DescribeBean describeBean, MimeRateBean mLater, boolean status) {
        if (sender == null) {
            SinkLog.w(TAG, "sendRateReplayMessage invalid sender");
            return;
        }
        sender.sendRateReplyMessage(describeBean, mLater, status);
    }

    private void sendRateQueryReplyMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendRateQueryReplyMessage invalid sender");
            return;
        }
        sender.sendRateQueryReplyMessage(describeBean);
    }

    private void sendEnterpriseRightQueryReplyMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(TAG, "sendEnterpriseRightQueryReplyMessage invalid sender");
            return;
        }
        sender.sendEnterpriseRightUpdateMessage(describeBean);
    }

    /**
     * The same two-source broadcast as sendUploadLogMessages, applied to a rate update, with each
     * cuid reached once.
     */
    public void sendRateUpdateMessages(float rate) {
        ArrayList<String> sendedcuids = new ArrayList<>();
        if (SessionManager.getInstance().devicesById != null
                && SessionManager.getInstance().devicesById.size() > 0) {
            Set<String> cuids = SessionManager.getInstance().devicesById.keySet();
            for (String deviceId : cuids) {
                if (!TextUtils.isEmpty(deviceId)) {
                    sendRateUpdateMessage(context, deviceId, "", rate);
                    sendedcuids.add(deviceId);
                }
            }
        }
        Map<String, NetCastUserBean> mirrors = PublicCastClient.getInstance().getUserMap();
        if (mirrors != null && mirrors.size() > 0) {
            Set<String> cuids = mirrors.keySet();
            for (String cuid : cuids) {
                if (!TextUtils.isEmpty(cuid)) {
                    if (!sendedcuids.contains(cuid)) {
                        sendRateUpdateMessage(context, cuid, "", rate);
                        sendedcuids.add(cuid);
                    }
                }
            }
        }
    }

    /**
     * Each update gets a fresh type 37 describe bean with an empty session ID, addressed to one
     * cuid.
     */
    private void sendRateUpdateMessage(Context context, String cuid, String sessionId, float rate) {
        if (sender == null) {
            SinkLog.w(TAG, "sendRateUpdateMessage ignore, invalid sender");
            return;
        }
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(TAG, "sendRateUpdateMessage ignore, invalid cuid");
            return;
        }
        DescribeBean sourceBean = PassMessageBuilder.createDescribeBean(context, sessionId,
                37,
                1,
                2);
        sourceBean.cuid = cuid;
        sender.sendRateMessage(sourceBean, rate);
    }

    /**
     * Reports whether audio secret is open (status 1) or closed (status 0), with the capture's
     * maximum and current device counts. It goes straight through the bridge as type 18, and the
     * send result is only logged.
     */
    private void sendAudioSecretStatusMessage(DescribeBean bean) {
        AudioCapture capture = AudioCaptureManager.getInstance().getAudioCapture();
        if (capture == null) {
            SinkLog.w(TAG, "sendAudioSecretStatusMessage ignore");
            return;
        }
        Bridge bridge = ProtocolManager.getInstance().bridge;
        AudioSecretStatusBean statusBean = new AudioSecretStatusBean();
        if (capture.isAudioSecretOpen()) {
            statusBean.status = 1;
        } else {
            statusBean.status = 0;
        }
        statusBean.maxConnections = capture.getMaxConnectDevice();
        statusBean.currentConnection = capture.getCurrentConnectDevice();
        String msg = PassMessageBuilder.buildAudioSecretStatusMessage(context, bean.sessionID, bean.id, statusBean);
        int result = bridge.sendPassThroughData(bean.cuid, msg, 18);
        SinkLog.i(TAG, "sendAudioSecretStatusMessage result: " + result);
    }

    /**
     * Sends nothing until a type 17 or 18 message has set currentBean. The notice goes to that
     * requester's cuid, while stopBean.cuid names the device that stopped.
     */
    public void sendAudioSecretStopMessage(String cuid) {
        if (currentBean == null) {
            return;
        }
        SessionManager.getInstance();
        Bridge bridge = ProtocolManager.getInstance().bridge;
        AudioSecretStopBean stopBean = new AudioSecretStopBean();
        stopBean.cuid = cuid;
        String msg = PassMessageBuilder.buildAudioSecretStopMessage(context, currentBean.sessionID, currentBean.id, stopBean);
        int result = bridge.sendPassThroughData(currentBean.cuid, msg, 19);
        SinkLog.i(TAG, "sendAudioSecretStopMessage result: " + result);
    }

    /**
     * Wraps the text with PassMessageBuilder and sends it as type 34 to the given session ID. The
     * bridge result is returned unchanged.
     */
    public int sendMicroMessage(String sessionId, String msg) {
        SessionManager.getInstance();
        Bridge bridge = ProtocolManager.getInstance().bridge;
        String json = PassMessageBuilder.buildTextMessage(context, msg);
        int result = bridge.sendPassThroughData(sessionId, json, 34);
        SinkLog.i(TAG, "sendMicroMessage result: " + result);
        return result;
    }

    /**
     * Returns the session stored by a connect message, whose key is the sender's cuid.
     */
    public PassSessionBean getPassSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            SinkLog.w(TAG, "getPassSessionID invalid input");
            return null;
        }
        return passSessions.get(sessionId);
    }

    /**
     * Maps a parse key to the cuid of the last describe bean seen on it. For cast messages the key
     * is the cuid itself, so this returns its own input.
     */
    public String getCuidBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            SinkLog.w(TAG, "getPassSessionBeanBySessionID invalid input");
            return null;
        }
        DescribeBean describeBean = passSessionBeans.get(sessionId);
        if (describeBean == null) {
            SinkLog.w(TAG, "getPassSessionBeanBySessionID has no valid bean");
            return null;
        }
        return describeBean.cuid;
    }

    /**
     * True only when player info for the uri exists and its header field is non-null.
     */
    public boolean hasPlayerHeader(String playUri) {
        if (TextUtils.isEmpty(playUri)) {
            return false;
        }
        PlayerInfoBean bean = playerInfoBeans.get(playUri);
        return bean != null && bean.header != null;
    }

    /**
     * The lookup key is the cuid that the connect branch stored under, whatever the parameter is
     * called.
     */
    public ConnectBean getConnectBean(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return connectBeans.get(url);
    }

    public PlayerInfoBean getPlayerInfo(String playUri) {
        if (TextUtils.isEmpty(playUri)) {
            return null;
        }
        return playerInfoBeans.get(playUri);
    }

    /**
     * Returns the header text stored by the player-info branch, or null when there is no player
     * info or no header.
     */
    public String getPlayerHeader(String playUri) {
        String header = null;
        if (TextUtils.isEmpty(playUri)) {
            return null;
        }
        PlayerInfoBean bean = playerInfoBeans.get(playUri);
        if (bean != null && bean.header != null) {
            header = bean.header.toString();
        }
        return header;
    }

    /**
     * Returns -1 when the uri is empty or has no player info; otherwise returns the loopMode from
     * the cached bean.
     */
    public int getLoopMode(String playUri) {
        int mode = -1;
        if (TextUtils.isEmpty(playUri)) {
            return mode;
        }
        PlayerInfoBean bean = playerInfoBeans.get(playUri);
        mode = bean == null ? mode : bean.loopMode;
        return mode;
    }

    /**
     * Serialises the cached media asset to JSON text, or returns null when the uri has none.
     */
    public String getMediaJson(String playUri) {
        MediaBean bean = getMediaBean(playUri);
        return bean != null ? bean.toJson().toString() : null;
    }

    public MediaBean getMediaBean(String playUri) {
        if (TextUtils.isEmpty(playUri)) {
            return null;
        }
        return mediaBeans.get(playUri);
    }

    public StaffBean getStaffBean(String sourceIP) {
        if (TextUtils.isEmpty(sourceIP)) {
            return null;
        }
        return staffBeans.get(sourceIP.toLowerCase());
    }

    public void removeStaffBean(String sourceIP) {
        if (TextUtils.isEmpty(sourceIP)) {
            return;
        }
        staffBeans.remove(sourceIP.toLowerCase());
    }

    /**
     * Returns the AES settings from player info without checking the mode or the key.
     * getAesBeanByMode adds those checks.
     */
    public PlayerInfoBean.AesBean getAesBean(String playUri) {
        if (TextUtils.isEmpty(playUri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = playerInfoBeans.get(playUri);
        return playerInfoBean != null ? playerInfoBean.aes : null;
    }

    /**
     * Returns the settings only when their mode matches the request and they carry a key. For
     * example, stored mode 1 with a request for mode 2 gives null.
     */
    public PlayerInfoBean.AesBean getAesBeanByMode(String playUri, int mode) {
        if (TextUtils.isEmpty(playUri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = playerInfoBeans.get(playUri);
        PlayerInfoBean.AesBean aesBean = playerInfoBean == null ? null : playerInfoBean.aes;
        if (aesBean == null || mode != aesBean.mode || TextUtils.isEmpty(aesBean.key)) {
            return null;
        }
        return aesBean;
    }

    /**
     * Returns null for an empty IP, and also for a source that never sent an accepted type 8
     * message.
     */
    public DescribeBean getSourceBean(String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
            return null;
        }
        return sourceBeans.get(sourceIp);
    }

    /**
     * Unlike the other player-info getters, this one skips the empty check and looks up any key
     * directly.
     */
    public PlayerInfoBean getPlayerInfoBean(String url) {
        if (playerInfoBeans != null) {
            return playerInfoBeans.get(url);
        }
        return null;
    }

    /**
     * Reads the cuid field from the stored header JSON. A header without that field gives an empty
     * string, and a header that is not JSON gives null.
     */
    public String getHeaderCuid(String url) {
        String cuid = null;
        if (!TextUtils.isEmpty(url)) {
            PlayerInfoBean bean = getPlayerInfoBean(url);
            if (bean != null && bean.header != null) {
                cuid = parseJsonItem(bean.header.toString(), "cuid");
            }
        }
        return cuid;
    }

    public PassSender getSender() {
        return sender;
    }

    /**
     * Exposes the last touchEventType taken from a reverse-control request, or 0 if none has been
     * received.
     */
    public int getTouchEventType() {
        return touchEventType;
    }

    /**
     * Drops player info and media for one uri only; the other caches are untouched.
     */
    public void removePlayerData(String playUri) {
        if (!TextUtils.isEmpty(playUri)) {
            SinkLog.i(TAG, "remove,uri: " + playUri);
            playerInfoBeans.remove(playUri);
            mediaBeans.remove(playUri);
        }
    }

    /**
     * Clears only the per-source describe beans; the service entries from the same messages stay.
     */
    public void clearSourceBeans() {
        if (sourceBeans != null) {
            sourceBeans.clear();
        }
    }

    /**
     * Clears the connect, player, media, staff and source caches. passSessions, passSessionBeans,
     * serviceInfos, currentBean and touchEventType keep their values.
     */
    public void clearAll() {
        if (connectBeans != null) {
            connectBeans.clear();
        }
        if (playerInfoBeans != null) {
            playerInfoBeans.clear();
        }
        if (mediaBeans != null) {
            mediaBeans.clear();
        }
        if (staffBeans != null) {
            staffBeans.clear();
        }
        if (sourceBeans != null) {
            sourceBeans.clear();
        }
    }

    /**
     * Reports the reverse-control endpoint from ReverseControlManager, with its TCP port and IP
     * and a UDP port of 0. It goes through the bridge as type 11, and the result is only logged.
     */
    private void sendReverseControlMessage(DescribeBean bean, int status) {
        Bridge bridge = ProtocolManager.getInstance().bridge;
        ReverseControlBean reverseControlBean = new ReverseControlBean();
        reverseControlBean.tcpChannelPort = ReverseControlManager.getInstance().getTcpPort();
        reverseControlBean.udpChannelPort = 0;
        reverseControlBean.ip = ReverseControlManager.getInstance().getIp();
        reverseControlBean.status = status;
        String msg = PassMessageBuilder.buildReverseControlMessage(context, bean.sessionID, bean.id, reverseControlBean);
        int result = bridge.sendPassThroughData(bean.cuid, msg, 11);
        SinkLog.i(TAG, "sendReverseControlMessage result: " + result + "   status " + status);
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new parser and a new sender.
     * Anyone still holding the old instance keeps using it and its caches.
     */
    public static void reset() {
        instance = null;
    }
}
