/*
 * Handles the QR info response. A 401 or 410 status triggers re-authentication and stops there.
 * Otherwise it records the expiry and server creation time in Session, tells both QR displays that
 * they are ready, and starts the QR task with the expiry.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class QRInfoRequestListener implements AsyncHttpRequestListener {

    final private AuthSdkManager mgr;
    final Context context;

    QRInfoRequestListener(AuthSdkManager mgr, Context context) {
        this.mgr = mgr;
        this.context = context;
    }

    public void onRequestResult(AsyncHttpParameter out) {
        // Stays 1 when the request fails, the body does not parse, or the body has no data.
        int expire = 1;
        if (out.out.resultType == 0) {
            RefreshQRBean qrBean = JsonWrapper.fromJson(out.out.result, RefreshQRBean.class);
            if (qrBean != null) {
                // The token was rejected, so retryAuth takes over; on this path no QR notification
                // is sent and no QR task starts.
                if (qrBean.status == 401 || qrBean.status == 410) {
                    SinkLog.w("AuthSDK", "requestQRInfo,token expired");
                    AuthSdkManager.getInstance().retryAuth();
                    return;
                }
                if (qrBean.data != null) {
                    expire = qrBean.data.expire_time;
                    Session.getInstance().mExpireTime = expire;
                    Session.getInstance().serverQRTime = qrBean.data.create_time;
                }
            }
            SinkLog.i("AuthSDK", "requestQRInfo result: " + out.out.result);
        } else {
            SinkLog.i("AuthSDK", "requestQRInfo failed: ");
            // On failure serverQRTime becomes -1, while the stored mExpireTime is left unchanged.
            Session.getInstance().serverQRTime = -1;
        }
        CreateUtils.notifyQRReady(this.context);
        CreateUtils.notifyMiniProgramQRReady(this.context);
        this.mgr.startQRTask(expire);
    }
}
