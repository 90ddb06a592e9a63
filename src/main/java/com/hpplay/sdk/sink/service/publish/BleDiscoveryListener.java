package com.hpplay.sdk.sink.service.publish;

import com.hpplay.ble.DiscoveryAdvertiseManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Records each device code found while browsing BLE, with the time it was last seen.
 */
class BleDiscoveryListener implements DiscoveryAdvertiseManager.BleDiscoveryCallback {
    final BlueToothManager owner;

    BleDiscoveryListener(BlueToothManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDiscovered(String data, int rssi) {
        if (owner.browserStopped) {
            return;
        }
        SinkLog.i("_BLE", "onDiscovered " + data + " rssi:" + rssi);
        owner.discoveredDevices.put(data, System.currentTimeMillis());
    }
}
