/*
 * Builds the text frames that the sink sends over the pass-through channel. Each frame holds two
 * JSON parts, a header made by createDescribeBean and a message body, and each part sits between
 * PassMessageConstants.PREFIX and SUFFIX with nothing between the two wrapped parts. Each public
 * builder picks a manifest type, a version and a handler. It may then overwrite the header id so
 * that a reply carries the id of the request it answers. Finally it appends the body bean's JSON.
 * The header's uid is read from the SessionManager singleton on every call.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.auth2.EnterpriseRightBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Mirror 消息体构造类
 */

public class PassMessageBuilder {
    /**
     * Log tag used only by the invalid-input warnings below.
     */
    private static final String TAG = "Creator";

    /**
     * The header version comes from the error bean's own manifestVer rather than VERSION_ERROR.
     * The caller's id replaces the generated header id, so the error can be matched to the message
     * it answers. A null bean logs a warning and returns null.
     */
    public static String buildErrorMessage(Context context, String sessionID, String id, ErrorBean errorBean) {
        if (errorBean == null) {
            SinkLog.w(TAG, "getErrorMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassMessageConstants.ERROR_TYPE, errorBean.manifestVer,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        describeBean.id = id;

        // The result has the shape PREFIX + header + SUFFIX + PREFIX + body + SUFFIX, for example
        // L[[[[[{header}]]]]]LL[[[[[{error}]]]]]L. A reader has to split on the markers to get the
        // two JSON parts.
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + errorBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * Like the error frame, this takes its header version from the bean's manifestVer. No id is
     * passed, so the header keeps the generated id of sessionID + " -" + millis.
     */
    public static String buildHarassMessage(Context context, String sessionID, HarassBean harassBean) {
        if (harassBean == null) {
            SinkLog.w(TAG, "getHarassMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassMessageConstants.HARASS_TYPE, harassBean.manifestVer,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + harassBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * The header version is the fixed VERSION_CONNECT (7), which matches the "4,7;" entry in
     * SUPPORTED_TYPES. The caller's id replaces the generated one, so the connect reply echoes the
     * request id.
     */
    public static String buildConnectMessage(Context context, String sessionID, String id, ConnectBean connectBean) {
        if (connectBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassMessageConstants.CONNECT_TYPE,
                PassMessageConstants.VERSION_CONNECT,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        describeBean.id = id;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + connectBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * The sessionId is used as given. PassSender picks it from either a describe bean or a staff
     * bean, depending on the multi-mirror mode.
     */
    public static String buildMultiMirrorStateMessage(Context context, String sessionId, ConferenceMultiMirrorStateBean stateBean) {
        if (stateBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.MULTI_MIRROR_STATE_TYPE,
                PassMessageConstants.VERSION_MULTI_MIRROR_STATE,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + stateBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * This is the device-list counterpart of the state frame, with the same handler and framing
     * but type MULTI_MIRROR_DEVICE_TYPE (10).
     */
    public static String buildMultiMirrorDeviceMessage(Context context, String sessionId, ConferenceMultiMirrorDeviceBean stateBean) {
        if (stateBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }

        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.MULTI_MIRROR_DEVICE_TYPE,
                PassMessageConstants.VERSION_MULTI_MIRROR_DEVICE,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);

        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + stateBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * From here through buildRateMessage the builders have no null guard. The bean is dereferenced
     * by toJson(), so a null bean throws NullPointerException instead of returning null. The body
     * result is joined by string concatenation, which converts it to text.
     */
    public static String buildDecoderMessage(Context context, String sessionId, PassDecoderBean decoderBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.DECODER_TYPE,
                PassMessageConstants.VERSION_DECODER,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);

        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + decoderBean.toJson() + PassMessageConstants.SUFFIX;
    }

    public static String buildMirrorFullMessage(Context context, String sessionId, MirrorFullBean mirrorFullBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.MIRROR_FULL_TYPE,
                PassMessageConstants.VERSION_MIRROR_FULL,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);

        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + mirrorFullBean.toJson() + PassMessageConstants.SUFFIX;
    }

    public static String buildDataReportMessage(Context context, String sessionId, DataReportBean dataReportBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.DATA_REPORT_TYPE,
                PassMessageConstants.VERSION_DATA_REPORT,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);

        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + dataReportBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * The header id stays the generated one and is not tied to a request id. PassSender sets the
     * bean's error field (0 or -1) before calling this.
     */
    public static String buildRateReplyMessage(Context context, String sessionId, MimeRateBean bean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.RATE_REPLY_TYPE,
                PassMessageConstants.VERSION_RATE_REPLY,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + bean.toJson() + PassMessageConstants.SUFFIX;
    }

    public static String buildRateQueryMessage(Context context, String sessionId, PlayerRateBean bean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.RATE_QUERY_TYPE,
                PassMessageConstants.VERSION_RATE_QUERY,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + bean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * Unlike the other builders with a fixed handler, this routes to HANDLER_MSG_RIGHT (1) instead
     * of HANDLER_MESSAGE_PASS_SERVER (2).
     */
    public static String buildEnterpriseRightMessage(Context context, String sessionId, EnterpriseRightBean enterpriseRightBean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.ENTERPRISE_RIGHT_TYPE,
                PassMessageConstants.VERSION_ENTERPRISE_RIGHT,
                PassMessageConstants.HANDLER_MSG_RIGHT);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + enterpriseRightBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * This builds a type 37 (PLAYER_RATE_FLOAT_TYPE) frame. It uses the same body bean class as
     * the rate query and differs only in the header type and version.
     */
    public static String buildRateMessage(Context context, String sessionId, PlayerRateBean bean) {
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.PLAYER_RATE_FLOAT_TYPE,
                PassMessageConstants.VERSION_PLAYER_RATE_FLOAT,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);

        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + bean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * The passID replaces the generated header id, as in the stop builder below. A null bean
     * returns null.
     */
    public static String buildAudioSecretStatusMessage(Context context, String sessionId, String passID, AudioSecretStatusBean statusBean) {
        if (statusBean == null) {
            SinkLog.w(TAG, "getAudioSecretStatusMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.AUDIO_SECRET_STATUS_TYPE,
                PassMessageConstants.VERSION_AUDIO_SECRET_STATUS,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        describeBean.id = passID;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + statusBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    public static String buildAudioSecretStopMessage(Context context, String sessionId, String passID, AudioSecretStopBean statusBean) {
        if (statusBean == null) {
            SinkLog.w(TAG, "getAudioSecretStopMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.AUDIO_SECRET_STOP_TYPE,
                PassMessageConstants.VERSION_AUDIO_SECRET_STOP,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        describeBean.id = passID;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + statusBean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    public static String buildPCEventMessage(Context context, String sessionId, PCEventBean pcEventBean) {
        if (pcEventBean == null) {
            SinkLog.w(TAG, "getPCEventMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.PC_EVENT_TYPE,
                PassMessageConstants.VERSION_PC_EVENT,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + pcEventBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * Type 26 frame; a null bean logs a warning and returns null.
     */
    public static String buildMirrorControlMessage(Context context, String sessionId, MirrorControlBean pauseBean) {
        if (pauseBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.MIRROR_CONTROL_TYPE,
                PassMessageConstants.VERSION_MIRROR_CONTROL,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + pauseBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * The handler is copied from passBean.in instead of being fixed, and msgID becomes the header
     * id. Both passBean and passBean.in must be non-null. The session id is empty, so the
     * temporary id " -<millis>" is always replaced. The body carries the source app id and msg
     * unchanged.
     */
    public static String buildPassThirdMessage(Context context, PassBean passBean) {
        if (passBean == null || passBean.in == null) {
            SinkLog.w(TAG, "getPassThirdMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, "",
                PassMessageConstants.PASS_THIRD_TYPE,
                PassMessageConstants.VERSION_PASS_THIRD,
                passBean.in.handler);
        describeBean.id = passBean.msgID;
        PassThirdBean bean = new PassThirdBean();
        bean.appID = passBean.in.sourceAppID;
        bean.data = passBean.msg;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + bean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * This matches the third-party relay, but uses PASS_INTERNAL_TYPE (100) and a PassLeboBean
     * body that carries only data, with no app id.
     */
    public static String buildPassInternalMessage(Context context, PassBean passBean) {
        if (passBean == null || passBean.in == null) {
            SinkLog.w(TAG, "getPassLeboMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, "",
                PassMessageConstants.PASS_INTERNAL_TYPE,
                PassMessageConstants.VERSION_PASS_INTERNAL,
                passBean.in.handler);
        describeBean.id = passBean.msgID;
        PassLeboBean bean = new PassLeboBean();
        bean.data = passBean.msg;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + bean.toJson().toString() + PassMessageConstants.SUFFIX;
    }

    /**
     * Creates the header shared by every frame above. ver is VERSION_ONE and subscribe is 0. The
     * default id is sessionID + " -" + current millis; for example, session "s1" at 12345 ms gives
     * "s1 -12345". Two frames built in the same millisecond for one session therefore get equal
     * ids unless a builder overwrites the id.
     */
    public static DescribeBean createDescribeBean(Context context, String sessionID, int type, int msgVersion, int handler) {
        SessionManager manager = SessionManager.getInstance();
        DescribeBean describeBean = new DescribeBean();
        describeBean.ver = PassMessageConstants.VERSION_ONE;
        describeBean.id = sessionID + " -" + System.currentTimeMillis();
        describeBean.manifestType = type;
        describeBean.manifestVer = msgVersion;
        describeBean.handler = handler;
        describeBean.subscribe = 0;
        describeBean.sessionID = sessionID;
        describeBean.uid = manager.getUid();
        return describeBean;
    }

    /**
     * This has the same shape as the connect builder: the caller's id replaces the header id, and
     * the version is VERSION_REVERSE_CONTROL (1).
     */
    public static String buildReverseControlMessage(Context context, String sessionID, String id, ReverseControlBean controlBean) {
        if (controlBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionID,
                PassMessageConstants.REVERSE_CONTROL_TYPE,
                PassMessageConstants.VERSION_REVERSE_CONTROL,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        describeBean.id = id;
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + controlBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * Type 29 frame; the header id stays generated and the handler is the pass server.
     */
    public static String buildRemoteControlMessage(Context context, String sessionId, RemoteControlEventBean controlBean) {
        if (controlBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        DescribeBean describeBean = createDescribeBean(context, sessionId,
                PassMessageConstants.REMOTE_CONTROL_EVENT_TYPE,
                PassMessageConstants.VERSION_REMOTE_CONTROL_EVENT,
                PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
        return PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + controlBean.toJson() + PassMessageConstants.SUFFIX;
    }

    /**
     * Builds a text frame without a body bean. The body is a JSON object built on the spot,
     * {"manifestVer":1,"content":{"msg":msg}}. Any exception leaves result as the empty string, so
     * callers get "" rather than null on failure. With an empty session id, the header id is "
     * -<millis>".
     */
    public static String buildTextMessage(Context context, String msg) {
        String result = "";
        try {
            DescribeBean describeBean = createDescribeBean(context, "",
                    PassMessageConstants.TEXT_TYPE,
                    PassMessageConstants.VERSION_TEXT,
                    PassMessageConstants.HANDLER_MESSAGE_PASS_SERVER);
            JSONObject json = new JSONObject();
            json.put("manifestVer", PassMessageConstants.VERSION_ONE);
            JSONObject contentJson = new JSONObject();
            contentJson.put("msg", msg);
            json.put("content", contentJson);
            result = PassMessageConstants.PREFIX + describeBean.toJson().toString() + PassMessageConstants.SUFFIX + PassMessageConstants.PREFIX + json.toString() + PassMessageConstants.SUFFIX;
        } catch (Exception e) {
        }
        return result;
    }
}
