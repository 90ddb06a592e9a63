/*
 * Handles the reply to the IM-root lookup and decides which server address the public cast client
 * connects to. A fresh root from a status-200 reply is normalised, saved to preferences and set on
 * CloudConfig. Otherwise the last saved root is reused. If neither exists, the task's timeout
 * runnable is scheduled again in 60 seconds. When a root is known, CloudConfig refreshes its IM
 * URLs before PublicCastClient connects.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class IMRootRequestListener implements AsyncHttpRequestListener {
    final IMTask task;

    IMRootRequestListener(IMTask task) {
        this.task = task;
    }

    public void onRequestResult(AsyncHttpParameter parameter) {
        // The task reference is cleared first, so the task no longer holds a finished request
        // whichever branch runs next.
        task.asyncTask = null;
        String imRoot = "";
        // A null parameter or resultType 2 is treated as a cancelled request, and nothing is
        // stored or retried.
        if (parameter != null && parameter.out.resultType != 2) {
            if (parameter.out.resultType == 0) {
                IMDNSBean bean = JsonMapper.fromJson(parameter.out.result, IMDNSBean.class);
                if (bean != null) {
                    // An expired token starts an auth retry and returns before any root, fallback
                    // or connect logic runs.
                    if (bean.status == 401 || bean.status == 410) {
                        SinkLog.w(IMTask.TAG, "getIMRoot,token expired");
                        AuthManager.getInstance().onAuthRetry();
                        return;
                    }
                    if (bean.status == 200 && bean.data != null) {
                        String server = bean.data.server;
                        if (!TextUtils.isEmpty(server) && !server.startsWith("http")) {
                            imRoot = "http://" + server;
                        } else {
                            imRoot = server;
                        }
                    } else {
                        imRoot = "";
                    }
                }
            }
            if (!TextUtils.isEmpty(imRoot)) {
                SinkPreferences.setImRoot(imRoot);
                CloudConfig.imRoot = imRoot;
            } else {
                imRoot = SinkPreferences.getImRoot();
                if (!TextUtils.isEmpty(imRoot)) {
                    CloudConfig.imRoot = imRoot;
                } else {
                    SinkLog.e(IMTask.TAG, "getIMRoot failed");
                    if (task.handler != null) {
                        // With no root at all, the retry is rescheduled after one minute, and
                        // connect is not attempted.
                        task.handler.postDelayed(task.timeoutRunnable, 60000L);
                    }
                    return;
                }
            }
            CloudConfig.refreshImUrls();
            SinkLog.i(IMTask.TAG, "getIMRoot connect");
            PublicCastClient.getInstance().connect();
        } else {
            SinkLog.w(IMTask.TAG, "getIMRoot cancel request");
        }
    }
}
