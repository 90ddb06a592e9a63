/*
 * Handles the reply to a temporary rights request for one casting source. Cancelled replies are
 * ignored, and an expired-token reply (410) asks the manager's refresh listener for a new token. A
 * reply whose authinfo list passes the signature check is stored in RightsManager under that
 * source's uid.
 */
package com.hpplay.sdk.sink.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.enterprise.AuthResponse;
import com.hpplay.sdk.sink.enterprise.TempAuthBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TempAuthCallback implements AsyncHttpRequestListener {
    /**
     * Its refreshListener is read only when the reply arrives, so a listener set after the request
     * was sent still receives the expired-token call.
     */
    final TempAuthManager owner;
    final Context context;
    /**
     * Supplies the sourceUid that keys the stored rights; TempAuthManager builds it before sending
     * the request.
     */
    final TempAuthBean authBean;

    TempAuthCallback(TempAuthManager owner, Context context, TempAuthBean authBean) {
        this.owner = owner;
        this.context = context;
        this.authBean = authBean;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        SinkLog.debug("SourceTempAuthSDK", "requestSourceVipInfo result: " + httpParameter.out.result);
        // 2: request cancelled
        if (httpParameter.out.resultType == 2) {
            SinkLog.i("SourceTempAuthSDK", "onRequestResult,cancel request");
            return;
        }
        AuthResponse response = AuthResponse.parse(httpParameter.out.result);
        // This is checked before the authinfo test, so a 410 reply triggers a refresh even though
        // it carries no data; nothing is retried here.
        if (response != null && response.code == 410) {
            SinkLog.w("SourceTempAuthSDK", "requestSourceVipInfo,token expired");
            if (owner.refreshListener != null) {
                owner.refreshListener.refreshToken();
            }
            return;
        }
        // A missing or empty authinfo list ends the handling quietly and leaves any rights already
        // stored for this source untouched.
        if (response == null || response.data == null || response.data.authinfo == null
                || response.data.authinfo.size() <= 0) {
            return;
        }
        // Either of the two digest forms is accepted and the comparison ignores case. An empty
        // sign always fails, and so does any digest that comes back empty.
        if (TextUtils.isEmpty(response.data.sign)
                || (!response.data.sign.equalsIgnoreCase(VipSignUtils.getAuthInfoSign(context, response.data.stime, httpParameter.out.result))
                && !response.data.sign.equalsIgnoreCase(VipSignUtils.getSortedAuthInfoSign(context, response.data.stime, httpParameter.out.result)))) {
            SinkLog.e("SourceTempAuthSDK", "no crash,temAuth sign not pass ");
            return;
        }
        RightsManager.getInstance().addVipInfo(authBean.sourceUid, response.data.authinfo);
    }
}
