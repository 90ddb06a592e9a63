/*
 * A callback bound to one IM send and its trace id. It reports the trace end with status 0 when
 * resultType is 0 and 1 otherwise. It then wakes the IMRcSendHandler so the next queued event can
 * go out.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SendResultListener implements AsyncHttpRequestListener {

    final IMRcSendHandler handler;
    final String traceId;
    final String cuid;

    SendResultListener(IMRcSendHandler handler, String traceId, String cuid) {
        this.handler = handler;
        this.traceId = traceId;
        this.cuid = cuid;
    }

    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        if (asyncHttpParameter.out.resultType == 0) {//消息发送成功
            SinkLog.i("IMRcSendHandler", "sendSingleMsg success");
            ImEventReporter.getInstance().reportTraceMsgEnd(traceId, cuid,"/1/push",0);
        } else {
            SinkLog.i("IMRcSendHandler", "sendSingleMsg failed");
            ImEventReporter.getInstance().reportTraceMsgEnd(traceId, cuid,"/1/push",1);
        }
        // Runs on both outcomes. Without it the handler thread would keep waiting on its lock.
        handler.releaseLock();
    }
}
