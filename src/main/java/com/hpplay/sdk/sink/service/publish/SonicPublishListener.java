/*
 * Relays the sonic component's callbacks to SonicController: a publish result sets its published
 * flag and schedules a service upload, and any other event goes to its onEvent.
 */
package com.hpplay.sdk.sink.service.publish;

import com.hpplay.component.common.sonic.ISonicController;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Keeps SonicController's published flag in step with the sonic component.
 */
class SonicPublishListener implements ISonicController.ISonicPublishListener {
    final SonicController owner;

    SonicPublishListener(SonicController owner) {
        this.owner = owner;
    }

    @Override
    public void onPublishResult(boolean success) {
        SinkLog.i("Sonic", "onPublishResult " + success);
        owner.published = success;
        // The upload is scheduled on failure as well as success, so the uploaded service info
        // follows the new flag.
        ServiceUpdater.getInstance().scheduleServiceUpload();
    }

    @Override
    public void onEvent(String id, String event) {
        owner.onEvent(id, event);
    }
}
