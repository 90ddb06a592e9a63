/*
 * Handles the reply to the sink's own VIP login request made by VipAuthManager. Cancelled or
 * failed requests are ignored. A 404 logs out and notifies the app, while 401 or 410 asks the
 * listener for a new token; any other bad or unsigned reply clears the stored rights. A validly
 * signed reply replaces the rights for the session uid, is passed raw to the rights listener, and
 * its data goes to VipAuthListener.success.
 */
package com.hpplay.sdk.sink.auth;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.enterprise.AuthResponse;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipAuthCallback implements AsyncHttpRequestListener {
    final VipAuthManager vipAuth;

    VipAuthCallback(VipAuthManager auth) {
        vipAuth = auth;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        SinkLog.debug("VipAuthSDK", "onRequestResult = " + httpParameter.out.result);
        // 2: request cancelled
        if (httpParameter.out.resultType == 2) {
            SinkLog.w("VipAuthSDK", "onRequestResult cancel request");
            return;
        }
        // only a successful request (0) is handled
        if (httpParameter.out.resultType != 0) {
            return;
        }
        AuthResponse response = AuthResponse.parse(httpParameter.out.result);
        if (response != null) {
            // Token codes return before the 200 check, so they leave existing rights in place. For
            // 404, logout resets the setting and sends an empty login before the app is told and
            // the rights are cleared.
            if (response.code == 404) {
                vipAuth.logout();
                vipAuth.callBackVipStatus(2);
                vipAuth.clearAuth();
                return;
            } else if (response.code == 401 || response.code == 410) {
                if (vipAuth.listener != null) {
                    vipAuth.listener.refreshToken();
                }
                return;
            }
        }
        // A parse failure, any other code, or missing data all lead to clearAuth.
        if (response == null || response.code != 200 || response.data == null) {
            SinkLog.i("VipAuthSDK", "onRequestResult data is illegal argument");
            vipAuth.clearAuth();
            return;
        }
        // This is the same two-digest check as the temporary path; Session's context supplies the
        // package name that goes into the digest.
        if (TextUtils.isEmpty(response.data.sign)
                || (!response.data.sign.equalsIgnoreCase(VipSignUtils.getAuthInfoSign(vipAuth.session.mContext, response.data.stime, httpParameter.out.result))
                && !response.data.sign.equalsIgnoreCase(VipSignUtils.getSortedAuthInfoSign(vipAuth.session.mContext, response.data.stime, httpParameter.out.result)))) {
            SinkLog.i("VipAuthSDK", "vipAuth sign not pass ");
            vipAuth.clearAuth();
            return;
        }
        // authinfo is not checked for null or emptiness before this update, unlike in
        // TempAuthCallback.
        RightsManager.getInstance().updateVipInfo(vipAuth.session.getUid(), response.data.authinfo);
        vipAuth.callBackRights(httpParameter.out.result);
        if (vipAuth.listener != null) {
            vipAuth.listener.success(response.data);
        }
    }
}
