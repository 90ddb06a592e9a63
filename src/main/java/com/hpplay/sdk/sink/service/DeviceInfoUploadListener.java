/*
 * Handles the reply to the device-info upload started by ServiceUpdater.uploadDeviceInfo. It first
 * clears the updater's uploadJob, so uploadServiceInfo does not try to cancel a job that has
 * already finished. It then decrypts the reply with the same HttpEncrypt that encoded the request
 * and reads data.id as the device code. When that code differs from the stored one, it is saved
 * and device and Bluetooth publishing restart with it. Any non-empty code then schedules the
 * delayed service-info upload.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.publish.DeviceService;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

class DeviceInfoUploadListener implements AsyncHttpRequestListener {
    final ServiceUpdater updater;
    final HttpEncrypt encrypt;

    DeviceInfoUploadListener(ServiceUpdater updater, HttpEncrypt encrypt) {
        this.updater = updater;
        this.encrypt = encrypt;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        updater.uploadJob = null;
        // A result type of 2 ends here silently, and the next check lets only type 0 reach the
        // decode step; every other type is dropped without logging.
        if (param.out.resultType == 2) {
            return;
        }
        if (param.out.resultType == 0) {
            try {
                String jsonResult = encrypt.decode(param.out);
                SinkLog.debug("ServiceUpdater", "upLoadDeviceInfo result: " + jsonResult);
                JsonObjectWrapper object = new JsonObjectWrapper(jsonResult);
                JsonObjectWrapper data = object.optJSONObject("data");
                String deviceCode = data.optString("id");
                // An empty id stops the chain: nothing is stored and no service upload is
                // scheduled.
                if (TextUtils.isEmpty(deviceCode)) {
                    return;
                }

                if (!TextUtils.equals(PreferenceStore.getDeviceCode(), deviceCode)) {
                    PreferenceStore.setDeviceCode(deviceCode);
                    DeviceService.start(deviceCode);
                    BlueToothManager.getInstance().startPublish(updater.context, deviceCode);
                    // Browsing starts only when the feature check returns exactly 1.
                    if (1 == Feature.isBrowserBlueToothEnable(updater.context)) {
                        BlueToothManager.getInstance().startBrowse(updater.context);
                    }
                }
                // Runs even when the code is unchanged, so each successful device upload leads to
                // a service upload about 5 seconds later through the updater's handler.
                updater.scheduleServiceUpload();
            } catch (Exception e) {
                // Any exception from decoding or parsing is logged here, and no service upload is
                // scheduled for that reply.
                SinkLog.w("ServiceUpdater", e);
            }
        }
    }
}
