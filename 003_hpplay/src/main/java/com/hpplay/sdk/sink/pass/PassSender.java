/*
 * Builds protocol reply messages from typed beans and sends them to a connected client through the
 * bridge held by ProtocolManager. Each public method fills a bean and serializes it with
 * PassMessageBuilder against the session id from a DescribeBean or StaffBean. It then hands the
 * result to sendMessage with the client's cuid and a numeric message type. sendMessage returns -1
 * when there is no bridge, otherwise the bridge's result, which most senders log.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.enterprise.EnterpriseRightBean;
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
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassSender {
    private static final String TAG = "PassSender";
    private Context context;

    public PassSender(Context context) {
        this.context = context;
    }

    /**
     * Unlike most senders, this passes describeBean.id to the builder as well as the session id,
     * and it sends with type -1. describeBean must be non-null here, as in every sender that lacks
     * a guard.
     */
    public void sendErrorMessage(DescribeBean describeBean, int errorCode, String content) {
        ErrorBean bean = new ErrorBean();
        bean.errorCode = errorCode;
        bean.error = content;
        String msgSerializer = PassMessageBuilder.buildMessage(context, describeBean.sessionID, describeBean.id, bean);
        sendMessage(describeBean.cuid, msgSerializer, -1);
    }

    public void sendConnectMessage(DescribeBean describeBean) {
        ConnectBean bean = new ConnectBean();
        // mirrorReconnect is set to 0 only when the player is not kept on stop; otherwise the bean
        // keeps its default value.
        if (!Feature.keepPlayerWhenStop()) {
            bean.mirrorReconnect = 0;
        }
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, describeBean.id, bean);
        SinkLog.i(TAG, "sendConnectMessage result: " + sendMessage(describeBean.cuid, message, 4));
    }


    public void sendMultiMirrorStateMessage(int mediaType, DescribeBean describeBean, ConferenceMultiMirrorStateBean bean, StaffBean staffBean) {
        String cuid, sessionID;
        // mediaType 1 takes the target cuid and session from staffBean, and any other value takes
        // them from describeBean. A null in the chosen source logs a warning and sends nothing.
        if (mediaType == 1) {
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
        String msgSerializer = PassMessageBuilder.buildMessage(context, sessionID, bean);
        SinkLog.i(TAG, "sendMultiMirrorStateMessage result: " + sendMessage(cuid, msgSerializer, 9));
    }

    public void sendMultiMirrorDeviceMessage(DescribeBean describeBean, ConferenceMultiMirrorDeviceBean deviceBean) {
        // A null describeBean aborts with a warning before any message is built.
        if (describeBean == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage parse error describeBean failed ");
            return;
        }
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, deviceBean);
        SinkLog.i(TAG, "sendMultiMirrorDeviceMessage result: " + sendMessage(describeBean.cuid, message, 10));
    }

    public void sendDecoderMessage(DescribeBean describeBean) {
        PassDecoderBean pd = new PassDecoderBean();
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, pd);
        SinkLog.i(TAG, "sendDecoderMessage result: " + sendMessage(describeBean.cuid, message, 14));
    }

    public void sendMirrorFixMessage(DescribeBean describeBean, int mirror) {
        MirrorFullBean bean = new MirrorFullBean();
        bean.mirror = mirror;
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        SinkLog.i(TAG, "sendMirrorFixMessage result: " + sendMessage(describeBean.cuid, message, 13));
    }

    public void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean data) {
        DataReportBean bean = new DataReportBean();
        // Copies the error type, error id and euqid from the upload bean, so data must be
        // non-null.
        bean.et = data.errorCode;
        bean.eid = data.errorId;
        bean.euqid = data.euqid;
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        SinkLog.i(TAG, "sendUploadLogMessage result: " + sendMessage(describeBean.cuid, message, 21));
    }

    /**
     * Replies to a rate change; error is 0 on success, -1 otherwise.
     */
    public void sendRateReplyMessage(DescribeBean describeBean, MimeRateBean rateBean, boolean isSuccess) {
        if (isSuccess) {
            rateBean.error = 0;
        } else {
            rateBean.error = -1;
        }
        // The caller's rateBean is changed in place before serialization, so the caller sees the
        // error value that was set.
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, rateBean);
        SinkLog.i(TAG, "sendRateReplayMessage result: " + sendMessage(describeBean.cuid, message, 12));
    }

    public void sendRateQueryReplyMessage(DescribeBean describeBean) {
        // Unlike sendPlayerRateMessage, this bean carries no rate value and is serialized with
        // buildMessage.
        PlayerRateBean bean = new PlayerRateBean(1);
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        SinkLog.i(TAG, "sendRateQueryReplyMessage result: " + sendMessage(describeBean.cuid, message, 16));
    }

    public void sendEnterpriseRightUpdateMessage(DescribeBean describeBean) {
        if (describeBean == null) {
            SinkLog.w(TAG, "sendEnterpriseRightUpdateMessage,value is invalid");
            return;
        }
        EnterpriseRightBean rightBean = new EnterpriseRightBean(1);
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, rightBean);
        SinkLog.i(TAG, "sendEnterpriseRightUpdateMessage,result: " + sendMessage(describeBean.cuid, message, 23) + "  msg：" + message);
    }

    public void sendPlayerRateMessage(DescribeBean describeBean, float rate) {
        PlayerRateBean bean = new PlayerRateBean(1, rate);
        // Uses buildSwitchRateMessage instead of buildMessage, and the send result is not logged.
        String message = PassMessageBuilder.buildSwitchRateMessage(context, describeBean.sessionID, bean);
        sendMessage(describeBean.cuid, message, 37);
    }

    public void sendMirrorDecodeDelayMessage(DescribeBean describeBean, int action, int cacheDelay) {
        MirrorDecodeDelayBean bean = new MirrorDecodeDelayBean(1, action, cacheDelay);
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        // The send result is discarded without logging.
        sendMessage(describeBean.cuid, message, 45);
    }

    public void sendHarassCodeMessage(DescribeBean describeBean, int timeout, String code) {
        // The bean is built with 46, the same value passed as the message type below.
        HarassCodeBean bean = new HarassCodeBean(46);
        bean.timeout = timeout;
        bean.code = code;
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        SinkLog.i(TAG, "sendHarassCodeMessage,result: " + sendMessage(describeBean.cuid, message, 46) + "  msg：" + message);
    }

    public void sendCloudMirrorDeskMessage(String cuid, boolean isOk, String pluginId, String sessionID) {
        // Convenience overload that sends with errorStatus 0.
        sendCloudMirrorDeskMessage(cuid, isOk, pluginId, sessionID, 0);
    }

    public void sendCloudMirrorDeskMessage(String cuid, boolean isOk, String pluginId, String sessionID, int errorStatus) {
        // An empty cuid means there is no target, so nothing is built or sent.
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(TAG, "sendCloudMirrorDeskMessage,value is invalid");
            return;
        }
        OutsideSoLoadBean bean = new OutsideSoLoadBean();
        bean.isSupported = isOk;
        bean.errorStatus = errorStatus;
        // The plugin id match ignores case; any other id leaves pluginID at the bean's default.
        if ("mirror_so".equalsIgnoreCase(pluginId)) {
            bean.pluginID = 1;
        } else if ("desk_so".equalsIgnoreCase(pluginId)) {
            bean.pluginID = 2;
        }
        // The caller supplies no DescribeBean here, so one is created for the session and its cuid
        // is set to the recipient before the message is built.
        DescribeBean describeBean = PassMessageBuilder.createDescribeBean(context, sessionID, 54, 1, 1);
        describeBean.cuid = cuid;
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, bean);
        SinkLog.i(TAG, "sendCloudMirrorDeskMessage,result: " + sendMessage(describeBean.cuid, message, 54) + "  msg：" + message);
    }

    public void sendSyncReceiverPropertiesResponseMessage(DescribeBean describeBean, ReceiverPropertiesBean propertiesBean) {
        // manifestVer is forced to 1 on the caller's bean before it is serialized.
        propertiesBean.manifestVer = 1;
        String message = PassMessageBuilder.buildMessage(context, describeBean.sessionID, propertiesBean);
        SinkLog.i(TAG, "sendSyncReceiverPropertiesResponseMessage,result: " + sendMessage(describeBean.cuid, message, 51) + "  msg：" + message);
    }


    private int sendMessage(String cuid, String message, int what) {
        // The bridge is read on every send; while it is null the message is dropped and -1 is
        // returned, with no queuing.
        Bridge bridge = ProtocolManager.getInstance().bridge;
        if (bridge == null) {
            SinkLog.w(TAG, "sendMessage,value is invalid");
            return -1;
        }
        return bridge.sendPassThroughData(cuid, message, what);
    }


}
