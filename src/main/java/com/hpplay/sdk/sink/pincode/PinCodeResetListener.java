/*
 * Handles the reply to NetPinCodeCreator.resetPinCode and parses it the same way as
 * PinCodeRequestListener. It never calls startRefresh, so a reset leaves the refresh timer as it
 * was. A valid code updates the shared statics even when no listener is set.
 */
package com.hpplay.sdk.sink.pincode;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class PinCodeResetListener implements AsyncHttpRequestListener {
    final NetPinCodeCreator owner;
    final HttpEncrypt encrypt;

    PinCodeResetListener(NetPinCodeCreator owner, HttpEncrypt encrypt) {
        this.owner = owner;
        this.encrypt = encrypt;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter passParam) {
        // Unlike the request listener, a null result is reported as error 10000 even when the type
        // is 2.
        if (passParam.out.result == null) {
            SinkLog.w("NetCodeCreator", "resetPincode failed, result is null");
            if (owner.listener != null) {
                owner.listener.onError(10000, -1, 1);
            }
            return;
        }
        if (passParam.out.resultType == 2) {
            SinkLog.i("NetCodeCreator", "resetPincode task cancel");
            return;
        }
        if (passParam.out.resultType == 0) {
            String json = encrypt.decode(passParam.out);
            SinkLog.online("NetCodeCreator", "resetPincode:" + json);
            PinCodeBean pinCode = JsonWrapper.fromJson(json, PinCodeBean.class);
            if (pinCode != null) {
                // Non-200 statuses, including 401 and 410, fall through to error 10001 with
                // statusCode -1, and no re-authentication is tried.
                if (pinCode.status == 200) {
                    if (pinCode.data != null && !TextUtils.isEmpty(pinCode.data.code)) {
                        String code = pinCode.data.code;
                        NetPinCodeCreator.lastPinCode = NetPinCodeCreator.pinCode;
                        NetPinCodeCreator.lastPinCodeTime = NetPinCodeCreator.pinCodeTime;
                        NetPinCodeCreator.pinCode = code;
                        NetPinCodeCreator.pinCodeTime = System.currentTimeMillis();
                        if (owner.listener != null) {
                            owner.listener.onSuccess(code, 1);
                            return;
                        }
                    }
                    if (owner.listener != null) {
                        owner.listener.onError(10001, pinCode.status, 1);
                        SinkLog.w("NetCodeCreator", "resetPincode refresh has no valid code");
                        return;
                    }
                }
                if (owner.listener != null) {
                    owner.listener.onError(10001, -1, 1);
                    SinkLog.w("NetCodeCreator", "resetPincode refresh status invalid");
                    return;
                }
            }
        }
        // Reached for non-zero result types and unparsable replies; the log text reuses the create
        // message.
        if (owner.listener != null) {
            owner.listener.onError(10000, -1, 1);
            SinkLog.w("NetCodeCreator", "createPinCode refresh request failed");
        }
    }
}
