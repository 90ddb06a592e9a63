/*
 * Interprets the pin-code HTTP reply for its NetPinCodeCreator, forwarding a code or an error to
 * the owner's listener and scheduling the next request through startRefresh. A cancelled task ends
 * quietly, and a received code schedules a refresh shortly before it expires. An expired token
 * makes AuthManager retry and tries again in 30 seconds; other outcomes report an error and retry
 * after one or five minutes.
 */
package com.hpplay.sdk.sink.pincode;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.cloud.AuthManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetCodeResponseListener implements AsyncHttpRequestListener {
    final NetPinCodeCreator owner;

    NetCodeResponseListener(final NetPinCodeCreator creator) {
        owner = creator;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter pa) {
        // A null body that is not a cancellation counts as a request failure: error 10000 with
        // retry 1, and a one-minute retry is queued even with no listener set.
        if (pa.out.result == null && pa.out.resultType != 2) {
            SinkLog.i("NetCodeCreator", "createPinCode failed, result is null");

            if (owner.listener != null) {
                owner.listener.onError(10000, -1, 1);
            }
            owner.startRefresh(60 * 1000);
            return;
        }

        SinkLog.debug("NetCodeCreator", "result:" + pa.out.result);
        // resultType 2 means the task was cancelled, as release does, so no error is reported and
        // no refresh is queued.
        if (pa.out.resultType == 2) {
            SinkLog.i("NetCodeCreator", "createPinCode task cancel");
            return;
        }
        // Any other resultType, or a body JsonMapper can't parse, falls through to the
        // request-failed branch at the end.
        if (pa.out.resultType == 0) {
            PinCodeBean pinCodeObj = JsonMapper.fromJson(pa.out.result, PinCodeBean.class);
            if (pinCodeObj != null) {
                if (pinCodeObj.status == 200) {
                    String pinCode = null;
                    if (pinCodeObj.data != null && !TextUtils.isEmpty(pinCodeObj.data.code)) {
                        pinCode = pinCodeObj.data.code;
                    }
                    // valid pin code avaiable 
                    if (pinCode != null) {
                        // With no listener the code is not delivered and control falls to the
                        // later checks, which also need a listener, so no refresh is queued.
                        if (owner.listener != null) {
                            owner.listener.onSuccess(pinCode, 1);

                            if (owner.appContext != null) {
                                // codeTime is in minutes and the refresh comes one minute early,
                                // but at least one minute later: codeTime 10 gives 9 * 60000 =
                                // 540000 ms, and codeTime 0 or 1 gives 60000 ms.
                                owner.startRefresh(Math.max(1, pinCodeObj.data.codeTime - 1) * 60 * 1000);
                            } else {
                                SinkLog.w("NetCodeCreator", "already release,context is null ");
                            }

                            return;
                        }
                    }
                    // refresh pin code, but no valid pin code in response
                    if (owner.listener != null) {
                        owner.listener.onError(10001, pinCodeObj.status, 1);
                        SinkLog.i("NetCodeCreator", "createPinCode refresh has no valid code");
                        owner.startRefresh(5 * 60 * 1000);

                        return;
                    }
                } else if (pinCodeObj.status == 401 || 410 == pinCodeObj.status) {
                    AuthManager.getInstance().onAuthRetry();
                    SinkLog.i("NetCodeCreator", "createPinCode fail token timeout!");
                    owner.startRefresh(30 * 1000);
                    return;
                }
                // refresh pin code, status invalid
                if (owner.listener != null) {
                    owner.listener.onError(10001, -1, 1);
                    SinkLog.i("NetCodeCreator", "createPinCode refresh status invalid");
                    owner.startRefresh(5 * 60 * 1000);

                    return;
                }
            }
        }
        // refresh pin code, request failed
        if (owner.listener != null) {
            owner.listener.onError(10000, -1, 1);
            SinkLog.i("NetCodeCreator", "createPinCode refresh request failed");
            owner.startRefresh(60 * 1000);
        }
    }
}
