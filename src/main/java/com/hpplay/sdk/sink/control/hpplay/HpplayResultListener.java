/*
 * Turns the HTTP reply of HpplayControl's content check into a verdict for the request this
 * listener was created with, decoding the body with the HttpRequestBuilder that encoded it.
 */
package com.hpplay.sdk.sink.control.hpplay;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class HpplayResultListener implements AsyncHttpRequestListener {
    final CastAuthRequestBean authRequest;
    final HttpRequestBuilder signer;
    final HpplayControl owner;

    HpplayResultListener(HpplayControl control, HttpRequestBuilder builder, CastAuthRequestBean req) {
        owner = control;
        signer = builder;
        authRequest = req;
    }

    public void onRequestResult(AsyncHttpParameter result) {
        // resultType 2 reports nothing at all, neither an allow nor a deny.
        if (result.out.resultType == 2) {
            SinkLog.w("HpplayControl", "contentAuth cancel request");
        } else {
            SinkLog.i("HpplayControl", "onRequestResult,result.out.resultType: " + result.out.resultType);
            if (result.out.resultType == 0) {
                String stringResult = signer.decode(result.out);
                SinkLog.i("HpplayControl", "contentAuth result: " + stringResult);
                HpplayCastAuthResultBean resultBean = HpplayCastAuthResultBean.parseJson(stringResult);
                // Only a decoded reply with status 200, non-null data and allowcast false denies
                // the cast. For example, status 500, allowcast true, a null parse result or a
                // non-zero resultType all fall through to the allow path below.
                if ((resultBean != null) && (resultBean.data != null) && (resultBean.status == 200) && !resultBean.data.allowcast) {
                    // With no callback the denial is not delivered; execution falls through, and
                    // handleServerAuth then also finds no callback.
                    if (owner.callback != null) {
                        resultBean.isAllowCast = (false);
                        resultBean.requestId = authRequest.requestID;
                        owner.callback.onAuthResult(resultBean);
                        return;
                    }
                }
            }
            // For castType 2 HpplayControl already sent an allow, so it is not repeated here.
            if (owner.isMirrorCast) {
                SinkLog.i("HpplayControl", "contentAuth,is mirror not callback same result");
            } else {
                owner.handleServerAuth(true, authRequest.requestID);
            }
        }
    }
}
