/*
 * Singleton that advertises the stored device code over BLE and runs BLE discovery. startPublish
 * checks support through Feature, registers a BlePublishListener with AdvertiseManager and starts
 * advertising. The real outcome arrives later through that listener, which sets published and
 * forwards a state to notifyPublishResult. Call setBleAdvertiseListener first, because results
 * sent while no listener is set are dropped. browserStopped tracks whether discovery is running.
 */
package com.hpplay.sdk.sink.service.publish;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.ble.AdvertiseManager;
import com.hpplay.ble.DiscoveryAdvertiseManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.BleAdvertiseListener;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class BlueToothManager {
    private static final String TAG = "_BLE";
    private static BlueToothManager instance;

    /**
     * Starts true because no discovery runs until startBrowse succeeds.
     */
    boolean browserStopped = true;
    /**
     * Package-private so BlePublishListener can set it from advertiser callbacks.
     */
    boolean published = false;

    /**
     * This class only empties the map, in stopBrowse, so each new browse session starts with no
     * entries.
     */
    final Map<String, Long> discoveredDevices = new HashMap<>();
    private DiscoveryAdvertiseManager.BleDiscoveryCallback discoveryCallback = new BleDiscoveryListener(this);
    private BleAdvertiseListener listener;
    private AdvertiseManager.IPublishListener publishListener = new BlePublishListener(this);

    private static final int TIMEOUT_MS = 30 * 1000;
    private static long lastPublishTime = 0;


    private BlueToothManager() {
    }

    public static synchronized BlueToothManager getInstance() {
        if (instance == null) {
            instance = new BlueToothManager();
        }
        return instance;
    }

    /**
     * published is reset first, so isPublished stays false until onPublishSuccess arrives. A true
     * return from startPublish only means the request was accepted. When BLE is unsupported, the
     * state returned by Feature is reported as is.
     */
    public void startPublish(Context context, String deviceCode) {
        BleAdvertisePublishState bluetoothState = Feature.isPublishBlueToothEnable(context);
        if (BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED == bluetoothState) {
            published = false;
            AdvertiseManager.getInstance().setPublishListener(publishListener);
            final boolean started = AdvertiseManager.getInstance().startPublish(context, deviceCode);
            SinkLog.i(TAG, "startPublish " + deviceCode + " success:" + started);
            if (!started) {
                notifyPublishResult(BleAdvertisePublishState.BLE_ADVERTISE_UNKNOWN_ERROR);
            }
        } else {
            notifyPublishResult(bluetoothState);
        }
    }

    /**
     * A null or empty stored code does nothing and reports no result.
     */
    public void startPublish(Context context) {
        lastPublishTime = System.currentTimeMillis();
        String deviceCode = PreferenceStore.getDeviceCode();
        SinkLog.i(TAG, "startPublish deviceCode:" + deviceCode);
        if (!TextUtils.isEmpty(deviceCode))
            startPublish(context, deviceCode);
    }

    /**
     * On the supported path no result is notified; the service upload carries the cleared
     * published flag.
     */
    public void stopPublish(Context context) {
        SinkLog.i(TAG, "stopPublish ");
        BleAdvertisePublishState bluetoothState = Feature.isPublishBlueToothEnable(context);
        if (BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED == bluetoothState) {
            published = false;
            AdvertiseManager.getInstance().stopPublish();
            ServiceUpdater.getInstance().scheduleServiceUpload();
        } else {
            notifyPublishResult(bluetoothState);
        }
    }

    public void startBrowse(Context context) {
        final boolean started = DiscoveryAdvertiseManager.getInstance().startDiscovery(context, discoveryCallback);
        SinkLog.i(TAG, "startBrowser " + started);
        if (!started) {
            browserStopped = true;
        } else {
            browserStopped = false;
        }
    }

    public void stopBrowse() {
        SinkLog.i(TAG, "stopBrowser ");
        DiscoveryAdvertiseManager.getInstance().stopDiscovery();
        browserStopped = true;
        discoveredDevices.clear();
    }

    public boolean isPublished() {
        return published;
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * Client exceptions are caught and logged, so they never reach the advertiser callbacks that
     * call this.
     */
    void notifyPublishResult(BleAdvertisePublishState state) {
        try {
            if (null != listener)
                listener.onPublishResult(state);
        } catch (Exception e) {
            SinkLog.w(TAG, "publishResult " + e);
        }
    }

    public void setBleAdvertiseListener(BleAdvertiseListener listener) {
        this.listener = listener;
    }
}
