/*
 * Default IRedirectAppResultControl installed in RedirectManager.resultControl. It turns the
 * download and open results into report calls: a result of 1 maps to one fixed state code, and any
 * other value maps to another.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class DefaultRedirectResultControl implements IRedirectAppResultControl {

    @Override
    public void setAppDownloadResult(RedirectBean bean, int result) {
        SinkLog.i("RedirectManager", "setAppDownloadResult,result: " + result);
        // Any result other than 1, including 0 or negatives, reports "3"; likewise, open results
        // other than 1 report "6".
        if (result == 1) {
            RedirectDataReport.getInstance().reportRedirectApp("2", bean);
        } else {
            RedirectDataReport.getInstance().reportRedirectApp("3", bean);
        }
    }

    @Override
    public void setAppOpenResult(RedirectBean bean, int result) {
        SinkLog.i("RedirectManager", "setAppOpenResult,result: " + result);
        if (result == 1) {
            RedirectDataReport.getInstance().reportRedirectApp("5", bean);
        } else {
            RedirectDataReport.getInstance().reportRedirectApp("6", bean);
        }
    }
}
