/*
 * Builds and parses the two-frame text messages of the pass channel. Each builder fills a
 * DescribeBean header through newDescribeBean, serializes it and a typed body, and wraps each in
 * HEAD_MARK and TAIL_MARK, giving HEAD_MARK header TAIL_MARK HEAD_MARK body TAIL_MARK;
 * parserMessage splits such a string back into header and body. Every method is static and the
 * class keeps no state of its own; the header uid is read from the Session singleton at build
 * time. Builders that null-check their body return null on bad input, while the try-wrapped
 * builders return an empty string when something throws.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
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
import com.hpplay.sdk.sink.pass.bean.PlayerErrorCodeBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.rights.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class MessageCreator {
    private static final String TAG = "Creator";

    /**
     * Error replies use manifest type -1 (MESSAGE_ANY) and copy manifestVer from the ErrorBean
     * instead of a fixed version; the generated header id is then replaced by msgID, so the header
     * carries the caller's message id rather than a timestamped one.
     */
    public static String buildErrorMessage(Context context, String sessionID, String msgID, ErrorBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getErrorMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, -1, describe.manifestVer, PassMessageConfig.HANDLER_TWO);
        bean.id = msgID;
        // The header frame must come first: parserMessage reads frames[0] as the DescribeBean and
        // frames[1] as the body, so swapping them would make the header fail to decode.
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * The header id is left as newDescribeBean generated it (sessionID + " -" + current millis),
     * and the version comes from the HarassBean's own manifestVer.
     */
    public static String buildHarassMessage(Context context, String sessionID, HarassBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getHarassMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.HARASS, describe.manifestVer, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * The header uses CONNECT_VERSION (13), the same pair "4,13" that SUPPORTED_MESSAGE_LIST
     * advertises; msgID overrides the generated id.
     */
    public static String buildConnectMessage(Context context, String sessionID, String msgID, ConnectBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.CONNECT, PassMessageConfig.CONNECT_VERSION, PassMessageConfig.HANDLER_TWO);
        bean.id = msgID;
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * A null body returns null before any header is built; otherwise the header keeps its
     * timestamped id.
     */
    public static String buildMultiMirrorStateMessage(Context context, String sessionID, ConferenceMultiMirrorStateBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }

        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MULTI_MIRROR_STATE, PassMessageConfig.MULTI_MIRROR_STATE_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Same layout as the state message but with type 10; PassMessageConfig only advertises types 9
     * and 10 when the multi-mirror feature check passes.
     */
    public static String buildMultiMirrorDeviceMessage(Context context, String sessionID, ConferenceMultiMirrorDeviceBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MULTI_MIRROR_DEVICE, PassMessageConfig.MULTI_MIRROR_DEVICE_VERSION, PassMessageConfig.HANDLER_TWO);

        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * describe.toJson() is called without a null check, so the caller must pass a non-null bean.
     * Concatenation converts the toJson result with toString, the same text the explicit
     * toString() calls produce. The literal version 1 equals PASS_DECODER_VERSION but is not read
     * from it.
     */
    public static String buildPassDecoderMessage(Context context, String sessionID, PassDecoderBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.PASS_DECODER, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Same pattern with type MIRROR_FULL (13), version 1 and HANDLER_TWO; describe must be
     * non-null.
     */
    public static String buildMirrorFullMessage(Context context, String sessionID, MirrorFullBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MIRROR_FULL, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Data-report body under type 21, version 1; describe must be non-null.
     */
    public static String buildDataReportMessage(Context context, String sessionID, DataReportBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.DATA_REPORT, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Type MIME_RATE (12), version 1; the header keeps its generated id.
     */
    public static String buildMimeRateMessage(Context context, String sessionID, MimeRateBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MIME_RATE, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Type PLAYER_RATE (16); the same PlayerRateBean is also sent under type 37 by
     * buildPlayerRateSecondMessage.
     */
    public static String buildPlayerRateMessage(Context context, String sessionID, PlayerRateBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.PLAYER_RATE, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Enterprise rights use version 2, matching ENTERPRISE_RIGHT_VERSION and the "23,2" entry of
     * the supported list, and go to HANDLER_ONE instead of HANDLER_TWO.
     */
    public static String buildEnterpriseRightMessage(Context context, String sessionID, EnterpriseRightBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.ENTERPRISE_RIGHT, 2, PassMessageConfig.HANDLER_ONE);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Only the manifest type (37 instead of 16) tells this apart from buildPlayerRateMessage; body
     * and handler are the same.
     */
    public static String buildPlayerRateSecondMessage(Context context, String sessionID, PlayerRateBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.PLAYER_RATE_SECOND, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Sent to HANDLER_ONE, like the enterprise-right and so-load messages; describe must be
     * non-null.
     */
    public static String buildMirrorDecodeDelayMessage(Context context, String sessionID, MirrorDecodeDelayBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MIRROR_DECODE_DELAY, 1, PassMessageConfig.HANDLER_ONE);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Type HARASS_CODE (46) with a fixed version 1, separate from the HARASS (3) message that
     * buildHarassMessage builds.
     */
    public static String buildHarassCodeMessage(Context context, String sessionID, HarassCodeBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.HARASS_CODE, 1, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Type OUTSIDE_SO_LOAD (54), version 1, HANDLER_ONE; describe is not null-checked.
     */
    public static String buildOutsideSoLoadMessage(Context context, String sessionID, OutsideSoLoadBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.OUTSIDE_SO_LOAD, 1, PassMessageConfig.HANDLER_ONE);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }


    /**
     * Status and stop both null-check the body and replace the header id with msgID; types 18 and
     * 19 are only in the supported list when BuFeature reports audio-secret support.
     */
    public static String buildAudioSecretStatusMessage(Context context, String sessionID, String msgID, AudioSecretStatusBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getAudioSecretStatusMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.AUDIO_SECRET_STATUS, 1, PassMessageConfig.HANDLER_TWO);
        bean.id = msgID;
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Same as buildAudioSecretStatusMessage with type AUDIO_SECRET_STOP (19).
     */
    public static String buildAudioSecretStopMessage(Context context, String sessionID, String msgID, AudioSecretStopBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getAudioSecretStopMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.AUDIO_SECRET_STOP, 1, PassMessageConfig.HANDLER_TWO);
        bean.id = msgID;
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Version comes from PC_EVENT_VERSION rather than a literal; the generated header id is kept.
     */
    public static String buildPCEventMessage(Context context, String sessionID, PCEventBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getPCEventMessage invalid input");
            return null;
        }

        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.PC_EVENT, PassMessageConfig.PC_EVENT_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * The parameter holds a MirrorControlBean despite its name; a null one returns null before any
     * header is built.
     */
    public static String buildMirrorControlMessage(Context context, String sessionID, MirrorControlBean pause) {
        if (pause == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MIRROR_CONTROL, PassMessageConfig.MIRROR_CONTROL_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + pause.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Wraps a free-form payload from a PassBean; bean and bean.in must both be non-null or null is
     * returned. The handler is copied from bean.in instead of a fixed HANDLER constant.
     */
    public static String buildPassThirdMessage(Context context, PassBean bean) {
        if (bean == null || bean.in == null) {
            SinkLog.w(TAG, "getPassThirdMessage invalid input");
            return null;
        }
        // An empty sessionID leaves the header sessionID empty and its provisional id "
        // -<millis>"; the next line replaces that id with bean.msgID.
        DescribeBean describeBean = MessageCreator.newDescribeBean(context, "", PassMessageConfig.PASS_THIRD, PassMessageConfig.PASS_THIRD_VERSION, bean.in.handler);
        describeBean.id = bean.msgID;
        // The body carries the sender's app id from bean.in.sourceAppID and the raw message text
        // in data.
        PassThirdBean thirdBean = new PassThirdBean();
        thirdBean.appID = bean.in.sourceAppID;
        thirdBean.data = bean.msg;
        return PassMessageConfig.HEAD_MARK + describeBean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + thirdBean.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Same as buildPassThirdMessage but with type 100 and no appID in the body.
     */
    public static String buildPassVendorMessage(Context context, PassBean bean) {
        if (bean == null || bean.in == null) {
            SinkLog.w(TAG, "getPassLeboMessage invalid input");
            return null;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(context, "", PassMessageConfig.PASS_LEBO, PassMessageConfig.PASS_LEBO_VERSION, bean.in.handler);
        describeBean.id = bean.msgID;
        PassLeboBean leboBean = new PassLeboBean();
        leboBean.data = bean.msg;
        return PassMessageConfig.HEAD_MARK + describeBean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + leboBean.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Reuses PassLeboBean for the body. Only the manifest type PASS_WR (48) and its version tell
     * it apart from buildPassVendorMessage.
     */
    public static String buildPassWRMessage(Context context, PassBean bean) {
        if (bean == null || bean.in == null) {
            SinkLog.w(TAG, "getPassWRMessage invalid input");
            return null;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(context, "", PassMessageConfig.PASS_WR, PassMessageConfig.PASS_WR_VERSION, bean.in.handler);
        describeBean.id = bean.msgID;
        PassLeboBean leboBean = new PassLeboBean();
        leboBean.data = bean.msg;
        return PassMessageConfig.HEAD_MARK + describeBean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + leboBean.toJson().toString() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Header factory used by every builder: ver is DESCRIBE_VERSION (1), manifest type, version
     * and handler are taken as passed, subscribe is SUBSCRIBE_NONE (0), and uid is read from
     * Session.getInstance() at call time. The id defaults to sessionID + " -" + current millis,
     * e.g. session "s1" at 1234 ms gives "s1 -1234"; a null sessionID gives "null -1234" through
     * string concatenation.
     */
    public static DescribeBean newDescribeBean(Context context, String sessionID, int manifestType, int manifestVer, int handler) {
        Session session = Session.getInstance();
        DescribeBean bean = new DescribeBean();
        bean.ver = PassMessageConfig.DESCRIBE_VERSION;
        bean.id = sessionID + " -" + System.currentTimeMillis();
        bean.manifestType = manifestType;
        bean.manifestVer = manifestVer;
        bean.handler = handler;
        bean.subscribe = PassMessageConfig.SUBSCRIBE_NONE;
        bean.sessionID = sessionID;
        bean.uid = session.getUid();
        return bean;
    }

    /**
     * Reverse control uses type 11 and REVERSE_CONTROL_VERSION with msgID replacing the generated
     * id; PassSessionBean accepts type 11 in both modes.
     */
    public static String buildReverseControlMessage(Context context, String sessionID, String msgID, ReverseControlBean describe) {
        if (describe == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.REVERSE_CONTROL, PassMessageConfig.REVERSE_CONTROL_VERSION, PassMessageConfig.HANDLER_TWO);
        bean.id = msgID;
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Remote-control events (29) keep the timestamped id; a null bean returns null.
     */
    public static String buildRemoteControlEventMessage(Context context, String sessionID, RemoteControlEventBean pause) {
        if (pause == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.REMOTE_CONTROL_EVENT, PassMessageConfig.REMOTE_CONTROL_EVENT_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + pause.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * The body is built by hand as {"manifestVer":1,"content":{"msg":msg}}; a null msg leaves
     * content as {} because JSONObject.put with a null value removes the key. Any exception yields
     * an empty string, not the null that the null-checked builders return.
     */
    public static String buildDeviceInfoMessage(Context context, String msg) {
        try {
            DescribeBean bean = MessageCreator.newDescribeBean(context, "", PassMessageConfig.DEVICE_INFO, PassMessageConfig.DEVICE_INFO_VERSION, PassMessageConfig.HANDLER_TWO);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", PassMessageConfig.DEVICE_INFO_VERSION);
            JSONObject contentObject = new JSONObject();
            contentObject.put("msg", msg);
            jsonObject.put("content", contentObject);
            return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK +
                    PassMessageConfig.HEAD_MARK + jsonObject.toString() + PassMessageConfig.TAIL_MARK;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * content goes into the body frame verbatim, without JSON encoding, so if it contains
     * TAIL_MARK parserMessage will cut the body at that point. The id argument replaces the
     * generated header id.
     */
    public static String buildIdContentMessage(Context context, String sessionID, String id, String content) {
        try {
            DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MESSAGE_40, PassMessageConfig.MESSAGE_40_VERSION, PassMessageConfig.HANDLER_TWO);
            bean.id = id;
            return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK +
                    PassMessageConfig.HEAD_MARK + content + PassMessageConfig.TAIL_MARK;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * General form of the builders: every header field comes from the caller and content is placed
     * in the body frame as given; a null content becomes the text "null" through concatenation.
     * Returns an empty string if building the header throws.
     */
    public static String buildRawMessage(Context context, int manifestType, int manifestVer, int handler, String sessionID, String id, String content) {
        try {
            DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, manifestType, manifestVer, handler);
            bean.id = id;
            return PassMessageConfig.HEAD_MARK + bean.toJson().toString() + PassMessageConfig.TAIL_MARK +
                    PassMessageConfig.HEAD_MARK + content + PassMessageConfig.TAIL_MARK;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Body is {"action":describe.action,"manifestVer":1}. If this throws, including the
     * NullPointerException from a null describe, the exception is swallowed and content stays "",
     * so a message with an empty body frame is still returned.
     */
    public static String buildHostSetMessage(Context context, HostSetBean describe) {
        String content = "";
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("action", describe.action);
            contentObject.put("manifestVer", PassMessageConfig.HOST_SET_VERSION);
            content = contentObject.toString();
        } catch (Exception e) {

        }
        // Empty sessionID and id are passed, so the header id ends up "" because buildRawMessage
        // overwrites the generated one.
        return buildRawMessage(context, PassMessageConfig.HOST_SET, PassMessageConfig.HOST_SET_VERSION,
                PassMessageConfig.HANDLER_TWO, "", "", content);
    }

    /**
     * Built like buildHostSetMessage with type 43; a null bean likewise leaves an empty body.
     */
    public static String buildSourceMirrorNotifyMessage(Context context, SinkNotifySourceMirrorBean bean) {
        String content = "";
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("action", bean.action);
            contentObject.put("manifestVer", PassMessageConfig.SOURCE_MIRROR_NOTIFY_VERSION);
            content = contentObject.toString();
        } catch (Exception e) {

        }
        return buildRawMessage(context, PassMessageConfig.SOURCE_MIRROR_NOTIFY, PassMessageConfig.SOURCE_MIRROR_NOTIFY_VERSION,
                PassMessageConfig.HANDLER_TWO, "", "", content);
    }

    /**
     * Passes content through unchanged as a type 42 body with empty session and id.
     */
    public static String buildMsg42Message(Context context, String content) {
        return buildRawMessage(context, PassMessageConfig.MESSAGE_42, PassMessageConfig.MESSAGE_42_VERSION,
                PassMessageConfig.HANDLER_TWO, "", "", content);
    }

    /**
     * bean must be non-null; its toJson result is concatenated directly.
     */
    public static String buildReceiverPropertiesMessage(Context context, String sessionID, ReceiverPropertiesBean bean) {
        DescribeBean describe = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.RECEIVER_PROPERTIES, PassMessageConfig.RECEIVER_PROPERTIES_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK +
                PassMessageConfig.HEAD_MARK + bean.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Body is {"manifestVer":1,"result":result}, e.g. result 0 gives {"manifestVer":1,"result":0}.
     * Unlike the host-set builder, a JSON failure is logged, but the message is still returned
     * with an empty body.
     */
    public static String buildResultMessage(Context context, String sessionID, int result) {
        DescribeBean describe = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.MESSAGE_53, PassMessageConfig.MESSAGE_53_VERSION, PassMessageConfig.HANDLER_TWO);
        String content = "";
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("manifestVer", PassMessageConfig.MESSAGE_53_VERSION);
            contentObject.put("result", result);
            content = contentObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return PassMessageConfig.HEAD_MARK + describe.toJson().toString() + PassMessageConfig.TAIL_MARK +
                PassMessageConfig.HEAD_MARK + content + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Version 2 comes from PLAYER_ERROR_CODE_VERSION, matching the "57,2" list entry; both frames
     * rely on implicit toString conversion.
     */
    public static String buildPlayerErrorCodeMessage(Context context, String sessionID, PlayerErrorCodeBean describe) {
        DescribeBean bean = MessageCreator.newDescribeBean(context, sessionID, PassMessageConfig.PLAYER_ERROR_CODE, PassMessageConfig.PLAYER_ERROR_CODE_VERSION, PassMessageConfig.HANDLER_TWO);
        return PassMessageConfig.HEAD_MARK + bean.toJson() + PassMessageConfig.TAIL_MARK + PassMessageConfig.HEAD_MARK + describe.toJson() + PassMessageConfig.TAIL_MARK;
    }

    /**
     * Reads a message built as above back into its header and body; null unless both frames are
     * there and the header is a DescribeBean.
     */
    public static MessageEntity.MessageData parserMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            SinkLog.w(TAG, "parserMessage invalid input");
            return null;
        }
        // split drops trailing empty strings, so "L[[[[[H]]]]]LL[[[[[B]]]]]L" gives exactly
        // ["L[[[[[H", "L[[[[[B"]; any further frames are ignored.
        String[] frames = data.split(PassMessageConfig.TAIL_MARK);
        // Both frames must start with HEAD_MARK; an empty body still passes, since a frame of just
        // "L[[[[[" yields an empty body string.
        if (frames.length < 2 || !frames[0].startsWith(PassMessageConfig.HEAD_MARK)
                || !frames[1].startsWith(PassMessageConfig.HEAD_MARK)) {
            SinkLog.w(TAG, "parserMessage invalid frames");
            return null;
        }
        // Only the header is decoded here; a null result from JsonWrapper rejects the whole
        // message.
        DescribeBean describe = JsonWrapper.fromJson(frames[0].substring(PassMessageConfig.HEAD_MARK.length()), DescribeBean.class);
        if (describe == null) {
            SinkLog.w(TAG, "parserMessage invalid header");
            return null;
        }
        // The body is returned as raw text once HEAD_MARK is stripped; turning it into a bean is
        // left to the caller.
        return new MessageEntity.MessageData(describe, frames[1].substring(PassMessageConfig.HEAD_MARK.length()));
    }
}
