/*
 * Builds the text frames for pass-through messages. Each builder fills a DescribeBean header
 * through createDescribeBean, choosing a manifest type, version and handler from PassConfig, and
 * may replace the header id. It then joins the header JSON and a content payload as "L[[[[[" +
 * header + "]]]]]L" followed by "L[[[[[" + content + "]]]]]L". All methods are static and keep no
 * state of their own; the only outside value read is the uid from the Session singleton. Several
 * bean builders return null for a null bean, while the string builders further down catch
 * exceptions and return an empty string instead.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.enterprise.EnterpriseRightBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.HarassCodeBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.MirrorDecodeDelayBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.OutsideSoLoadBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PassMessageBuilder {
    /**
     * Log tag shared by the warnings written from these builders.
     */
    private static final String TAG = "Creator";

    /**
     * Builds an error frame. Its manifest version is read from the ErrorBean rather than from a
     * PassConfig constant, and the given id replaces the generated header id. A null bean is
     * logged and yields null before any header is built.
     */
    public static String getErrorMessage(Context context, String sessionID, String id, ErrorBean errorBean) {
        if (errorBean == null) {
            SinkLog.w(TAG, "getErrorMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_ERROR, errorBean.manifestVer, PassConfig.HANDLER_2);
        // Overwrites the "sessionID -millis" id set in createDescribeBean; a null id stays null in
        // the header.
        describeBean.id = id;
        // Header and content are each wrapped in "L[[[[[" and "]]]]]L", so the two sections meet
        // at "]]]]]LL[[[[[". Every builder in this class uses the same framing.
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + errorBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a harass frame. Like the error frame, it takes its manifest version from the bean,
     * but the header keeps the generated "sessionID -millis" id. A null bean yields null.
     */
    public static String getHarassMessage(Context context, String sessionID, HarassBean harassBean) {
        if (harassBean == null) {
            SinkLog.w(TAG, "getHarassMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID, PassConfig.TYPE_HARASS, harassBean.manifestVer, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + harassBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a connect frame with the fixed connect version. The caller's id replaces the
     * generated header id, and a null bean yields null.
     */
    public static String getPassConnectMessage(Context context, String sessionID, String id, ConnectBean connectBean) {
        if (connectBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_CONNECT, PassConfig.TYPE_CONNECT_VER, PassConfig.HANDLER_2);
        describeBean.id = id;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + connectBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a multi-mirror state frame. The header keeps the generated id, and a null bean yields
     * null.
     */
    public static String getMultiMirrorStateMessage(Context context, String sessionID, ConferenceMultiMirrorStateBean conferenceMultiMirrorStateBean) {
        if (conferenceMultiMirrorStateBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MULTI_MIRROR_STATE, PassConfig.TYPE_MULTI_MIRROR_STATE_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + conferenceMultiMirrorStateBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a multi-mirror device frame with its own type and version. A null bean yields null,
     * and the header keeps the generated id.
     */
    public static String getMultiMirrorDeviceMessage(Context context, String sessionID, ConferenceMultiMirrorDeviceBean conferenceMultiMirrorDeviceBean) {
        if (conferenceMultiMirrorDeviceBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MULTI_MIRROR_DEVICE, PassConfig.TYPE_MULTI_MIRROR_DEVICE_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + conferenceMultiMirrorDeviceBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a decoder frame. The content is whatever decoderBean.toJson() returns, turned into
     * text by string concatenation rather than an explicit toString().
     */
    public static String getPassDecoderMessage(Context context, String sessionID, PassDecoderBean decoderBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_DECODER, PassConfig.TYPE_DECODER_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + decoderBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a mirror-full frame. The header keeps the generated id, and the content is the bean's
     * toJson() text.
     */
    public static String getMirrorFullMessage(Context context, String sessionID, MirrorFullBean mirrorFullBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MIRROR_FULL, PassConfig.TYPE_MIRROR_FULL_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + mirrorFullBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a data-report frame, framed like the decoder message under its own type and version.
     */
    public static String getDataReportMessage(Context context, String sessionID, DataReportBean dataReportBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_DATA_REPORT, PassConfig.TYPE_DATA_REPORT_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + dataReportBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a mime-rate frame, using the generated header id and the bean's JSON as content.
     */
    public static String getMimeRateMessage(Context context, String sessionID,
                                            MimeRateBean mimeRateBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MIME_RATE, PassConfig.TYPE_MIME_RATE_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + mimeRateBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a player-rate frame. It shares its content with getPlayerRateMessageAlt; only the
     * manifest type and version differ.
     */
    public static String getPlayerRateMessage(Context context, String sessionID,
                                              PlayerRateBean playerRateBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_PLAYER_RATE, PassConfig.TYPE_PLAYER_RATE_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + playerRateBean.toJson() + "]]]]]L";
    }

    /**
     * Builds an enterprise-right frame. It is one of three builders here that pass HANDLER_1
     * instead of HANDLER_2. Its content comes from getEnterpriseRightJson() rather than toJson().
     */
    public static String getEnterpriseRightMessage(Context context, String sessionID,
                                                   EnterpriseRightBean EnterpriseRightBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_ENTERPRISE_RIGHT, PassConfig.TYPE_ENTERPRISE_RIGHT_VER, PassConfig.HANDLER_1);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + EnterpriseRightBean.getEnterpriseRightJson() + "]]]]]L";
    }

    /**
     * Builds the same player-rate content as getPlayerRateMessage, but under the alternate type
     * and version constants, so only the header differs.
     */
    public static String getPlayerRateMessageAlt(Context context, String sessionID,
                                                 PlayerRateBean playerRateBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_PLAYER_RATE_ALT, PassConfig.TYPE_PLAYER_RATE_ALT_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + playerRateBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a decode-delay frame, routed to HANDLER_1 like the enterprise-right and OutsideSoLoad
     * frames.
     */
    public static String getMirrorDecodeDelayMessage(Context context, String sessionID,
                                                     MirrorDecodeDelayBean MirrorDecodeDelayBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MIRROR_DECODE_DELAY, PassConfig.TYPE_MIRROR_DECODE_DELAY_VER, PassConfig.HANDLER_1);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + MirrorDecodeDelayBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a harass-code frame. Unlike getHarassMessage, it uses a fixed PassConfig version
     * rather than the bean's manifestVer.
     */
    public static String getHarassCodeMessage(Context context, String sessionID,
                                              HarassCodeBean harassCodeBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_HARASS_CODE, PassConfig.TYPE_HARASS_CODE_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + harassCodeBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a frame for OutsideSoLoadBean, routed to HANDLER_1 and keeping the generated header
     * id.
     */
    public static String getOutsideSoLoadMessage(Context context, String sessionID,
                                                 OutsideSoLoadBean OutsideSoLoadBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_OUTSIDE_SO_LOAD, PassConfig.TYPE_OUTSIDE_SO_LOAD_VER, PassConfig.HANDLER_1);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + OutsideSoLoadBean.toJson() + "]]]]]L";
    }

    /**
     * Builds an audio-secret status frame. A null bean yields null before the header is built, and
     * eseID replaces the generated header id.
     */
    public static String getAudioSecretStatusMessage(Context context, String sessionID,
                                                     String eseID, AudioSecretStatusBean audioSecretStatusBean) {
        if (audioSecretStatusBean == null) {
            SinkLog.w(TAG, "getAudioSecretStatusMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_AUDIO_SECRET_STATUS, PassConfig.TYPE_AUDIO_SECRET_STATUS_VER, PassConfig.HANDLER_2);
        describeBean.id = eseID;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + audioSecretStatusBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds the stop counterpart of the status frame, with the same null check and the same eseID
     * override, under the stop type and version.
     */
    public static String getAudioSecretStopMessage(Context context, String sessionID,
                                                   String eseID, AudioSecretStopBean audioSecretStopBean) {
        if (audioSecretStopBean == null) {
            SinkLog.w(TAG, "getAudioSecretStopMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_AUDIO_SECRET_STOP, PassConfig.TYPE_AUDIO_SECRET_STOP_VER, PassConfig.HANDLER_2);
        describeBean.id = eseID;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + audioSecretStopBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Builds a PC event frame. A null bean yields null, and the header keeps the generated id.
     */
    public static String getPCEventMessage(Context context, String sessionID, PCEventBean pcEventBean) {
        if (pcEventBean == null) {
            SinkLog.w(TAG, "getPCEventMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_PC_EVENT, PassConfig.TYPE_PC_EVENT_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + pcEventBean.toJson() + "]]]]]L";
    }

    /**
     * The manifest type is TYPE_MIRROR_CONTROL, and the content is whatever the bean serializes;
     * nothing in this method is specific to pausing.
     */
    public static String getMirrorPauseMessage(Context context, String sessionID, MirrorControlBean mirrorControlBean) {
        if (mirrorControlBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_MIRROR_CONTROL, PassConfig.TYPE_MIRROR_CONTROL_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + mirrorControlBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a third-party pass-through frame. Both passBean and passBean.in must be present. The
     * session is empty, the handler is copied from passBean.in, and passBean.msgID becomes the
     * header id.
     */
    public static String getPassThirdMessage(Context context, PassBean passBean) {
        if (passBean == null || passBean.in == null) {
            SinkLog.w(TAG, "getPassThirdMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, "",
                PassConfig.TYPE_PASS_THIRD, PassConfig.TYPE_PASS_THIRD_VER, passBean.in.handler);
        describeBean.id = passBean.msgID;

        // The content carries the source app id and the raw message text from passBean.
        PassThirdBean passThirdBean = new PassThirdBean();
        passThirdBean.appID = passBean.in.sourceAppID;
        passThirdBean.data = passBean.msg;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + passThirdBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Wraps the message the same way as getPassThirdMessage, but under TYPE_PASS_LEBO and with no
     * app id; only the message text goes into the content.
     */
    public static String getPassLeboMessage(Context context, PassBean passBean) {
        if (passBean == null || passBean.in == null) {
            SinkLog.w(TAG, "getPassLeboMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, "", PassConfig.TYPE_PASS_LEBO,
                PassConfig.TYPE_PASS_LEBO_VER, passBean.in.handler);
        describeBean.id = passBean.msgID;

        PassLeboBean passLeboBean = new PassLeboBean();
        passLeboBean.data = passBean.msg;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + passLeboBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Matches getPassLeboMessage except for the manifest type and version; it reuses PassLeboBean
     * for the content.
     */
    public static String getPassWRMessage(Context context, PassBean passBean) {
        if (passBean == null || passBean.in == null) {
            SinkLog.w(TAG, "getPassWRMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, "", PassConfig.TYPE_PASS_WR,
                PassConfig.TYPE_PASS_WR_VER, passBean.in.handler);
        describeBean.id = passBean.msgID;

        PassLeboBean passLeboBean = new PassLeboBean();
        passLeboBean.data = passBean.msg;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + passLeboBean.toJson().toString() + "]]]]]L";
    }

    /**
     * Header factory used by every frame builder in this class. It sets the describe version, no
     * subscription, the session id and the current uid. The returned id is often overwritten by
     * the caller.
     */
    public static DescribeBean createDescribeBean(Context context, String sessionID,
                                                  int manifestType, int manifestVer,
                                                  int handler) {
        // The uid is read from the singleton on every call, so a changed uid shows up in the next
        // frame built.
        Session session = Session.getInstance();
        DescribeBean describeBean = new DescribeBean();
        describeBean.ver = PassConfig.DESCRIBE_VER;
        // Example: session "s1" at millisecond 1000 gives "s1 -1000", and an empty session gives "
        // -1000".
        describeBean.id = sessionID + " -" + System.currentTimeMillis();
        describeBean.manifestType = manifestType;
        describeBean.manifestVer = manifestVer;
        describeBean.handler = handler;
        describeBean.subscribe = PassConfig.SUBSCRIBE_NONE;
        describeBean.sessionID = sessionID;
        describeBean.uid = session.getUid();
        return describeBean;
    }

    /**
     * Builds a reverse-control frame. A null bean yields null, and eseID replaces the generated
     * header id.
     */
    public static String getReverseControlMessage(Context context, String sessionID, String eseID, ReverseControlBean reverseControlBean) {
        if (reverseControlBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_REVERSE_CONTROL, PassConfig.TYPE_REVERSE_CONTROL_VER, PassConfig.HANDLER_2);
        describeBean.id = eseID;
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + reverseControlBean.toJson() + "]]]]]L";
    }

    /**
     * Builds a remote-control event frame. A null bean yields null, and the header keeps the
     * generated id.
     */
    public static String getRemoteControlEventMessage(Context context, String sessionID, RemoteControlEventBean remoteControlEventBean) {
        if (remoteControlEventBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_REMOTE_CONTROL_EVENT, PassConfig.TYPE_REMOTE_CONTROL_EVENT_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + remoteControlEventBean.toJson() + "]]]]]L";
    }


    /**
     * The sessionID argument is sent as the "msg" text inside the content, while the header itself
     * gets an empty session id. The content is {"manifestVer":1,"content":{"msg":sessionID}}. Any
     * exception is swallowed and "" is returned.
     */
    public static String getSimpleMessage(Context context, String sessionID) {
        String json = "";
        try {
            DescribeBean describeBean = createDescribeBean(context, "",
                    PassConfig.TYPE_SIMPLE_MSG, PassConfig.TYPE_SIMPLE_MSG_VER, PassConfig.HANDLER_2);
            JSONObject contentJSONObj = new JSONObject();
            contentJSONObj.put("manifestVer", 1);
            JSONObject dataJSONObj = new JSONObject();
            dataJSONObj.put("msg", sessionID);
            contentJSONObj.put("content", dataJSONObj);
            json = "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + contentJSONObj.toString() + "]]]]]L";
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Places msg verbatim as the content section, with no JSON wrapping or escaping, and eseID
     * replaces the header id. If anything in the try throws, the result is "".
     */
    public static String getStringMessage(Context context, String sessionID, String eseID, String msg) {
        String json = "";
        try {
            DescribeBean describeBean = createDescribeBean(context, sessionID,
                    PassConfig.TYPE_STRING, PassConfig.TYPE_STRING_VER, PassConfig.HANDLER_2);
            describeBean.id = eseID;
            json = "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + msg + "]]]]]L";
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * General form behind the host-set, mirror-notify and plain builders. The caller chooses the
     * type, version and handler, and msg is inserted verbatim as the content. A thrown exception
     * leaves the result as "".
     */
    public static String getRawMessage(Context context, int manifestType, int manifestVer, int handle, String sessionID, String eseID, String msg) {
        String json = "";
        try {
            DescribeBean describeBean = createDescribeBean(context, sessionID,
                    manifestType, manifestVer, handle);
            describeBean.id = eseID;
            json = "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + msg + "]]]]]L";
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * The content holds the bean's action and the shared MANIFEST_VER, with an empty session and
     * header id. If the JSON step throws, a null bean included, the content falls back to "" but a
     * frame is still returned.
     */
    public static String getHostSetMessage(Context context, HostSetBean hostSetBean) {
        String data = "";
        try {
            JSONObject contentJSONObj = new JSONObject();
            contentJSONObj.put("action", hostSetBean.action);
            contentJSONObj.put("manifestVer", PassConfig.MANIFEST_VER);
            data = contentJSONObj.toString();
        } catch (Exception e) {
        }
        return getRawMessage(context, PassConfig.TYPE_HOST_SET, PassConfig.TYPE_HOST_SET_VER, PassConfig.HANDLER_2, "", "", data);
    }

    /**
     * Same shape as getHostSetMessage, using the sink-notify-source-mirror type and version with
     * the bean's action.
     */
    public static String getSinkNotifySourceMirrorMessage(Context context, SinkNotifySourceMirrorBean sinkNotifySourceMirrorBean) {
        String data = "";
        try {
            JSONObject contentJSONObj = new JSONObject();
            contentJSONObj.put("action", sinkNotifySourceMirrorBean.action);
            contentJSONObj.put("manifestVer", PassConfig.MANIFEST_VER);
            data = contentJSONObj.toString();
        } catch (Exception e) {
        }
        return getRawMessage(context, PassConfig.TYPE_SINK_NOTIFY_SOURCE_MIRROR, PassConfig.TYPE_SINK_NOTIFY_SOURCE_MIRROR_VER, PassConfig.HANDLER_2, "", "", data);
    }


    /**
     * Builds a plain frame: msg goes in verbatim as the content, with an empty session and an
     * empty header id.
     */
    public static String getPlainMessage(Context context, String msg) {
        return getRawMessage(context, PassConfig.TYPE_PLAIN, PassConfig.TYPE_PLAIN_VER, PassConfig.HANDLER_2, "", "", msg);
    }


    /**
     * Builds a receiver-properties frame. The header keeps the generated id, and the content is
     * the bean's JSON.
     */
    public static String getReceiverPropertiesMessage(Context context,
                                                      String sessionID, ReceiverPropertiesBean bean) {
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassConfig.TYPE_RECEIVER_PROPERTIES, PassConfig.TYPE_RECEIVER_PROPERTIES_VER, PassConfig.HANDLER_2);
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + bean.toJson() + "]]]]]L";
    }


    /**
     * The header is built outside the try, so only a failure while building the content JSON is
     * caught. That failure is logged and leaves the content as "" while a frame is still returned.
     */
    public static String getResultMessage(Context context, String sessionId, int result) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassConfig.TYPE_RESULT, PassConfig.TYPE_RESULT_VER, PassConfig.HANDLER_2);
        String data = "";
        try {
            JSONObject contentJSONObj = new JSONObject();
            contentJSONObj.put("manifestVer", PassConfig.MANIFEST_VER);
            contentJSONObj.put("result", result);
            data = contentJSONObj.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "L[[[[[" + describeBean.toJson().toString() + "]]]]]LL[[[[[" + data + "]]]]]L";
    }
}
