/*
 * Completion listener that closes the report trace of one pushed message. On resultType 0 the
 * trace for msgId and traceId ends on the "/1/push" path with status 0; on any other resultType it
 * ends with status 1, after logging the outcome either way.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SendSingleMsgReportListener implements AsyncHttpRequestListener {
    final PublicCastClient client;
    /**
     * The ids identify which started trace this completion closes.
     */
    final String msgId;
    final String traceId;

    SendSingleMsgReportListener(PublicCastClient client, String msgId, String traceId) {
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
