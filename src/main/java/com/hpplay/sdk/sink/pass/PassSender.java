/*
 * Each public method fills a bean, has MessageCreator turn it and a session id into a message
 * string, then passes that string to sendMessage with a target cuid and a fixed command number.
 * sendMessage hands the string to the Bridge that BridgeContext holds at that moment, so no send
 * needs a prior setup call on this class. The only shared state is the Context given to the
 * constructor, which every MessageCreator call receives. Send results are logged or ignored, never
 * returned to callers. Methods with a null or empty check log a warning and return before building
 * anything.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassCodeBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorDecodeDelayBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.OutsideSoLoadBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PlayerErrorCodeBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.rights.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Builds pass-through messages for the sender side and sends each one with a command number over
 * the current Bridge.
 */
public class PassSender {
    /**
     * Log tag for every SinkLog call in this class.
     */
    private static final String TAG = "PassSender";
    /**
     * Set once in the constructor and passed to every MessageCreator builder and to
     * newDescribeBean.
     */
    private Context context;

    public PassSender(Context context) {
        this.context = context;
    }

    // send messages
    public void sendErrorMessage(DescribeBean describeBean, int errorCode, String error) {
        // The error code and text ride in their own bean, and the message carries both the session
        // id and describeBean.id.
        ErrorBean errorBean = new ErrorBean();
        errorBean.errorCode = errorCode;
        errorBean.error = error;
        String message = MessageCreator
                .buildErrorMessage(context, describeBean.sessionID, describeBean.id, errorBean);
        // This send uses command -1, and its result is dropped rather than logged.
        sendMessage(describeBean.cuid, message, -1);
    }

    /**
     * With keepPlayerWhenStop off, mirrorReconnect is forced to 0; otherwise ConnectBean keeps its
     * default.
     */
    public void sendConnectMessage(DescribeBean describeBean) {
        // ConnectBean starts from its own defaults, and only mirrorReconnect may change here.
        ConnectBean connectBean = new ConnectBean();
        if (!Feature.keepPlayerWhenStop()) {
            connectBean.mirrorReconnect = 0;
        }
        String message = MessageCreator
                .buildConnectMessage(context, describeBean.sessionID, describeBean.id, connectBean);
        // The result is whatever the bridge returns, or -1 when no bridge is set, and it is only
        // logged.
        int result = sendMessage(describeBean.cuid, message, 4);
        SinkLog.i(TAG, "sendConnectMessage result: " + result);
    }

    /**
     * For type 1, cuid and session come from staffBean; for any other type, from describeBean. A
     * null source bean logs and sends nothing.
     */
    public void sendMultiMirrorStateMessage(int type, DescribeBean describeBean, ConferenceMultiMirrorStateBean multiMirrorStateBean,
                                            StaffBean staffBean) {
        // Both values come from one bean chosen by type; for example, type 1 reads staffBean.cuid
        // and staffBean.sessionID, while type 0 or 2 reads the same fields from describeBean.
        String cuid;
        String sessionID;
        if (type == 1) {
            if (staffBean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error staffBean failed ");
                return;
            }
            cuid = staffBean.cuid;
            sessionID = staffBean.sessionID;
        } else {
            if (describeBean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error describeBean failed ");
                return;
            }
            cuid = describeBean.cuid;
            sessionID = describeBean.sessionID;
        }
        // Only the session id goes into the message here; the cuid serves only as the send target.
        String message = MessageCreator
                .buildMultiMirrorStateMessage(context, sessionID, multiMirrorStateBean);
        int result = sendMessage(cuid, message, 9);
        SinkLog.i(TAG, "sendMultiMirrorStateMessage result: " + result);
    }

    public void sendMultiMirrorDeviceMessage(DescribeBean describeBean, ConferenceMultiMirrorDeviceBean multiMirrorDeviceBean) {
        if (describeBean == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage parse error describeBean failed ");
            return;
        }
        // Unlike sendErrorMessage and sendConnectMessage, describeBean.id is not passed to the
        // builder, only its sessionID.
        String message = MessageCreator.buildMultiMirrorDeviceMessage(context, describeBean.sessionID, multiMirrorDeviceBean);
        int result = sendMessage(describeBean.cuid, message, 10);
        SinkLog.i(TAG, "sendMultiMirrorDeviceMessage result: " + result);
    }

    /**
     * Methods without a null check read describeBean at once, so a null bean throws
     * NullPointerException.
     */
    public void sendDecoderMessage(DescribeBean describeBean) {
        // The decoder bean keeps its constructor defaults; the caller supplies no decoder values.
        PassDecoderBean decoderBean = new PassDecoderBean();
        String message = MessageCreator
                .buildPassDecoderMessage(context, describeBean.sessionID, decoderBean);
        int result = sendMessage(describeBean.cuid, message, 14);
        SinkLog.i(TAG, "sendDecoderMessage result: " + result);
    }

    public void sendMirrorFixMessage(DescribeBean describeBean, int mirror) {
        MirrorFullBean mirrorFullBean = new MirrorFullBean();
        // The mirror value is copied into the bean unchanged and sent with command 13.
        mirrorFullBean.mirror = mirror;
        String message = MessageCreator
                .buildMirrorFullMessage(context, describeBean.sessionID, mirrorFullBean);
        int result = sendMessage(describeBean.cuid, message, 13);
        SinkLog.i(TAG, "sendMirrorFixMessage result: " + result);
    }

    public void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean uploadLogBean) {
        // Three UploadLogBean fields are copied under new names: errorCode to et, errorId to eid,
        // and euqid unchanged.
        DataReportBean dataReportBean = new DataReportBean();
        dataReportBean.et = uploadLogBean.errorCode;
        dataReportBean.eid = uploadLogBean.errorId;
        dataReportBean.euqid = uploadLogBean.euqid;
        String message = MessageCreator
                .buildDataReportMessage(context, describeBean.sessionID, dataReportBean);
        int result = sendMessage(describeBean.cuid, message, 21);
        SinkLog.i(TAG, "sendUploadLogMessage result: " + result);
    }

    /**
     * The bean passed in is changed: error is set to 0 on success, -1 otherwise.
     */
    public void sendRateReplayMessage(DescribeBean describeBean, MimeRateBean mimeRateBean, boolean isSuccess) {
        // The error flag is written into the caller's bean, so the caller sees 0 or -1 on it after
        // the call.
        if (isSuccess) {
            mimeRateBean.error = 0;
        } else {
            mimeRateBean.error = -1;
        }
        String message = MessageCreator
                .buildMimeRateMessage(context, describeBean.sessionID, mimeRateBean);
        int result = sendMessage(describeBean.cuid, message, 12);
        SinkLog.i(TAG, "sendRateReplayMessage result: " + result);
    }

    public void sendRateQueryReplyMessage(DescribeBean describeBean) {
        // Uses the one-argument PlayerRateBean; sendPlayerRateMessage below adds the rate, uses a
        // different builder and sends with command 37 instead of 16.
        PlayerRateBean playerRateBean = new PlayerRateBean(1);
        String message =
                MessageCreator.buildPlayerRateMessage(context, describeBean.sessionID, playerRateBean);
        int result = sendMessage(describeBean.cuid, message, 16);
        SinkLog.i(TAG, "sendRateQueryReplyMessage result: " + result);

    }

    public void sendEnterpriseRightUpdateMessage(DescribeBean describeBean) {
        if (describeBean == null) {
            SinkLog.w(TAG, "sendEnterpriseRightUpdateMessage,value is invalid");
            return;
        }
        // The bean is built with 2, and nothing else is set on it before serialization.
        EnterpriseRightBean enterpriseRightBean = new EnterpriseRightBean(2);
        String message =
                MessageCreator.buildEnterpriseRightMessage(context, describeBean.sessionID, enterpriseRightBean);
        int result = sendMessage(describeBean.cuid, message, 23);
        // The log line holds the full message text as well as the result.
        SinkLog.i(TAG, "sendEnterpriseRightUpdateMessage,result: " + result + "  msg：" + message);
    }

    public void sendPlayerRateMessage(DescribeBean describeBean, float rate) {
        PlayerRateBean playerRateBean = new PlayerRateBean(1,rate);
        String message =
                MessageCreator.buildPlayerRateSecondMessage(context, describeBean.sessionID, playerRateBean);
        // No result is logged here; the return value of sendMessage is dropped.
        sendMessage(describeBean.cuid, message, 37);
    }

    public void sendMirrorDecodeDelayMessage(DescribeBean describeBean,int start,int end) {
        // start and end go into the bean next to the constant 1, and the message goes out with
        // command 45.
        MirrorDecodeDelayBean bean = new MirrorDecodeDelayBean(1,start,end);
        String message =
                MessageCreator.buildMirrorDecodeDelayMessage(context, describeBean.sessionID, bean);
        sendMessage(describeBean.cuid, message, 45);
    }


    public void sendHarassCode(DescribeBean describeBean, int duration, String code) {
        // The bean is built with 46, the same number used as the command in the send below.
        HarassCodeBean harassCodeBean = new HarassCodeBean(46);
        harassCodeBean.timeout = duration;
        // duration lands in timeout and code in code before the message is built.
        harassCodeBean.code = code;
        String message = MessageCreator.buildHarassCodeMessage(context, describeBean.sessionID, harassCodeBean);
        int result = sendMessage(describeBean.cuid, message, 46);
        SinkLog.i(TAG, "sendHarassCodeMessage,result: " + result + "  msg：" + message);
    }

    /**
     * Same as the full overload with errorCode 0.
     */
    public void sendPluginResult(String sourceUid, boolean isSuccess, String type, String sessionID) {
        // Passes errorCode 0, so a plugin result always reports errorStatus 0.
        sendCloudMirrorDeskMessage(sourceUid, isSuccess, type, sessionID, 0);
    }

    /**
     * An empty sourceUid logs and sends nothing.
     */
    public void sendCloudMirrorDeskMessage(String sourceUid, boolean isSuccess, String type, String sessionID, int errorCode) {
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "sendCloudMirrorDeskMessage,value is invalid");
            return;
        }
        OutsideSoLoadBean outsideSoLoadBean = new OutsideSoLoadBean();
        // isSuccess and errorCode are copied as given; pluginID is chosen by type below.
        outsideSoLoadBean.isSupported = isSuccess;
        outsideSoLoadBean.errorStatus = errorCode;
        // Types match without case: "mirror_so" gives plugin 1, "desk_so" plugin 2; any other type
        // leaves pluginID at the bean default.
        if ("mirror_so".equalsIgnoreCase(type)) {
            outsideSoLoadBean.pluginID = 1;
        } else if ("desk_so".equalsIgnoreCase(type)) {
            outsideSoLoadBean.pluginID = 2;
        }

        // No DescribeBean comes in, so one is built for command 54 and the target cuid is set on
        // it by hand.
        DescribeBean mDescribeBean = MessageCreator.newDescribeBean(context, sessionID, 54, 1, 1);
        // The cuid is set by hand because newDescribeBean takes no target; sendMessage then reads
        // it back from this bean.
        mDescribeBean.cuid = sourceUid;
        String message = MessageCreator.buildOutsideSoLoadMessage(context, mDescribeBean.sessionID, outsideSoLoadBean);
        // The command number 54 matches the one given to newDescribeBean above.
        int result = sendMessage(mDescribeBean.cuid, message, 54);
        SinkLog.i(TAG, "sendCloudMirrorDeskMessage,result: " + result + "  msg：" + message);
    }

    public void sendSyncReceiverPropertiesResponseMessage(DescribeBean describeBean, ReceiverPropertiesBean receiverPropertiesBean) {
        // manifestVer is written into the caller's bean before the message is built.
        receiverPropertiesBean.manifestVer = 1;
        String message = MessageCreator.buildReceiverPropertiesMessage(context, describeBean.sessionID, receiverPropertiesBean);
        // The bean's own fields, with manifestVer forced to 1, make up the message sent with
        // command 51.
        int result = sendMessage(describeBean.cuid, message, 51);
        SinkLog.i(TAG, "sendSyncReceiverPropertiesResponseMessage,result: " + result + "  msg：" + message);
    }

    public void sendPlayError(String sourceUid, String sid, int errorCode) {
        // An empty or null sourceUid stops here, and the log line prints the value it got.
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(TAG, "sendPlayerErrorCodeMessage error, sourceUid = " + sourceUid);
            return;
        }

        // The session id is empty here; the sid goes only inside the payload, via setSid.
        DescribeBean describeBean = MessageCreator.newDescribeBean(context, "", 57, 2, 2);
        // As in sendCloudMirrorDeskMessage, the bean is built locally and its cuid is filled from
        // sourceUid.
        describeBean.cuid = sourceUid;
        PlayerErrorCodeBean playerErrorCodeBean = new PlayerErrorCodeBean();
        // manifestVer 2, sid and errorCode are the only fields set on the payload before it is
        // built.
        playerErrorCodeBean.manifestVer = 2;
        playerErrorCodeBean.setSid(sid);
        playerErrorCodeBean.setErrorCode(errorCode);
        String message = MessageCreator.buildPlayerErrorCodeMessage(context, describeBean.sessionID, playerErrorCodeBean);
        // The command 57 matches the one given to newDescribeBean above.
        int result = sendMessage(describeBean.cuid, message, 57);
        SinkLog.i(TAG, "sendPlayerErrorCodeMessage,result: " + result + "  msg：" + message);
    }


    /**
     * Returns -1 when there is no bridge, else what sendPassThroughData returns.
     */
    private int sendMessage(String cuid, String content, int cmd) {
        // The bridge is read from the singleton on every send, so a bridge set or cleared later is
        // picked up by the next call.
        Bridge bridge = BridgeContext.getInstance().bridge;
        if (bridge == null) {
            SinkLog.w(TAG, "sendMessage,value is invalid");
            return -1;
        }
        // Whatever sendPassThroughData returns is passed back unchanged; the public methods only
        // log it or drop it.
        return bridge.sendPassThroughData(cuid, content, cmd);
    }
}
