/*
 * Handles the SDK config response. A successful body is read through the request builder, saved,
 * and then handled. On failure the last saved config is loaded instead, so SdkConfigHandler is
 * called on both paths.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class SdkConfigRequestListener implements AsyncHttpRequestListener {

    final private AuthSdkManager mgr;

    final HttpRequestBuilder requestBuilder;

    SdkConfigRequestListener(AuthSdkManager mgr, HttpRequestBuilder builder) {
        this.mgr = mgr;
        this.requestBuilder = builder;
    }

    public void onRequestResult(AsyncHttpParameter out) {
        String appInfo;
        if (out.out.resultType == 0) {
            appInfo = this.requestBuilder.readResult(out.out);
            SinkLog.i("AuthSDK", "requestSdkConfigData result: " + appInfo);
            PreferenceStore.setSdkConfigData(appInfo);
        } else {
            SinkLog.i("AuthSDK", "requestSdkConfigData,read cache data");
            // This fallback keeps the device on its previous config when the network call fails.
            appInfo = PreferenceStore.getSdkConfigData();
        }
        SdkConfigHandler.handleSdkConfigData(appInfo);
    }
}
