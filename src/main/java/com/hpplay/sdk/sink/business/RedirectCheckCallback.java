/*
 * Receives the outcome of a redirect check for one play request, reports it, and decides where
 * playback goes next. On success, the app info is stored in RedirectManager's appInfoMap under
 * playInfo.urlID. Unless the check follows an ad, playback then goes to the redirect target on
 * success, or to the normal cast path after waiting on failure.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.redirect.RedirectConfigBean;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.redirect.RedirectReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RedirectCheckCallback implements RedirectManager.RedirectCallback {
    final Dispatcher dispatcher;
    final RedirectConfigBean.RedirectAppInfo appInfo;
    final OutParameters playInfo;
    final boolean isRedirectAfterAD;

    RedirectCheckCallback(Dispatcher dispatcher, RedirectConfigBean.RedirectAppInfo appInfo, OutParameters playInfo, boolean isRedirectAfterAD) {
        this.dispatcher = dispatcher;
        this.appInfo = appInfo;
        this.playInfo = playInfo;
        this.isRedirectAfterAD = isRedirectAfterAD;
    }

    @Override
    public void onResult(boolean result, String status) {
        SinkLog.i("Dispatcher", "toCheckRedirectCount,onResult:" + result + " status:" + status);
        RedirectReport report = RedirectReport.buildInfo(result ? "1" : "2", null, appInfo.apkId);
        report.status = status;
        // 上报检测结果
        RedirectManager.getInstance().reportRedirect("2", playInfo, report);

        if (result) {
            // 若安装，映射appInfo
            RedirectManager.getInstance().appInfoMap.put(playInfo.urlID, appInfo);
            // When isRedirectAfterAD is true, only the report and the map entry are produced, and
            // nothing is started here.
            if (!isRedirectAfterAD) {
                // 检查完数据更新，去分发
                dispatcher.toRedirectPlay(playInfo, appInfo);
            }
        } else if (!isRedirectAfterAD) {
            // 未安装，走黑盒投屏
            dispatcher.startCastAfterWait(playInfo);
        }
    }
}
