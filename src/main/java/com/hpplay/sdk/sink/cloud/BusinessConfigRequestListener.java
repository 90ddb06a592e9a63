/*
 * Handles the config HTTP result for BusinessConfigManager: it stores and applies a good response,
 * then restarts file downloads.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.BusinessConfigBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BusinessConfigRequestListener implements AsyncHttpRequestListener {
    final BusinessConfigManager owner;

    BusinessConfigRequestListener(BusinessConfigManager user) {
        owner = user;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter request) {
        // Cleared before any check, so a failed or empty response still lets the next
        // requestConfig run.
        owner.requesting = false;
        if (request != null && request.out != null
                && request.out.resultType == 0) {
            SinkLog.debug("BusinessConfig", request.out.result);
            if (!TextUtils.isEmpty(request.out.result)) {
                // The raw text is stored even when its status isn't 200; loadCachedConfig rejects
                // such text on the next start.
                PreferenceStore.uploadBuCfg(request.out.result);
            }
            BusinessConfigBean bean = BusinessConfigBean.formJson(request.out.result);
            if ((bean != null) && (bean.status == 200)) {
                owner.configBean = bean;
            }
            // Downloads restart only after a successful HTTP result, using whichever configBean is
            // now current.
            owner.downloadDlnatp();
            owner.downloadSolib();
        }
    }
}
