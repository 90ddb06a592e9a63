/*
 * Static entry points for sonic publishing, each delegating to the SonicController singleton.
 */
package com.hpplay.sdk.sink.service.publish;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Gate over SonicController: with the sonic publish switch (PreferenceStore.isPublishSonic) off,
 * start does nothing and isVoiceprintOpen() returns false; stop always stops.
 */
public class DeviceService {
    private static final String TAG = "DeviceService";

    /**
     * The id is not checked here; SonicController.startPublish itself returns early on an empty
     * code.
     */
    public static void start(String id) {
        if (PreferenceStore.isPublishSonic()) {
            SonicController.getInstance().startPublish(id);
        }
    }
    /**
     * Takes the code from PreferenceStore; a null or empty code publishes nothing.
     */
    public static void startSonicPublish() {
        if (PreferenceStore.isPublishSonic()) {
            String deviceCode = PreferenceStore.getDeviceCode();
            SinkLog.i(TAG, "publishSonicService deviceCode:" + deviceCode);
            if (!TextUtils.isEmpty(deviceCode)) {
                start(deviceCode);
            }
        }
    }
    public static boolean isVoiceprintOpen() {
        if (!PreferenceStore.isPublishSonic()) {
            return false;
        }
        return SonicController.getInstance().isPublished();
    }

    public static void stop() {
        SonicController.getInstance().stopPublish();
    }
}
