/*
 * Handles the reply to uploadServiceInfo. It clears the updater's uploadJob and ignores null
 * results and type 2. For type 0 it logs the decrypted body and, if Session holds a
 * publish-service callback, reports the stored device code and name to it. The callback values
 * come from PreferenceStore, not from the response.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.feature.PublishServiceBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class ServiceInfoUploadListener implements AsyncHttpRequestListener {
    final ServiceUpdater updater;
    final HttpEncrypt encrypt;

    ServiceInfoUploadListener(ServiceUpdater updater, HttpEncrypt encrypt) {
        this.updater = updater;
        this.encrypt = encrypt;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // Cleared before any check, so even ignored replies release the job reference.
        updater.uploadJob = null;
        if (param.out.result == null) {
            return;
        }
        if (param.out.resultType == 2) {
            return;
        }
        if (param.out.resultType == 0) {
            // The decoded body is used only for this log line.
            SinkLog.debug("ServiceUpdater", "upLoadServiceInfo result" + encrypt.decode(param.out));
            if (Session.getInstance().mIPublishServiceInfoCallback != null) {
                PublishServiceBean publishServiceBean = new PublishServiceBean();
                publishServiceBean.deviceCode = PreferenceStore.getDeviceCode();
                publishServiceBean.deviceName = PreferenceStore.getDeviceName();
                Session.getInstance().mIPublishServiceInfoCallback.onServiceUpdate(publishServiceBean);
            }
        }
    }
}
