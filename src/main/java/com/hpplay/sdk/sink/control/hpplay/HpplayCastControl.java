/*
 * Decides whether a cast may go ahead by asking a remote content-authorization service, then
 * answers the registered authCallback with an allow or deny bean. When control is off, every
 * request is allowed at once. When control is on, a mirror request is allowed at once and still
 * sent to the server, while other cast types wait for HpplayContentAuthListener to allow or deny
 * them. isMirror tells that listener whether an answer was already given.
 */
package com.hpplay.sdk.sink.control.hpplay;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

public class HpplayCastControl extends BaseControl {

    /**
     * HpplayContentAuthListener reads this when a reply arrives, and every checkContentAuth call
     * rewrites it.
     */
    boolean isMirror = false;
    private static final String TAG2 = "HpplayControl";

    @Override
    public void reset() {
    }

    @Override
    public void checkContentAuth(CastAuthRequestBean bean) {
        SinkLog.i(TAG2, "checkContentAuth");
        isMirror = false;
        if (isControlOn) {
            // castType 2 is mirror: answer at once, the server result only matters when it denies
            if (bean.castType == 2) {
                isMirror = true;
                retryCastAuth(true, bean.requestID);
            }
            startContentAuth(bean);
        } else {
            SinkLog.i(TAG2, "checkContentAuth, isControlOn false");
            retryCastAuth(true, bean.requestID);
        }
    }

    private void startContentAuth(CastAuthRequestBean bean) {
        // When hpplayUrl is empty, no request is sent, so a non-mirror cast with control on gets
        // no answer from this path.
        if (bean != null && !TextUtils.isEmpty(bean.hpplayUrl)) {
            // Any earlier pending task is dropped before pendingCastAuth is replaced by this one.
            cancelAuthTask();
            HttpEncrypt encrypt = new HttpEncrypt();
            // The same HttpEncrypt instance is later handed to the listener, which uses it to
            // decode the reply to this encoded request.
            AsyncHttpParameter parameter = new AsyncHttpParameter(bean.hpplayUrl, encrypt.encode(bean.param));
            SinkLog.i(TAG2, "contentAuth, url: " + bean.hpplayUrl + "?" + bean.param);
            parameter.in.requestMethod = 1;
            // Read and connect timeouts are 2000 ms each.
            parameter.in.readTimeout = 2 * 1000;
            parameter.in.connectTimeout = 2 * 1000;
            parameter.in.requestHeaders = encrypt.buildHeader();
            HpplayContentAuthListener listener = new HpplayContentAuthListener(this, encrypt, bean);
            pendingCastAuth = AsyncManager.getInstance().exeHttpTaskMainCallback("ctntAth", parameter, listener);
        } else {
            SinkLog.i(TAG2, "contentAuth,invalid value");
        }
    }

    @Override
    public void retryCastAuth(boolean isAllowCast, String requestId) {
        if (authCallback != null) {
            HpplayCastAuthResultBean resultBean = new HpplayCastAuthResultBean();
            resultBean.isAllowCast = isAllowCast;
            resultBean.requestId = requestId;
            authCallback.onHpplayCastAuthCallback(resultBean);
        }
    }
}
