/*
 * Requests player-loading ad data through one shared instance: it borrows
 * ADRequest.getRequestADParams for the parameters, serializes them as JSON, encrypts and posts
 * them to CloudAPI.sPlayerLoadingConfig, then decrypts the reply into a LoadingADBean. The
 * registered listener receives the data part on every completion, or null when the request was
 * cancelled or nothing parsed. mADRequestTask holds the running job until its result arrives so
 * cancelTask can stop it.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.LoadingADBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Map;

public class LoadingADRequest {
    private static final String TAG = "LoadingADRequest";
    private static LoadingADRequest sInstance;
    private ADRequest mADRequest;
    AsyncHttpJob mADRequestTask;
    LoadingADRequest.OnRequestLoadingADListener mADListener;

    private LoadingADRequest() {
        // This ADRequest only supplies parameter building; its own listener is never set, so it
        // never delivers replies here.
        mADRequest = new ADRequest(Session.getInstance().mContext);
    }

    /**
     * Synchronized lazy creation makes concurrent first calls share one instance.
     */
    public synchronized static LoadingADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingADRequest();
        }
        return sInstance;
    }

    /**
     * value is dereferenced directly, so it must be non-null; unlike ADRequest.requestAD, no ad
     * file cleanup is queued.
     */
    public void requestAD(final ADRequestBean value) {
        SinkLog.i(TAG, "requestAD");

        Map<String, String> params = mADRequest.getRequestADParams(value);

        // Utils.getJsonParams is used here where ADRequest uses Utils.getMapParams, so the two
        // requests serialize the same map with different helpers.
        String jsonParams = Utils.getJsonParams(params);

        String adrequesturl = CloudAPI.sPlayerLoadingConfig;
        SinkLog.debug(TAG, "requestAD " + adrequesturl + " / " + jsonParams);

        final HttpEncrypt encrypt = new HttpEncrypt();
        AsyncHttpParameter request = new AsyncHttpParameter(adrequesturl, encrypt.encode(jsonParams));
        request.in.tryCount = value.tryCount;
        request.in.requestMethod = 1;//post
        request.in.requestHeaders = encrypt.buildHeader();
        if (!TextUtils.isEmpty(value.requestId)) {// 如果没赋值就采用默认处理方式
            request.in.id = value.requestId;
        }
        mADRequestTask = AsyncManager.getInstance().exeHttpTaskWithoutParallel("rqLAd", request, new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter response) {
                // Clearing the job first means cancelTask after completion does nothing.
                mADRequestTask = null;
                LoadingADBean.DataBean data = null;
                // resultType 2: 请求被取消
                if (response.out.resultType != 2) {
                    String result = encrypt.decode(response.out);
                    SinkLog.i(TAG, "requestAD result: " + result);
                    LoadingADBean loadingADBean = LoadingADBean.formJson(result);
                    if (loadingADBean != null) {
                        data = loadingADBean.data;
                    }
                } else {
                    SinkLog.i(TAG, "requestAD cancel ");
                }
                // Unlike ADRequest, the listener is called on cancellation too, receiving null.
                if (mADListener != null) {
                    mADListener.onRequest(data);
                }
            }
        });
    }

    public void setOnRequestLoadingADListener(LoadingADRequest.OnRequestLoadingADListener listener) {
        this.mADListener = listener;
    }

    public void cancelTask() {
        if (mADRequestTask != null) {
            SinkLog.i(TAG, "release");
            mADRequestTask.cancel(true);
        }
    }

    public interface OnRequestLoadingADListener {
        void onRequest(LoadingADBean.DataBean data);
    }
}
