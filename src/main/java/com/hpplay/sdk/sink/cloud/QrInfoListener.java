/*
 * Handles the QR info reply for AuthManager. On success it copies expire_time and create_time into
 * SessionManager, signals that the QR and mini program QR are ready, and resets the owner's
 * refresh delay. A status of 401 or 410 triggers an auth retry instead, and a failed request sets
 * lastActiveTime to -1.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class QrInfoListener implements AsyncHttpRequestListener {
    final AuthManager owner;
    final Context context;

    QrInfoListener(AuthManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // Fallback delay used on failure or when the body has no data; otherwise expire_time wins,
        // e.g. expire_time 600 leads to resetRefreshDelay(600).
        int delay = 1;
        if (parameter.out.resultType == 0) {
            RefreshQRBean respondBean = JsonMapper.fromJson(parameter.out.result, RefreshQRBean.class);
            if (respondBean != null) {
                if (respondBean.status == 401 || respondBean.status == 410) {
                    SinkLog.w("AuthSDK", "requestQRInfo,token expired");
                    AuthManager.getInstance().onAuthRetry();
                    // Returns before the ready notifications and the delay reset.
                    return;
                }
                if (respondBean.data != null) {
                    delay = respondBean.data.expire_time;
                    SessionManager.getInstance().mediaType = delay;
                    SessionManager.getInstance().lastActiveTime = respondBean.data.create_time;
                }
            }
            SinkLog.i("AuthSDK", "requestQRInfo result: " + parameter.out.result);
        } else {
            SinkLog.i("AuthSDK", "requestQRInfo failed: ");
            SessionManager.getInstance().lastActiveTime = -1;
        }
        CreateUtils.notifyQRReady(context);
        CreateUtils.notifyMiniProgramQRReady(context);
        owner.resetRefreshDelay(delay);
    }
}
