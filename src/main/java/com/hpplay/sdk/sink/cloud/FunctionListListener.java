/*
 * Handles the device function list reply during auth. A successful, parsable body with data is
 * kept in UsbFunctionStore and persisted by FunctionListSaveTask, which then calls
 * sendCheckMessage. Any other outcome calls sendCheckMessage directly, so the check follows every
 * reply exactly once.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.UsbFunctionStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FunctionListListener implements AsyncHttpRequestListener {
    final AuthManager cloudAuth;

    FunctionListListener(AuthManager authManager) {
        this.cloudAuth = authManager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Expects a non-null parameter with out set. resultType 0 marks success.
        if (asyncHttpParameter.out.resultType == 0) {
            SinkLog.debug("AuthSDK", "requestDeviceFunctionList result: " + asyncHttpParameter.out.result);
            FunctionListBean functionListBean = JsonMapper.parseJson(asyncHttpParameter.out.result, FunctionListBean.class);
            // A parse failure or missing data falls through to the direct sendCheckMessage and
            // leaves the stored function list unchanged.
            if (functionListBean != null && functionListBean.data != null) {
                UsbFunctionStore.getInstance().functionList = functionListBean;
                AsyncManager.getInstance().exeRunnable(new FunctionListSaveTask(this, asyncHttpParameter), null);
                return;
            }
        }
        this.cloudAuth.sendCheckMessage();
    }
}
