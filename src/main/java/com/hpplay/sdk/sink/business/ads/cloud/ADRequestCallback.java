/*
 * Handles the HTTP result of one ad fetch sent by ADRequest. It clears the owner's requestJob,
 * parses the body into an ADBean and passes it to the owner's adListener. When asked to, it also
 * persists the timing settings the server sent.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class ADRequestCallback implements AsyncHttpRequestListener {
    final ADRequest owner;
    final HttpRequestBuilder requestHelper;
    final String adPosition;
    final boolean saveConfig;

    ADRequestCallback(ADRequest adRequest, HttpRequestBuilder helper, String position, boolean value) {
        this.owner = adRequest;
        this.requestHelper = helper;
        this.adPosition = position;
        this.saveConfig = value;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // Cleared first, on the cancel path too, so cancelRequest and release see no pending job
        // from here on.
        owner.requestJob = null;
        // resultType 2: request cancelled
        if (parameter.out.resultType != 2) {
            String result = requestHelper.parseResult(parameter.out);
            SinkLog.debug("AD_ADRequest", "requestAD result: " + result);
            // The listener is called whatever the parse outcome, while the settings below are
            // stored only for a non-null bean.
            ADBean adBean = JsonWrapper.fromJson(result, ADBean.class);
            if (owner.adListener != null) {
                owner.adListener.onRequestAD(adPosition, parameter.in.id, adBean);
            }
            // Runs only when the caller asked for it: the response's connect timeout, retry count
            // and spacing time are written to PreferenceStore.
            if (saveConfig && adBean != null) {
                PreferenceStore.setAdConnectTimeout(adBean.adtout);
                PreferenceStore.setAdRetryCount(adBean.adrnum);
                PreferenceStore.setVideoListAdSpaceTime(adBean.spacetime);
                SinkLog.i("AD_ADRequest", "requestAD result,adBean.adtout=" + adBean.adtout + "  adBean.adrnum=" + adBean.adrnum + " adBean.spacetime=" + adBean.spacetime);
            }
        } else {
            SinkLog.i("AD_ADRequest", "requestAD cancel ");
        }
    }
}
