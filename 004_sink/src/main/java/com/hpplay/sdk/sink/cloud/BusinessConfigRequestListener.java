/*
 * Handles the reply to BusinessConfigManager.requestConfig. It releases the request guard, saves
 * any non-empty body to preferences, installs the parsed config when its status is 200, and then
 * rechecks both downloads.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.BusinessConfigBean;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BusinessConfigRequestListener implements AsyncHttpRequestListener {
    final BusinessConfigManager manager;

    BusinessConfigRequestListener(BusinessConfigManager businessConfigManager) {
        this.manager = businessConfigManager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        BusinessConfigBean businessConfigBeanFormJson;
        // Cleared first, so even a failed or null result lets the next requestConfig go out.
        this.manager.requesting = false;
        if (asyncHttpParameter == null || asyncHttpParameter.out == null || asyncHttpParameter.out.resultType != 0) {
            return;
        }
        SinkLog.debug("BusinessConfig", asyncHttpParameter.out.result);
        if (!TextUtils.isEmpty(asyncHttpParameter.out.result)) {
            // Saved before the status is checked. A non-200 body stored here is rejected by
            // loadCachedConfig on the next start.
            SinkPreferences.saveAsyncBus(asyncHttpParameter.out.result);
        }
        businessConfigBeanFormJson = BusinessConfigBean.formJson(asyncHttpParameter.out.result);
        if (businessConfigBeanFormJson != null && businessConfigBeanFormJson.status == 200) {
            this.manager.config = businessConfigBeanFormJson;
        }
        // Runs even when the new config was rejected, so downloads are rechecked against the
        // config already held.
        this.manager.updateDlnatp();
        this.manager.updateSolib();
    }
}
