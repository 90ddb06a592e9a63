/*
 * Handles the reply to an IM root lookup. It takes the server address from a successful response,
 * or falls back to the saved address when none arrives. It then points CloudApiConfig at that
 * address, refreshes the dynamic URLs and connects PublicCastClient. An expired token (status 401
 * or 410) triggers re-authentication instead. When there is neither a new nor a saved address, the
 * lookup is retried after 60 seconds.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class IMRootResultListener implements AsyncHttpRequestListener {
    final IMTask task;

    IMRootResultListener(IMTask task) {
        this.task = task;
    }

    public void onRequestResult(AsyncHttpParameter params) {
        String server = "";
        // Cleared on every result, including a cancelled one, so the task no longer holds this
        // finished job.
        task.httpJob = null;
        if (params == null || params.out.resultType == 2) {
            SinkLog.w(IMTask.TAG, "getIMRoot cancel request");
            return;
        }
        if (params.out.resultType == 0) {
            IMDNSBean bean = JsonWrapper.fromJson(params.out.result, IMDNSBean.class);
            if (bean != null) {
                if (bean.status == 401 || bean.status == 410) {
                    SinkLog.w(IMTask.TAG, "getIMRoot,token expired");
                    AuthSdkManager.getInstance().retryAuth();
                    // This path does no fallback and no connect.
                    return;
                } else if (bean.status == 200 && bean.data != null) {
                    server = bean.data.server;
                    if (!TextUtils.isEmpty(server) && !server.startsWith("http")) {
                        server = "http://" + server;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(server)) {
            PreferenceStore.setImRoot(server);
            CloudApiConfig.defaultHost = server;
        } else {
            String server2 = PreferenceStore.getImRoot();
            if (TextUtils.isEmpty(server2)) {
                SinkLog.e(IMTask.TAG, "getIMRoot failed");
                // Without a handler, no retry is scheduled and the lookup simply ends.
                if (task.handler != null) {
                    task.handler.postDelayed(task.refreshRunnable, 60000L);
                    return;
                }
                return;
            }
            CloudApiConfig.defaultHost = server2;
        }
        CloudApiConfig.updateDynamicUrls();
        SinkLog.i(IMTask.TAG, "getIMRoot connect");
        PublicCastClient.getInstance().connect();
    }
}
