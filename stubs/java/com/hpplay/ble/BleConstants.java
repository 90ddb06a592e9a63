// Stand-in for the BLE advertising library (com.hpplay.ble): the service UUID this stand-in
// advertises and scans for.
package com.hpplay.ble;

import android.os.ParcelUuid;

final class BleConstants {
    static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000fd01-0000-1000-8000-00805f9b34fb");

    private BleConstants() {
    }
}
