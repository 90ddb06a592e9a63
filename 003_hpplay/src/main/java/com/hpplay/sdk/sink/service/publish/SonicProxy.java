package com.hpplay.sdk.sink.service.publish;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Feature-flag gate over SonicController; with the flag off, every call does nothing and
 * isPublished() returns false.
 */
public class SonicProxy {
    private static final String TAG = "SonicProxy";

    public static void startPublish(String id) {
        if (Feature2.isLegacyFlagA()) {
            SonicController.getInstance().startPublish(id);
        }
    }
    /**
     * The device code is read and its emptiness is checked only when the flag is on.
     */
    public static void publishDeviceCode() {
        if (Feature2.isLegacyFlagA()) {
            String deviceCode = PreferenceStore.getDeviceCode();
            SinkLog.i(TAG, "publishSonicService deviceCode:" + deviceCode);
            if (!TextUtils.isEmpty(deviceCode)) {
                startPublish(deviceCode);
            }
        }
    }
    public static boolean isPublished() {
        if (!Feature2.isLegacyFlagA()) {
            return false;
        }
        return SonicController.getInstance().isPublished();
    }

    public static void stopPublish() {
        if (Feature2.isLegacyFlagA()) {
            SonicController.getInstance().stopPublish();
        }
    }
}
