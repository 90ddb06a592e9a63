/*
 * Fetches the IM root from the server over HTTP, unless the IM switch is off. Each call to
 * requestIMRoot removes the pending timeoutRunnable from the main-thread handler and cancels any
 * earlier request, so this object has at most one request in flight. IMRootRequestListener
 * receives this instance and handles the reply. After release the handler is null, so any later
 * request returns early.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class IMTask {
    static String TAG = "IMTask";
    /**
     * Bound to the main looper. It is set to null only by release, and requestIMRoot checks that
     * to tell a released task from a live one.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable timeoutRunnable = new IMTaskRunner(this);
    /**
     * Holds the in-flight request so that a new request or release can cancel it.
     */
    AsyncTask asyncTask;
    private Context context;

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


        SessionManager sessionManager = SessionManager.getInstance();
        if (!SwitchManager.getInstance().isImEnabled()) {
            SinkLog.i(TAG, "getIMRoot ignore, im closed");
            return;
        }

        // Drops any pending run of timeoutRunnable left by an earlier request before a new one
        // starts.
        handler.removeCallbacks(timeoutRunnable);

        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        SinkLog.i(TAG, "getIMRoot");
        Map<String, String> params = new HashMap<>();
        params.put("uid", SessionManager.getInstance().getUid() + "");
        params.put("appid", SinkUtils.getSdkAppId());
        // The token parameter is filled from the session's serverAddress field.
        String token = sessionManager.serverAddress;
        params.put("token", token);
        params.put("v", "1.0");
        params.put("fe", "10000000");

        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        // apk_ver is added only when ConfigControl.isLeboApk is set, and is otherwise left out of
        // the query.
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", SinkUtils.getVersionCode(context) + "");
        }

        SinkLog.debug(TAG, "getIMRoot " + ApiUrls.IM_ROOT_URL + SinkUtils.mapToQueryString(params));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ApiUrls.IM_ROOT_URL, SinkUtils.mapToQueryString(params));
        IMRootRequestListener requestListener = new IMRootRequestListener(this);
        asyncTask = AsyncManager.getInstance().exeHttpTask(httpParameter, requestListener);
    }


    public void release() {
        SinkLog.i(TAG, "release");
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        // Nulling the handler makes later requestIMRoot calls stop at the handler check.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
    }
}
