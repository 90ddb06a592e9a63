/*
 * Handles the device function list response. A successful result that parses with non-null data is
 * cached in FeatureConfigCache and saved as raw JSON. Whatever the outcome, sendRefreshMessage
 * follows, so the refresh step runs after both success and failure, and on failure the earlier
 * cache is left as it was.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FunctionListRequestListener implements AsyncHttpRequestListener {

    final private AuthSdkManager mgr;

    FunctionListRequestListener(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    public void onRequestResult(AsyncHttpParameter out) {
        // resultType 0 marks a completed request; any other value skips straight to the refresh.
        if (out.out.resultType == 0) {
            SinkLog.debug("AuthSDK", "requestDeviceFunctionList result: " + out.out.result);
            FunctionListBean bean = JsonWrapper.fromJson(out.out.result, FunctionListBean.class);
            if (bean != null && bean.data != null) {
                FeatureConfigCache.getInstance().functionList = bean;
                PreferenceStore.setDeviceFunclistInfo(out.out.result);
                this.mgr.sendRefreshMessage();
                return;
            }
        }
        this.mgr.sendRefreshMessage();
    }
}
