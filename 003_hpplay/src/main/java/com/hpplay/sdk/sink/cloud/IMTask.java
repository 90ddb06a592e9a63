/*
 * Requests the IM root configuration from CloudApiConfig.imServerUrl when the cloud switch allows
 * it, and passes the response to an IMRootResultListener that is given this task. Each new request
 * first removes a pending refreshRunnable and cancels any in-flight httpJob, so at most one is
 * active. release does the same and then nulls the handler, after which requestIMRoot returns
 * early, so a released task cannot be reused.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class IMTask {

    /**
     * TAG is static, so it is already set when this instance field is initialized, even though it
     * is declared below.
     */
    LBHandler handler = new LBHandler(TAG, null);

    /**
     * Given this task at construction; requestIMRoot and release remove it from the handler.
     */
    Runnable refreshRunnable = new IMTaskRefreshRunnable(this);

    static String TAG = "IMTask";

    private Context context;

    /**
     * Last job from exeHttpTask; replaced on each request and set to null once cancelled.
     */
    AsyncHttpJob httpJob;

    public IMTask(Context context) {
        SinkLog.i(TAG, "IMTask");
        this.context = context;
    }

    public void requestIMRoot() {
        if (context == null) {
            SinkLog.w(TAG, "getIMRoot ignore 1");
            return;
        }
        if (handler == null) {
            SinkLog.w(TAG, "getIMRoot ignore 2");
            return;
        }
        Session session = Session.getInstance();
        if (!CloudSwitch.getInstance().isImEnabled()) {
            SinkLog.i(TAG, "getIMRoot ignore, im closed");
            return;
        }
        handler.removeCallbacks(refreshRunnable);
        if (httpJob != null) {
            httpJob.cancel(true);
            httpJob = null;
        }
        SinkLog.i(TAG, "getIMRoot");
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + Session.getInstance().getUid());
        params.put("appid", Utils.getAppKey());
        params.put("token", session.mToken);
        params.put("v", "1.0");
        params.put("fe", "10000000");
        params.put("sdk_ver", Utils.getAllVersion());
        // apk_ver is sent only in APK builds, and the other parameters are sent in all builds.
        if (ConfigControl.IS_APK) {
            params.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        SinkLog.debug(TAG, "getIMRoot " + CloudApiConfig.imServerUrl);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudApiConfig.imServerUrl, Utils.getMapParams(params));
        IMRootResultListener listener = new IMRootResultListener(this);
        httpJob = AsyncManager.getInstance().exeHttpTask("imTask", httpParameter, listener);
    }


    public void release() {
        SinkLog.i(TAG, "release");
        if (httpJob != null) {
            httpJob.cancel(true);
            httpJob = null;
        }
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }
    }
}
