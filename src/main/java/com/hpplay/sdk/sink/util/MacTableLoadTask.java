/*
 * Background job that copies each ARP entry's ip and mac from DeviceUtils.getArpDeviceList into
 * the owner's ipToMac, overwriting existing keys; a null or empty list leaves the cache unchanged.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.bean.PraDeviceInfo;

import java.util.List;

class MacTableLoadTask implements Runnable {
    final MacAddressTask owner;

    MacTableLoadTask(MacAddressTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<PraDeviceInfo> devices = DeviceUtils.getArpDeviceList();
        if (devices != null && devices.size() > 0) {
            for (PraDeviceInfo info : devices) {
                owner.ipToMac.put(info.ip, info.mac);
            }
        }

    }
}
