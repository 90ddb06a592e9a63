/*
 * Looks up the IM server address over HTTP, stores it in PreferenceStore and CloudAPI.sIMRoot,
 * then asks PublicCastClient to connect. Only one request runs at a time, because each getIMRoot
 * cancels the pending delayed run and any job still in flight. When neither the response nor the
 * stored value gives an address, it retries after 60 seconds through mHandler; delayGetIMRoot
 * schedules a run after 10 seconds instead. release cancels both and nulls mHandler, after which
 * getIMRoot and delayGetIMRoot do nothing.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class IMTask {
    static String TAG = "IMTask";
    AsyncHttpJob mIMTask;
    LBHandler mHandler = new LBHandler(TAG, null);
    /**
     * One Runnable serves both the delayed call and the 60-second retry, so a single
     * removeCallbacks cancels either.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getIMRoot();
        }
    };
    private Context mContext;

    public IMTask(Context context) {
        SinkLog.i(TAG, "IMTask");
        mContext = context;
    }

    public void delayGetIMRoot() {
        if (mHandler != null) {
            // Clearing the handler first means repeated calls only push the deadline back; one run
            // fires 10 seconds after the last call.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mRunnable, 10 * 1000);
        }
    }

    public void getIMRoot() {
        if (mContext == null) {
            SinkLog.w(TAG, "getIMRoot ignore 1");
            return;
        }
        // A null handler means release has already run.
        if (mHandler == null) {
            SinkLog.w(TAG, "getIMRoot ignore 2");
            return;
        }

        final Session session = Session.getInstance();
        if (!Switch.getInstance().isIMEnable()) {
            SinkLog.i(TAG, "getIMRoot ignore, im closed");
            return;
        }
        // Cancels the scheduled retry and the earlier job so their results cannot overwrite this
        // request's result.
        mHandler.removeCallbacks(mRunnable);
        if (mIMTask != null) {
            mIMTask.cancel(true);
            mIMTask = null;
        }
        SinkLog.i(TAG, "getIMRoot");
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + Session.getInstance().getUid());
        params.put("appid", Utils.getAppKey());
        params.put("token", session.mToken);
        params.put("v", "1.0");
        params.put("fe", "10000000");
        params.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", "" + Utils.getVersionCode(mContext));
        }
        SinkLog.debug(TAG, "getIMRoot " + CloudAPI.sIMDNS + Utils.getMapParams(params));
        // The query is built by Utils.getMapParams from the uid, app key, session token and
        // version values above.
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sIMDNS, Utils.getMapParams(params));
        AsyncHttpRequestListener httpRequestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter out) {
                // Cleared first so a later getIMRoot does not try to cancel a job that has already
                // finished.
                mIMTask = null;
                // A null result or resultType 2, which is logged as a cancelled request, returns
                // here without fallback or retry.
                if (out == null || out.out.resultType == 2) {
                    SinkLog.w(TAG, "getIMRoot cancel request");
                    return;
                }
                String imRoot = "";
                if (out.out != null && out.out.resultType == 0) {
                    IMDNSBean imdnsBean = JsonWrapper.fromJson(out.out.result, IMDNSBean.class);
                    if (imdnsBean != null) {
                        // Statuses 401 and 410 hand over to AuthSDK.authSDKByInvalidToken and skip
                        // both the stored-address fallback and the retry.
                        if (imdnsBean.status == 401 || imdnsBean.status == 410) {
                            SinkLog.w(TAG, "getIMRoot,token expired");
                            AuthSDK.getInstance().authSDKByInvalidToken();
                            return;
                        }

                        if (imdnsBean.status == 200) {
                            if (imdnsBean.data != null) {
                                imRoot = imdnsBean.data.server;
                            }
                            if (!TextUtils.isEmpty(imRoot)) {
                                if (!imRoot.startsWith("http")) {
                                    imRoot = "http://" + imRoot;
                                }
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(imRoot)) {
                    PreferenceStore.setImRoot(imRoot);
                    CloudAPI.sIMRoot = imRoot;
                } else {
                    // Any other outcome, such as an HTTP error, unparsable JSON, another status or
                    // an empty server field, falls back to the last stored address.
                    imRoot = PreferenceStore.getImRoot();
                    if (TextUtils.isEmpty(imRoot)) {
                        SinkLog.w(TAG, "getIMRoot failed");
                        if (mHandler != null) {
                            mHandler.postDelayed(mRunnable, 60 * 1000);
                        }
                        return;
                    }
                    CloudAPI.sIMRoot = imRoot;
                }
                // Reached only after sIMRoot has been set on one of the two branches above.
                CloudAPI.updateDynamicUrls();
                SinkLog.i(TAG, "getIMRoot connect");
                PublicCastClient.getInstance().connect();
            }
        };
        mIMTask = AsyncManager.getInstance().exeHttpTask("imTask", parameter, httpRequestListener);
    }

    /**
     * Nulling mHandler makes later getIMRoot and delayGetIMRoot calls return early, so the
     * instance cannot schedule again.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mIMTask != null) {
            mIMTask.cancel(true);
            mIMTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }
}
