/*
 * Feeds SDK config data to AuthManager.handleSdkConfigData. A successful response is cached in
 * SinkPreferences, and a failed request falls back to the cached copy.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SdkConfigListener implements AsyncHttpRequestListener {
    final AuthManager owner;

    SdkConfigListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        String result;
        if (parameter.out.resultType == 0) {
            SinkLog.i("AuthSDK", "requestSdkConfigData result: " + parameter.out.result);
            result = parameter.out.result;
            SinkPreferences.setSdkConfigData(result);
        } else {
            SinkLog.i("AuthSDK", "requestSdkConfigData,read cache data");
            // The owner receives the value cached by the last successful request, not this failed
            // response.
            result = SinkPreferences.getSdkConfigData();
        }
        owner.handleSdkConfigData(result);
    }
}
