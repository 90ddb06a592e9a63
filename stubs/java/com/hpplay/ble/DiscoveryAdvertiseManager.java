// Stand-in for the BLE advertising library (com.hpplay.ble), which can't be had. It scans with
// Android's BluetoothLeScanner for the service data that AdvertiseManager sends.
package com.hpplay.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class DiscoveryAdvertiseManager {

    public interface BleDiscoveryCallback {
        /**
         * @param data the advertised data (a device code)
         */
        void onDiscovered(String data, int rssi);
    }

    private static DiscoveryAdvertiseManager instance;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static synchronized DiscoveryAdvertiseManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryAdvertiseManager();
        }
        return instance;
    }

    /**
     * @return false when the device has no BLE scanner or refused to scan
     */
    public synchronized boolean startDiscovery(Context context, final BleDiscoveryCallback callback) {
        stopDiscovery();
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return false;
            }
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    ScanRecord record = result.getScanRecord();
                    byte[] data = record == null ? null : record.getServiceData(BleConstants.SERVICE_UUID);
                    if (data != null && callback != null) {
                        callback.onDiscovered(new String(data, StandardCharsets.UTF_8), result.getRssi());
                    }
                }
            };
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(BleConstants.SERVICE_UUID).build();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
            return true;
        } catch (Exception e) {
            // no permission or no Bluetooth
            scanCallback = null;
            return false;
        }
    }

    public synchronized void stopDiscovery() {
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                // Bluetooth turned off meanwhile
            }
        }
        scanCallback = null;
    }
}
