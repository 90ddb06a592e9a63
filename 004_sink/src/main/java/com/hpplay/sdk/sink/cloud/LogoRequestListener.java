/*
 * Handles the watermark logo reply for AuthManager. A successful result is parsed into a
 * WaterMarkBean and cached in UsbFunctionStore, then a LogoApplyTask is queued to save the raw
 * JSON.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.UsbFunctionStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LogoRequestListener implements AsyncHttpRequestListener {
    final AuthManager owner;

    LogoRequestListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        if (parameter.out.resultType == 0) {
            SinkLog.debug("AuthSDK", "requestLogo result: " + parameter.out.result);
            WaterMarkBean waterMarkBean = JsonMapper.fromJson(parameter.out.result, WaterMarkBean.class);
            // Any other resultType, an unparsable body or a missing data block leaves both the
            // cached watermark and the saved preference untouched.
            if (waterMarkBean != null && waterMarkBean.data != null) {
                UsbFunctionStore.getInstance().waterMark = waterMarkBean;
                AsyncManager.getInstance().exeRunnable(new LogoApplyTask(this, parameter), null);
            }
        }
    }
}
