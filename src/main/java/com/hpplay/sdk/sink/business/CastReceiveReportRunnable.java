/*
 * Sends one cast-receive report for a play request. It merges playInfo into the bean stored in the
 * session's sourceMap, or uses playInfo itself when none is stored. It measures the gap since the
 * previous reported cast through the dispatcher's shared mPreCastStamp.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CastReceiveReportRunnable implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters playInfo;

    CastReceiveReportRunnable(Dispatcher dispatcher, OutParameters playInfo) {
        this.dispatcher = dispatcher;
        this.playInfo = playInfo;
    }

    @Override
    public void run() {
        SinkLog.i("Dispatcher", "reportReceive ");
        if (playInfo == null) {
            SinkLog.w("Dispatcher", "reportReceive playInfo out:" + System.identityHashCode(playInfo));
            return;
        }
        // A bean found here is mutated in place, so the fields filled below persist in the session
        // map.
        OutParameters reportBean = dispatcher.mSession.sourceMap.get(playInfo.getKey());
        if (reportBean == null) {
            SinkLog.w("Dispatcher", "reportReceive no report bean found, use playInfo instead");
            reportBean = playInfo;
        }
        if (TextUtils.isEmpty(reportBean.urlID)) {
            reportBean.urlID = playInfo.urlID;
        }
        if (TextUtils.isEmpty(reportBean.sourceMac)) {
            reportBean.sourceMac = playInfo.sourceMac;
        }
        reportBean.castHandleType = playInfo.castHandleType;
        // 计算与上次投屏的时间间隔
        int interval = -1;
        // Audio-only mirroring is excluded: it reports -1 and leaves the stamp untouched.
        // Otherwise, with a previous stamp of 1000 and a current time of 4500, interval is 3500 ms
        // and the stamp becomes 4500. The first cast reports -1.
        if (reportBean.castType != Bridge.CASTTYPE_MIRROR ||
                reportBean.mimeType != Bridge.MIMETYPE_AUDIO) {
            if (dispatcher.mPreCastStamp != -1) {
                interval = (int) (System.currentTimeMillis() - dispatcher.mPreCastStamp);
            }
            dispatcher.mPreCastStamp = System.currentTimeMillis();
        }
        SinkLog.i("Dispatcher", "reportReceive reportBean: " + reportBean + " space: " + interval);
        CastDataReport.reportCastReceive(reportBean, interval);
    }
}
