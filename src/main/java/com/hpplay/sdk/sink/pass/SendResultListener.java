/*
 * Receives the outcome of one asynchronous pass-through HTTP send for a given session and message
 * id. A resultType of 0 counts as success: the response is logged, reported through the sender's
 * reportPassThroughResult and then handed to handleSendResponse; any other resultType is logged
 * and closes the message trace with code -1 through ImEventReporter.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SendResultListener implements AsyncHttpRequestListener {
    final NetCastPassSender sender;
    final String sessionID;
    final String msgID;

    SendResultListener(NetCastPassSender sender, String sessionID, String msgID) {
        this.sender = sender;
        this.sessionID = sessionID;
        this.msgID = msgID;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        if (param.out.resultType == 0) {
            SinkLog.online("NetCastPassSender", "sendMsg success: " + param.out.result);
            this.sender.reportPassThroughResult(this.sessionID, this.msgID, param.out.result);
            this.sender.handleSendResponse(param.out.result);
            return;
        }
        SinkLog.w("NetCastPassSender", "sendMsg failed: " + param.out.result);
        ImEventReporter.getInstance().reportTraceMsgEnd(this.sessionID, this.msgID, "/PassThrough", -1);
    }
}
