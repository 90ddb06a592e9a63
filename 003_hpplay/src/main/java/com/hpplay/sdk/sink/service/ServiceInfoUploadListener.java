/*
 * Handles the reply to the service-info upload. It frees ServiceUpdater's job slot. For a
 * successful reply with a body, it logs the decoded text and tells any registered publish callback
 * about the service, using the device code and name from PreferenceStore rather than from the
 * reply.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.feature.PublishServiceBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class ServiceInfoUploadListener implements AsyncHttpRequestListener {
    final ServiceUpdater updater;
    final HttpRequestBuilder infoFormatter;

    ServiceInfoUploadListener(ServiceUpdater updater, HttpRequestBuilder infoFormatter) {
        this.updater = updater;
        this.infoFormatter = infoFormatter;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        updater.httpJob = null;
        // Returns unless resultType is 0 and a result is present, so the callback fires only after
        // a successful upload.
        if (parameter.out.result == null || parameter.out.resultType == 2 || parameter.out.resultType != 0) {
            return;
        }
        SinkLog.debug("ServiceUpdater", "upLoadServiceInfo result" + infoFormatter.decodeResult(parameter.out));
        if (Session.getInstance().mIPublishServiceInfoCallback != null) {
            PublishServiceBean publishServiceBean = new PublishServiceBean();
            publishServiceBean.deviceCode = PreferenceStore.getDeviceCode();
            publishServiceBean.deviceName = PreferenceStore.getDeviceName();
            Session.getInstance().mIPublishServiceInfoCallback.onServiceUpdate(publishServiceBean);
        }
    }
}
