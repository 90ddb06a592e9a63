/*
 * Main-looper handler callback for ServiceUpdater: message 1, posted by scheduleServiceUpload,
 * runs uploadServiceInfo, and returning false leaves the message to the Handler as well.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

class ServiceUpdaterHandlerCallback implements Handler.Callback {
    final ServiceUpdater service;

    ServiceUpdaterHandlerCallback(ServiceUpdater service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            service.uploadServiceInfo();
        }
        return false;
    }
}
