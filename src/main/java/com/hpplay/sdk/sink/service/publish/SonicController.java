/*
 * Singleton that publishes the device code as sound through a module loaded from ModuleLinker.
 * startPublish resets published, clamps the stored timeout and starts publishing with a
 * SonicPublishListener bound to this instance. stopPublish clears published, stops the module if
 * one was loaded and schedules a service upload.
 */
package com.hpplay.sdk.sink.service.publish;

import android.text.TextUtils;

import com.hpplay.component.common.sonic.ISonicController;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SonicController {
    private static final String TAG = "Sonic";
    private static final int MAX_SPACE = 9999999;

    private static SonicController instance;
    private static long lastPublishTime = 0;
    private ISonicController sonicController;

    boolean published = false;

    private SonicController() {
    }

    public static synchronized SonicController getInstance() {
        if (instance == null) {
            instance = new SonicController();
        }
        return instance;
    }

    public void publishDeviceCode() {
        String deviceCode = PreferenceStore.getDeviceCode();
        SinkLog.i(TAG, "publishSonicService deviceCode:" + deviceCode);
        if (!TextUtils.isEmpty(deviceCode)) {
            startPublish(deviceCode);
        }
    }

    public void startPublish(String deviceCode) {
        SonicController.lastPublishTime = System.currentTimeMillis();
        this.published = false;
        int space = PreferenceStore.getSonicTimeout();
        // Out-of-range values are clamped: -1 or 12000000 becomes 9999999, while 3000 stays 3000.
        if (space < 0 || space > 9999999) {
            space = 9999999;
        }
        SinkLog.i(TAG, "sonicPublish code:" + deviceCode + ", space:" + space);
        // The timestamp and published flag are already reset, so an empty code still leaves
        // isPublished false.
        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.w(TAG, "sonicPublish sonicId is Empty!");
            return;
        }
        try {
            this.sonicController = (ISonicController) ModuleLinker.getInstance().loadModule("0659E74D5AD9B7041D071577472F03D7");
            // The clamped space is the first entry; the other four values are fixed.
            this.sonicController.startSonicPublish(new SonicPublishListener(this), deviceCode, new int[]{space, 5, 16900, 150, 5});
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void stopPublish() {
        SinkLog.i(TAG, "stopPublish");
        this.published = false;
        // If no publish has loaded the module, only the service upload is scheduled.
        if (this.sonicController != null) {
            this.sonicController.stop();
        }
        ServiceUpdater.getInstance().scheduleServiceUpload();
    }

    public boolean isPublished() {
        return this.published;
    }

    final void onEvent(String id, String event) {
    }

    public static void reset() {
        instance = null;
    }
}
