/*
 * Handles the answer to a temporary-auth query for one source device. It ignores cancelled
 * requests and asks for a token refresh on code 410. It stores the returned rights in
 * RightsManager under the source uid only when the response signature matches one of the two forms
 * VipSignUtils builds. Empty rights or a failed check leave existing rights untouched.
 */
package com.hpplay.sdk.sink.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.auth2.AuthResponse;
import com.hpplay.sdk.sink.auth2.TempAuthBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TempAuthRequestListener implements AsyncHttpRequestListener {
    final TempAuthSdk tempAuth;
    final Context context;
    /**
     * The bean the request was built from; its sourceUid keys the stored rights.
     */
    final TempAuthBean bean;

    TempAuthRequestListener(TempAuthSdk tempAuth, Context context, TempAuthBean bean) {
        this.tempAuth = tempAuth;
        this.context = context;
        this.bean = bean;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.debug("SourceTempAuthSDK", "requestSourceVipInfo result: " + parameter.out.result);
        if (parameter.out.resultType == 2) {
            SinkLog.i("SourceTempAuthSDK", "onRequestResult,cancel request");
            return;
        }
        AuthResponse response = AuthResponse.parse(parameter.out.result);
        // Code 410 stops processing after the refresh request, so nothing is stored for this
        // response.
        if (response != null && response.code == 410) {//token失效时重新刷新token
            SinkLog.w("SourceTempAuthSDK", "requestSourceVipInfo,token expired");
            if (tempAuth.tokenListener != null) {
                tempAuth.tokenListener.refreshToken();
            }
            return;
        }
        if (response == null || response.data == null
                || response.data.authinfo == null
                || response.data.authinfo.size() <= 0) {
            return;
        }
        // need signature verification, otherwise no rights callback
        if (TextUtils.isEmpty(response.data.sign)
                || (!response.data.sign.equalsIgnoreCase(
                VipSignUtils.getAuthInfoSign(context, response.data.stime, parameter.out.result))
                && !response.data.sign.equalsIgnoreCase(
                VipSignUtils.getAuthInfoSignSorted(context, response.data.stime, parameter.out.result)))
        ) {
            SinkLog.e("SourceTempAuthSDK", "no crash,temAuth sign not pass ");
        } else {
            // Reached only when sign is non-empty and equals, ignoring case, either the plain or
            // the wrapper-sorted signature built from the raw result and stime.
            RightsManager.getInstance().setVipAuthInfo(bean.sourceUid, response.data.authinfo);
        }
    }
}
