/*
 * Callback for a mirror report request. On success it asks the reporter to build the mirror
 * end-event map for the same OutParameters, then queues that map in SinkDataCache. On failure it
 * only logs.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SinkDataCache;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class MirrorReportListener implements AsyncHttpRequestListener {
    final CloudDataReport reporter;
    final OutParameters parameters;

    MirrorReportListener(CloudDataReport cloudDataReport, OutParameters receiveParameters) {

        reporter = cloudDataReport;
        parameters = receiveParameters;
    }

    public void onRequestResult(AsyncHttpParameter parameter) {
        // Only a present result with resultType 0 counts as success; a null out takes the failure
        // branch. The event type passed is 2 here, while the push listener passes 1.
        if (parameter.out != null && parameter.out.resultType == 0) {
            Map<String, String> endMap = reporter.getMirrorEndData(parameters, "001");
            SinkDataCache.getInstance().saveEvent(parameters, endMap, 2, true);
        } else {
            SinkLog.w("SinkDataReport", "onMirrorReceive fail");
        }
    }
}
