/*
 * Default result handler that turns the host's later outcomes into report events. A download state
 * of 1 becomes event 2 and any other value event 3. An open state of 1 becomes event 5 and any
 * other value event 6.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class RedirectResultControl implements IRedirectAppResultControl {
    //APP下载状态  1:APP有下载
    @Override
    public void setAppDownloadResult(RedirectBean bean, int downLoadState) {
        SinkLog.i("RedirectManager", "setAppDownloadResult,result: " + downLoadState);
        // Every value other than 1, including unknown states, is reported as a failed download.
        if (downLoadState == 1) {
            RedirectDataReport.getInstance().report(2, bean);
        } else {
            RedirectDataReport.getInstance().report(3, bean);
        }
    }

    //APP播放状态 1:APP已播放
    @Override
    public void setAppOpenResult(RedirectBean bean, int playState) {
        SinkLog.i("RedirectManager", "setAppOpenResult,result: " + playState);
        // Every value other than 1 is reported as a failed open.
        if (playState == 1) {
            RedirectDataReport.getInstance().report(5, bean);
        } else {
            RedirectDataReport.getInstance().report(6, bean);
        }
    }
}
