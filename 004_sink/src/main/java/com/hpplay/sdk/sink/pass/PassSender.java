/*
 * Turns sink-side events into pass-through frames and hands them to the protocol bridge. Each send
 * method fills a body bean and asks PassMessageBuilder for the framed string, using the session id
 * from the incoming DescribeBean. It then routes the frame through sendMessage to the peer named
 * by that bean's cuid. sendMessage looks up ProtocolManager's bridge on every call. Most methods
 * log the integer the bridge returns.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.auth2.EnterpriseRightBean;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassSender {
    /**
     * The context is only passed on to the builders.
     */
    private Context context;
    private static final String TAG = "PassSender";

    public PassSender(Context context) {
        this.context = context;
    }

    /**
     * The type argument -1 equals ERROR_TYPE. The bean must be non-null because its sessionID, id
     * and cuid are read. Reusing bean.id lets the peer match the error to its request. The send
     * result is not logged.
     */
    public void sendErrorMessage(DescribeBean bean, int errorType, String errorMessage) {
        ErrorBean errorBean = new ErrorBean();
        errorBean.errorCode = errorType;
        errorBean.error = errorMessage;
        String msg = PassMessageBuilder.buildErrorMessage(context, bean.sessionID, bean.id, errorBean);
        sendMessage(bean.cuid, msg, -1);
    }

    public void sendConnectMessage(DescribeBean bean) {
        ConnectBean connectBean = new ConnectBean();
        // mirrorReconnect is set to 0 only when Feature.isNeverEnabled() returns false; otherwise
        // the bean's default value is sent.
        if (!Feature.isNeverEnabled()) {
            connectBean.mirrorReconnect = 0;
        }
        String msg = PassMessageBuilder.buildConnectMessage(context, bean.sessionID, bean.id, connectBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.CONNECT_TYPE);
        SinkLog.i(TAG, "sendConnectMessage result: " + result);
    }

    public void sendMultiMirrorStateMessage(int mMultiMirrorMode, DescribeBean bean, ConferenceMultiMirrorStateBean stateBean, StaffBean staffBean) {
        String cuid;
        String sessionID;
        // Mode 1 sends to the staff bean's cuid and session; any other mode uses the describe
        // bean. If the bean for the chosen mode is null, the method logs and sends nothing.
        if (mMultiMirrorMode == 1) {
            if (staffBean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error staffBean failed ");
                return;
            }
            cuid = staffBean.cuid;
            sessionID = staffBean.sessionID;
        } else {
            if (bean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error describeBean failed ");
                return;
            }
            cuid = bean.cuid;
            sessionID = bean.sessionID;
        }

        String msg = PassMessageBuilder.buildMultiMirrorStateMessage(context, sessionID, stateBean);
        int result = sendMessage(cuid, msg, PassMessageConstants.MULTI_MIRROR_STATE_TYPE);
        SinkLog.i(TAG, "sendMultiMirrorStateMessage result: " + result);
    }

    public void sendMultiMirrorDeviceMessage(DescribeBean bean, ConferenceMultiMirrorDeviceBean marrorDeviceBean) {
        // A null bean stops the send after a warning. The device bean itself is not checked here;
        // the builder returns null for it.
        if (bean == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage parse error describeBean failed ");
            return;
        }
        String msg = PassMessageBuilder.buildMultiMirrorDeviceMessage(context, bean.sessionID, marrorDeviceBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.MULTI_MIRROR_DEVICE_TYPE);
        SinkLog.i(TAG, "sendMultiMirrorDeviceMessage result: " + result);
    }

    public void sendDecoderMessage(DescribeBean bean) {
        PassDecoderBean decoderBean = new PassDecoderBean();
        String msg = PassMessageBuilder.buildDecoderMessage(context, bean.sessionID, decoderBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.DECODER_TYPE);
        SinkLog.i(TAG, "sendDecoderMessage result: " + result);
    }

    public void sendMirrorFixMessage(DescribeBean bean, int fixValue) {
        MirrorFullBean mirrorFullBean = new MirrorFullBean();
        mirrorFullBean.mirror = fixValue;
        String msg = PassMessageBuilder.buildMirrorFullMessage(context, bean.sessionID, mirrorFullBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.MIRROR_FULL_TYPE);
        SinkLog.i(TAG, "sendMirrorFixMessage result: " + result);
    }

    public void sendUploadLogMessage(DescribeBean bean, UploadLogBean uploadLogBean) {
        DataReportBean dataReportBean = new DataReportBean();
        dataReportBean.et = uploadLogBean.errorCode;
        dataReportBean.eid = uploadLogBean.errorId;
        dataReportBean.euqid = uploadLogBean.euqid;
        String msg = PassMessageBuilder.buildDataReportMessage(context, bean.sessionID, dataReportBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.DATA_REPORT_TYPE);
        SinkLog.i(TAG, "sendUploadLogMessage result: " + result);
    }

    public void sendRateReplyMessage(DescribeBean describeBean, MimeRateBean bean, boolean isSuccess) {
        // Writes into the caller's bean before it is serialized: error is 0 on success and -1 on
        // failure.
        if (isSuccess) {
            bean.error = 0;
        } else {
            bean.error = -1;
        }
        String msg = PassMessageBuilder.buildRateReplyMessage(context, describeBean.sessionID, bean);
        int result = sendMessage(describeBean.cuid, msg, PassMessageConstants.RATE_REPLY_TYPE);
        SinkLog.i(TAG, "sendRateReplayMessage result: " + result);
    }

    public void sendRateQueryReplyMessage(DescribeBean bean) {
        PlayerRateBean playerRateBean = new PlayerRateBean(1);
        String msg = PassMessageBuilder.buildRateQueryMessage(context, bean.sessionID, playerRateBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.RATE_QUERY_TYPE);
        SinkLog.i(TAG, "sendRateQueryReplyMessage result: " + result);
    }

    public void sendEnterpriseRightUpdateMessage(DescribeBean bean) {
        // A null bean logs and returns. Otherwise a fresh EnterpriseRightBean(1) is sent, and the
        // full frame is logged with the result.
        if (bean == null) {
            SinkLog.w(TAG, "sendEnterpriseRightUpdateMessage,value is invalid");
            return;
        }
        EnterpriseRightBean enterpriseRightBean = new EnterpriseRightBean(1);
        String msg = PassMessageBuilder.buildEnterpriseRightMessage(context, bean.sessionID, enterpriseRightBean);
        int result = sendMessage(bean.cuid, msg, PassMessageConstants.ENTERPRISE_RIGHT_TYPE);
        SinkLog.i(TAG, "sendEnterpriseRightUpdateMessage result: " + result + "  msg：" + msg);
    }

    /**
     * Unlike most senders, this ignores the bridge result and does not log it.
     */
    public void sendRateMessage(DescribeBean bean, float rate) {
        PlayerRateBean playerRateBean = new PlayerRateBean(1, rate);
        String msg = PassMessageBuilder.buildRateMessage(context, bean.sessionID, playerRateBean);
        sendMessage(bean.cuid, msg, PassMessageConstants.PLAYER_RATE_FLOAT_TYPE);
    }

    /**
     * Returns -1 without sending when ProtocolManager has no bridge; otherwise it returns whatever
     * sendPassThroughData returns. Callers pass the frame's manifest type as type.
     */
    private int sendMessage(String cuid, String msg, int type) {
        Bridge bridge = ProtocolManager.getInstance().bridge;
        if (bridge == null) {
            SinkLog.w(TAG, "sendMessage,value is invalid");
            return -1;
        }

        return bridge.sendPassThroughData(cuid, msg, type);
    }
}
