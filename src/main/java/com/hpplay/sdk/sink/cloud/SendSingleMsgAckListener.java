/*
 * Completion listener for a push HTTP request that logs the outcome and closes the trace opened
 * for one message. A resultType of 0 counts as success and ends the trace for msgId and traceId on
 * the "/1/push" path with status 0; any other value ends it with status 1.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SendSingleMsgAckListener implements AsyncHttpRequestListener {
    final PublicCastClient client;
    /**
     * msgId and traceId are passed unchanged to the reporter so the end event pairs with its
     * start.
     */
    final String msgId;
    final String traceId;

    SendSingleMsgAckListener(PublicCastClient client, String msgId, String traceId) {
        this.client = client;
        this.msgId = msgId;
        this.traceId = traceId;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        if (parameter.out.resultType == 0) {
            SinkLog.i("IM_PublicCastClient", "sendSingleMsg success");

            ImEventReporter.getInstance().reportTraceMsgEnd(msgId, traceId, "/1/push", 0);
        } else {
            SinkLog.i("IM_PublicCastClient", "sendSingleMsg failed");
            ImEventReporter.getInstance().reportTraceMsgEnd(msgId, traceId, "/1/push", 1);
        }
    }
}
