/*
 * Authorizes casts by sending an encoded request to the URL carried in each request, using
 * BaseControl state that it shares with HpplayResultListener. When serverStarted is false, every
 * cast is allowed at once. Otherwise handleCastAuth() starts a content check, and its listener
 * reports the verdict through handleServerAuth() or the callback.
 */
package com.hpplay.sdk.sink.control.hpplay;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

public class HpplayControl extends BaseControl {
    private static final String TAG = "HpplayControl";
    /**
     * Reset for every request and read by HpplayResultListener, which uses it to skip a second
     * allow for castType 2.
     */
    boolean isMirrorCast = false;

    @Override
    public void startControl() {
    }//do nothing

    @Override
    public void handleCastAuth(CastAuthRequestBean request) {
        SinkLog.i(TAG, "checkContentAuth");
        isMirrorCast =false;
        if (serverStarted) {
            // castType 2 is allowed immediately and still goes on to the content check, so that
            // check can only add a later denial.
            if (request.castType == 2) {
                isMirrorCast = true;
                handleServerAuth(true, request.requestID);
            }
            requestContentAuth(request);
        } else {
            SinkLog.i(TAG, "checkContentAuth, isControlOn false");
            handleServerAuth(true, request.requestID);
        }
    }

    private void requestContentAuth(CastAuthRequestBean request) {
        // Without hpplayUrl no check runs, and nothing from here calls handleServerAuth.
        if (request == null || TextUtils.isEmpty(request.hpplayUrl)) {
            SinkLog.i(TAG, "contentAuth,invalid value");
            return;
        }
        release();
        // One builder encodes the body and supplies the headers, and it is handed to the listener,
        // so the reply is decoded by the instance that encoded the request.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        AsyncHttpParameter parameter = new AsyncHttpParameter(request.hpplayUrl, httpRequestBuilder.encode(request.param));
        SinkLog.i(TAG, "contentAuth, url: " + request.hpplayUrl + "?" + request.param);
        parameter.in.requestMethod = 1;
        parameter.in.readTimeout = 2000;
        parameter.in.connectTimeout = 2000;
        parameter.in.requestHeaders = httpRequestBuilder.getHeaders();
        HpplayResultListener l = new HpplayResultListener(this, httpRequestBuilder, request);
        job = AsyncManager.getInstance().exeHttpTaskMainCallback("ctntAth", parameter, l);
    }

    @Override
    public void handleServerAuth(boolean isAllowCast, String requestID) {
        if (callback != null) {
            HpplayCastAuthResultBean resultBean = new HpplayCastAuthResultBean();
            resultBean.isAllowCast = isAllowCast;
            resultBean.requestId = requestID;
            callback.onAuthResult(resultBean);
        }
    }
}
