/*
 * Builds and sends a cast-received report. It prefers the session's source bean for the play's key
 * and fills that bean's gaps from the incoming parameters. It also attaches the time since the
 * previous reported cast.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ReceiveReportTask implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters parameters;

    ReceiveReportTask(Dispatcher dispatcher, OutParameters parameters) {
        this.dispatcher = dispatcher;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        long space1;
        SinkLog.i("Dispatcher", "reportReceive ");
        OutParameters reportBean;
        if (parameters == null) {
            SinkLog.w("Dispatcher", "reportReceive playInfo out:" + System.identityHashCode(parameters));
            return;
        } else {
            // Missing urlID and sourceMac are copied from the incoming parameters, while
            // castHandleType is always taken from them.
            reportBean = dispatcher.mSession.sourceMap.get(parameters.getKey());
            if (reportBean == null) {
                SinkLog.w("Dispatcher", "reportReceive no report bean found, use playInfo instead");
                reportBean = parameters;
            }
            if (TextUtils.isEmpty(reportBean.urlID)) {
                reportBean.urlID = parameters.urlID;
            }
            if (TextUtils.isEmpty(reportBean.sourceMac)) {
                reportBean.sourceMac = parameters.sourceMac;
            }
            reportBean.castHandleType = parameters.castHandleType;
        }

        // castType 2 with mimeType 101 reports -1 and leaves mLastCastTime unchanged, so it does
        // not reset the interval for the next cast.
        if (reportBean.castType == 2 && reportBean.mimeType == 101) {
            space1 = -1;
        } else {
            // Example: a previous cast at 1000 ms and now at 4500 ms gives 3500; the first cast,
            // with mLastCastTime still -1, reports -1.
            space1 = dispatcher.mLastCastTime != -1 ? System.currentTimeMillis() - dispatcher.mLastCastTime : -1;
            dispatcher.mLastCastTime = System.currentTimeMillis();
        }
        SinkLog.i("Dispatcher", "reportReceive reportBean: " + reportBean + " " + "space: " + space1);
        CastDataReport.reportCastReceiver(reportBean, (int) space1);
    }
}
