/*
 * Completion listener for a push request that logs the result and ends the message's trace.
 * resultType 0 ends the trace on "/1/push" with status 0, and every other value ends it with
 * status 1, always keyed by the stored msgId and traceId.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SendSingleMsgListener implements AsyncHttpRequestListener {
    final PublicCastClient client;
    /**
     * Both ids are fixed at construction so one listener serves exactly one message.
     */
    final String msgId;
    final String traceId;

    SendSingleMsgListener(PublicCastClient client, String msgId, String traceId) {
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
