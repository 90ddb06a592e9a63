/*
 * Handles the HTTP result of a network pin-code request. It parses the reply and reports success
 * or a failure code to the owning NetCodeCreator's listener. It also records the new code in the
 * creator's shared static history and schedules the next request through startRefreshCode. Each
 * outcome picks its own retry delay: 1 minute for request failures, 5 minutes for bad replies, 30
 * seconds after re-authentication, or the code's own lifetime.
 */
package com.hpplay.sdk.sink.pincode;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class PinCodeRequestListener implements AsyncHttpRequestListener {
    final NetCodeCreator creator;
    final HttpRequestBuilder converter;

    PinCodeRequestListener(NetCodeCreator creator, HttpRequestBuilder converter) {
        this.creator = creator;
        this.converter = converter;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // A null result that is not a cancellation (resultType 2) counts as a failed request:
        // error 10000, then a retry in 60000 ms.
        if (param.out.result == null && param.out.resultType != 2) {
            SinkLog.i("NetCodeCreator", "createPinCode failed, result is null");
            if (creator.listener != null) {
                creator.listener.onError(10000, -1, 1);
            }
            creator.startRefreshCode(1000 * 60);
            return;
        }

        // A cancelled task, such as one stopped by release, ends silently and schedules nothing.
        if (param.out.resultType == 2) {
            SinkLog.i("NetCodeCreator", "createPinCode task cancel");
            return;
        }
        if (param.out.resultType == 0) {
            String content = converter.parseResult(param.out);
            SinkLog.i("NetCodeCreator", "result:" + content);
            PinCodeBean bean = JsonWrapper.fromJson(content, PinCodeBean.class);
            if (bean != null) {
                if (bean.status == 200) {
                    if (bean.data != null && !TextUtils.isEmpty(bean.data.code)) {
                        String pinCode = bean.data.code;
                        if (creator.listener != null) {
                            creator.listener.onSuccess(pinCode, 1);
                            // The previous code and its time move into the last* fields before the
                            // new code is stored, so checkPinCode can log both.
                            NetCodeCreator.lastPinCode = NetCodeCreator.pinCode;
                            NetCodeCreator.lastPinCodeTime = NetCodeCreator.pinCodeTime;
                            NetCodeCreator.pinCode = pinCode;
                            NetCodeCreator.pinCodeTime = System.currentTimeMillis();
                            // A null context means release ran while the request was in flight, so
                            // no further refresh is scheduled.
                            if (creator.context != null) {
                                // The refresh is set one minute before the code's lifetime ends,
                                // with a floor of one minute. For example, codeTime 10 gives 9 ×
                                // 60 × 1000 = 540000 ms, and codeTime 0 or 1 gives 60000 ms.
                                int delayTime = Math.max(1, bean.data.codeTime - 1) * 60 * 1000;
                                creator.startRefreshCode(delayTime);
                            } else {
                                SinkLog.w("NetCodeCreator", "already release,context is null ");
                            }
                            return;
                        }
                    }
                    // Status 200 without a usable code reports 10001 with that status and retries
                    // after five minutes.
                    if (creator.listener != null) {
                        creator.listener.onError(10001, bean.status, 1);
                        SinkLog.i("NetCodeCreator", "createPinCode refresh has no valid code");
                        creator.startRefreshCode(1000 * 60 * 5);
                        return;
                    }
                } else if (bean.status == 401 || bean.status == 410) {
                    AuthSdkManager.getInstance().retryAuth();
                    SinkLog.i("NetCodeCreator", "createPinCode fail token timeout!");
                    creator.startRefreshCode(30 * 1000);
                    return;
                }
                if (creator.listener != null) {
                    creator.listener.onError(10001, -1, 1);
                    SinkLog.i("NetCodeCreator", "createPinCode refresh status invalid");
                    creator.startRefreshCode(1000 * 60 * 5);
                    return;
                }

            }
        }
        // Reached when resultType is neither 0 nor 2, or when the reply does not parse into a
        // bean.
        if (creator.listener != null) {
            creator.listener.onError(10000, -1, 1);
            SinkLog.i("NetCodeCreator", "createPinCode refresh request failed");
            creator.startRefreshCode(1000 * 60);
        }
    }
}
