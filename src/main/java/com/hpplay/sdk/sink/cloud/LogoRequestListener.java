/*
 * Handles the watermark logo response. When the request succeeds and parses with non-null data,
 * the bean goes into FeatureConfigCache and the raw JSON is saved.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LogoRequestListener implements AsyncHttpRequestListener {

    final private AuthSdkManager mgr;

    LogoRequestListener(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    public void onRequestResult(AsyncHttpParameter out) {
        if (out.out.resultType == 0) {
            SinkLog.debug("AuthSDK", "requestLogo result: " + out.out.result);
            // A failed or unparsable response changes nothing, so any earlier watermark stays in
            // place. Unlike the function list listener, no follow-up message is sent.
            WaterMarkBean waterMarkBean = JsonWrapper.fromJson(out.out.result, WaterMarkBean.class);
            if (waterMarkBean != null && waterMarkBean.data != null) {
                FeatureConfigCache.getInstance().waterMark = waterMarkBean;
                PreferenceStore.setAutoWaterMarkInfo(out.out.result);
            }
        }
    }
}
