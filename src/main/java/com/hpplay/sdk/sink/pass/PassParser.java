/*
 * Decodes pass-through control messages from casting sources and routes each one to the sink
 * feature it concerns, keeping per-session and per-media state that the rest of the sink reads
 * later. Local messages enter through parseLocalCast and mirror messages through parseMessage.
 * Both reach parse, which splits a framed header and body, checks the header and, by its handler
 * value, hands the body to handleSDKMessage or handleAPPMessage; these switch on the header's
 * manifestType. The handlers fill the maps of the single instance and answer through PassSender or
 * the bridge. The public send methods build fresh headers with MessageCreator for messages the
 * sink starts itself, and the getters return null until the matching message has been parsed.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.remote.RemoteServer;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.IReceiverPropertyListener;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.audio.AudioDevice;
import com.hpplay.sdk.sink.business.danmu.DanmuDownLoad;
import com.hpplay.sdk.sink.business.preempt.HarassControllerManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.MicroBean;
import com.hpplay.sdk.sink.keyevent.KeyEventSender;
import com.hpplay.sdk.sink.jsonwrapper.JsonBeanWrapper;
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
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.PassthroughMessage;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.bean.ChangeHostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.transceiver.bean.SourceNotifySinkMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. Only getInstance is synchronized; the maps and other
 * fields below are read and written without locks by the methods of this class.
 */
public class PassParser {
    private static PassParser sInstance;
    private PassSender mPassSender;
    private Context mContext;
    private final String mTag = "Parser";
    /**
     * Connect bodies (manifest type 4), keyed by the header cuid of the connect message and read
     * back through getConnectBean.
     */
    private Map<String, ConnectBean> mConnectBeans = new HashMap<>();
    /**
     * Player info (manifest type 1), keyed by media uri; a later message for the same uri replaces
     * the earlier bean, and removePlayerInfo or clearAll drop it.
     */
    private Map<String, PlayerInfoBean> mPlayerInfoBeans = new HashMap<>();
    /**
     * Media asset descriptions (manifest type 2), keyed by uri, stored with their text fields
     * already URL-decoded.
     */
    private Map<String, MediaBean> mMediaBeans = new HashMap<>();
    /**
     * Staff bodies (manifest type 7), keyed by the source IP string exactly as it was passed to
     * parse; getStaffBean and removeStaffBean lowercase their argument before the lookup, so only
     * lowercase keys match there.
     */
    private Map<String, StaffBean> mStaffBeans = new HashMap<>();
    /**
     * Headers of conference service-info messages (manifest type 8), keyed by source IP;
     * getDescribeBean and the multi-mirror senders read them back, so those lookups need that IP
     * as their key.
     */
    private Map<String, DescribeBean> mDescribeBeans = new HashMap<>();
    /**
     * Service entries from type 8 bodies, keyed by each entry's own IP;
     * sendMultiMirrorDeviceMessage copies pin code and name from here into outgoing device items.
     */
    private Map<String, ConferenceServiceInfo.ServiceInfo> mServiceInfos = new HashMap<>();
    /**
     * Last header seen for each pass id. Both handlers write it before they switch on the type, so
     * even unsupported messages update it; getPassSessionCuid reads it.
     */
    private Map<String, DescribeBean> mPassSessionBeans = new HashMap<>();
    /**
     * Touch event type from the last reverse-control request (manifest type 11) whose body parsed;
     * stays 0 until one arrives.
     */
    private int mTouchEventType = 0;
    private DanmakuListener mDanmakuListener;
    /**
     * Pass sessions by id. putSession adds a default entry only for unknown ids, while
     * addPassSession, used by the connect message, always replaces.
     */
    private Map<String, PassSessionBean> mPassSessions = new HashMap<>() ;
    private IReceiverPropertyListener mReceiverPropertyListener;
    /**
     * Created by the first accepted type 39 request and reused by later ones.
     */
    private RemoteServer mRemoteServer;
    /**
     * Header of the last audio-secret request (type 17 or 18); sendAudioSecretStopMessage takes
     * its session, id and cuid as addressing and does nothing while this is null.
     */
    private DescribeBean mCurrentDescribe;

    /**
     * Uses the application context from Utils for itself and for its PassSender, which is created
     * once here and not reassigned anywhere in this class.
     */
    private PassParser() {
        mContext = Utils.getApplication();
        mPassSender = new PassSender(mContext);
    }

    /**
     * Creates the instance on first use; after reset the next call builds a new one with empty
     * maps and a new PassSender.
     */
    public static synchronized PassParser getInstance() {
        if (sInstance == null) {
            sInstance = new PassParser();
        }
        return sInstance;
    }


    /**
     * Stores or replaces the bean under the given key. Only a null bean is rejected; the key
     * itself is not checked, unlike in putSession.
     */
    public void addPassSession(String Session, PassSessionBean bean) {
        if (bean == null) {
            SinkLog.w(mTag, "connect invalid input");
            return;
        }
        mPassSessions.put(Session, bean);
    }

    /**
     * Registers the session a local pass-through message came on, unless it is known already (a
     * connect message or the cloud registered it with its message types).
     */
    public void putSession(PassthroughMessage message, boolean control) {
        if (message == null || TextUtils.isEmpty(message.sessionID)) {
            SinkLog.w(mTag, "putSession invalid input");
            return;
        }
        // An existing entry is kept as is, so a session already registered with its sm value is
        // not replaced by a default version-one bean with an empty sm; the control flag only
        // applies when a new entry is made here.
        if (!mPassSessions.containsKey(message.sessionID)) {
            PassSessionBean bean = new PassSessionBean(message.sessionID, PassMessageConfig.PASS_VERSION_ONE, "");
            bean.control = control;
            mPassSessions.put(message.sessionID, bean);
        }
    }

    /**
     * While the sink's IM monitor is on (the mtr it tells senders), a message of a type that this
     * sink lists to its peers is a monitor message.
     */
    public boolean isMonitorMessage(int type) {
        // The list is prefixed with ";" so its first entry also starts after a ";", and the type
        // is followed by "," so it must match a whole type field: with a list such as "12,1;2,1",
        // type 2 matches ";2," while type 1 finds no ";1," and does not match entry 12.
        return Feature.isSupportImMonitor()
                && (";" + PassMessageConfig.SUPPORTED_MESSAGE_LIST).contains(";" + type + ",");
    }

    /**
     * Local messages use source 1: the message's session ID serves as the pass id and the sender
     * IP is carried along, since several handlers key state by that IP.
     */
    public void parseLocalCast(PassthroughMessage info) {
        if (info == null) {
            SinkLog.w(mTag, "parseByLocalCast invalid input");
            return;
        }
        parse(1, info.sessionID, info.ip, info.data);
    }

    public void setDanmakuListener(DanmakuListener danmakuListener) {
        mDanmakuListener = danmakuListener;
    }

    public void setReceiverPropertyListener(IReceiverPropertyListener listener) {
        this.mReceiverPropertyListener = listener;
    }

    /**
     * Mirror messages use source 2 with empty id and IP; parse replaces the id with the header
     * cuid, but the IP stays empty, so IP-keyed state (staff, conference headers, audio devices)
     * is stored under "".
     */
    public void parseMessage(String content) {
        // 来自mirror的消息，没有passsession信息，解析时使用header中的cuid
        parse(2, "", "", content);
    }

    /**
     * Expects content framed as a header frame then a body frame, each starting with "L[[[[[" and
     * ended by "]]]]]L". A header that is missing, not JSON, or without cuid ends parsing
     * silently; a header with an unknown handler is answered with error 5. Only when both frames
     * are valid is the body dispatched.
     */
    private void parse(int src, String cuid, String ip, String content) {
        if (TextUtils.isEmpty(content)) {
            SinkLog.i(mTag, "parse invalid input");
            return;
        }
        // String.split takes a regular expression; here the delimiter matches literally. For
        // "L[[[[[H]]]]]LL[[[[[B]]]]]L" the pieces are "L[[[[[H" and "L[[[[[B", the trailing empty
        // piece being dropped by split.
        String[] messages = content.split("]]]]]L");
        // parts[0] 为 describe，parts[1] 为 body
        //只允许一对指令
        DescribeBean describeBean = null;
        int errorCode = -1;
        String errorMsg = null;
        // Only the first two pieces are used: the loop stops at the first empty or unprefixed
        // piece, and after the body. A message with only a header frame is therefore checked but
        // never dispatched, and no error is sent for it.
        for (int i = 0; i < messages.length; i++) {
            if (TextUtils.isEmpty(messages[i]) || !messages[i].startsWith("L[[[[[")) {
                SinkLog.w(mTag, "parse invalid msg at " + i + ", content:" + content);
                break;
            }
            if (i == 0) {
                // Drops the six-character "L[[[[[" prefix so only the JSON header remains.
                String desLine = messages[i].substring(6);
                SinkLog.online(mTag, "parse, header: " + desLine);
                describeBean = JsonWrapper.fromJson(desLine, DescribeBean.class);
                if (describeBean == null) {
                    SinkLog.w(mTag, "parse describeBean failed");
                    return;
                }
                // The cuid is required because the mirror path takes its pass id from it and the
                // handlers key connect state, audio devices, reverse control and bridge replies by
                // describeBean.cuid.
                if (TextUtils.isEmpty(describeBean.cuid)) {
                    SinkLog.w(mTag, "parse describeBean miss cuid");
                    return;
                }
                // Mirror messages carry no session of their own, so the header cuid becomes the
                // pass id for every later step.
                if (src == 2) {
                    // 使用cuid替换掉
                    cuid = describeBean.cuid;
                }
                // Handler 1 means an app message and 2 an SDK message; any other value is rejected
                // with error 5 before the body is read.
                if (describeBean.handler != 1
                        && describeBean.handler != 2) {
                    errorCode = 5;
                    errorMsg = "wrong handler";
                    sendErrorMessage(describeBean, errorCode, errorMsg);
                    return;
                }
            } else if (i == 1) {
                String body = messages[i].substring(6);
                SinkLog.online(mTag, "parse, body: " + body);
                // The handler was checked on the header frame, so the else branch is only reached
                // for handler 1.
                if (describeBean != null && describeBean.handler == 2) {
                    String sdkPassId = cuid;
                    // wr 消息使用 header 中的 cuid
                    if (describeBean.manifestType == 48
                            && !TextUtils.isEmpty(describeBean.cuid)) {
                        sdkPassId = describeBean.cuid;
                    }
                    handleSDKMessage(src, sdkPassId, ip, describeBean, body);
                } else {
                    handleAPPMessage(src, cuid, describeBean, body);
                }
                break;
            }
        }
    }

    /**
     * Returns the value of the key as text. Using org.json, a nested object comes back as its JSON
     * text and an absent key as an empty string; null is returned only when the input is not a
     * JSON object.
     */
    private String getJsonString(String jsonString, String key) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            value = jsonObject.optString(key);
        } catch (Exception e) {
            SinkLog.w(mTag, "parseJSONItem failed, key: " + key + " " + e);
        }
        return value;
    }

    /**
     * Each case either acts on the body or sets errorCode and errorMsg; one error reply is sent
     * after the switch when both were set. Cases that return early (type 4 with an unparsable
     * body, and types 38, 42 and 44 without a listener or body) send no error at all.
     */
    private void handleSDKMessage(int src, String cuid, String ip, DescribeBean describeBean, String body) {
        if (describeBean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(mTag, "handleSDKMessage invalid input");
            return;
        }
        mPassSessionBeans.put(cuid, describeBean);
        String errorMsg = null;
        int errorCode = -1;
        switch (describeBean.manifestType) {
            // A peer reporting an error to this sink; handleErrorMessage decides whether the app
            // hears about it.
            case -1:
                handleErrorMessage(describeBean, body);
                break;
            case 8:
                ConferenceServiceInfo serviceInfo = JsonWrapper.fromJson(body, ConferenceServiceInfo.class);
                // Accepted only with a non-empty service list and msgType 1, 2 or 3; any other
                // msgType, or an empty or missing list, is answered with error 2.
                if (serviceInfo != null && serviceInfo.serviceInfos != null && !serviceInfo.serviceInfos.isEmpty()) {
                    int msgTpe = serviceInfo.msgType;
                    if (1 == msgTpe || 2 == msgTpe || 3 == msgTpe) {
                        // Service entries and the header are stored before dispatchMirror runs, so
                        // code reached from the dispatch can already find them by IP.
                        for (ConferenceServiceInfo.ServiceInfo info : serviceInfo.serviceInfos) {
                            mServiceInfos.put(info.ip, info);
                        }
                        mDescribeBeans.put(ip, describeBean);
                        ConferenceManager.getInstance().dispatchMirror(ip, serviceInfo);
                    } else {
                        errorCode = 2;
                        errorMsg = "parse pin detail info failed:unSupport msgType:" + msgTpe;
                    }
                } else {
                    errorCode = 2;
                    errorMsg = "parse pin detail info failed";
                }
                break;
            case 4:
                SinkLog.i(mTag, "handleSDKMessage parse receive connect");
                // An unparsable connect body returns at once, so neither the connect reply nor an
                // error reply is sent.
                ConnectBean bean = JsonWrapper.fromJson(body, ConnectBean.class);
                if (bean == null) {
                    return;
                }
                mConnectBeans.put(describeBean.cuid, bean);
                if (!TextUtils.isEmpty(bean.sm)) {
                    SinkLog.i(mTag, "handleSDKMessage connect sm: " + bean.sm);
                }
                // 收集本次会话的passsession id信息
                PassSessionBean sessionBean = new PassSessionBean(cuid, src, bean.sm);
                addPassSession(describeBean.cuid, sessionBean);
                // Order of replies: connect reply, then decoder message, then at most one
                // mirror-fix message.
                sendConnectMessage(describeBean);
                sendDecoderMessage(describeBean);
                int rotationType = Preference.getInstance().getRotatePlan();
                // Rotation plans 1, 2, 3 and 10 always get fix type 1; for example plan 3 sends
                // fix 1 and never consults the device list below.
                if (rotationType == 2 || rotationType == 3 ||
                        rotationType == 10 || rotationType == 1) {
                    SinkLog.i(mTag, "connect rotate tv origin screen");
                    sendMirrorFixMessage(describeBean, 1);
                } else {
                    // With any other plan, fix type 2 is sent only if the source cuid is in the
                    // stored full-mirror device list; the first match sends one message and stops
                    // the scan.
                    String[] rotationProblemMirrors = PreferenceStore.getFullMirrorDevices();
                    if (rotationProblemMirrors != null && rotationProblemMirrors.length != 0) {
                        for (String v : rotationProblemMirrors) {
                            if (TextUtils.equals(v, describeBean.cuid)) {
                                sendMirrorFixMessage(describeBean, 2);
                                break;
                            }
                        }
                    }
                }
                break;
            case 2:
                SinkLog.i(mTag, "parse media asset,body: " + body);
                MediaBean mediaBean = JsonWrapper.fromJson(body, MediaBean.class);
                if (mediaBean == null) {
                    errorCode = 2;
                    errorMsg = "parse media asset failed";
                    SinkLog.w(mTag, "handleSDKMessage parse media asset failed");
                } else if (!TextUtils.isEmpty(mediaBean.uri)) {
                    // One try covers every decode, so a failure leaves the remaining fields
                    // undecoded, yet the bean is still stored below. URL decoding turns "a%20b" or
                    // "a+b" into "a b".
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
                            SinkLog.i(mTag, "parse media asset,metaData:  " + mediaBean.metaData);
                        }
                    } catch (Exception e) {
                        SinkLog.w(mTag, "parse media asset,exception " + e);
                    }
                    // The bean replaces any earlier one for the uri, and UILife is told only after
                    // the store so it can read the new bean.
                    mMediaBeans.put(mediaBean.uri, mediaBean);
                    SinkLog.i(mTag, "parse media asset,add media uri: " + mediaBean.uri);
                    UILife.getInstance().updateMediaAssets();
                } else {
                    errorCode = 3;
                    errorMsg = "parse media asset miss uri";
                    SinkLog.w(mTag, "handleSDKMessage parse media asset miss uri");
                }
                break;
            case 1:
                PlayerInfoBean playerInfoBean = JsonWrapper.fromJson(body, PlayerInfoBean.class);
                if (playerInfoBean == null) {
                    errorCode = 2;
                    errorMsg = "parse player info failed";
                    SinkLog.w(mTag, "handleSDKMessage parse player info failed");
                } else if (!TextUtils.isEmpty(playerInfoBean.uri)) {
                    // The header is kept as the body's raw JSON text under "header", which
                    // getPlayerHeader and getPlayerCuid read back as a string.
                    playerInfoBean.header = getJsonString(body, "header");
                    SinkLog.i(mTag, "parse player info header:" + playerInfoBean.header);
                    mPlayerInfoBeans.put(playerInfoBean.uri, playerInfoBean);
                } else {
                    errorCode = 3;
                    errorMsg = "parse player info miss uri";
                    SinkLog.w(mTag, "handleSDKMessage parse player info miss uri");
                }
                break;
            // Type 100 is only acted on in the app path; on the SDK path it is logged and no error
            // is sent.
            case 100:
                SinkLog.i(mTag, "handleSDKMessage sdk pass lebo msg ignore");
                break;
            case 6:
                SinkLog.i(mTag, "handleSDKMessage parse pass danmaku");
                DanmakuBean danmakuBean = JsonWrapper.fromJson(body, DanmakuBean.class);
                if (danmakuBean != null) {
                    // Without a listener a parsed danmaku is dropped without an error reply; only
                    // a body that fails to parse gets error 2.
                    if (mDanmakuListener != null) {
                        mDanmakuListener.onDanmakuReceive(danmakuBean);
                    }
                } else {
                    SinkLog.w(mTag, "handleSDKMessage parse danmaku info failed");
                    errorCode = 2;
                    errorMsg = "parse danmaku info failed";
                }
                break;
            case 5:// 弹幕属性
                SinkLog.i(mTag, "handleSDKMessage parse pass danmakuPropertyBean property");
                // Danmaku properties are read with JsonBeanWrapper, unlike the danmaku itself
                // above; the listener rule is the same.
                DanmakuPropertyBean danmakuPropertyBean = JsonBeanWrapper.fromJson(body, DanmakuPropertyBean.class);
                if (danmakuPropertyBean != null) {
                    if (mDanmakuListener != null) {
                        mDanmakuListener.onDamakuPropertyReceive(danmakuPropertyBean);
                    }
                } else {
                    SinkLog.w(mTag, "handleSDKMessage parse danmakuPropertyBean info failed");
                    errorCode = 2;
                    errorMsg = "parse danmakuPropertyBean info failed";
                }
                break;
            case 7:
                StaffBean staffBean = JsonWrapper.fromJson(body, StaffBean.class);
                if (staffBean != null) {
                    // The staff bean is stamped with the current time, the header cuid and session
                    // and the source IP, then stored under that IP, so a later staff message from
                    // the same IP replaces it.
                    staffBean.timestamp = System.currentTimeMillis();
                    staffBean.cuid = describeBean.cuid;
                    staffBean.sessionID = describeBean.sessionID;
                    staffBean.sourceIp = ip;
                    SinkLog.i(mTag, "STAFF sourceIp:" + ip);
                    mStaffBeans.put(ip, staffBean);
                } else {
                    errorCode = 2;
                    errorMsg = "parse staff info failed";
                }
                break;
            case 20:
                // Type 20 is always answered with error 1, whatever the body holds.
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
            case 21:
                DataReportBean dataReportBean = DataReportBean.formJson(body);
                // A report needs an euqid or an eid; either alone is enough. Its et value becomes
                // the log error code and isDrive is false for every log upload started from here.
                if (dataReportBean != null && (!TextUtils.isEmpty(dataReportBean.euqid) || !TextUtils.isEmpty(dataReportBean.eid))) {
                    UploadLogBean uploadLogBean = new UploadLogBean();
                    uploadLogBean.euqid = dataReportBean.euqid;
                    uploadLogBean.errorId = dataReportBean.eid;
                    uploadLogBean.isDrive = false;
                    uploadLogBean.errorCode = dataReportBean.et;
                    BPIFileUtil.processUploadLogMsg(uploadLogBean);
                } else {
                    SinkLog.i(mTag, "parse data report info failed");
                    errorCode = 2;
                    errorMsg = "parse data report info failed";
                }
                break;
            case 24:
                FloatMirrorBean mFloatMirrorBean = FloatMirrorBean.formJson(body);
                // Only the parse result is used: a valid float-mirror body triggers nothing
                // further and an invalid one gets error 2.
                if (mFloatMirrorBean == null) {
                    errorCode = 2;
                    errorMsg = "parse float mirror failed";
                    SinkLog.i(mTag, "parse float mirror failed");
                }
                break;
            case 25:
                FloatMirrorActionBean actionBean = FloatMirrorActionBean.formJson(body);
                if (actionBean != null) {
                    // Action 0 leaves picture-in-picture, 1 enters it; other actions are ignored
                    // without an error reply.
                    switch (actionBean.action) {
                        case 0:
                            UILife.getInstance().quitPicInPic();
                            break;
                        case 1:
                            UILife.getInstance().enterPicInPic();
                            break;
                        default:
                            break;
                    }
                } else {
                    errorCode = 2;
                    errorMsg = "parse float mirror action failed";
                    SinkLog.i(mTag, "parse float mirror action failed");
                }
                break;
            case 22:
                BaseBean baseBean = BaseBean.formJson(body);
                // The body is only checked for being parsable; the reply is an enterprise-right
                // update sent back on the request's header.
                if (baseBean != null) {
                    sendEnterpriseRightQueryReplyMessage(describeBean);
                } else {
                    errorCode = 2;
                    errorMsg = "parse enterprise right query failed";
                    SinkLog.i(mTag, "parse enterprise right query failed");
                }
                break;
            case 26:
                // Without an active player control the message is dropped without an error reply.
                if (PlayerActiveControl.getInstance() == null) {
                    SinkLog.w(mTag, "handleSDKMessage parse mirror control nonsupport playerActiveControl is null");
                    break;
                }
                MirrorControlBean controlBean = MirrorControlBean.formJson(body);
                if (controlBean == null) {
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed";
                    SinkLog.i(mTag, "parse  mirror control action failed");
                } else {
                    // Only action 0 pauses; every other action, such as 1 or 5, starts playback.
                    if (controlBean.action == 0) {
                        PlayerActiveControl.getInstance().pause();
                    } else {
                        PlayerActiveControl.getInstance().start();
                    }
                }
                break;
            case 30:
                ShortVideoListBean shortVideoListBean = ShortVideoListBean.formJson(body);
                // An empty or missing list is ignored without an error; otherwise the cache proxy
                // is set up before the list and start index are handed over.
                if (shortVideoListBean != null && shortVideoListBean.videoList != null && shortVideoListBean.videoList.size() > 0) {
                    VideoCacheUtils.getInstance().initProxy(mContext);
                    VideoCacheUtils.getInstance().updateShortVideoList(shortVideoListBean.videoList, shortVideoListBean.index);
                }
                break;
            case 10:
                SinkLog.i(mTag, "handleSDKMessage pass conference multi mirror device info");
                // The body is not read; the device info is sent for the source IP of the request.
                ConferenceManager.getInstance().sendMultiMirrorDeviceInfo(ip);
                break;
            case 12:
                MimeRateBean mimeRateBean = JsonBeanWrapper.fromJson(body, MimeRateBean.class);
                // A rate of zero or less is rejected with error 2. Otherwise the reply reports
                // success only when setRate returns 0: rate 1.5 with setRate returning 0 replies
                // true, while a missing player control replies false without trying.
                if (mimeRateBean == null || mimeRateBean.rate <= 0) {
                    errorCode = 2;
                    errorMsg = "parse rate info failed";
                } else {
                    PlayerActiveControl playerActiveControl = PlayerActiveControl.getInstance();
                    if (playerActiveControl == null) {
                        sendRateReplayMessage(describeBean, mimeRateBean, false);
                    } else {
                        if (playerActiveControl.setRate(mimeRateBean.rate) == 0) {
                            sendRateReplayMessage(describeBean, mimeRateBean, true);
                        } else {
                            sendRateReplayMessage(describeBean, mimeRateBean, false);
                        }
                    }
                }
                break;
            case 15:
                SinkLog.w(mTag, "handleSDKMessage player rate query");
                // Answers a rate query on the request's header; the body is not read.
                sendRateQueryReplyMessage(describeBean);
                break;
            case 33:
                // Each micro message is passed to the callback tagged with the pass id; without a
                // callback it is dropped without any reply.
                if (Session.getInstance().mMicroCallback != null) {
                    MicroBean microBean = MicroBean.formJson(body);
                    microBean.passSession = cuid;
                    Session.getInstance().mMicroCallback.onStartMicro(microBean);
                }
                break;
            case 34:
                if (Session.getInstance().mMicroCallback != null) {
                    try {
                        MicroBean microMessageBean = MicroBean.formJson(body);
                        // The message text comes from the body's "content" key; any failure while
                        // parsing the body drops the message after logging.
                        JSONObject jsonObject = new JSONObject(body);
                        microMessageBean.msg = jsonObject.optString("content");
                        microMessageBean.passSession = cuid;
                        Session.getInstance().mMicroCallback.onReceiveMicroMessage(microMessageBean);
                    } catch (Exception e) {
                        SinkLog.w(mTag, e);
                    }
                }
                break;
            case 35:
                if (Session.getInstance().mMicroCallback != null) {
                    MicroBean MicroStopBean = MicroBean.formJson(body);
                    MicroStopBean.passSession = cuid;
                    Session.getInstance().mMicroCallback.onStopMicro(MicroStopBean);
                }
                break;
            case 36:
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A missing "enable" key counts as false, so such a body clears the
                    // restriction; a body that is not JSON changes nothing.
                    boolean restricted = jsonObject.optBoolean("enable", false);
                    PreemptManager.getInstance(mContext).setRestricted(restricted);
                } catch (Exception e) {
                    SinkLog.w("Parser", e);
                }
                break;
            case 17:
                // With the audio-secret feature off, types 17 and 18 are answered with error 1.
                if (BuFeature.isSupportAudioSecret()) {
                    // Kept so sendAudioSecretStopMessage can later address the source that made
                    // this request.
                    mCurrentDescribe = describeBean;
                    AudioSecretBean secretBean = AudioSecretBean.formJson(body);
                    // Only actions 0 and 1 are accepted; any other action, or an unparsable body,
                    // gets error 2.
                    if (secretBean != null && (secretBean.action == 0 || secretBean.action == 1)) {
                        AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                        if (secretBean.action == 0) {// 关闭
                            if (audioCapture != null) {
                                // Action 0 removes the device registered under the header cuid.
                                audioCapture.removeDevice(describeBean.cuid, mContext);
                            }
                        } else if (secretBean.action == 1) {// 打开
                            // A device needs a port above zero; it is registered under the header
                            // cuid with the sender IP, and the audio server is created only after
                            // the device is added. When no capture is available nothing happens
                            // and no error is sent.
                            if (secretBean.port > 0) {
                                AudioDevice audioDevice = new AudioDevice();
                                audioDevice.cuid = describeBean.cuid;
                                audioDevice.ip = ip;
                                audioDevice.port = secretBean.port;
                                if (audioCapture != null) {
                                    audioCapture.addDevice(audioDevice);
                                    audioCapture.createAudioServer();
                                }
                            } else {
                                errorCode = 2;
                                errorMsg = "parse audio secret info failed";
                            }
                        }
                    } else {
                        errorCode = 2;
                        errorMsg = "parse audio secret info failed";
                    }
                } else {
                    errorCode = 1;
                    errorMsg = "Nonsupport message";
                }
                break;
            case 18:
                if (BuFeature.isSupportAudioSecret()) {
                    mCurrentDescribe = describeBean;
                    // Replies with the current status on the request's header; see
                    // sendAudioSecretStatusMessage.
                    sendAudioSecretStatusMessage(describeBean);
                } else {
                    errorCode = 1;
                    errorMsg = "Nonsupport message";
                }
                break;
            case 10000:
                // Type 10000 is only handled in the app path; here it is logged and not answered.
                SinkLog.w(mTag, "handleSDKMessage parse pass msg ignore");
                break;
            case 48:
                SinkLog.w(mTag, "handleSDKMessage, MANIFEST_WATER_RABBIT :" + body);
                PassLeboBean passLeboBean = JsonWrapper.fromJson(body, PassLeboBean.class);
                if (passLeboBean == null) {
                    SinkLog.w(mTag, "handleSDKMessage, parse pass wr failed");
                    errorCode = 2;
                    errorMsg = "parse pass wr failed";
                } else {
                    // The "data" value is kept as raw JSON text; the callback receives it with the
                    // pass id and the header id as msgID. Without a callback the message is
                    // dropped without a reply.
                    passLeboBean.data = getJsonString(body, "data");
                    if (passLeboBean.data == null) {
                        SinkLog.w(mTag, "handleSDKMessage, parse pass wr invalid data");
                        errorCode = 3;
                        errorMsg = "parse pass wr invalid data";
                    } else {
                        Session session = Session.getInstance();
                        // 消息转给应用
                        if (session.mWRPassCallback != null) {
                            PassBean passBean = new PassBean();
                            passBean.msg = passLeboBean.data.toString();
                            passBean.passSessionID = cuid;
                            passBean.msgID = describeBean.id;
                            session.mWRPassCallback.onReceivePassMessage(passBean);
                        }
                    }
                }
                break;
            case 55:
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int quality = jsonObject.optInt("quality");
                    int time = jsonObject.optInt("time");
                    // Quality -1 maps to -2 and every other value to 0: quality -1 shows tip -2,
                    // while quality 3 shows tip 0. A missing "time" key gives 0.
                    int mirrorQuality = 0;
                    if (quality == -1) {
                        mirrorQuality = -2;
                    }
                    PlayController playController = UILife.getInstance().getPlayController();
                    if (playController != null && playController.getMirrorTipView() != null) {
                        playController.getMirrorTipView().showSourceQualityTip(mirrorQuality, time);
                    }
                } catch (Exception e) {
                    SinkLog.w("Parser", e);
                }
                break;
            case 11:
                // With reverse control disabled the request is dropped without an error reply.
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                ReverseControlBean reverseControlBean = ReverseControlBean.fromJson(body);
                SinkLog.w(mTag, "handleSDKMessage MANIFEST_REVERSECONTROL: " + reverseControlBean);
                // The touch type is updated only from a body that parses, but the server is
                // started and the event receiver registered either way; the result reaches the
                // source later through ReverseControlCallback.
                if (reverseControlBean != null) {
                    mTouchEventType = reverseControlBean.touchEventType;
                }
                ReverseManager.getInstance().startServer(describeBean.cuid, new ReverseControlCallback(describeBean));
                ReverseManager.getInstance().registerEventReceiver(describeBean.cuid);
                break;
            case 56:
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String subtitle = jsonObject.optString("subtitle");
                    // Sets the subtitle text from the body's "subtitle" key, an empty string when
                    // absent; any exception on the way is logged and not answered.
                    UILife.getInstance().getPlayController().setSubtitle(subtitle);
                } catch (Exception e) {
                    SinkLog.w("Parser", e);
                }
                break;
            case 31: // 遥控事件
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                SinkLog.i(mTag, "handleSDKMessage RCEvent body:" + body);
                // A "regist" of 1 registers the source for remote-control events; any other value,
                // including the 0 left after a body that fails to parse, unregisters it.
                if (ReverseManager.getInstance() != null && !TextUtils.isEmpty(body)) {
                    int regist = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        regist = jsonObject.optInt("regist");
                    } catch (Exception e) {
                        SinkLog.w("FloatMirrorBean", e);
                    }
                    SinkLog.i(mTag, "handleSDKMessage RCEvent regist:" + regist);
                    if (regist == 1) {
                        ReverseManager.getInstance().registerEventReceiver(describeBean.cuid);
                    } else {
                        ReverseManager.getInstance().unRegisterEventReceiver(describeBean.cuid);
                    }
                } else {
                    SinkLog.i(mTag, "handleSDKMessage ignore,invalid input");
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                }
                break;
            case 28:
                // Same register rule as type 31, applied to key events and without checking the
                // reverse-control feature.
                if (KeyEventSender.getInstance() != null && !TextUtils.isEmpty(body)) {
                    int regist = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        regist = jsonObject.optInt("regist");
                    } catch (Exception e) {
                        SinkLog.w("FloatMirrorBean", e);
                    }
                    SinkLog.i(mTag, "handleSDKMessage regist:" + regist);
                    if (regist == 1) {
                        KeyEventSender.getInstance().register(describeBean.cuid);
                    } else {
                        KeyEventSender.getInstance().unregister(describeBean.cuid);
                    }
                } else {
                    SinkLog.i(mTag, "handleSDKMessage ignore,invalid input");
                    errorCode = 2;
                    errorMsg = "parse mirror control action failed, invalid input";
                }
                break;
            case 49:
                SinkLog.i(mTag, "handleSDKMessage,MANIFEST_RECEIVER_PROPERTY body: " + body);
                ReceiverPropertyBean receiverPropertyBean = JsonWrapper.fromJson(body, ReceiverPropertyBean.class);
                if (receiverPropertyBean != null) {
                    // The header type is copied into the bean so the listener can tell this
                    // message from the sync request below, which reaches the same method.
                    receiverPropertyBean.manifestType = describeBean.manifestType;
                }
                // A property message must carry a non-empty value array; otherwise it gets error 2
                // and the listener is not called.
                if (receiverPropertyBean != null && receiverPropertyBean.value != null && receiverPropertyBean.value.length > 0) {
                    if (mReceiverPropertyListener != null) {
                        mReceiverPropertyListener.onReceiverPropertyArrived(receiverPropertyBean);
                    }
                } else {
                    errorCode = 2;
                    errorMsg = "parse pass receiver property failed";
                    SinkLog.w(mTag, "handleSDKMessage, parse pass receiver property failed");
                }
                break;
            case 50:
                SinkLog.i(mTag, "handleSDKMessage\uff0cMANIFEST_RECEIVER_PROPERTY_SYNC body\uff1a" + body);
                // The body is not parsed; the listener gets a bean with only manifestType set.
                ReceiverPropertyBean receiverPropertyBean1 = new ReceiverPropertyBean();
                receiverPropertyBean1.manifestType = describeBean.manifestType;
                if (mReceiverPropertyListener != null) {
                    mReceiverPropertyListener.onReceiverPropertyArrived(receiverPropertyBean1);
                }
                break;
            case 42:
                // Without a listener, or with a body that fails to parse, this returns without any
                // reply.
                if (Session.getInstance().mHostSetChangeListener == null) {
                    return;
                }
                SourceHostSetBean setBean = SourceHostSetBean.formJson(body);
                if (setBean == null) {
                    return;
                }
                // Actions 1 to 4 map to the listener's four callbacks; action 3 and 4 also pass
                // tu. Other actions are ignored.
                if (setBean.action == 1) {
                    Session.getInstance().mHostSetChangeListener.onCastSetting(setBean.value);
                } else if (setBean.action == 2) {
                    Session.getInstance().mHostSetChangeListener.onReverseCastSetting(setBean.value);
                } else if (setBean.action == 3) {
                    Session.getInstance().mHostSetChangeListener.onNotifyMirror(setBean.value, setBean.tu);
                } else if (setBean.action == 4) {
                    Session.getInstance().mHostSetChangeListener.onChangeHost(setBean.value, setBean.tu);
                }
                break;
            case 44:
                if (Session.getInstance().mHostSetChangeListener == null) {
                    return;
                }
                boolean tipValue = false;
                try {
                    JSONObject tips = new JSONObject(body);
                    int dataType = tips.optInt("type");
                    int dataAction = tips.optInt("action");
                    // Type 1 concerns the paint tool and type 2 the laser; action 1 shows it and
                    // every other action passes false.
                    if (dataType == 1) {
                        Session.getInstance().mHostSetChangeListener.onShowPaint(dataAction == 1 ? true : tipValue);
                    } else if (dataType == 2) {
                        Session.getInstance().mHostSetChangeListener.onShowLaser(dataAction == 1 ? true : tipValue);
                    }
                } catch (Exception e) {
                    SinkLog.w("Parser", e);
                }
                break;
            case 59:
                try {
                    JSONObject danmuJsonObject = new JSONObject(body);
                    String danmuUri = danmuJsonObject.optString("uri");
                    String danmuUrl = danmuJsonObject.optString("danmu_url");
                    // Starts the danmu download from danmu_url for the media uri; the body is
                    // logged afterwards whether or not it parsed.
                    DanmuDownLoad.getInstance().startDownloadDanmu(danmuUrl, danmuUri);
                } catch (Exception e) {
                    SinkLog.w(mTag, e);
                }
                SinkLog.i(mTag, "handleSDKMessage MANIFEST_DANMU_FILE msg: " + body);
                break;
            case 58:
                // 更新核验码
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String num = jsonObject.optString("verifyNum");
                    SinkLog.i(mTag, "handleSDKMessage,MANIFEST_HARASS_VERIFY_NUM verifyNum: " + num);
                    // An empty or missing verifyNum is ignored; a non-empty one is checked by the
                    // preempt processor.
                    if (!TextUtils.isEmpty(num)) {
                        PreemptProcessor.getInstance(mContext).checkHarassVerifyNum(num);
                    }
                } catch (Exception e) {
                    SinkLog.w(mTag, e);
                }
                break;
            case 47:
                SinkLog.i(mTag, "handleSDKMessage,receive harass code msg: " + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String code = jsonObject.optString("code");
                    // Only a non-empty code is matched by the current harass controller.
                    if (!TextUtils.isEmpty(code)) {
                        HarassControllerManager.getInstance().getHarassController().matchCode(code);
                    }
                } catch (Exception e) {
                    SinkLog.w(mTag, e);
                }
                break;
            case 39:
                // With extended messages disabled the request is dropped without a reply.
                if (!PassMessageConfig.EXTENDED_MESSAGES_ENABLED) {
                    break;
                }
                int action = 0;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    action = jsonObject.optInt("action");
                    // This break leaves the switch from inside the try: action 2 starts nothing
                    // and sends no reply.
                    if (action == 2) {
                        break;
                    }
                    if (mRemoteServer == null) {
                        mRemoteServer = new RemoteServer();
                    }
                    // The listener is read from Session on every request before the server is
                    // started.
                    mRemoteServer.setOnRemoteListener(Session.getInstance().mRemoteListener);
                    mRemoteServer.startServer(58877);
                    int port = mRemoteServer.getPort();
                    JSONObject r = new JSONObject();
                    r.put("manifestVer", 1);
                    // A port above zero is reported with result 1 and the screen size; otherwise
                    // result -1 is sent. Any exception on the way is logged and no reply goes out.
                    if (port > 0) {
                        r.put("port", port);
                        r.put("result", 1);
                        r.put("width", Utils.SCREEN_WIDTH);
                        r.put("height", Utils.SCREEN_HEIGHT);
                    } else {
                        r.put("result", -1);
                    }
                    sendRemoteServerReply(describeBean, r.toString());
                } catch (Exception e) {
                    SinkLog.w("Parser", e);
                }
                break;
            case 38:
                // Without a listener, or with a body that fails to parse, nothing is done and no
                // reply is sent.
                if (Session.getInstance().mNotifyMirrorListener == null) {
                    return;
                }
                SourceNotifySinkMirrorBean notifyMirrorBean = SourceNotifySinkMirrorBean.formJSON(body);
                // A body without an IP gets the sender IP, which is empty on the mirror path.
                if (notifyMirrorBean != null && TextUtils.isEmpty(notifyMirrorBean.ip)) {
                    notifyMirrorBean.ip = ip;
                }
                if (notifyMirrorBean != null) {
                    Session.getInstance().mNotifyMirrorListener.onNotifyMirror(notifyMirrorBean);
                }
                break;
            case 52:
                SinkLog.i(mTag, "handleSDKMessage\uff0cMANIFEST_FAVORITE_DEV_CONFIRM body\uff1a" + body);
                String devName = null;
                try {
                    JSONObject message = new JSONObject(body);
                    devName = message.optString("name");
                } catch (Exception e) {
                    SinkLog.w(mTag, e);
                }
                // The int setting wins whenever it is not -1: 1 shows the confirmation window and
                // 0 agrees at once. At -1 the boolean config decides, so -1 with false also agrees
                // at once.
                int showFavoriteWindow = Preference.getInstance().getInt("show_favorite_window", -1);
                boolean isShowFavoriteWindow = Preference.getInstance().getBoolean("config_show_favorite_window", false);
                if (showFavoriteWindow != -1 ? showFavoriteWindow == 1 : isShowFavoriteWindow) {
                    Intent intent = new Intent(mContext, TipActivity.class);
                    intent.putExtra("type", 7);
                    intent.putExtra("name", devName);
                    intent.putExtra("sessionID", describeBean.sessionID);
                    intent.putExtra("cuid", describeBean.cuid);
                    // The activity is started from the application context, which on Android needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentTrigger.startActivity(mContext, intent);
                } else {
                    // Without the window, the favorite request is accepted directly on the
                    // request's session and cuid.
                    sendFavoriteResponseMessage(describeBean.sessionID, describeBean.cuid, true);
                }
                break;
            default:
                SinkLog.w(mTag, "handleSDKMessage parse nonsupport msg type: " + describeBean.manifestType);
                // Unknown types are answered with error 1.
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        // One error reply at most; errorCode stays -1 for every case that succeeded or chose to
        // stay silent.
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }
    }

    /**
     * Same pattern as handleSDKMessage for handler 1: only types 10000 and 100 are delivered, -1
     * is treated as a peer error, and every other type gets error 1.
     */
    private void handleAPPMessage(int src, String cuid, DescribeBean describeBean, String body) {
        if (describeBean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(mTag, "handleAPPMessage invalid input");
            return;
        }
        mPassSessionBeans.put(cuid, describeBean);
        Session session = Session.getInstance();
        String errorMsg = null;
        int errorCode = -1;
        switch (describeBean.manifestType) {
            case 10000:
                PassThirdBean thirdBean = JsonWrapper.fromJson(body, PassThirdBean.class);
                if (thirdBean != null) {
                    // The "data" value is kept as raw JSON text so it can be handed on as a
                    // string.
                    thirdBean.data = getJsonString(body, "data");
                    if (thirdBean.data == null) {
                        SinkLog.w(mTag, "handleAPPMessage parse pass invalid data");
                        errorCode = 3;
                        errorMsg = "parse pass invalid data";
                    } else if (TextUtils.equals(session.mAppId, thirdBean.appID)) {
                        // 消息转给应用
                        SinkLog.w(mTag, "handleAPPMessage parse pass msg to app, callback " + session.mPassCallback);
                        if (session.mPassCallback != null) {
                            PassBean passBean = new PassBean();
                            passBean.msg = thirdBean.data.toString();
                            passBean.passSessionID = cuid;
                            passBean.msgID = describeBean.id;
                            // Besides the message, the app gets the sender's app id and the
                            // handler value from the header.
                            passBean.in = new PassBean.In();
                            passBean.in.sourceAppID = thirdBean.appID;
                            passBean.in.handler = describeBean.handler;
                            session.mPassCallback.onReceivePassMessage(passBean);
                        }
                    } else {
                        SinkLog.w(mTag, "handleAPPMessage parse pass unequal appID");
                        errorCode = 4;
                        errorMsg = "wrong appID";
                    }
                } else {
                    SinkLog.w(mTag, "handleAPPMessage parse pass failed");
                    errorCode = 2;
                    errorMsg = "parse pass failed";
                }
                break;
            case 100:
                // 消息转给乐播
                PassLeboBean passLeboBean = JsonWrapper.fromJson(body, PassLeboBean.class);
                if (passLeboBean != null) {
                    passLeboBean.data = getJsonString(body, "data");
                    if (passLeboBean.data == null) {
                        SinkLog.w(mTag, "handleAPPMessage, parse pass lebo invalid data");
                        errorCode = 3;
                        errorMsg = "parse pass lebo invalid data";
                    } else if (ConfigControl.isLeboApk) {
                        SinkLog.w(mTag, "handleAPPMessage parse pass msg to lebo, callback " + session.mPassCallback);
                        // 消息转给应用
                        if (session.mPassCallback != null) {
                            PassBean passBean = new PassBean();
                            passBean.msg = passLeboBean.data.toString();
                            passBean.passSessionID = cuid;
                            passBean.msgID = describeBean.id;
                            session.mPassCallback.onReceivePassMessage(passBean);
                        }
                    } else {
                        errorCode = 1;
                        errorMsg = "receiver is not lebo app";
                        SinkLog.i(mTag, "handleAPPMessage parse receiver is not lebo app");
                    }
                } else {
                    SinkLog.w(mTag, "handleAPPMessage, parse pass lebo failed");
                    errorCode = 2;
                    errorMsg = "parse pass lebo failed";
                }
                break;
            case -1:
                handleErrorMessage(describeBean, body);
                // Returns so that no error reply is sent back for a received error.
                return;
            default:
                SinkLog.w(mTag, "handleAPPMessage parse nonsupport msg type: " + describeBean.manifestType);
                errorCode = 1;
                errorMsg = "Nonsupport message";
                break;
        }
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }

    }

    /**
     * Only error code 4, the code this class itself sends for a wrong appID, reaches the app
     * through onError; all other codes are only logged.
     */
    private void handleErrorMessage(DescribeBean describeBean, String body) {
        Session session = Session.getInstance();
        ErrorBean bean = JsonWrapper.fromJson(body, ErrorBean.class);
        if (bean != null) {
            SinkLog.w(mTag, "handleErrorMessage parse receive error msg code: " + bean.errorCode + " error:" + bean.error);
            switch (bean.errorCode) {
                case 4: // APP_ID错误
                    if (session.mPassCallback != null) {
                        PassErrorBean errorBean = new PassErrorBean();
                        errorBean.msgID = describeBean.id;
                        errorBean.errorCode = bean.errorCode;
                        errorBean.errorMsg = bean.error;
                        session.mPassCallback.onError(errorBean);
                    }
                    break;
                default:
                    break;
            }
        } else {
            SinkLog.w(mTag, "handleErrorMessage parse error msg failed ");
        }
    }

    /**
     * Sends the error back using the header of the failed request, so the source can match it to
     * that request.
     */
    private void sendErrorMessage(DescribeBean describeBean, int error, String errorMsg) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendErrorMessage invalid sender");
            return;
        }
        mPassSender.sendErrorMessage(describeBean, error, errorMsg);
    }

    private void sendConnectMessage(DescribeBean describeBean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendConnectMessage invalid sender");
            return;
        }
        mPassSender.sendConnectMessage(describeBean);
    }

    /**
     * passSession is used as the key of the staff and conference header maps, both keyed by source
     * IP, so it must be that IP; an unknown key passes null beans on to the sender.
     */
    public void sendMultiMirrorStateMessage(String passSession, ConferenceMultiMirrorStateBean bean, int type) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendMultiMirrorStateMessage invalid sender");
            return;
        }
        StaffBean staffBean = mStaffBeans.get(passSession);
        DescribeBean describeBean = getDescribeBean(passSession);
        mPassSender.sendMultiMirrorStateMessage(type, describeBean, bean, staffBean);
    }

    public void sendMultiMirrorDeviceMessage(String passSession, ConferenceMultiMirrorDeviceBean bean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendMultiMirrorDeviceMessage invalid sender");
            return;
        }
        // Fills pin code and name into each device item from the service entries stored by type 8;
        // items with an IP that is not stored keep their own values. bean.data must not be null.
        for (ConferenceMultiMirrorDeviceBean.ConferenceMultiMirrorDeviceItem item : bean.data) {
            ConferenceServiceInfo.ServiceInfo info = mServiceInfos.get(item.ip);
            if (info == null) continue;
            if (!TextUtils.isEmpty(item.ip) && !TextUtils.isEmpty(info.ip) && TextUtils.equals(item.ip, info.ip)) {
                item.pinCode = info.pinCode;
                item.name = info.name;
            }
        }
        DescribeBean describeBean = getDescribeBean(passSession);
        mPassSender.sendMultiMirrorDeviceMessage(describeBean, bean);
    }

    private void sendDecoderMessage(DescribeBean describeBean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendDecoderMessage invalid sender");
            return;
        }
        mPassSender.sendDecoderMessage(describeBean);
    }

    /**
     * Builds a fresh header of type 13 for the session in params and addresses it to the source
     * uid; the algorithm type becomes the fix type. params must not be null.
     */
    public void sendMirrorFixMessage(Context context, OutParameters params, int algorithmType) {
        if (TextUtils.isEmpty(params.sourceUid)) {
            SinkLog.w(mTag, "sendMirrorFixMessage ignore, invalid cuid");
            return;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(context,
                params.sessionID,
                13,
                1, 2);
        describeBean.cuid = params.sourceUid;
        sendMirrorFixMessage(describeBean, algorithmType);
    }

    private void sendMirrorFixMessage(DescribeBean describeBean, int fixType) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendMirrorFixMessage invalid sender");
            return;
        }
        mPassSender.sendMirrorFixMessage(describeBean, fixType);
    }

    /**
     * Sends one log-upload request to every known source: first the local mirror sources, then
     * cloud users not already sent to, so a key present in both maps, for example "A", gets one
     * message.
     */
    public void sendUploadLogMessages(UploadLogBean uploadLogBean) {
        List<String> sources = new ArrayList<>();
        // Mirror连接信息
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            Set<String> keys = Session.getInstance().mSourceDeviceInfoMap.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    sendUploadLogMessage(mContext, key, "", uploadLogBean);
                    sources.add(key);
                }
            }
        }
        // Cloud连接信息
        Map<String, NetCastUserBean> userMap = PublicCastClient.getInstance().getSourceUserMap();
        if (userMap != null && userMap.size() > 0) {
            Set<String> keys = userMap.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !sources.contains(key)) {
                    sendUploadLogMessage(mContext, key, "", uploadLogBean);
                    sources.add(key);
                }
            }
        }
    }

    /**
     * Builds a type 21 header addressed to cuid; an empty cuid is logged and nothing is sent.
     */
    private void sendUploadLogMessage(Context context, String cuid, String passSession, UploadLogBean uploadLogBean) {
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(mTag, "sendUploadLogMessage ignore, invalid cuid");
            return;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(context,
                passSession,
                21,
                1, 2);
        describeBean.cuid = cuid;
        sendUploadLogMessage(describeBean, uploadLogBean);
    }

    private void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean uploadLogBean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendUploadLogMessage invalid sender");
            return;
        }
        mPassSender.sendUploadLogMessage(describeBean, uploadLogBean);
    }

    /**
     * Reports whether a rate request took effect, using the request's header.
     */
    private void sendRateReplayMessage(DescribeBean describeBean, MimeRateBean bean, boolean succ) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendRateReplayMessage invalid sender");
            return;
        }
        mPassSender.sendRateReplayMessage(describeBean, bean, succ);
    }

    private void sendRateQueryReplyMessage(DescribeBean describeBean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendRateQueryReplyMessage invalid sender");
            return;
        }
        mPassSender.sendRateQueryReplyMessage(describeBean);
    }

    /**
     * The reply to an enterprise-right query is sent as an enterprise-right update message.
     */
    private void sendEnterpriseRightQueryReplyMessage(DescribeBean describeBean) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendEnterpriseRightQueryReplyMessage invalid sender");
            return;
        }
        mPassSender.sendEnterpriseRightUpdateMessage(describeBean);
    }

    /**
     * Tells every known source the new player rate, with the same order and deduplication as
     * sendUploadLogMessages.
     */
    public void sendRateUpdateMessages(float value) {
        List<String> sources = new ArrayList<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            Set<String> keys = Session.getInstance().mSourceDeviceInfoMap.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    sendRateUpdateMessage(mContext, key, "", value);
                    sources.add(key);
                }
            }
        }
        Map<String, NetCastUserBean> userMap = PublicCastClient.getInstance().getSourceUserMap();
        if (userMap != null && userMap.size() > 0) {
            Set<String> keys = userMap.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !sources.contains(key)) {
                    sendRateUpdateMessage(mContext, key, "", value);
                    sources.add(key);
                }
            }
        }
    }

    /**
     * Builds a type 37 header addressed to cuid, with an empty pass session when called from
     * sendRateUpdateMessages, and sends the rate value.
     */
    private void sendRateUpdateMessage(Context context, String cuid, String passSession, float value) {
        if (mPassSender == null) {
            SinkLog.w(mTag, "sendRateUpdateMessage ignore, invalid sender");
            return;
        }
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(mTag, "sendRateUpdateMessage ignore, invalid cuid");
            return;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(context,
                passSession,
                37,
                1, 2);
        describeBean.cuid = cuid;
        mPassSender.sendPlayerRateMessage(describeBean, value);
    }

    /**
     * Reports the audio-secret state on the bridge as type 18, reusing the request's session and
     * id so the source can match the reply; with no capture available nothing is sent.
     */
    private void sendAudioSecretStatusMessage(DescribeBean describeBean) {
        final AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
        if (audioCapture == null) {
            SinkLog.w(mTag, "sendAudioSecretStatusMessage ignore");
            return;
        }
        Bridge bridge = BridgeContext.getInstance().bridge;
        AudioSecretStatusBean bean = new AudioSecretStatusBean();
        // Status 1 means the audio secret is open, 0 closed; the bean also carries the maximum and
        // current connection counts.
        if (audioCapture.isAudioSecretOpen()) {
            bean.status = 1;
        } else {
            bean.status = 0;
        }
        bean.maxConnections = audioCapture.getMaxConnectDevice();
        bean.currentConnection = audioCapture.getCurrentConnectDevice();
        String msg = MessageCreator.buildAudioSecretStatusMessage(mContext, describeBean.sessionID, describeBean.id, bean);
        int result = bridge.sendPassThroughData(describeBean.cuid, msg, 18);
        SinkLog.i(mTag, "sendAudioSecretStatusMessage result: " + result);
    }

    /**
     * Tells the source of the last audio-secret request that the device with the given cuid
     * stopped, as type 19; nothing is sent until a type 17 or 18 request has set mCurrentDescribe.
     */
    public void sendAudioSecretStopMessage(String cuid) {
        if (mCurrentDescribe == null) {
            return;
        }
        Session.getInstance();
        Bridge bridge = BridgeContext.getInstance().bridge;
        AudioSecretStopBean bean = new AudioSecretStopBean();
        bean.cuid = cuid;
        String msg = MessageCreator.buildAudioSecretStopMessage(mContext, mCurrentDescribe.sessionID, mCurrentDescribe.id, bean);
        int result = bridge.sendPassThroughData(mCurrentDescribe.cuid, msg, 19);
        SinkLog.i(mTag, "sendAudioSecretStopMessage result: " + result);
    }

    /**
     * Sends this device's info to cuid as type 34 and returns the bridge's result unchanged.
     */
    public int sendMicroMessage(String cuid, String passSessionId) {
        Session.getInstance();
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildDeviceInfoMessage(mContext, passSessionId);
        int result = bridge.sendPassThroughData(cuid, msg, 34);
        SinkLog.i(mTag, "sendMicroMessage result: " + result);
        return result;
    }

    /**
     * Builds a type 45 header with an empty session, addressed to the source uid, and sends the
     * decode delay and refresh values; a null params or empty source uid is logged and ignored.
     */
    public void sendMirrorDecodeDelayMessage(OutParameters p, int delay, int refresh){
        DescribeBean describeBean;
        if(p == null || TextUtils.isEmpty(p.sourceUid)){
            SinkLog.w(mTag,"sendMirrorDecodeDelayMessage,value is invalid");
            return;
        }
        describeBean = MessageCreator.newDescribeBean(mContext, "", 45,
                1, 2);
        describeBean.cuid = p.sourceUid;
        mPassSender.sendMirrorDecodeDelayMessage(describeBean,delay,refresh);
    }

    /**
     * Returns null for an empty id or an id never registered by putSession or addPassSession.
     */
    public PassSessionBean getPassSession(String sessionID) {
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(mTag, "getPassSessionID invalid input");
            return null;
        }
        return mPassSessions.get(sessionID);
    }

    /**
     * Reads the header cuid of the last message seen for the pass id; null when no message for it
     * has been handled.
     */
    public String getPassSessionCuid(String sessionID) {
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(mTag, "getPassSessionBeanBySessionID invalid input");
            return null;
        }
        DescribeBean bean = mPassSessionBeans.get(sessionID);
        if (bean == null) {
            SinkLog.w(mTag, "getPassSessionBeanBySessionID has no valid bean");
            return null;
        }
        return bean.cuid;
    }

    /**
     * True once a player-info message for the uri stored a header; getJsonString returns an empty
     * string when the key is absent, so any parsable body stores a non-null header.
     */
    public boolean hasPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        PlayerInfoBean bean = mPlayerInfoBeans.get(uri);
        return bean != null && bean.header != null;
    }

    public ConnectBean getConnectBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return mConnectBeans.get(cuid);
    }

    public PlayerInfoBean getPlayerInfo(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return mPlayerInfoBeans.get(uri);
    }

    /**
     * Returns the header JSON text stored for the uri, or null when unknown.
     */
    public String getPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = mPlayerInfoBeans.get(uri);
        if (bean != null && bean.header != null) {
            return bean.header.toString();
        }
        return null;
    }

    /**
     * Returns -1 for an empty uri or one without player info, otherwise the loop mode from its
     * last player-info message.
     */
    public int getLoopMode(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return -1;
        }
        PlayerInfoBean bean = mPlayerInfoBeans.get(uri);
        if (bean == null) {
            return -1;
        }
        return bean.loopMode;
    }

    /**
     * Returns the stored media bean rendered back to JSON text, or null when the uri is unknown.
     */
    public String getMediaJson(String uri) {
        MediaBean bean = getMediaBean(uri);
        if (bean != null) {
            return bean.toJson().toString();
        }
        return null;
    }

    public MediaBean getMediaBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return mMediaBeans.get(uri);
    }

    /**
     * Lowercases the IP before the lookup; see the note on mStaffBeans.
     */
    public StaffBean getStaffBean(String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
            return null;
        }
        return mStaffBeans.get(sourceIp.toLowerCase());
    }

    public void removeStaffBean(String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
            return;
        }
        mStaffBeans.remove(sourceIp.toLowerCase());
    }

    /**
     * Returns the AES settings from the uri's player info, which may themselves be null.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = mPlayerInfoBeans.get(uri);
        if (bean != null) {
            return bean.aes;
        }
        return null;
    }

    /**
     * Returns the AES settings only when their mode equals the requested one and a key is set:
     * with stored mode 1 and a key, mode 1 returns them, while mode 2 or an empty key returns
     * null.
     */
    public PlayerInfoBean.AesBean getAesBeanForMode(String uri, int mode) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean bean = mPlayerInfoBeans.get(uri);
        if (bean != null && bean.aes != null) {
            if (mode != bean.aes.mode || TextUtils.isEmpty(bean.aes.key)) {
                return null;
            } else {
                return bean.aes;
            }
        }
        return null;
    }

    /**
     * Reads the conference header map, whose keys are source IPs stored by type 8, despite the
     * parameter name.
     */
    public DescribeBean getDescribeBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return null;
        }
        return mDescribeBeans.get(cuid);
    }

    /**
     * Unlike getPlayerInfo this does not reject an empty uri before the lookup.
     */
    public PlayerInfoBean findPlayerInfo(String uri) {
        return mPlayerInfoBeans != null ? mPlayerInfoBeans.get(uri) : null;
    }

    /**
     * Reads the "cuid" field out of the stored header JSON for the uri; null when there is no
     * player info or header for it.
     */
    public String getPlayerCuid(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean mPlayerInfo = findPlayerInfo(uri);
        if (mPlayerInfo != null && mPlayerInfo.header != null) {
            return getJsonString(mPlayerInfo.header.toString(), "cuid");
        }
        return null;
    }

    public PassSender getPassSender() {
        return mPassSender;
    }

    /**
     * Touch event type from the last parsed reverse-control request, 0 before any.
     */
    public int getTouchEventType() {
        return mTouchEventType;
    }

    /**
     * Drops both the player info and the media description for the uri, since both maps share the
     * uri as key.
     */
    public void removePlayerInfo(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        SinkLog.i(mTag, "remove,uri: " + uri);
        mPlayerInfoBeans.remove(uri);
        mMediaBeans.remove(uri);
    }

    public void clearDescribeBeans() {
        if (mDescribeBeans != null) {
            mDescribeBeans.clear();
        }
    }

    /**
     * Clears connect, player, media, staff and conference header state; pass sessions, the
     * last-header map and the service entries are left as they are.
     */
    public void clearAll() {
        if (mConnectBeans != null) {
            mConnectBeans.clear();
        }
        if (mPlayerInfoBeans != null) {
            mPlayerInfoBeans.clear();
        }
        if (mMediaBeans != null) {
            mMediaBeans.clear();
        }
        if (mStaffBeans != null) {
            mStaffBeans.clear();
        }
        if (mDescribeBeans != null) {
            mDescribeBeans.clear();
        }
    }

    /**
     * Answers a reverse-control request as type 11 with the TCP port and IP of the server started
     * for the source cuid; the UDP port is always 0 and status is 0 on success or -1 on failure.
     */
    private void sendReverseControlMessage(DescribeBean describeBean, int status) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        ReverseControlBean bean = new ReverseControlBean();
        bean.tcpChannelPort = ReverseManager.getInstance().getServerPort(describeBean.cuid);
        bean.udpChannelPort = 0;
        bean.ip = ReverseManager.getInstance().getIpAddress(describeBean.cuid);
        bean.status = status;
        String msg = MessageCreator.buildReverseControlMessage(mContext, describeBean.sessionID, describeBean.id, bean);
        int result = bridge.sendPassThroughData(describeBean.cuid, msg, 11);
        SinkLog.i(mTag, "sendReverseControlMessage result: " + result + "   status " + status + " " + bean);
    }

    /**
     * Wraps the JSON reply with the request's session and id and sends it as type 11, the same
     * type the reverse-control reply uses.
     */
    private void sendRemoteServerReply(DescribeBean describeBean, String jsonBody) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildIdContentMessage(mContext, describeBean.sessionID, describeBean.id, jsonBody);
        int result = bridge.sendPassThroughData(describeBean.cuid, msg, 11);
        SinkLog.i(mTag, "sendRemoteSeverReplay result: " + result);
    }

    /**
     * Holds the request header so the reply, sent later when the server start finishes, carries
     * that request's session, id and cuid.
     */
    class ReverseControlCallback implements ReverseController.StartCallback {
        DescribeBean describeBean;

        public ReverseControlCallback(DescribeBean describeBean) {
            this.describeBean = describeBean;
        }

        @Override
        public void onStartSuccess() {
            sendReverseControlMessage(describeBean, 0);
        }

        @Override
        public void onStartFailed() {
            sendReverseControlMessage(describeBean, -1);
        }
    }

    /**
     * Sends a host setting to bean.cu as type 41 and only logs the bridge result.
     */
    public void sendHostMessage(HostSetBean bean) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildHostSetMessage(mContext, bean);
        int result = bridge.sendPassThroughData(bean.cu, msg, 41);
        SinkLog.i(mTag, "sendHostMessage result: " + result);
    }

    /**
     * Sends a mirror notice to bean.cu as type 43 and only logs the bridge result.
     */
    public void sendSinkNotifySourceCastMessage(SinkNotifySourceMirrorBean bean) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildSourceMirrorNotifyMessage(mContext, bean);
        int result = bridge.sendPassThroughData(bean.cu, msg, 43);
        SinkLog.i(mTag, "sendSinkNotifySourceCastMessage result: " + result);
    }

    /**
     * Sends the host-set change to setBean.tu as type 42, the type handled by the type 42 case
     * above.
     */
    public void sendHostSetChangeMessage(ChangeHostSetBean setBean) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildMsg42Message(mContext, setBean.toJson());
        int result = bridge.sendPassThroughData(setBean.tu, msg, 42);
        SinkLog.i(mTag, "synHostSetChangeMessage result: " + result);
    }

    /**
     * Receives parsed danmaku (type 6) and danmaku properties (type 5); with no listener set both
     * are dropped.
     */
    public interface DanmakuListener {
        void onDanmakuReceive(DanmakuBean bean);

        void onDamakuPropertyReceive(DanmakuPropertyBean danmakuPropertyBean);
    }

    /**
     * Drops the shared instance and all its state; the next getInstance builds a fresh one.
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * Answers a favorite request as type 53 with result 1 for agree or 0 for refuse, addressed to
     * the given cuid.
     */
    public void sendFavoriteResponseMessage(String sessionID, String cuid, boolean isAgree) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        String msg = MessageCreator.buildResultMessage(mContext, sessionID, isAgree ? 1 : 0);
        int result = bridge.sendPassThroughData(cuid, msg, 53);
        SinkLog.i(mTag, "sendFavoriteResponseMessage result: " + result);
    }
}
