/*
 * Applies the answer to a VipAuthManager query. Only resultType 0 is processed, and 2 is logged as
 * a cancelled request. Code 404 logs out and clears rights, and 401 or 410 asks the manager's
 * callback for a token refresh. Any other non-200 or empty answer clears rights. A 200 answer
 * whose signature checks out becomes the sink's current VIP rights and is passed to both the
 * rights callback and the manager callback.
 */
package com.hpplay.sdk.sink.auth;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.auth2.AuthResponse;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 自动监听的VIP权益
 */
class VipAuthRequestListener implements AsyncHttpRequestListener {
    final VipAuthManager manager;

    VipAuthRequestListener(VipAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.debug("VipAuthSDK", "onRequestResult = " + parameter.out.result);
        if (parameter.out.resultType == 2) {
            SinkLog.w("VipAuthSDK", "onRequestResult cancel request");
        } else if (parameter.out.resultType == 0) {
            AuthResponse response = AuthResponse.parse(parameter.out.result);
            if (response != null) {
                if (response.code == 404) {
                    // Order: logout sends a new empty-id query, then the app is told with
                    // logout_type 2, then rights are reported as null and cleared.
                    manager.logout();
                    manager.callBackVipStatus(2);
                    manager.clearAuth();
                    return;
                } else if (response.code == 401 || response.code == 410) {
                    //token 过期，重新刷新
                    if (manager.callback != null) {
                        manager.callback.refreshToken();
                    }
                    return;
                }
            }
            if (response == null || response.code != 200 || response.data == null) {
                SinkLog.i("VipAuthSDK", "onRequestResult data is illegal argument");
                manager.clearAuth();
            } else {
                // 需要验证签名
                boolean hasRights = response.data.authinfo != null && response.data.authinfo.size() > 0;
                // With no rights listed no signature is needed, so an empty or missing authinfo
                // still counts as success.
                if (hasRights && (TextUtils.isEmpty(response.data.sign)
                        || (!response.data.sign.equalsIgnoreCase(
                        VipSignUtils.getAuthInfoSign(manager.appStore.appContext, response.data.stime, parameter.out.result))
                        && !response.data.sign.equalsIgnoreCase(
                        VipSignUtils.getAuthInfoSignSorted(manager.appStore.appContext, response.data.stime, parameter.out.result))))
                ) {
                    SinkLog.i("VipAuthSDK", "vipAuth sign not pass ");
                    manager.clearAuth();
                } else {
                    // Rights are stored under this sink's uid, then the raw response text goes to
                    // the rights callback before the parsed data goes to callback.success.
                    RightsManager.getInstance().setCurrentVipAuthInfo(manager.appStore.getUid(), response.data.authinfo);
                    manager.callBackRights(parameter.out.result);
                    if (manager.callback != null) {
                        manager.callback.success(response.data);
                    }
                }

            }
        }
    }
}
