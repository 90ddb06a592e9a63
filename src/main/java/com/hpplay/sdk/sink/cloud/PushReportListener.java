/*
 * Callback for a push report request. On success it asks the reporter for the push end-event map
 * for the same OutParameters and queues it in SinkDataCache. On failure it only logs.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SinkDataCache;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class PushReportListener implements AsyncHttpRequestListener {
    final CloudDataReport reporter;
    final OutParameters parameters;

    PushReportListener(CloudDataReport cloudDataReport, OutParameters receiveParameters) {
        reporter = cloudDataReport;
        parameters = receiveParameters;
    }

    public void onRequestResult(AsyncHttpParameter parameter) {
        // Success means a non-null out with resultType 0. Event type 1 is passed here, as opposed
        // to 2 for mirror events.
        if (parameter.out != null && parameter.out.resultType == 0) {
            Map<String, String> endData = reporter.getPushEndData(parameters, "001");
            SinkDataCache.getInstance().saveEvent(parameters, endData, 1, true);
        } else {
            SinkLog.w("SinkDataReport", "onPushReceive fail");
        }
    }
}
