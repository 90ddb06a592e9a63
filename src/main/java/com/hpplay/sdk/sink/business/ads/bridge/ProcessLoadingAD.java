/*
 * Singleton that requests the loading-screen ad for position 16 and keeps the returned data for
 * later reads. requestAD clears earlier data and cancels the pending request. Then, when ads are
 * switched on and the play info is handled inside, it registers a listener that stores the result
 * and sends the request. getData returns what the listener stored, or null.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.LoadingADBean;
import com.hpplay.sdk.sink.business.ads.cloud.LoadingADRequest;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

public class ProcessLoadingAD {
    private final String TAG = "ProcessLoadingAD";
    private final int AD_POSITION = 16;
    private static ProcessLoadingAD sInstance;
    LoadingADBean.DataBean mLoadingADData;

    private ProcessLoadingAD() {

    }

    public static synchronized ProcessLoadingAD getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessLoadingAD();
        }
        return sInstance;
    }

    public boolean requestAD(OutParameters value) {
        // Starts from a clean state, so data from an earlier request is never returned for this
        // one.
        release();
        if (value == null) {
            SinkLog.w(TAG, "requestAD,value is invalid");
            return false;
        }
        boolean canLoadAD = false;
        // Returns true only when the switch is on and handleInside is set, meaning a request was
        // sent; it says nothing about whether an ad came back.
        if (Switch.getInstance().isADEnable()) {
            if (!value.handleInside) {
                SinkLog.i(TAG, "requestAD,not handle inside, canLoadAD false");
                return false;
            }
            canLoadAD = true;
            LoadingADRequest loadingADRequest = LoadingADRequest.getInstance();
            if (value.handleInside) {
                loadingADRequest.setOnRequestLoadingADListener(new LoadingADRequest.OnRequestLoadingADListener() {
                    @Override
                    public void onRequest(LoadingADBean.DataBean data) {
                        mLoadingADData = data;
                    }
                });
                ADRequestBean requestBean = CreateUtils.createADRequestBean(value, String.valueOf(AD_POSITION), 1);
                loadingADRequest.requestAD(requestBean);
            }
        }
        SinkLog.i(TAG, "loadVideoPostAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public LoadingADBean.DataBean getData() {
        SinkLog.i(TAG, "getData: " + mLoadingADData);
        return mLoadingADData;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        mLoadingADData = null;
        LoadingADRequest.getInstance().cancelTask();
    }

    public static void releaseInstance(){
        // Drops the singleton without calling release, so the next getInstance builds a fresh one.
        sInstance = null;
    }
}
