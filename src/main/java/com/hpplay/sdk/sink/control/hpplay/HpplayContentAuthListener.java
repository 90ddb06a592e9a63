/*
 * Turns the content-authorization reply for one HpplayCastControl request into at most one
 * callback. A cancelled request is dropped silently. A decoded reply with status 200 and
 * data.allowcast false goes out as a denial carrying the server's data. Every other outcome,
 * including failed requests and unparsed bodies, allows the cast, unless the cast is a mirror,
 * which was already allowed before the request was sent.
 */
package com.hpplay.sdk.sink.control.hpplay;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class HpplayContentAuthListener implements AsyncHttpRequestListener {
    final HttpEncrypt encrypt;
    final CastAuthRequestBean request;
    final HpplayCastControl owner;

    HpplayContentAuthListener(HpplayCastControl owner, HttpEncrypt encrypt, CastAuthRequestBean request) {
        this.owner = owner;
        this.encrypt = encrypt;
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // This is never set to false, so every path past the explicit denial below reports the
        // cast as allowed.
        boolean isAllowCast = true;
        if (parameter.out.resultType == 2) {
            //取消请求，不执行回调
            SinkLog.w("HpplayControl", "contentAuth cancel request");
            return;
        } else if (parameter.out.resultType == 0) {
            String result = encrypt.decode(parameter.out);
            SinkLog.online("HpplayControl", "contentAuth result: " + result);
            HpplayCastAuthResultBean resultBean = HpplayCastAuthResultBean.parseJson(result);
            if (resultBean != null && resultBean.data != null) {
                if (resultBean.status == 200 && !resultBean.data.allowcast && owner.authCallback != null) {
                    resultBean.isAllowCast = false;
                    resultBean.requestId = request.requestID;
                    owner.authCallback.onHpplayCastAuthCallback(resultBean);
                    return;
                }
            }
        }
        // isMirror is read from the owner when the reply arrives, not captured with the request,
        // so it reflects the most recent checkContentAuth call.
        if (owner.isMirror) {
            //镜像不需要再次触发，直接返回
            SinkLog.i("HpplayControl", "contentAuth,is mirror not callback same result");
            return;
        }
        owner.retryCastAuth(isAllowCast, request.requestID);
    }
}
