/*
 * Handles the HTTP reply to a CIBN content-authorization request for the owning ControlCore. It
 * clears the owner's pending request and parses the body. Status 200 is reported as allowed and
 * any other parsed status except 405 as denied, both through authCallback. Status 405, a failed
 * request, an unparsed body or a missing callback all go to owner.retryCastAuth, passing the
 * inverse of serverFailAuthEnable.
 */
package com.hpplay.sdk.sink.control.cibn;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CibnCastAuthListener implements AsyncHttpRequestListener {
    final CastAuthRequestBean request;
    final ControlCore owner2;

    CibnCastAuthListener(ControlCore owner, CastAuthRequestBean request) {
        this.owner2 = owner;
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.online("CIBNControl", "checkContentAuth ,onRequestResult = " + parameter.out.result);
        // This is cleared before anything else, so the owner stops treating this request as in
        // flight whatever the outcome below.
        owner2.pendingCastAuth = null;
        boolean isSucc = false;
        if (parameter.out.resultType == 0) {
            CIBNCastAuthResultBean resultBean = CIBNCastAuthResultBean.parseJson(parameter.out.result);
            if (resultBean != null && owner2.authCallback != null) {
                SinkLog.debug("CIBNControl", "checkContentAuth, result status=" + resultBean.status);
                // Success is marked for every parsed reply, including 405. That case calls
                // retryCastAuth inside the switch, so the flag keeps it from reaching the second
                // call below.
                isSucc = true;
                int status = resultBean.status;
                switch (status) {
                    case 200:
                        resultBean.isAllowCast = true;//已经登陆成功
                        // The requestId comes from the original request so the callback can match
                        // this verdict to its cast.
                        resultBean.requestId = request.requestID;
                        owner2.authCallback.onCIBNCastAuthCallback(resultBean);
                        break;
                    case 405://稍后重试
                        owner2.retryCastAuth(!owner2.serverFailAuthEnable, request.requestID);
                        break;
                    default:
                        resultBean.isAllowCast = false;
                        resultBean.requestId = request.requestID;
                        owner2.authCallback.onCIBNCastAuthCallback(resultBean);
                        break;
                }
            }
        }
        if (!isSucc) {
            SinkLog.debug("CIBNControl", "checkContentAuth , connect CIBN server is failed");
            owner2.retryCastAuth(!owner2.serverFailAuthEnable, request.requestID);
        }
    }
}
