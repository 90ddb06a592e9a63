/*
 * Handles the outcome of one asynchronous pass-through HTTP send. A zero result type counts as
 * success: it is reported to ImEventReporter with status 0, and the response body goes to the
 * sender. Any other result type reports status 1 and stops there.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PassSendListener implements AsyncHttpRequestListener {
    /**
     * Gets the response body on success; the session and message ids tag both trace reports.
     */
    final NetCastPassSender sender;
    final String sessionId;
    final String msgId;

    PassSendListener(NetCastPassSender sender, String sessionId, String msgId) {
        this.sender = sender;
        this.sessionId = sessionId;
        this.msgId = msgId;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        if (httpParameter.out.resultType == 0) {
            SinkLog.i("NetCastPassSender", "sendMsg success");
            ImEventReporter.getInstance().reportTraceMsgEnd(sessionId, msgId, "/PassThrough", 0);
            sender.handleSendResponse(httpParameter.out.result);
            return;
        }
        SinkLog.i("NetCastPassSender", "sendMsg failed");
        ImEventReporter.getInstance().reportTraceMsgEnd(sessionId, msgId, "/PassThrough", 1);
    }
}
