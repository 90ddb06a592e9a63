/*
 * Reports the end of a redirect that RedirectManager's listener accepted: setAppDownloadResult
 * sends event "11" and setAppOpenResult sends event "4". Both copy app id, session key, url key
 * and mime type from the RedirectBean built by redirectToApp. A result of 1 sets status FLAG_ON,
 * and any other value sets FLAG_OFF. Each end event pairs with the start "10" or "3" sent by
 * redirectToApp, so RedirectDataReport fills lt with the elapsed time.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RedirectResultControl implements IRedirectAppResultControl {

    final RedirectManager manager;

    RedirectResultControl(RedirectManager manager) {
        this.manager = manager;
    }
    @Override
    public void setAppDownloadResult(RedirectBean redirectBean, int result) {
        SinkLog.i("RedirectManager", "setAppDownloadResult,result: " + result);

        RedirectReport report = new RedirectReport();
        report.appId = redirectBean.appType + "";
        report.sessionId = redirectBean.sessionKey;
        report.uri = redirectBean.key;
        report.mimeType = redirectBean.mineType;

        if (result == 1) {
            report.status = RedirectConstants.FLAG_ON;
        } else {
            report.status = RedirectConstants.FLAG_OFF;
        }

        RedirectDataReport.getInstance().reportAppRedirect("11", report);
    }

    @Override
    public void setAppOpenResult(RedirectBean redirectBean, int result) {
        SinkLog.i("RedirectManager", "setAppOpenResult,result: " + result);
        RedirectReport report = new RedirectReport();
        report.appId = redirectBean.appType + "";
        report.sessionId = redirectBean.sessionKey;
        report.uri = redirectBean.key;
        report.mimeType = redirectBean.mineType;

        if (result == 1) {
            report.status = RedirectConstants.FLAG_ON;
        } else {
            report.status = RedirectConstants.FLAG_OFF;
        }

        RedirectDataReport.getInstance().reportAppRedirect("4", report);
    }
}
