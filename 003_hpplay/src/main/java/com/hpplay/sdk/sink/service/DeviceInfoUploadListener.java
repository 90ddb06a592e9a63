/*
 * Handles the reply to the device-info upload that ServiceUpdater starts. It frees the updater's
 * job slot and reads the device code from the reply's data.id. When that code differs from the
 * stored one, it saves the code and restarts sonic and BLE publishing with it. Any non-empty code
 * makes the updater schedule its next run.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.service.publish.BleController;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class DeviceInfoUploadListener implements AsyncHttpRequestListener {
    final ServiceUpdater updater;
    final HttpRequestBuilder responseParser;

    DeviceInfoUploadListener(ServiceUpdater updater, HttpRequestBuilder responseParser) {
        this.updater = updater;
        this.responseParser = responseParser;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // Cleared before any check, so a failed or rejected reply still lets the updater start its
        // next request.
        updater.httpJob = null;
        // Only resultType 0 goes on; every other value returns here.
        if (parameter.out.resultType == 2 || parameter.out.resultType != 0) {
            return;
        }
        try {
            String result = responseParser.decodeResult(parameter.out);
            SinkLog.debug("ServiceUpdater", "upLoadDeviceInfo result: " + result);
            // A reply without a data object makes optJSONObject return null, so the chain throws
            // and the catch below logs it.
            String deviceCode = new JsonObjectWrapper(result).optJSONObject("data").optString("id");
            if (!TextUtils.isEmpty(deviceCode)) {
                if (!TextUtils.equals(PreferenceStore.getDeviceCode(), deviceCode)) {
                    PreferenceStore.setDeviceCode(deviceCode);
                    SonicProxy.startPublish(deviceCode);
                    BleController.getInstance().startPublish(updater.context, deviceCode);
                    // Browser-side BLE starts only when the feature check returns exactly 1.
                    if (1 == Feature.isBrowserBlueToothEnable(updater.context)) {
                        BleController.getInstance().startBrowser(updater.context);
                    }
                }
                // Reached for every non-empty code, changed or not; an empty code skips
                // rescheduling.
                updater.scheduleUpdate();
            }
        } catch (Exception e) {
            SinkLog.w("ServiceUpdater", e);
        }
    }
}
