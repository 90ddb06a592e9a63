// Stand-in for the BLE advertising library (com.hpplay.ble), which can't be had. It advertises the
// device code as BLE service data with Android's BluetoothLeAdvertiser; the real library's packet
// format is not known, so this stand-in uses its own service UUID (BleConstants.SERVICE_UUID).
package com.hpplay.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import java.nio.charset.StandardCharsets;

public class AdvertiseManager {

    public interface IPublishListener {
        void onPublishSuccess(String data);

        /**
         * @param code         AdvertiseCallback error code
         * @param publishState the same code (1 to 5)
         */
        void onPublishFailed(String data, int code, int publishState, int extra);
    }

    private static AdvertiseManager instance;
    private IPublishListener listener;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback callback;

    public static synchronized AdvertiseManager getInstance() {
        if (instance == null) {
            instance = new AdvertiseManager();
        }
        return instance;
    }

    public void setPublishListener(IPublishListener listener) {
        this.listener = listener;
    }

    /**
     * @return false when the device has no BLE advertiser or refused to start
     */
    public synchronized boolean startPublish(Context context, final String data) {
        stopPublish();
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                return false;
            }
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                    .setConnectable(false)
                    .build();
            AdvertiseData advertiseData = new AdvertiseData.Builder()
                    .addServiceData(BleConstants.SERVICE_UUID, data.getBytes(StandardCharsets.UTF_8))
                    .build();
            callback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    if (listener != null) {
                        listener.onPublishSuccess(data);
                    }
                }

                @Override
                public void onStartFailure(int errorCode) {
                    if (listener != null) {
                        listener.onPublishFailed(data, errorCode, errorCode, 0);
                    }
                }
            };
            advertiser.startAdvertising(settings, advertiseData, callback);
            return true;
        } catch (Exception e) {
            // no permission or no Bluetooth
            callback = null;
            return false;
        }
    }

    public synchronized void stopPublish() {
        if (advertiser != null && callback != null) {
            try {
                advertiser.stopAdvertising(callback);
            } catch (Exception e) {
                // Bluetooth turned off meanwhile
            }
        }
        callback = null;
    }
}
