/*
 * Parses pass-through signalling that a casting source sends to this receiver, keeps per-source
 * and per-media state from it, and sends replies back. Incoming text arrives through
 * parseLocalCast or parseRemoteMessage. parseContent splits it into a describe segment and a body
 * segment, then routes it by the describe bean's handler to handleSdkMessage or handleAppMessage,
 * which switch on manifestType. Those handlers fill the bean maps that the public getters later
 * read by uri, cuid or source IP, and they call listeners, Session callbacks and other managers.
 * Replies go either through the PassSender built in the constructor or straight through the
 * protocol bridge with a number for sendPassThroughData. Any handler that sets a positive error
 * code ends by sending an error reply for the same describe bean.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.remote.RemoteServer;
import com.hpplay.sdk.sink.adapter.AppConfig;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.ReceiverPropertyListener;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioDeviceInfo;
import com.hpplay.sdk.sink.business.audio.AudioSecretManager;
import com.hpplay.sdk.sink.business.preempt.PreemptController;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.MicroBean;
import com.hpplay.sdk.sink.floatmirror.FloatMirrorRegistry;
import com.hpplay.sdk.sink.jsonwrapper.JsonConverter;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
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
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.pass.bean.SourceHostSetBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.LocalCastInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlListener;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.bean.ChangeHostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.transceiver.bean.SourceNotifySinkMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反向投屏信令解析类
 */
public class PassMessageParser {
    /**
     * Tag passed to every SinkLog call in this class.
     */
    private final String logTag = "Parser";
    /**
     * Connect beans from manifest type 4, keyed by the describe bean's cuid; read by
     * getConnectBean and emptied by clearAll.
     */
    private Map<String, ConnectBean> connectBeans = new HashMap<>();
    /**
     * Player info from manifest type 1, keyed by the player uri, so a later message with the same
     * uri replaces the earlier entry. The header, loop-mode and AES getters read it.
     */
    private Map<String, PlayerInfoBean> playerInfoBeans = new HashMap<>();
    /**
     * Media assets from manifest type 2, keyed by media uri; removeByUri drops an entry together
     * with its player info.
     */
    private Map<String, MediaBean> mediaBeans = new HashMap<>();
    /**
     * Staff beans from manifest type 7, keyed by the source IP the message came from.
     */
    private Map<String, StaffBean> staffBeans = new HashMap<>();
    /**
     * Describe beans of conference messages (manifest type 8), keyed by source IP, so later
     * multi-mirror replies can reuse that source's session and message ids.
     */
    private Map<String, DescribeBean> sourceDescribeBeans = new HashMap<>();
    /**
     * Conference service entries keyed by each entry's ip; sendMultiMirrorDeviceMessage copies pin
     * code and name from here, and clearAll does not empty it.
     */
    private Map<String, ConferenceServiceInfo.ServiceInfo> serviceInfos = new HashMap<>();
    /**
     * Last describe bean seen for each pass session. It is written for every SDK or App message
     * before the type is checked, so even a failing message updates it; getPassSessionCuid reads
     * it.
     */
    private Map<String, DescribeBean> passSessionBeans = new HashMap<>();
    /**
     * Touch event type from the most recent reverse-control request (manifest type 11); it keeps
     * its old value when the request body does not parse.
     */
    private int touchEventType = 0;
    private Context mContext;
    private DanmakuListener danmakuListener;
    private PassSender sender;
    private ReceiverPropertyListener receiverPropertyListener;  //投屏参数回调
    /**
     * Created on the first manifest type 39 request and reused by later ones.
     */
    private RemoteServer remoteServer;

    /**
     * Describe bean of the latest manifest type 17 or 18 message. sendAudioSecretStopMessage needs
     * it to address and tag the stop command, and does nothing while it is null.
     */
    private DescribeBean currentDescribeBean;

    /**
     * Takes the application context from Utils and builds the one PassSender used by every
     * sender-based reply; sender is never reassigned afterwards.
     */
    private PassMessageParser() {
        mContext = Utils.getApplication();
        sender = new PassSender(mContext);
    }

    private static PassMessageParser sInstance;

    /**
     * Lazily builds the single instance; being synchronized, two threads calling it first at the
     * same time still get the same object.
     */
    public static synchronized PassMessageParser getInstance() {
        if (sInstance == null) {
            sInstance = new PassMessageParser();
        }
        return sInstance;
    }

    /**
     * Stores routing info under the key given; handleSdkMessage passes the cuid. A null info is
     * logged and ignored, so any earlier entry for that key stays in place.
     */
    public void putPassSession(String cuid, PassInfo info) {
        if (info == null) {
            SinkLog.w(logTag, "connect invalid input");
            return;
        }
        passSessions.put(cuid, info);
    }


    /**
     * Pass session routing info written by putPassSession and read by getPassSession; clearAll
     * leaves it untouched.
     */
    private Map<String, PassInfo> passSessions = new HashMap<>();

    /**
     * Drops the singleton so the next getInstance call starts with empty maps, while callers still
     * holding the old instance keep using its state.
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * 解析本地投屏时长连接消息
     */
    public void parseLocalCast(LocalCastInfo info) {
        // Local-cast content is tagged with origin 1 and keeps the pass session and source IP
        // supplied by the long connection.
        if (info == null) {
            SinkLog.w(logTag, "parseByLocalCast invalid input");
            return;
        }
        parseContent(1, info.passSession, info.sourceIp, info.content);
    }

    public void setDanmakuListener(DanmakuListener danmakuListener) {
        this.danmakuListener = danmakuListener;
    }

    public void setReceiverPropertyListener(ReceiverPropertyListener receiverPropertyListener) {
        this.receiverPropertyListener = receiverPropertyListener;
    }

    /**
     * 解析投屏通道短连接消息
     */
    public void parseRemoteMessage(String info) {
        // Remote content has origin 2 and no pass session or IP. parseContent replaces the empty
        // session with the message's cuid, and handlers that need a source IP receive an empty
        // string.
        parseContent(2, "", "", info);
    }

    /**
     * 解析内容消息
     * step1：区分消息类型
     * step2：处理消息内容
     */
    private void parseContent(int from, String passSession, String sourceIp, String content) {
        // Empty or null content is logged and dropped with no reply, since no describe bean exists
        // yet to address one.
        if (TextUtils.isEmpty(content)) {
            SinkLog.i(logTag, "parse invalid input");
            return;
        }
        SinkLog.i(logTag, "parse content: " + content);
        // Each segment is framed as "L[[[[[" plus JSON, and segments are separated by "]]]]]L".
        // For "L[[[[[{d}]]]]]LL[[[[[{b}]]]]]L" the split yields "L[[[[[{d}" and "L[[[[[{b}",
        // because Java's split drops the trailing empty string.
        String[] messages = content.split("]]]]]L");
        DescribeBean describeBean = null;
        for (int i = 0; i < messages.length; i++) {
            // A segment that is empty or lacks the opening marker aborts the whole content, so no
            // segment after it is looked at either.
            if (TextUtils.isEmpty(messages[i])
                    || !messages[i].startsWith("L[[[[[")) {
                SinkLog.w(logTag, "parse invalid msg at " + i);
                return;
            }
            // The first segment must be a describe bean with a cuid and a handler of 1 or 2, or
            // parsing stops. Only the wrong-handler case gets an error reply, with code 5.
            if (i == 0) {
                //step2：处理消息内容 第一条为描述信息
                messages[i] = messages[i].substring("L[[[[[".length());
                describeBean = JsonWrapper.fromJson(messages[i], DescribeBean.class);
                if (describeBean == null) {
                    SinkLog.w(logTag, "parse describeBean failed");
                    return;
                }
                if (TextUtils.isEmpty(describeBean.cuid)) {
                    SinkLog.w(logTag, "parse describeBean miss cuid");
                    return;
                }
                // Remote messages carry no session, so the source's cuid becomes the pass session
                // key that the handlers store and pass on.
                if (from == 2) {
                    passSession = describeBean.cuid;
                }
                if (describeBean.handler != 1
                        && describeBean.handler != 2) {
                    sendErrorMessage(describeBean, 5, "wrong handler");
                    return;
                }
                // Content holding only the describe segment ends after this iteration with nothing
                // dispatched.
                continue;
            }
            // Only the second segment is handled, and both branches below return, so any further
            // segments are ignored.
            if (i == 1) {
                //第二条为内容消息
                messages[i] = messages[i].substring("L[[[[[".length());
                //来自SDK的消息
                if (describeBean != null && describeBean.handler == 2) {
                    //0x30封装 使用cuid标识一次session
                    if (describeBean.manifestType == 48
                            && !TextUtils.isEmpty(describeBean.cuid)) {
                        passSession = describeBean.cuid;
                    }
                    handleSdkMessage(from, passSession, sourceIp, describeBean, messages[i]);
                    return;
                }
                //来自App的消息
                handleAppMessage(from, passSession, describeBean, messages[i]);
                return;
            }
        }
    }

    /**
     * Returns the value under key as a string, with a nested object or array coming back as its
     * JSON text. A missing key gives an empty string; null comes back only when source is not a
     * JSON object, and callers use that as their failure test.
     */
    private String parseJsonItem(String source, String key) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(source);
            value = jsonObject.optString(key);
        } catch (Exception e) {
            SinkLog.w(logTag, "parseJSONItem failed, key: " + key + " " + e);
        }
        return value;
    }

    //处理来自投屏SDK的消息
    private void handleSdkMessage(int from, String passSession, String sourceIp,
                                  DescribeBean describeBean, String message) {
        if (describeBean == null || TextUtils.isEmpty(message)) {
            SinkLog.i(logTag, "handleSDKMessage invalid input");
            return;
        }
        // errorCode stays -1 unless a case assigns both a positive code and a message; only then
        // does the end of the method send an error reply.
        int errorCode = -1;
        String errorMsg = null;
        //新增PassSession区分每一条短连接消息
        passSessionBeans.put(passSession, describeBean);
        //相同的交流内容（http uri）才会在内存中覆盖
        switch (describeBean.manifestType) {
            // Player info needs a uri, which becomes its map key; a parse failure gives code 2 and
            // a missing uri gives code 3.
            case 1:
                PlayerInfoBean playerInfoBean = JsonWrapper.fromJson(message, PlayerInfoBean.class);
                if (playerInfoBean == null) {
                    errorCode = 2;
                    errorMsg = "parse player info failed";
                    SinkLog.w(logTag, "handleSDKMessage " + errorMsg);
                    break;
                }
                if (TextUtils.isEmpty(playerInfoBean.uri)) {
                    errorCode = 3;
                    errorMsg = "parse player info miss uri";
                    SinkLog.w(logTag, "handleSDKMessage " + errorMsg);
                    break;
                }
                // The header is read again as raw JSON text instead of being taken from the mapped
                // bean. It is null only when the message is not a JSON object; a missing header
                // key gives an empty string.
                playerInfoBean.header = parseJsonItem(message, "header");
                SinkLog.i(logTag, "parse player info header:" + playerInfoBean.header);
                playerInfoBeans.put(playerInfoBean.uri, playerInfoBean);
                break;
            case 2:
                SinkLog.i(logTag, "parse media asset,body: " + message);
                MediaBean mediaBean = JsonWrapper.fromJson(message, MediaBean.class);
                if (mediaBean == null) {
                    SinkLog.w(logTag, "handleSDKMessage parse media asset failed");
                    errorCode = 2;
                    errorMsg = "parse media asset failed";
                    break;
                }
                if (TextUtils.isEmpty(mediaBean.uri)) {
                    SinkLog.w(logTag, "handleSDKMessage parse media asset miss uri");
                    errorCode = 3;
                    errorMsg = "parse media asset miss uri";
                    break;
                }
                // Text fields arrive URL-encoded as UTF-8. A failing decode skips the remaining
                // decodes, but the bean is still stored with whatever fields were already decoded.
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
                        SinkLog.i(logTag, "parse media asset,metaData:  " + mediaBean.metaData);
                    }
                } catch (Exception e) {
                    SinkLog.w(logTag, "parse media asset,exception " + e);
                }
                mediaBeans.put(mediaBean.uri, mediaBean);
                SinkLog.i(logTag, "parse media asset,add media uri: " + mediaBean.uri);
                // Called after the put so that the refreshed assets include this one.
                UISession.getInstance().updateMediaAssets();
                break;
            // Only actions 0 and 1 are accepted. Action 0 removes this cuid's device; action 1
            // registers the source IP with the given port and starts the audio server. Without an
            // AudioCapture both actions do nothing and send no error.
            case 17:
                if (!Feature2.isMirrorSupported()) {
                    errorCode = 1;
                    errorMsg = "Nonsupport message";
                    break;
                }
                // Recorded before the body is parsed, so even a rejected message becomes the
                // target of a later stop command.
                currentDescribeBean = describeBean;
                AudioSecretBean audioSecretBean = AudioSecretBean.formJson(message);
                if (audioSecretBean == null || (audioSecretBean.action != 0 && audioSecretBean.action != 1)) {
                    errorCode = 2;
                    errorMsg = "parse audio secret info failed";
                    break;
                }
                AudioCapture audioCapture = AudioSecretManager.getInstance().getAudioCapture();
                if (audioSecretBean.action == 0) {
                    //断开连接
                    if (audioCapture != null) {
                        audioCapture.removeDevice(describeBean.cuid, mContext);
                    }
                    break;
                }
                // Action 1 needs a positive port; zero or a negative value is reported as a parse
                // failure.
                if (audioSecretBean.port <= 0) {
                    errorCode = 2;
                    errorMsg = "parse audio secret info failed";
                    break;
                }
                AudioDeviceInfo info = new AudioDeviceInfo();
                info.cuid = describeBean.cuid;
                info.ip = sourceIp;
                info.port = audioSecretBean.port;
                if (audioCapture != null) {
                    audioCapture.addDevice(info);
                    audioCapture.createAudioServer();
                }
                break;
            // Status query; the reply is built from the current AudioCapture state and sent on the
            // bridge, not through PassSender.
            case 18:
                if (!Feature2.isMirrorSupported()) {
                    errorCode = 1;
                    errorMsg = "Nonsupport message";
                    break;
                }
                currentDescribeBean = describeBean;
                sendAudioSecretStatusMessage(describeBean);
                break;
            // Connect handshake. A body that fails to parse returns at once with no error reply.
            // Otherwise the connect bean and a PassInfo are stored under the cuid, and the connect
            // reply is sent before the decoder reply.
            case 4:
                SinkLog.i(logTag, "handleSDKMessage parse receive connect");
                ConnectBean connectBean = JsonWrapper.fromJson(message, ConnectBean.class);
                if (connectBean == null) {
                    return;
                }
                connectBeans.put(describeBean.cuid, connectBean);
                if (!TextUtils.isEmpty(connectBean.sm)) {
                    SinkLog.i(logTag, "handleSDKMessage connect sm: " + connectBean.sm);
                }
                PassInfo passInfo = new PassInfo(passSession, from, connectBean.sm);
                putPassSession(describeBean.cuid, passInfo);
                sendConnectMessage(describeBean);
                sendDecoderMessage(describeBean);
                //横屏竖投判断
                int configPlan = Preference.getInstance().getRotatePlan();
                if (configPlan == 2 || configPlan == 3 || configPlan == 10 || configPlan == 1) {
                    SinkLog.i(logTag, "connect rotate tv origin screen");
                    sendReverseControlMessage(describeBean, 1);
                    break;
                }
                String[] cuids = PreferenceStore.getFullMirrorDevices();
                if (cuids == null) {
                    break;
                }
                if (cuids.length == 0) {
                    break;
                }

                for (String cuid : cuids) {
                    if (TextUtils.equals(cuid, describeBean.cuid)) {
                        //全屏
                        sendReverseControlMessage(describeBean, 2);
                        // This break only leaves the for loop; the break after the loop leaves the
                        // switch.
                        break;
                    }
                }
                break;
            case 6:
                // Danmaku and danmaku property messages reach the listener only if one is set, and
                // a parse failure is reported with code 2 in either case.
                SinkLog.i(logTag, "handleSDKMessage parse pass danmaku");
                DanmakuBean danmakuBean = JsonWrapper.fromJson(message, DanmakuBean.class);
                if (danmakuBean == null) {
                    SinkLog.w(logTag, "handleSDKMessage parse danmaku info failed");
                    errorCode = 2;
                    errorMsg = "parse danmaku info failed";
                    break;
                }
                if (danmakuListener != null) {
                    danmakuListener.onDanmakuReceive(danmakuBean);
                }
                break;
            case 5:
                SinkLog.i(logTag, "handleSDKMessage parse pass danmakuPropertyBean property");
                DanmakuPropertyBean propertyBean = JsonWrapper.fromJson(message, DanmakuPropertyBean.class);
                if (propertyBean == null) {
                    SinkLog.w(logTag, "handleSDKMessage parse danmakuPropertyBean info failed");
                    errorCode = 2;
                    errorMsg = "parse danmakuPropertyBean info failed";
                    break;
                }
                if (danmakuListener != null) {
                    danmakuListener.onDamakuPropertyReceive(propertyBean);
                }
                break;
            // Staff info is stamped with the arrival time and with the describe bean's cuid and
            // session, then stored under the source IP, replacing any earlier entry from that IP.
            case 7:
                StaffBean staffBean = JsonWrapper.fromJson(message, StaffBean.class);
                if (staffBean == null) {
                    errorCode = 2;
                    errorMsg = "parse staff info failed";
                    break;
                }
                staffBean.timestamp = System.currentTimeMillis();
                staffBean.cuid = describeBean.cuid;
                staffBean.sessionID = describeBean.sessionID;
                staffBean.sourceIp = sourceIp;
                SinkLog.i(logTag, "STAFF sourceIp:" + sourceIp);
                staffBeans.put(sourceIp, staffBean);
                break;
            // Conference service info needs a non-empty list and msgType 1, 2 or 3. Each entry is
            // stored by its ip, and the describe bean is stored by source IP before
            // ConferenceManager dispatches the mirror.
            case 8:
                ConferenceServiceInfo serviceInfo = JsonWrapper.fromJson(message, ConferenceServiceInfo.class);
                if (serviceInfo == null || serviceInfo.serviceInfos == null || serviceInfo.serviceInfos.isEmpty()) {
                    errorCode = 2;
                    errorMsg = "parse pin detail info failed";
                    break;
                }
                if (1 != serviceInfo.msgType
                        && 2 != serviceInfo.msgType
                        && 3 != serviceInfo.msgType) {
                    errorCode = 2;
                    errorMsg = "parse pin detail info failed:unSupport msgType:" + serviceInfo.msgType;
                    break;
                }
                for (ConferenceServiceInfo.ServiceInfo item : serviceInfo.serviceInfos) {
                    serviceInfos.put(item.ip, item);
                }
                sourceDescribeBeans.put(sourceIp, describeBean);
                ConferenceManager.getInstance().dispatchMirror(sourceIp, serviceInfo);
                break;
            // ConferenceManager builds the reply for this source IP; no body parsing is done here.
            case 10:
                SinkLog.i(logTag, "handleSDKMessage pass conference multi mirror device info");
                ConferenceManager.getInstance().sendMultiMirrorDeviceInfo(sourceIp);
                break;
            // Always answered as unsupported.
            case 20:
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
            // handleErrorMessage never sets errorCode, so an incoming error report is not answered
            // with another error.
            case -1:
                handleErrorMessage(describeBean, message);
                break;
            // The float-mirror body is only validated; a valid one has no further effect here.
            case 24:
                FloatMirrorBean fmb = FloatMirrorBean.formJson(message);
                if (fmb == null) {
                    SinkLog.i(logTag, "parse float mirror failed");
                    errorCode = 2;
                    errorMsg = "parse float mirror failed";
                    break;
                }
                break;
            // Action 0 checks picture-in-picture support and action 1 enters it; any other action
            // is ignored with no error.
            case 25:
                FloatMirrorActionBean fmab = FloatMirrorActionBean.formJson(message);
                if (fmab == null) {
                    SinkLog.i(logTag, "parse float mirror action failed");
                    errorCode = 2;
                    errorMsg = "parse float mirror action failed";
                    break;
                }
                switch (fmab.action) {
                    case 0:
                        UISession.getInstance().checkPictureInPictureSupport();
                        break;
                    case 1:
                        UISession.getInstance().enterPictureInPicture();
                        break;
                    default:
                        break;
                }
                break;
            // The registry is checked before use. A body that fails to parse leaves regist at 0,
            // which unregisters this cuid.
            case 28:
                if (FloatMirrorRegistry.getInstance() == null || TextUtils.isEmpty(message)) {
                    SinkLog.i(logTag, "handleSDKMessage ignore,invalid input");
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                    break;
                }
                int regist = 0;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    regist = jsonObject.optInt("regist");
                } catch (Exception e) {
                    SinkLog.w("FloatMirrorBean", e);
                }
                SinkLog.i(logTag, "handleSDKMessage regist:" + regist);
                if (regist == 1) {
                    FloatMirrorRegistry.getInstance().register(describeBean.cuid);
                } else {
                    FloatMirrorRegistry.getInstance().unregister(describeBean.cuid);
                }
                break;
            // Action 0 pauses the active player and any other value starts it. With no player
            // control the request is only logged and gets no error reply.
            case 26:
                PlayerActiveControl playerActiveControl = PlayerActiveControl.getInstance();
                if (playerActiveControl == null) {
                    SinkLog.w(logTag, "handleSDKMessage parse mirror control nonsupport playerActiveControl is null");
                    break;
                }
                MirrorControlBean mirrorControlBean = MirrorControlBean.formJson(message);
                if (mirrorControlBean == null) {
                    SinkLog.i(logTag, "parse  mirror control action failed");
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed";
                    break;
                }
                if (mirrorControlBean.action == 0) {
                    PlayerActiveControl.getInstance().pause();
                } else {
                    PlayerActiveControl.getInstance().start();
                }
                break;
            // The stored int show_favorite_window overrides the boolean
            // config_show_favorite_window unless it is -1. Example: int 0 with boolean true gives
            // isSupport false, so a positive response is sent at once. Int 1 instead shows
            // TipActivity (type 7) with the sender's name, session and cuid.
            case 52:
                SinkLog.i(logTag, "handleSDKMessage，MANIFEST_FAVORITE_DEV_CONFIRM body：" + message);
                String name = null;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    name = jsonObject.optString("name");
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                int window = Preference.getInstance().getInt("show_favorite_window", -1);
                boolean isSupport = Preference.getInstance().getBoolean("config_show_favorite_window", false);
                if (window != -1) {
                    isSupport = window == 1;
                }
                if (!isSupport) {
                    sendFavoriteResponseMessage(describeBean.sessionID, describeBean.cuid, true);
                    break;
                }
                Intent intent = new Intent(mContext, TipActivity.class);
                intent.putExtra("type", 7);
                intent.putExtra("name", name);
                intent.putExtra("sessionID", describeBean.sessionID);
                intent.putExtra("cuid", describeBean.cuid);
                // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context,
                // not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivity(mContext, intent);
                break;
            // The data field goes on as raw JSON text, together with the pass session and message
            // id; with no callback registered the message is dropped silently.
            case 48:
                SinkLog.w(logTag, "handleSDKMessage, MANIFEST_WATER_RABBIT :" + message);
                PassLeboBean passLeboBean = JsonWrapper.fromJson(message, PassLeboBean.class);
                if (passLeboBean == null) {
                    SinkLog.w(logTag, "handleSDKMessage, parse pass wr failed");
                    errorCode = 2;
                    errorMsg = "parse pass wr failed";
                    break;
                }
                passLeboBean.data = parseJsonItem(message, "data");
                if (passLeboBean.data == null) {
                    SinkLog.w(logTag, "handleSDKMessage, parse pass wr invalid data");
                    errorCode = 3;
                    errorMsg = "parse pass wr invalid data";
                    break;
                }
                Session session = Session.getInstance();
                if (session.mWRPassCallback != null) {
                    PassBean passBean = new PassBean();
                    passBean.msg = passLeboBean.data.toString();
                    passBean.passSessionID = passSession;
                    passBean.msgID = describeBean.id;
                    session.mWRPassCallback.onReceivePassMessage(passBean);
                }
                break;
            // manifestType is copied in before validation so the listener can tell this change
            // from the sync request below; the value array must be non-empty.
            case 49:
                SinkLog.i(logTag, "handleSDKMessage,MANIFEST_RECEIVER_PROPERTY body: " + message);
                ReceiverPropertyBean receiverPropertyBean = JsonWrapper.fromJson(message, ReceiverPropertyBean.class);
                if (receiverPropertyBean != null) {
                    receiverPropertyBean.manifestType = describeBean.manifestType;
                }
                if (receiverPropertyBean == null || receiverPropertyBean.value == null || receiverPropertyBean.value.length <= 0) {
                    SinkLog.w(logTag, "handleSDKMessage, parse pass receiver property failed");
                    errorCode = 2;
                    errorMsg = "parse pass receiver property failed";
                    break;
                }
                if (receiverPropertyListener != null) {
                    receiverPropertyListener.onReceiverPropertyChanged(receiverPropertyBean);
                }
                break;
            // Sync request: the listener receives an otherwise empty bean whose manifestType is
            // 50.
            case 50:
                SinkLog.i(logTag, "handleSDKMessage，MANIFEST_RECEIVER_PROPERTY_SYNC body："
                        + message);
                ReceiverPropertyBean prob = new ReceiverPropertyBean();
                prob.manifestType = describeBean.manifestType;
                if (receiverPropertyListener != null) {
                    receiverPropertyListener.onReceiverPropertyChanged(prob);
                }
                break;
            // A missing or empty list is ignored with no error; otherwise the cache helper is
            // initialised before it caches from the given index.
            case 30:
                ShortVideoListBean shortVideoListBean = ShortVideoListBean.formJson(message);
                if (shortVideoListBean == null || shortVideoListBean.videoList == null) {
                    break;
                }
                if (shortVideoListBean.videoList.size() <= 0) {
                    break;
                }
                VideoCacheUtils.getInstance().init(mContext);
                VideoCacheUtils.getInstance().cacheVideos(shortVideoListBean.videoList, shortVideoListBean.index);
                break;
            // Rate query, answered through PassSender with the incoming describe bean.
            case 15:
                SinkLog.w(logTag, "handleSDKMessage player rate query");
                sendRateQueryReplyMessage(describeBean);
                break;
            // The body only has to parse as a BaseBean; its content is not used for the reply.
            case 22:
                BaseBean baseBean = BaseBean.formJson(message);
                if (baseBean == null) {
                    SinkLog.i(logTag, "parse enterprise right query failed");
                    errorCode = 2;
                    errorMsg = "parse enterprise right query failed";
                    break;
                }
                sendEnterpriseRightQueryReplyMessage(describeBean);
                break;
            // A missing or non-positive rate is a parse failure. Otherwise the reply reports false
            // when there is no player control or setRate returns non-zero, and true when setRate
            // returns 0. Example: rate 1.5 with setRate returning 0 gives a success reply carrying
            // the same bean.
            case 12:
                MimeRateBean mimeRateBean = JsonConverter.fromJson(message, MimeRateBean.class);
                if (mimeRateBean == null || mimeRateBean.rate <= 0) {
                    errorCode = 2;
                    errorMsg = "parse rate info failed";
                    break;
                }
                PlayerActiveControl active = PlayerActiveControl.getInstance();
                if (active == null) {
                    sendRateReplyMessage(describeBean, mimeRateBean, false);
                    break;
                }
                int ret = active.setRate(mimeRateBean.rate);
                if (ret != 0) {
                    sendRateReplyMessage(describeBean, mimeRateBean, false);
                    break;
                }
                sendRateReplyMessage(describeBean, mimeRateBean, true);
                break;
            // With reverse control disabled the request is ignored with no reply. Otherwise the
            // server starts for this cuid, each status it reports is sent back as a
            // reverse-control message tied to this describe bean, and the event receiver is
            // registered afterwards.
            case 11:
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                ReverseControlBean reverseControlBean = ReverseControlBean.fromJson(message);
                SinkLog.w(logTag, "handleSDKMessage MANIFEST_REVERSECONTROL: " + reverseControlBean);
                if (reverseControlBean != null) {
                    touchEventType = reverseControlBean.touchEventType;
                }
                ReverseManager.getInstance().startServer(describeBean.cuid, new ReverseControlListener() {
                    @Override
                    public void onStatusChange(int status) {
                        sendReverseControlMessage(describeBean, status);
                    }
                });
                ReverseManager.getInstance().registerEventReceiver(describeBean.cuid);
                break;
            // Registers event delivery for this cuid when regist is 1 and unregisters it
            // otherwise; a body that fails to parse therefore unregisters.
            case 31:
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                SinkLog.i(logTag, "handleSDKMessage RCEvent body:" + message);
                if (ReverseManager.getInstance() == null || TextUtils.isEmpty(message)) {
                    SinkLog.i(logTag, "handleSDKMessage ignore,invalid input");
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                    break;
                }
                int event = 0;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    event = jsonObject.optInt("regist");
                } catch (Exception e) {
                    SinkLog.w("FloatMirrorBean", e);
                }
                SinkLog.i(logTag, "handleSDKMessage RCEvent regist:" + event);
                if (event == 1) {
                    ReverseManager.getInstance().registerEventReceiver(describeBean.cuid);
                } else {
                    ReverseManager.getInstance().unRegisterEventReceiver(describeBean.cuid);
                }
                break;
            // The body is parsed only when a listener exists. An empty ip is filled with the
            // sender's IP, which is itself empty for remote-channel content.
            case 38:
                if (Session.getInstance().mNotifyMirrorListener != null) {
                    SourceNotifySinkMirrorBean notifySinkMirrorBean = SourceNotifySinkMirrorBean.formJSON(message);
                    if (notifySinkMirrorBean != null && TextUtils.isEmpty(notifySinkMirrorBean.ip)) {
                        notifySinkMirrorBean.ip = sourceIp;
                    }
                    if (notifySinkMirrorBean != null) {
                        Session.getInstance().mNotifyMirrorListener.onNotifyMirror(notifySinkMirrorBean);
                    }
                }
                break;
            // A data report needs euqid or eid. It becomes an UploadLogBean with isDrive false and
            // the report's et as errorCode, and is handed to BPIFileUtil.
            case 21:
                DataReportBean dataReportBean = DataReportBean.formJson(message);
                if (dataReportBean == null || (TextUtils.isEmpty(dataReportBean.euqid) && TextUtils.isEmpty(dataReportBean.eid))) {
                    SinkLog.i(logTag, "parse data report info failed");
                    errorCode = 2;
                    errorMsg = "parse data report info failed";
                    break;
                }
                UploadLogBean sourceUpdateLog = new UploadLogBean();
                sourceUpdateLog.euqid = dataReportBean.euqid;
                sourceUpdateLog.errorId = dataReportBean.eid;
                sourceUpdateLog.isDrive = false;
                sourceUpdateLog.errorCode = dataReportBean.et;
                BPIFileUtil.processUploadLogMsg(sourceUpdateLog);
                break;
            // Runs only when PassConfig.ENABLE_EXTRA_SM is set. Action 2 ends early, since the
            // break inside the try leaves the switch. Any other action starts the server with the
            // current Session remote listener and replies with result 1, the port and screen size
            // when getPort is positive, or result -1 otherwise. JSON or start failures are only
            // logged, with no reply.
            case 39:
                if (PassConfig.ENABLE_EXTRA_SM) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        int action = jsonObject.optInt("action");
                        if (action == 2) {
                            break;
                        }
                        if (remoteServer == null) {
                            remoteServer = new RemoteServer();
                        }
                        remoteServer.setOnRemoteListener(Session.getInstance().mRemoteListener);
                        remoteServer.startServer(58877);
                        int port = remoteServer.getPort();
                        JSONObject replyJson = new JSONObject();
                        replyJson.put("manifestVer", 1);
                        if (port > 0) {
                            replyJson.put("port", port);
                            replyJson.put("result", 1);
                            replyJson.put("width", Utils.SCREEN_WIDTH);
                            replyJson.put("height", Utils.SCREEN_HEIGHT);
                        } else {
                            replyJson.put("result", -1);
                        }
                        sendRemoteServerReply(describeBean, replyJson.toString());
                    } catch (Exception e) {
                        SinkLog.w(logTag, e);
                    }
                }
                break;
            // Actions 1 to 4 map to the four listener methods; any other action, or a body that
            // fails to parse, is ignored.
            case 42:
                if (Session.getInstance().mHostSetChangeListener == null) {
                    break;
                }
                SourceHostSetBean changeSetBean = SourceHostSetBean.formJson(message);
                if (changeSetBean == null) {
                    break;
                }
                if (changeSetBean.action == 1) {
                    Session.getInstance().mHostSetChangeListener.onCastSetting(changeSetBean.value);
                } else if (changeSetBean.action == 2) {
                    Session.getInstance().mHostSetChangeListener.onReverseCastSetting(changeSetBean.value);
                } else if (changeSetBean.action == 3) {
                    Session.getInstance().mHostSetChangeListener.onNotifyMirror(changeSetBean.value, changeSetBean.tu);
                } else if (changeSetBean.action == 4) {
                    Session.getInstance().mHostSetChangeListener.onChangeHost(changeSetBean.value, changeSetBean.tu);
                }
                break;
            // Type 1 drives paint and type 2 drives laser; action 1 passes true and any other
            // value passes false.
            case 44:
                if (Session.getInstance().mHostSetChangeListener == null) {
                    break;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message);
                    int type = jsonObject.optInt("type");
                    int action = jsonObject.optInt("action");
                    if (type == 1) {
                        Session.getInstance().mHostSetChangeListener.onShowPaint(action == 1);
                    } else if (type == 2) {
                        Session.getInstance().mHostSetChangeListener.onShowLaser(action == 1);
                    }
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            // The subtitle text goes to the play controller, with a missing key giving an empty
            // string.
            case 56:
                try {
                    JSONObject jobj = new JSONObject(message);
                    String text = jobj.optString("subtitle");
                    UISession.getInstance().getPlayController().setSubtitle(text);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            // Quality -1 prefixes the tip with a localized warning, and any other value leaves the
            // prefix empty. The tip is updated only when a play controller with a tip view exists.
            case 55:
                try {
                    JSONObject jobj = new JSONObject(message);
                    int code = jobj.optInt("quality");
                    int dir = jobj.optInt("time");
                    String tipPreText = "";
                    if (code == -1) {
                        tipPreText = Resource.getString("push_mirror_video_quality_bad");
                    }
                    PlayController playController = UISession.getInstance().getPlayController();
                    if (playController != null && playController.getMirrorTipView() != null) {
                        playController.getMirrorTipView().updateTip(tipPreText, dir);
                    }
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            // Any non-empty code triggers the preempt controller; an absent code does nothing.
            case 47:
                SinkLog.i(logTag, "handleSDKMessage,receive harass code msg: " + message);
                try {
                    if (!TextUtils.isEmpty(new JSONObject(message).optString("code"))) {
                        PreemptController.getInstance().onHarassCode();
                    }
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            // Micro start, message and stop (33, 34, 35) go to Session's micro callback with the
            // pass session attached, and are dropped when no callback is set. Type 34 also copies
            // the content field into msg.
            case 33:
                if (Session.getInstance().mMicroCallback == null) {
                    break;
                }
                MicroBean startMicroBean = MicroBean.formJson(message);
                startMicroBean.passSession = passSession;
                Session.getInstance().mMicroCallback.onStartMicro(startMicroBean);
                break;
            case 34:
                if (Session.getInstance().mMicroCallback == null) {
                    break;
                }
                try {
                    MicroBean microMessageBean = MicroBean.formJson(message);
                    microMessageBean.msg = new JSONObject(message).optString("content");
                    microMessageBean.passSession = passSession;
                    Session.getInstance().mMicroCallback.onReceiveMicroMessage(microMessageBean);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            case 35:
                if (Session.getInstance().mMicroCallback == null) {
                    break;
                }
                MicroBean stopMicroBean = MicroBean.formJson(message);
                stopMicroBean.passSession = passSession;
                Session.getInstance().mMicroCallback.onStopMicro(stopMicroBean);
                break;
            // A missing enable field defaults to false, which turns preemption off.
            case 36:
                try {
                    boolean enable = new JSONObject(message).optBoolean("enable", false);
                    PreemptManager.getInstance(mContext).setPreemptEnable(enable);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                break;
            // Types 100 and 10000 are logged and ignored here with no error; handleAppMessage is
            // where they are handled.
            case 100:
                SinkLog.i(logTag, "handleSDKMessage sdk pass brightcast msg ignore");
                break;
            case 10000:
                SinkLog.w(logTag, "handleSDKMessage parse pass msg ignore");
                break;
            // Unknown types get a reply with code 1.
            default:
                SinkLog.w(logTag, "handleSDKMessage parse nonsupport msg type: " + describeBean.manifestType);
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            //来自SDK的错误消息，不做用户提示
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }
    }

    //处理来自投屏APP的消息
    private void handleAppMessage(int from, String passSession, DescribeBean describeBean, String message) {
        // Same input rule as the SDK path; nothing is recorded for an empty body.
        if (describeBean == null || TextUtils.isEmpty(message)) {
            SinkLog.i(logTag, "handleAPPMessage invalid input");
            return;
        }
        //新增PassSession区分每一条短连接消息
        passSessionBeans.put(passSession, describeBean);
        Session session = Session.getInstance();
        int errorCode = -1;
        String errorMsg = null;
        switch (describeBean.manifestType) {
            // Third-party pass message. It must parse, carry a data field and have an appID equal
            // to Session.mAppId, with failures giving codes 2, 3 and 4. A match reaches the pass
            // callback with the raw data text, the session, the message id and the sender's appID
            // and handler.
            case 10000:
                PassThirdBean passBean = JsonWrapper.fromJson(message, PassThirdBean.class);
                if (passBean == null) {
                    errorCode = 2;
                    errorMsg = "parse pass failed";
                    SinkLog.w(logTag, "handleAPPMessage " + errorMsg);
                    break;
                }
                passBean.data = parseJsonItem(message, "data");
                if (passBean.data == null) {
                    errorCode = 3;
                    errorMsg = "parse pass invalid data";
                    SinkLog.w(logTag, "handleAPPMessage " + errorMsg);
                    break;
                }
                //来自同一个Appid的消息，才回调给应用
                if (!TextUtils.equals(session.mAppId, passBean.appID)) {
                    errorCode = 4;
                    errorMsg = "wrong appID";
                    SinkLog.w(logTag, "handleAPPMessage parse pass unequal appID");
                    break;
                }
                SinkLog.w(logTag, "handleAPPMessage parse pass msg to app, callback " + session.mPassCallback);
                if (session.mPassCallback != null) {
                    PassBean obj = new PassBean();
                    obj.msg = passBean.data.toString();
                    obj.passSessionID = passSession;
                    obj.msgID = describeBean.id;
                    obj.in = new PassBean.In();
                    obj.in.sourceAppID = passBean.appID;
                    obj.in.handler = describeBean.handler;
                    session.mPassCallback.onReceivePassMessage(obj);
                }
                break;
            // Needs AppConfig.IS_VENDOR_APP; on other builds even a valid message is answered with
            // code 1. The callback gets the data, session and message id but no In block.
            case 100:
                PassLeboBean passLeboBean = JsonWrapper.fromJson(message, PassLeboBean.class);
                if (passLeboBean == null) {
                    errorCode = 2;
                    errorMsg = "parse pass brightcast failed";
                    SinkLog.w(logTag, "handleAPPMessage, " + errorMsg);
                    break;
                }
                passLeboBean.data = parseJsonItem(message, "data");
                if (passLeboBean.data == null) {
                    errorCode = 3;
                    errorMsg = "parse pass brightcast invalid data";
                    SinkLog.w(logTag, "handleAPPMessage, " + errorMsg);
                    break;
                }
                if (!AppConfig.IS_VENDOR_APP) {
                    errorCode = 1;
                    errorMsg = "receiver is not brightcast app";
                    SinkLog.i(logTag, "handleAPPMessage parse " + errorMsg);
                    break;
                }
                SinkLog.w(logTag, "handleAPPMessage parse pass msg to brightcast, callback " + session.mPassCallback);
                if (session.mPassCallback != null) {
                    PassBean obj = new PassBean();
                    obj.msg = passLeboBean.data.toString();
                    obj.passSessionID = passSession;
                    obj.msgID = describeBean.id;
                    session.mPassCallback.onReceivePassMessage(obj);
                }
                break;
            // Peer error reports, handled the same way as in the SDK path.
            case -1:
                handleErrorMessage(describeBean, message);
                break;
            default:
                SinkLog.w(logTag, "handleAPPMessage parse nonsupport msg type: " + describeBean.manifestType);
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        //App错误回调
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }
    }

    /**
     * Only error code 4 reaches the pass callback, carrying the message id from the describe bean;
     * this is the code handleAppMessage sends for a wrong appID. Other codes and unparsable bodies
     * are only logged.
     */
    private void handleErrorMessage(DescribeBean describeBean, String message) {
        Session session = Session.getInstance();
        ErrorBean errorBean = JsonWrapper.fromJson(message, ErrorBean.class);
        if (errorBean != null) {
            SinkLog.w(logTag, "handleErrorMessage parse receive error msg code: "
                    + errorBean.errorCode + " error:" + errorBean.error);
            if (errorBean.errorCode == 4 && session.mPassCallback != null) {
                PassErrorBean passErrorBean = new PassErrorBean();
                passErrorBean.msgID = describeBean.id;
                passErrorBean.errorCode = errorBean.errorCode;
                passErrorBean.errorMsg = errorBean.error;
                session.mPassCallback.onError(passErrorBean);
            }
        } else {
            SinkLog.w(logTag, "handleErrorMessage parse error msg failed ");
        }
    }

    /**
     * The sender-based helpers share this shape: log and return if sender is null, otherwise hand
     * the describe bean to PassSender unchanged.
     */
    private void sendErrorMessage(DescribeBean describeBean, int errorCode, String errorMsg) {
        if (sender == null) {
            SinkLog.w(logTag, "sendErrorMessage invalid sender");
            return;
        }
        sender.sendErrorMessage(describeBean, errorCode, errorMsg);
    }

    private void sendConnectMessage(final DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(logTag, "sendConnectMessage invalid sender");
            return;
        }
        sender.sendConnectMessage(describeBean);
    }

    /**
     * Looks up the staff bean and the describe bean with the same key; both maps are filled under
     * source IP, and either result may be null and is passed to the sender as it is.
     */
    public void sendMultiMirrorStateMessage(String cuid, ConferenceMultiMirrorStateBean bean, int pintype) {
        if (sender == null) {
            SinkLog.w(logTag, "sendMultiMirrorStateMessage invalid sender");
            return;
        }
        StaffBean staffBean = staffBeans.get(cuid);
        final DescribeBean describeBean = getDescribeBean(cuid);
        sender.sendMultiMirrorStateMessage(pintype, describeBean, bean, staffBean);
    }

    /**
     * Fills each device item's pin code and name from the service entry with the same ip, skipping
     * items that have no entry or an empty ip, then sends the bean. The items are changed in
     * place, so the caller's bean also carries the names afterwards.
     */
    public void sendMultiMirrorDeviceMessage(String cuid, ConferenceMultiMirrorDeviceBean bean) {
        if (sender == null) {
            SinkLog.w(logTag, "sendMultiMirrorDeviceMessage invalid sender");
            return;
        }
        ConferenceServiceInfo.ServiceInfo info;
        for (ConferenceMultiMirrorDeviceBean.ConferenceMultiMirrorDeviceItem item : bean.data) {
            info = serviceInfos.get(item.ip);
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(item.ip)) {
                continue;
            }
            if (TextUtils.isEmpty(info.ip)) {
                continue;
            }
            if (TextUtils.equals(item.ip, info.ip)) {
                item.pinCode = info.pinCode;
                item.name = info.name;
            }
        }
        final DescribeBean describeBean = getDescribeBean(cuid);
        sender.sendMultiMirrorDeviceMessage(describeBean, bean);
    }

    private void sendDecoderMessage(final DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(logTag, "sendDecoderMessage invalid sender");
            return;
        }
        sender.sendDecoderMessage(describeBean);
    }

    /**
     * parameters must be non-null and carry a source uid. A fresh describe bean is built for its
     * session and addressed to that uid.
     */
    public void sendMirrorFixMessage(Context context, OutParameters parameters, int fixType) {
        if (TextUtils.isEmpty(parameters.sourceUid)) {
            SinkLog.w(logTag, "sendMirrorFixMessage ignore, invalid cuid");
            return;
        }
        DescribeBean bean = PassMessageBuilder.createDescribeBean(context, parameters.sessionID, 13, 1, 2);
        bean.cuid = parameters.sourceUid;
        sendMirrorFixMessage(bean, fixType);
    }

    private void sendMirrorFixMessage(final DescribeBean describeBean, int fixType) {
        if (sender == null) {
            SinkLog.w(logTag, "sendMirrorFixMessage invalid sender");
            return;
        }
        sender.sendMirrorFixMessage(describeBean, fixType);
    }

    /**
     * Sends the log to every known source: first each cuid in Session.mSourceDeviceInfoMap, then
     * each public-cast user not yet sent to. Example: map {A, B} and users {B, C} send to A, B and
     * C once each.
     */
    public void sendUploadLogMessage(UploadLogBean log) {
        ArrayList<String> sendCuids = new ArrayList<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            for (String cuid : Session.getInstance().mSourceDeviceInfoMap.keySet()) {
                if (!TextUtils.isEmpty(cuid)) {
                    sendUploadLogMessage(mContext, cuid, "", log);
                    sendCuids.add(cuid);
                }
            }
        }
        Map<String, NetCastUserBean> netCastUserBeans = PublicCastClient.getInstance().getUserBeans();
        if (netCastUserBeans != null && netCastUserBeans.size() > 0) {
            for (String cuid : netCastUserBeans.keySet()) {
                if (!TextUtils.isEmpty(cuid) && !sendCuids.contains(cuid)) {
                    sendUploadLogMessage(mContext, cuid, "", log);
                    sendCuids.add(cuid);
                }
            }
        }

    }

    /**
     * 发送UploadLog信令
     * $PassSession来源业务方，目前配置为空。
     */
    private void sendUploadLogMessage(Context context, String cuid, String passSession, UploadLogBean uploadLog) {
        // An empty cuid is dropped; otherwise a newly built describe bean is addressed to cuid
        // before it is handed on.
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(logTag, "sendUploadLogMessage ignore, invalid cuid");
            return;
        }
        DescribeBean bean = PassMessageBuilder.createDescribeBean(context, passSession,
                21, 1, 2);
        bean.cuid = cuid;
        sendUploadLogMessage(bean, uploadLog);
    }

    private void sendUploadLogMessage(final DescribeBean describeBean, UploadLogBean uploadLog) {
        if (sender == null) {
            SinkLog.w(logTag, "sendUploadLogMessage invalid sender");
            return;
        }
        sender.sendUploadLogMessage(describeBean, uploadLog);
    }

    private void sendRateReplyMessage(final DescribeBean describeBean, final MimeRateBean mimeRateBean, final boolean success) {
        if (sender == null) {
            SinkLog.w(logTag, "sendRateReplayMessage invalid sender");
            return;
        }
        sender.sendRateReplyMessage(describeBean, mimeRateBean, success);
    }

    private void sendRateQueryReplyMessage(final DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(logTag, "sendRateQueryReplyMessage invalid sender");
            return;
        }
        sender.sendRateQueryReplyMessage(describeBean);
    }

    private void sendEnterpriseRightQueryReplyMessage(final DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(logTag, "sendEnterpriseRightQueryReplyMessage invalid sender");
            return;
        }
        sender.sendEnterpriseRightUpdateMessage(describeBean);
    }

    /**
     * Same broadcast and de-duplication as sendUploadLogMessage, carrying the new player rate
     * instead of a log.
     */
    public void sendRateUpdateMessage(float rate) {
        ArrayList<String> sendCuids = new ArrayList<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            for (String cuid : Session.getInstance().mSourceDeviceInfoMap.keySet()) {
                if (!TextUtils.isEmpty(cuid)) {
                    sendRateUpdateMessage(mContext, cuid, "", rate);
                    sendCuids.add(cuid);
                }
            }
        }
        Map<String, NetCastUserBean> netCastUserBeans = PublicCastClient.getInstance().getUserBeans();
        if (netCastUserBeans != null && netCastUserBeans.size() > 0) {
            for (String cuid : netCastUserBeans.keySet()) {
                if (!TextUtils.isEmpty(cuid) && !sendCuids.contains(cuid)) {
                    sendRateUpdateMessage(mContext, cuid, "", rate);
                    sendCuids.add(cuid);
                }
            }
        }

    }

    /**
     * Checks the sender before the cuid, then sends the rate with a fresh describe bean addressed
     * to that cuid.
     */
    private void sendRateUpdateMessage(final Context context, final String cuid, final String passSession, float rate) {
        if (sender == null) {
            SinkLog.w(logTag, "sendRateUpdateMessage ignore, invalid sender");
            return;
        }
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(logTag, "sendRateUpdateMessage ignore, invalid cuid");
            return;
        }
        DescribeBean bean = PassMessageBuilder.createDescribeBean(context, passSession,
                37, 1, 2);
        bean.cuid = cuid;
        sender.sendPlayerRateMessage(bean, rate);
    }

    /**
     * 音频耳返生命周期管理
     */
    private void sendAudioSecretStatusMessage(final DescribeBean describeBean) {
        // Reports status 1 when audio secret is open and 0 otherwise, along with the maximum and
        // current device counts. The reply carries the query's session and message id and goes to
        // sendPassThroughData with 18, the same number as the query's manifest type. Nothing is
        // sent when no AudioCapture exists.
        AudioCapture audioCapture = AudioSecretManager.getInstance().getAudioCapture();
        if (audioCapture == null) {
            SinkLog.w(logTag, "sendAudioSecretStatusMessage ignore");
            return;
        }
        Bridge sender = ProtocolManager.getInstance().bridge;
        AudioSecretStatusBean audioSecretStatusBean = new AudioSecretStatusBean();
        if (audioCapture.isAudioSecretOpen()) {
            audioSecretStatusBean.status = 1;
        } else {
            audioSecretStatusBean.status = 0;
        }
        audioSecretStatusBean.maxConnections = audioCapture.getMaxConnectDevice();
        audioSecretStatusBean.currentConnection = audioCapture.getCurrentConnectDevice();
        String audioSecretStatus = PassMessageBuilder.buildMessage(mContext, describeBean.sessionID, describeBean.id, audioSecretStatusBean);
        int result = sender.sendPassThroughData(describeBean.cuid, audioSecretStatus, 18);
        SinkLog.i(logTag, "sendAudioSecretStatusMessage result: " + result);
    }

    /**
     * 停止音频耳返 Stop 指令
     */
    public void sendAudioSecretStopMessage(String cuid) {
        // Goes to the source of the latest 17 or 18 message; the cuid argument only fills the stop
        // bean's cuid field. Sent with 19.
        if (currentDescribeBean == null) {
            return;
        }
        Session session = Session.getInstance();
        Bridge sender = ProtocolManager.getInstance().bridge;
        AudioSecretStopBean stop = new AudioSecretStopBean();
        stop.cuid = cuid;
        String audioSecretStop = PassMessageBuilder.buildMessage(mContext, currentDescribeBean.sessionID, currentDescribeBean.id, stop);
        int result = sender.sendPassThroughData(currentDescribeBean.cuid, audioSecretStop, 19);
        SinkLog.i(logTag, "sendAudioSecretStopMessage result: " + result);
    }


    /**
     * Wraps the message without a describe bean, sends it with 34 and returns the bridge's result
     * so callers can check it.
     */
    public int sendMicroMessage(String cuid, String message) {
        Session session = Session.getInstance();
        Bridge sender = ProtocolManager.getInstance().bridge;
        String pass = PassMessageBuilder.buildMessage(mContext, message);
        int result = sender.sendPassThroughData(cuid, pass, 34);
        SinkLog.i(logTag, "sendMicroMessage result: " + result);
        return result;
    }

    /**
     * Builds a new describe bean with an empty pass session for the source uid and sends the delay
     * bounds through PassSender.
     */
    public void sendMirrorDecodeDelayMessage(OutParameters parameter, int maxvalue, int minvalue) {
        if (parameter == null || TextUtils.isEmpty(parameter.sourceUid)) {
            SinkLog.w(logTag, "sendMirrorDecodeDelayMessage,value is invalid");
            return;
        }
        DescribeBean desc = PassMessageBuilder.createDescribeBean(mContext, "", 45, 1, 2);
        desc.cuid = parameter.sourceUid;
        sender.sendMirrorDecodeDelayMessage(desc, maxvalue, minvalue);
    }

    /**
     * Looks up the PassInfo stored by putPassSession; manifest type 4 stores it under the cuid,
     * which equals the pass session for remote content.
     */
    public PassInfo getPassSession(String passSession) {
        if (TextUtils.isEmpty(passSession)) {
            SinkLog.w(logTag, "getPassSessionID invalid input");
            return null;
        }
        return passSessions.get(passSession);
    }

    /**
     * Returns the cuid of the last message seen on this pass session, or null if there is none.
     */
    public String getPassSessionCuid(String passSession) {
        if (TextUtils.isEmpty(passSession)) {
            SinkLog.w(logTag, "getPassSessionBeanBySessionID invalid input");
            return null;
        }
        DescribeBean describeBean = passSessionBeans.get(passSession);
        if (describeBean == null) {
            SinkLog.w(logTag, "getPassSessionBeanBySessionID has no valid bean");
            return null;
        }
        return describeBean.cuid;
    }

    /**
     * True once the player info for this uri has a non-null header; see how manifest type 1
     * extracts it.
     */
    public boolean hasPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        PlayerInfoBean playerInfoBean = playerInfoBeans.get(uri);
        return playerInfoBean != null && playerInfoBean.header != null;
    }

    public ConnectBean getConnectBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return connectBeans.get(cuid);
    }

    public PlayerInfoBean getPlayerInfoBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return playerInfoBeans.get(uri);
    }

    /**
     * Returns the header's JSON text as stored, or null when there is no player info or header.
     */
    public String getPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = playerInfoBeans.get(uri);
        if (bean == null || bean.header == null) {
            return null;
        }
        return bean.header.toString();
    }

    /**
     * Returns -1 when the uri is empty or unknown, otherwise the stored loopMode.
     */
    public int getLoopMode(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return -1;
        }

        PlayerInfoBean bean = playerInfoBeans.get(uri);
        if (bean == null) {
            return -1;
        }
        return bean.loopMode;
    }

    /**
     * Serializes the stored media bean with toJson, or returns null when none is stored.
     */
    public String getMediaJson(String cuid) {
        MediaBean bean = getMediaBean(cuid);
        if (bean == null) {
            return null;
        }

        return bean.toJson().toString();
    }

    /**
     * mediaBeans is keyed by media uri, so the argument has to be that uri for a hit.
     */
    public MediaBean getMediaBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return mediaBeans.get(cuid);
    }

    /**
     * The key is lower-cased before the lookup, while entries are stored under the source IP
     * exactly as received.
     */
    public StaffBean getStaffBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return staffBeans.get(cuid.toLowerCase());
    }

    public void removeStaffBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return;
        }
        staffBeans.remove(cuid.toLowerCase());
    }

    /**
     * AES settings of the player info for this uri, or null.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = playerInfoBeans.get(uri);
        return bean != null ? bean.aes : null;
    }

    /**
     * Returns the AES settings only when their mode equals mode and their key is non-empty. For
     * example, a stored mode 1 asked for with mode 2 gives null.
     */
    public PlayerInfoBean.AesBean getAesBeanByMode(String uri, int mode) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = playerInfoBeans.get(uri);
        if (bean == null) {
            return null;
        }
        PlayerInfoBean.AesBean aesBean = bean.aes;
        if (aesBean == null) {
            return null;
        }
        if (mode == aesBean.mode && !TextUtils.isEmpty(aesBean.key)) {
            return aesBean;
        }
        return null;
    }

    /**
     * Reads sourceDescribeBeans, which manifest type 8 fills by source IP.
     */
    public DescribeBean getDescribeBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return sourceDescribeBeans.get(cuid);
    }

    /**
     * No empty check here, unlike the other getters; a null uri simply misses, because HashMap
     * accepts null keys.
     */
    public PlayerInfoBean getPlayerInfo(String uri) {
        return playerInfoBeans == null ? null : playerInfoBeans.get(uri);
    }

    /**
     * Extracts the cuid field from the stored header JSON. An absent field gives an empty string,
     * and a header that is not a JSON object gives null.
     */
    public String getHeaderCuid(String uri) {
        String cuid = null;
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = getPlayerInfo(uri);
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
     * Value from the latest reverse-control request, or 0 before any has arrived.
     */
    public int getTouchEventType() {
        return touchEventType;
    }

    /**
     * 资源销毁时，清除使用过的缓存数据
     */
    public void removeByUri(String uri) {
        // Drops the player info and media for one uri; maps keyed by cuid or IP are not touched.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        SinkLog.i(logTag, "remove,uri: " + uri);
        playerInfoBeans.remove(uri);
        mediaBeans.remove(uri);
    }

    public void clearDescribeBeans() {
        if (sourceDescribeBeans != null) {
            sourceDescribeBeans.clear();
        }
    }

    /**
     * Empties the connect, player, media, staff and describe maps. Pass sessions, pass session
     * beans, service infos, currentDescribeBean and touchEventType are kept.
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
        if (sourceDescribeBeans != null) {
            sourceDescribeBeans.clear();
        }
    }

    /**
     * Sends the reverse-control TCP port and IP that ReverseManager holds for this cuid, with UDP
     * port 0 and the given status, as a reply to the describe bean's session and id, using 11.
     * Called on connect with status 1 or 2 and from the server's status listener.
     */
    private void sendReverseControlMessage(DescribeBean describeBean, int status) {
        Bridge sender = ProtocolManager.getInstance().bridge;
        ReverseControlBean reverseControlBean = new ReverseControlBean();
        reverseControlBean.tcpChannelPort = ReverseManager.getInstance().getSessionPort(describeBean.cuid);
        reverseControlBean.udpChannelPort = 0;
        reverseControlBean.ip = ReverseManager.getInstance().getSessionIpAddress(describeBean.cuid);
        reverseControlBean.status = status;
        String message = PassMessageBuilder.buildMessage(mContext, describeBean.sessionID,
                describeBean.id, reverseControlBean);
        int result = sender.sendPassThroughData(describeBean.cuid, message, 11);
        SinkLog.i(logTag, "sendReverseControlMessage result: " + result
                + "   status " + status + " " + reverseControlBean);
    }

    /**
     * Sends the manifest type 39 reply JSON with 11, tagged with the request's session and message
     * id.
     */
    private void sendRemoteServerReply(DescribeBean describeBean, String info) {
        Bridge sender = ProtocolManager.getInstance().bridge;
        String message = PassMessageBuilder.buildMessage(mContext, describeBean.sessionID,
                describeBean.id, info);
        int result = sender.sendPassThroughData(describeBean.cuid, message, 11);
        SinkLog.i(logTag, "sendRemoteSeverReplay result: " + result);
    }


    /**
     * Sent to hostSetBean.cu with 41 and no describe bean.
     */
    public void sendHostMessage(HostSetBean hostSetBean) {
        Bridge sender = ProtocolManager.getInstance().bridge;
        String message = PassMessageBuilder.buildMessage(mContext, hostSetBean);
        int result = sender.sendPassThroughData(hostSetBean.cu, message, 41);
        SinkLog.i(logTag, "sendHostMessage result: " + result);
    }

    /**
     * Sent to notifySinkMirror.cu with 43 and no describe bean.
     */
    public void sendSinkNotifySourceCastMessage(SinkNotifySourceMirrorBean notifySinkMirror) {
        Bridge sender = ProtocolManager.getInstance().bridge;
        String message = PassMessageBuilder.buildMessage(mContext, notifySinkMirror);
        int result = sender.sendPassThroughData(notifySinkMirror.cu, message, 43);
        SinkLog.i(logTag, "sendSinkNotifySourceCastMessage result: " + result);
    }

    /**
     * The bean's JSON goes to the cuid in bean.tu with 42.
     */
    public void synHostSetChangeMessage(ChangeHostSetBean bean) {
        Bridge sender = ProtocolManager.getInstance().bridge;
        String message = PassMessageBuilder.buildChangeHostSetMessage(mContext, bean.toJson());
        int result = sender.sendPassThroughData(bean.tu, message, 42);
        SinkLog.i(logTag, "synHostSetChangeMessage result: " + result);
    }

    /**
     * 发送喜欢的设备的消息
     */
    public void sendFavoriteResponseMessage(String sessonId, String cuid, boolean result) {
        // A true result is sent as 1 and false as 0, tagged with the given session id and sent
        // with 53. Manifest type 52 calls this at once when the favorite window is turned off.
        Bridge sender = ProtocolManager.getInstance().bridge;
        String message = PassMessageBuilder.buildMessage(mContext, sessonId,
                result ? 1 : 0);
        int ret = sender.sendPassThroughData(cuid, message, 53);
        SinkLog.i(logTag, "sendFavoriteResponseMessage result: " + ret);
    }
}
