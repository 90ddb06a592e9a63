/*
 * Handles the reply to NetPinCodeCreator.requestPinCode, decoding it with the same HttpEncrypt
 * that encoded the request. A valid code is reported as success and stored in the shared statics,
 * and the next refresh is timed from the code's lifetime. Tokens rejected with status 401 or 410
 * trigger re-authentication and a 30-second retry. Other failures are reported as errors 10000 or
 * 10001 and retried after one or five minutes. Except for a null result and the token branches, a
 * retry is scheduled only when a listener is set.
 */
package com.hpplay.sdk.sink.pincode;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class PinCodeRequestListener implements AsyncHttpRequestListener {
    final NetPinCodeCreator owner;
    final HttpEncrypt encrypt;

    PinCodeRequestListener(NetPinCodeCreator owner, HttpEncrypt encrypt) {
        this.owner = owner;
        this.encrypt = encrypt;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter passParam) {
        // A cancelled job (release) is not retried, with or without a result.
        if (passParam.out.result == null && passParam.out.resultType != 2) {
            SinkLog.w("NetCodeCreator", "requestPinCode failed, result is null");
            if (owner.listener != null) {
                owner.listener.onError(10000, -1, 1);
            }
            owner.startRefresh(60 * 1000);
            return;
        }
        if (passParam.out.resultType == 2) {
            SinkLog.i("NetCodeCreator", "requestPinCode task cancel");
            return;
        }
        // Only result type 0 is decoded; any other non-cancelled type falls through to the final
        // one-minute retry.
        if (passParam.out.resultType == 0) {
            String json = encrypt.decode(passParam.out);
            SinkLog.online("NetCodeCreator", "requestPinCode:" + json);
            PinCodeBean pinCode = JsonWrapper.fromJson(json, PinCodeBean.class);
            if (pinCode != null) {
                if (pinCode.status == 200) {
                    if (pinCode.data != null && !TextUtils.isEmpty(pinCode.data.code)) {
                        String code = pinCode.data.code;
                        if (owner.listener != null) {
                            // The listener hears the new code before the statics change, and the
                            // statics change only when a listener exists.
                            owner.listener.onSuccess(code, 1);
                            NetPinCodeCreator.lastPinCode = NetPinCodeCreator.pinCode;
                            NetPinCodeCreator.lastPinCodeTime = NetPinCodeCreator.pinCodeTime;
                            NetPinCodeCreator.pinCode = code;
                            NetPinCodeCreator.pinCodeTime = System.currentTimeMillis();
                            if (owner.context != null) {
                                // With codeTime 5, the delay is 4 × 60000 = 240000 ms, one minute
                                // before expiry; codeTime 1 or lower is clamped to one minute.
                                int delayTime = (Math.max(1, pinCode.data.codeTime - 1))
                                        * 60 * 1000;
                                owner.startRefresh(delayTime);
                            } else {
                                SinkLog.w("NetCodeCreator", "already release,context is null ");
                            }
                            return;
                        }
                    }
                    // Status 200 without a code is reported with statusCode 200 and retried after
                    // five minutes.
                    if (owner.listener != null) {
                        owner.listener.onError(10001, pinCode.status, 1);
                        SinkLog.w("NetCodeCreator", "createPinCode refresh has no valid code");
                        owner.startRefresh(5 * 60 * 1000);
                        return;
                    }
                } else if (pinCode.status == 401 || pinCode.status == 410) {
                    AuthSDK.getInstance().authSDKByInvalidToken();
                    SinkLog.w("NetCodeCreator", "createPinCode fail token timeout!");
                    owner.startRefresh(30 * 1000);
                    return;
                }
                if (owner.listener != null) {
                    owner.listener.onError(10001, -1, 1);
                    SinkLog.w("NetCodeCreator", "createPinCode refresh status invalid");
                    owner.startRefresh(5 * 60 * 1000);
                    return;
                }
            }
        }
        // Reached for a non-zero result type, an unparsable reply, or when no listener was set in
        // the branches above.
        if (owner.listener != null) {
            owner.listener.onError(10000, -1, 1);
            SinkLog.w("NetCodeCreator", "createPinCode refresh request failed");
            owner.startRefresh(60 * 1000);
        }
    }
}
